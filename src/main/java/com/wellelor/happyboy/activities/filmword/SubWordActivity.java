/*
 * Builds a fixed menu from the tv_online string-array resource, with one row per entry. Tapping a
 * row opens SubDetailActivity with that entry as its "title" extra. No network request is made
 * here.
 */
package com.wellelor.happyboy.activities.filmword;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubWordActivity extends BaseActivity {

    private String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_word);
        setTitle(R.string.online_video);
        ListView listView = (ListView) findViewById(R.id.common_list_view);
        List<Map<String, String>> dataList = new ArrayList<>();
        // titles is kept in a field because the click listener looks entries up by position, after
        // onCreate has returned.
        titles = getResources().getStringArray(R.array.tv_online);
        for (String title : titles) {
            Map<String, String> itemMap = new HashMap<>();
            itemMap.put("subTitle", title);
            dataList.add(itemMap);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, dataList,
                R.layout.costom_textview, new String[]{"subTitle"},
                new int[]{R.id.costom_content_textview});
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(itemClickListener);

    }


    @Override
    public void onMenuItemSelected(int optionID) {

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = new Intent(SubWordActivity.this, SubDetailActivity.class);
            // position is a valid index into titles, because dataList was built with exactly one
            // row per title, in array order.
            intent.putExtra("title", titles[position]);
            startActivity(intent);

        }
    };
}
