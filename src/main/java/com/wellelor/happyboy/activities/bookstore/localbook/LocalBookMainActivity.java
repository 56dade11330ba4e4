/*
 * Shows a menu list built from a string array resource and opens the screen that matches the
 * tapped row's position.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;

public class LocalBookMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_list);
        String[] mainListItems = getResources().getStringArray(R.array.local_book_main_menu);

        ListView listView = findViewById(R.id.include_listview);
        listView.setOnItemClickListener(this);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.include_textview, mainListItems));
        setTitle("晨光读书");
        setSleepLocked(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        // Positions 0–3 map to the read, history, SD card list and auto-browse screens, so the
        // order of local_book_main_menu must match these cases. Any other position leaves the
        // intent null and nothing starts.
        switch (position) {
            case 0:
                intent = new Intent(this, LocalBookReadActivity.class);
                break;
            case 1:
                intent = new Intent(this, BookHistoryActivity.class);
                break;
            case 2:
                intent = new Intent(this, SDCardListActivity.class);
                break;
            case 3:
                intent = new Intent();
                intent.setClass(getBaseContext(), AutoBrowseActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Menu selections are not handled on this screen.
     */
    @Override
    public void onMenuItemSelected(int id) {
    }
}
