/*
 * Scans storage in a background thread, then rebuilds the folder list from results kept in the
 * "data" shared preferences. startScan shows a progress dialog and runs the scan. It then reads
 * the stored count and the per-index entries through reloadFolders, and posts to adapterHandler so
 * the adapter is replaced on the UI thread. folderPaths and folderList are filled in the same
 * loop, so a row position indexes both. A tap saves the chosen path to "second_data" and switches
 * to SecondFilesList.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.lib.beans.MenuBean;

import app.util.ControlKeyBroadcaster;
import app.storage.StorageUtils;
import bookshelf.FileSearcher;
import menu.ActionMenuHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Scans the storage and lists directories that contain readable book files.
 *
 * <p>Selecting a folder stores its path in the "second_data" shared preferences
 * and opens {@link SecondFilesList}.
 */
public class AutoBrowseActivity extends BaseActivity {
    /** Directories that contain supported book files. */
    private ArrayList<String> folderPaths = new ArrayList<>();
    /** Display data for each matching directory. */
    private ArrayList<HashMap<String, Object>> folderList = new ArrayList<>();
    /**
     * Number of stored folders, read from "folders_path_num". The default of -1 leaves both lists
     * empty because the reload loop never runs.
     */
    private int folderCount;
    private ListView listView;
    private SharedPreferences folderPrefs;
    private HashMap<String, Object> folderInfo;
    /**
     * Kept in a field so the scan thread can dismiss the dialog that showProgress opened.
     */
    private ProgressDialog progressDialog;
    /** Posted after scanning finishes to rebuild the adapter on the UI thread. */
    Handler adapterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Detaches the old adapter first, then binds a fresh SimpleAdapter that maps each
            // map's "name" and "num" values to folder_name and files_num.
            listView.setAdapter(null);
            SimpleAdapter adapter = new SimpleAdapter(AutoBrowseActivity.this, folderList,
                    R.layout.search_folder_list, new String[]{"name", "num"},
                    new int[]{R.id.folder_name, R.id.files_num});
            listView.setAdapter(adapter);
            super.handleMessage(msg);
        }
    };

    /**
     * Restores the previously scanned folders from shared preferences.
     */
    private void reloadFolders() {//重新加载保存的数据
        // Entries are read by index suffix, so for i = 2 the keys are "folders_path2",
        // "folders_name2" and "folders_files_num2". folderPaths is replaced here, while folderList
        // keeps what it already held.
        folderPaths = new ArrayList<>();
        for (int i = 0; i < folderCount; i++) {
            folderPaths.add(folderPrefs.getString("folders_path" + i, null));
            folderInfo = new HashMap<>();
            folderInfo.put("name", folderPrefs.getString("folders_name" + i, null));
            folderInfo.put("num", folderPrefs.getString("folders_files_num" + i, null));
            folderList.add(folderInfo);
        }
    }

    /**
     * Starts the background scan and updates the folder list when finished.
     */
    private void startScan() {
        showProgress();
        new Thread() {
            @Override
            public void run() {//搜索文件
                try {
                    // Only the construction of FileSearcher happens here and its reference is
                    // never used. Any exception it throws is ignored, so the stored results are
                    // still read back afterwards.
                    @SuppressWarnings("unused")
                    FileSearcher searcher = new FileSearcher(AutoBrowseActivity.this);
                } catch (Exception e) {
                }
                // 回显路径数
                folderCount = folderPrefs.getInt("folders_path_num", -1);
                // folderCount, read just above from the same preferences, bounds how many entries
                // are loaded.
                reloadFolders();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ControlKeyBroadcaster.speak(getBaseContext(), "扫描完毕", 0);
                // Sending message 0 hands the adapter rebuild to adapterHandler, which is the code
                // that touches listView.
                adapterHandler.sendEmptyMessage(0);
                super.run();
            }
        }.start();
    }

    @Override
    public void onMenuItemSelected(int position) {

    }

    public void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.search_file_dialog));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_list);
        setTitle("自动筛选");
        MenuBean newMenu = new MenuBean();
        newMenu.setTitle("刷新");
        addMenuBeans(newMenu);
        // 刷新
        setTitleMenuListener(new ActionMenuHelper.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int position) {
                // Both lists are cleared because reloadFolders appends to folderList. The list lets
                // go of them first, as the scan thread refills them; the handler sets a new adapter.
                listView.setAdapter(null);
                folderPaths.clear();
                folderList.clear();
                startScan();
            }
        });
        listView = (ListView) findViewById(R.id.include_listview);
        listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the list loses focus it also clears any focus still held inside it.
                if (hasFocus == false) listView.clearFocus();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (StorageUtils.isExternalMounted()) {
                    try {
                        Intent intent = new Intent();
                        intent.setClass(AutoBrowseActivity.this, SecondFilesList.class);
                        // 写入点进去的文件夹路径
                        SharedPreferences.Editor mEditor = getSharedPreferences("second_data", MODE_PRIVATE).edit();
                        // The tapped row position indexes folderPaths, which stays aligned with
                        // the adapter rows. commit writes synchronously, so the values are stored
                        // before SecondFilesList starts.
                        mEditor.putString("second_file_path", folderPaths.get(position));
                        mEditor.putInt("second_file_position", position);
                        mEditor.commit();
                        // 启动新的Activity
                        startActivity(intent);
                        // Finishing here means pressing Back in SecondFilesList does not return to
                        // this list.
                        finish();
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(getBaseContext(), "内存卡被拔出或加载错误,请检查...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Must be assigned before startScan, because the scan thread reads the folder count and
        // entries from it.
        folderPrefs = getSharedPreferences("data", MODE_PRIVATE);
        startScan();
    }
}
