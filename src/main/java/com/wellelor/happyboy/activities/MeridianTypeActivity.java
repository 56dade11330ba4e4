/*
 * Lists the entries of R.array.meridian_type and opens ReaderActivity for a tapped one. The
 * entry's full text is passed on as the message, so the reader needs no other lookup.
 */
package com.wellelor.happyboy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellelor.boyinfo.R;

/**
 * 经络 (医学 row 2): the meridians with a short note each (R.array.meridian_type); a tapped row is
 * read in the reader.
 */
public class MeridianTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private String[] items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("经络");
        setContentView(R.layout.include_list);
        // Kept in a field so the click handler can hand the tapped row's own text to the reader.
        items = getResources().getStringArray(R.array.meridian_type);
        ListView list = (ListView) findViewById(R.id.include_listview);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.include_textview, items));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent read = new Intent(this, ReaderActivity.class);
        // The reader receives Type 1 and the row text itself, not its index; position 0 sends
        // items[0].
        read.putExtra("Type", 1);
        read.putExtra("Msg", items[position]);
        startActivity(read);
    }

    @Override
    public void onMenuItemSelected(int itemId) {
    }
}
