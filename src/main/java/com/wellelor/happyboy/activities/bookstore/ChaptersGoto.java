/*
 * Shows a book's chapter list and returns the chosen chapter's offset to the caller. onCreate
 * first tries loadChapters, which reads names and offsets cached in a SharedPreferences file named
 * after the book. If nothing is cached, onCreate takes them from the launching intent and stores
 * them with saveChapters, so both methods must build the same keys. Row i of list matches
 * offValues[i]. A row tap goes through showJumpConfirm, which puts the offset under "off" on the
 * launching intent and finishes with result code 1.
 */
package com.wellelor.happyboy.activities.bookstore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;

import java.util.ArrayList;

/**
 * <p>
 * 章节跳转
 *
 */

public class ChaptersGoto extends BaseActivity {


    private ListView listView;
    private Intent intent;
    private ArrayList<String> list = null;
    private ArrayAdapter<String> adapter;
    /**
     * Offsets parallel to list: offValues[i] is where the chapter in list row i starts.
     */
    private int[] offValues;
    /**
     * Book name from the "bookName" extra; it names the preferences file and ends every key.
     */
    private String name = null;
    /**
     * Returns false only when no "chapters_num_<name>" count is stored; a stored count, even zero,
     * yields true and a fresh list. Entries missing a name or an offset are skipped. With count 3
     * and entry 1 missing, offValues becomes {off0, off2, 0} and list holds two names.
     */
    private boolean loadChapters() {
        SharedPreferences sp = getSharedPreferences(name,
                Context.MODE_PRIVATE);
        String valueNum = "chapters_num_" + name;
        int num = sp.getInt(valueNum, -1);
        if(num != -1){
            list = new ArrayList<String>();
            int off;
            String chapterName;
            if (num != -1) {
                offValues = new int[num];
                for (int i = 0; i < num; i++) {
                    String key = "chapters_name" + i + "_" + name;
                    chapterName = sp.getString(key,
                            null);

                    key = "chapters_off" + i
                            + "_" + name;
                    off = sp.getInt(key, -1);

                    if (chapterName != null && off != -1) {
                        // Indexing by list.size() keeps offsets aligned with names when earlier
                        // entries were skipped.
                        offValues[list.size()] = off;
                        list.add(chapterName);
                    }

                }
            }
            return true;
        }
        return false;
    }

    /**
     * The text view is added to the content root over the list; the ListView shows it only while
     * its adapter is null or has no rows.
     */
    private void addEmptyView(ListView list) {
        TextView empty = new TextView(this);
        empty.setText("当前图书目录为空");
        empty.setTextSize(26);
        empty.setFocusable(true);
        addContentView(empty, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        list.setEmptyView(empty);
    }

    /**
     * Writes a name and offset per row, then the count, so a later loadChapters returns the same
     * rows. Nothing is written when list is null, and commit writes before returning.
     */
    private void saveChapters() {
        SharedPreferences sp = getSharedPreferences(name,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        if (list != null) {
            String key;
            for (int i = 0; i < list.size(); i++) {
                key = "chapters_name" + i + "_" + name;
                editor.putString(key, list.get(i).toString());

                key = "chapters_off" + i + "_"
                        + name;
                editor.putInt(key, offValues[i]);

            }
            key = "chapters_num_" + name;
            editor.putInt(key, list.size());
            editor.commit();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_list);
        listView = (ListView) findViewById(R.id.include_listview);
        intent = getIntent();
        name = intent.getStringExtra("bookName");
        // Books ending in txt, doc, docx or pdf get no adapter here, so the list receives null and
        // shows only the empty view.
        if (!name.endsWith("txt") && !name.endsWith("doc") && !name.endsWith("docx") && !name.endsWith("pdf")) {
            if (!loadChapters()) {

                list = new ArrayList<String>();
                int[] off = intent.getIntArrayExtra("chapterOff");
                // With no cache and no offsets in the intent, a single help row is shown and setup
                // stops early, so no click listener or empty view is installed.
                if(off == null){
                	list.add("帮助文档目录改变，请删除阅读记录，重新加载");
                    adapter = new ArrayAdapter<String>(this,
                            android.R.layout.simple_list_item_1, list);
                    listView.setAdapter(adapter);
                    listView.setClickable(false);
                    return;
                }else{
                	offValues= new int[off.length];
                	list = intent.getStringArrayListExtra("chapterName");
                    offValues = intent.getIntArrayExtra("chapterOff");
                    // Caches the intent's chapters so the next opening of this book reads them
                    // from preferences.
                    saveChapters();
                }

            }
            adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, list);
        }

        listView.setAdapter(adapter);
        addEmptyView(listView);

        /*
        到目录
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // offValues is null when no chapters were loaded; the list has no header, so
                // position indexes offValues directly.
                if (offValues != null) {

                    showJumpConfirm(offValues[position]);                }
            }
        });
    }

    /**
     * Result code 1 with "off" on the launching intent tells the caller where to jump; cancelling
     * only closes the dialog and stays on this screen.
     */
    private void showJumpConfirm(final int offset) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("确认跳转吗？");
        dialog.setTitle("提示");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Bundle b = new Bundle();
                b.putInt("off", offset);
                intent.putExtras(b);
                setResult(1, intent);
                ChaptersGoto.this.finish();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        dialog.create().show();
    }

    @Override
    protected void onDestroy() {
        finish();
        if (list != null) {
            list.clear();
        }
        if (adapter != null) {
            adapter.clear();
        }
        listView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onMenuItemSelected(int type) {
    }
}
