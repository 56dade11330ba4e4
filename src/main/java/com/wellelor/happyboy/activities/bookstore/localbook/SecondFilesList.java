/*
 * Shows the book files found in one saved folder and opens the one tapped. restoreState reads a
 * folder path and a list position from the "second_data" preferences, loadFiles scans that folder,
 * and the adapter is attached 800 ms later. loadFiles appends to two parallel lists: fileItems
 * holds row names and filePaths holds full paths, so one row position indexes both. It also writes
 * a file count for the saved position into the "data" preferences. The back key leads to
 * AutoBrowseActivity.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.storage.StorageUtils;

/** 自动浏览二级目录文件列表 */
public class SecondFilesList extends BaseActivity {
  private ListView listView; // 二级子目录文件列表
  private String folderPath; // 二级目录的路径
  private ArrayList<HashMap<String, Object>> fileItems; // 二级目录下的文件列表数据
  private HashMap<String, Object> fileInfo; // 二级目录下的单个文件名称
  private int position; // 用来保存哪一个文件夹的位置
  /**
   * Filled in the same loop and order as fileItems, so index i in each list describes the same
   * file. loadFiles runs once per onCreate.
   */
  private ArrayList<String> filePaths = new ArrayList<String>();

  private void restoreState() {
    SharedPreferences prefs = getSharedPreferences("second_data", MODE_PRIVATE);
    folderPath = prefs.getString("second_file_path", null); // 第二级文件目录路径,为空表示不存在.
    // A missing position reads as -1, and loadFiles then writes its count under the key
    // "folders_files_num-1".
    position = prefs.getInt("second_file_position", -1);
    // With no saved folder, no adapter is ever set and the list stays empty.
    if (folderPath == null) {
      return;
    }
    loadFiles();
    // 将文件名存入listView
    new Handler()
        .postDelayed(
            new Runnable() {
              @Override
              public void run() {
                SearchFileAdapter searchFileAdapter =
                    new SearchFileAdapter(fileItems, SecondFilesList.this);
                listView.setAdapter(searchFileAdapter); // 适配器控制
              }
            },
            800);
  }

  private void loadFiles() {
    if (folderPath == null) {
      return;
    }
    File file = new File(folderPath);
    List<File> subFiles = StorageUtils.listVisibleFiles(file.listFiles());
    subFiles = StorageUtils.sortFiles(subFiles);
    fileItems = new ArrayList<HashMap<String, Object>>();
    if (subFiles != null) {
      for (File subFile : subFiles) {
        // Keeps only regular files whose names end with one of these suffixes. The check is
        // case-sensitive and includes no dot, so "a.PDF" is skipped while "notes_txt" is kept.
        if (subFile.isFile()
            && (subFile.getName().endsWith("txt")
                || subFile.getName().endsWith("umd")
                || subFile.getName().endsWith("epub")
                || subFile.getName().endsWith("mobi")
                || subFile.getName().endsWith("azw")
                || subFile.getName().endsWith("azw3")
                || subFile.getName().endsWith("azw4")
                || subFile.getName().endsWith("docx")
                || subFile.getName().endsWith("pdf")
                || subFile.getName().endsWith("doc"))) {
          fileInfo = new HashMap<String, Object>();
          String fileName = subFile.getName();
          fileInfo.put("name", fileName); // 文件名
          fileItems.add(fileInfo); // 数组存入文件名
          // Joins the parent directory and the name, so "/sdcard/books" and "a.txt" give
          // "/sdcard/books/a.txt".
          filePaths.add(subFile.getParent() + "/" + subFile.getName());
        }
      }
    }
    SharedPreferences prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();
    // Stores a label such as "共3个文件" for three matching files, keyed by the saved position, e.g.
    // "folders_files_num2".
    edit.putString(
        "folders_files_num" + position, "共" + String.valueOf(fileItems.size()) + "个文件");
    edit.commit(); // 文件夹内的文件个数提交
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.include_list);
    setTitle("自动筛选");
    bindListView();
    this.getTitleBar().initialize();
    listView.setOnTouchListener(
        new View.OnTouchListener() {

          @Override
          public boolean onTouch(View v, MotionEvent event) {
            // When the finger lifts, the list is made clickable again. Returning false leaves the
            // event to the list's own handling, so item clicks still fire.
            if (event.getAction() == MotionEvent.ACTION_UP) {
              if (listView != null) {
                listView.setClickable(true);
              }
            }
            return false;
          }
        });
    listView.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Checks storage at tap time, because the card may have been removed after the list
            // was built.
            if (StorageUtils.isExternalMounted()) {
              if (filePaths != null && !filePaths.isEmpty()) {
                // Here position is the listener's parameter, which hides the field of the same
                // name. It is the row index into both fileItems and filePaths.
                String fileName =
                    fileItems.get(position).get("name").toString(); // 查找出来的文件名称
                // Names ending in epub, mobi or azw variants go to EpubConverterActivity, and this
                // screen stays open. All other kept files open in LocalBookReadActivity, which
                // receives the path as "txtPath" and the name as "txtNames", and this screen
                // finishes.
                if (!fileName.endsWith("epub")
                    && !fileName.endsWith("mobi")
                    && !fileName.endsWith("azw")
                    && !fileName.endsWith("azw3")
                    && !fileName.endsWith("azw4")) {
                  HashMap<String, Object> item = new HashMap<String, Object>();
                  item.put("name", fileName);
                  Intent nextIntent = new Intent();
                  Bundle data = new Bundle();
                  data.putString("txtPath", filePaths.get(position));
                  data.putString("txtNames", fileName);
                  nextIntent.putExtras(data);
                  String path = filePaths.get(position);
                  nextIntent.setClass(SecondFilesList.this, LocalBookReadActivity.class);
                  SecondFilesList.this.startActivity(nextIntent);
                  finish();
                } else {
                  Intent intent = new Intent(getActivity(), EpubConverterActivity.class);
                  intent.putExtra("path", filePaths.get(position));
                  startActivity(intent);
                }
              }
            } else {
              Toast.makeText(
                      SecondFilesList.this.getBaseContext(),
                      "内存卡被拔出或加载错误,请检查...",
                      Toast.LENGTH_SHORT)
                  .show();
            }
          }
        });
    // Called after listView is bound, because the delayed task in restoreState sets the adapter on
    // it.
    restoreState(); // 恢复第二级文件列表界面的显示
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Consumes the back key, starts AutoBrowseActivity and finishes, so back does not return to
      // whatever screen opened this one.
      startActivity(new Intent().setClass(this, AutoBrowseActivity.class));
      finish();
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  /** A baseadapter of ListView. */
  class SearchFileAdapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, Object>> items;

    public SearchFileAdapter(ArrayList<HashMap<String, Object>> items, Context context) {
      this.items = items;
      this.context = context;
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      View searchFileLayout = layoutInflater.inflate(R.layout.search_file_list, null);
      TextView searchFiles = searchFileLayout.findViewById(R.id.file_name);
      // Shows the "name" entry stored by loadFiles. A fresh row view is inflated on every call.
      String name = (String) items.get(position).get("name");
      searchFiles.setText(name); // 文件名
      return searchFileLayout;
    }
  }

  @Override
  protected void onPause() {
    // 友盟页面结束
    MobclickAgent.onPause(this);
    super.onPause();
  }

  @Override
  protected void onResume() {
    // 友盟页面开始
    MobclickAgent.onResume(this);
    super.onResume();
  }

  private void bindListView() {
    listView = (ListView) findViewById(R.id.include_listview);
  }

  @Override
  public void onMenuItemSelected(int featureId) {
  }
}
