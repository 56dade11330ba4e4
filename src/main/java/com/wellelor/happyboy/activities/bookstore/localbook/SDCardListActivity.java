/*
 * Lists each storage location from StorageUtils.getStoragePaths as a numbered row ("卡1", "卡2" and
 * so on) and opens the chosen one in the next screen. setupListView fills filePaths, which
 * buildFileNameList and the click listener then read by index. openFile picks the target screen
 * from the "type" extra of the launching intent and finishes this one. When there is exactly one
 * path, it opens at once without a tap.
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
import com.wellelor.happyboy.activities.bbs.AttachSelectActivity;

import java.util.ArrayList;

import app.storage.StorageUtils;

public class SDCardListActivity extends BaseActivity {

    private ArrayList<String> filePaths;

    /**
     * Keeps the text after the last slash, so "/storage/sdcard1" gives "sdcard1". A path with no
     * slash is kept whole because lastIndexOf returns -1. filePaths must be filled before this
     * runs.
     */
    private ArrayList<String> buildFileNameList() {
        ArrayList<String> names = new ArrayList<>();
        for (String path : filePaths) {
            names.add(path.substring(path.lastIndexOf("/") + 1));
        }
        return names;
    }

    private ListView setupListView() {
        ListView listView = findViewById(R.id.include_listview);

        filePaths = new ArrayList<>();
        filePaths = StorageUtils.getStoragePaths(this);

        ArrayList<String> displayNames = new ArrayList<>();
        // Only the size of this list is used below, so there is one row per storage path.
        ArrayList<String> fileNames = buildFileNameList();
        // Runs before the adapter is set. The finish() call inside it does not stop this method,
        // so the list is still built.
        autoOpenIfSingle();

        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < fileNames.size(); i++) {
            items.add("卡" + (i + 1));
        }
        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);
        listView.setAdapter(arrayAdapter);
        return listView;
    }

    private void autoOpenIfSingle() {
        if (filePaths.size() == 1) {
            openFile(filePaths.get(0));
        }
    }

    /**
     * Passes the path under the "SDCard" key. With no "type" extra it opens FileBrowseActivity.
     * With one, it forwards that value and opens AttachSelectActivity instead.
     */
    private void openFile(String path) {
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        Intent nextIntent = new Intent();
        Bundle data = new Bundle();
        data.putString("SDCard", path);
        nextIntent.putExtras(data);
        if (type == null) {
            nextIntent.setClass(this.getBaseContext(), FileBrowseActivity.class);
        } else {
            nextIntent.putExtra("type", type);
            nextIntent.setClass(this.getBaseContext(), AttachSelectActivity.class);
        }

        this.startActivity(nextIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("文件浏览");
        setContentView(R.layout.include_list);

        ListView listView = this.setupListView();
        listView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows were created in path order, so the row position is also the index into
                    // filePaths.
                    openFile(filePaths.get(position));
                }
            });
    }

    @Override
    public void onMenuItemSelected(int featureId) {
    }
}
