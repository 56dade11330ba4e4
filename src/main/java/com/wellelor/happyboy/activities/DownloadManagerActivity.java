/*
 * Shows a two-row menu from the download_manager string array in a ListView built in code, and
 * opens the matching download screen when a row is tapped.
 */
package com.wellelor.happyboy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellelor.boyinfo.R;

public class DownloadManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        listView.setOnItemClickListener(this);
        this.setContentView(listView);
        this.setTitle(R.string.str_download_manager);
        this.setSleepLocked(false);
        String[] texts = getResources().getStringArray(R.array.download_manager);
        // Each string becomes one row using the include_textview layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.include_textview, texts);
        listView.setAdapter(adapter);

    }
    
    @Override
    public void onMenuItemSelected(int itemId) {
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Row 0 opens DownloadingActivity, and any other row opens DownloadedActivity.
        Class<?> activityClass = position == 0 ? DownloadingActivity.class : DownloadedActivity.class;
        intent.setClass(DownloadManagerActivity.this, activityClass);
        startActivity(intent);
    }

}
