/*
 * Lists the precision-reading bookmarks of one book, reports the chosen one back to the caller,
 * and deletes single or all marks. onCreate builds the title menu, opens BookDatabase, reads
 * "book_id" and loads marks through setupList. MarkAdapter draws the shared marks list. A tap
 * returns the mark's paragraph index with RESULT_CODE, and each deletion removes database rows and
 * list entries together.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.beans.MenuBean;

import app.util.DialogHelper;
import app.ui.ToastUtil;
import app.database.BookDatabase;
import app.database.BookMark;
import menu.ActionMenuHelper;

import java.util.ArrayList;

/**
 * Lists the precision-reading bookmarks of the book given by the "book_id" extra.
 */
public class BookJingduMarkActivity extends BaseActivity {
    /**
     * Result code sent back to the caller together with the selected paragraph index.
     */
    public static int RESULT_CODE = 31229;
    private ListView listView;
    private MarkAdapter adapter;
    private BookDatabase dbHelper;
    /**
     * Stays 0 when the "book_id" extra is absent.
     */
    private int bookId = 0;
    private ArrayList<BookMark> marks = new ArrayList<>();

    private void setupList() {
        // Depends on dbHelper and bookId, so onCreate calls it only after setting both. With no
        // marks, only a toast appears and adapter stays null, which the delete-all handler checks.
        marks.addAll(queryMarks());
        if (marks == null || marks.isEmpty()) {
            ToastUtil.showMessage(getApplicationContext(), "书签为空，请先添加书签");
        } else {
            adapter = new MarkAdapter(this);
            listView.setAdapter(adapter);
        }
    }

    private void setupMenu() {
        setTitle("精读书签");
        bindBackButton();

        MenuBean newMenu = new MenuBean();
        newMenu.setTitle("删除全部");
        getTitleBar().addMenu(newMenu);
        // The listener ignores position, so any title menu click opens the delete-all dialog.
        getTitleBar().setMenuClickListener(new ActionMenuHelper.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int position) {
                DialogHelper.showSimpleDialog(getActivity(), "是否删除全部", "取消", "确定", null, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes every precision bookmark stored for bookId. The in-memory list
                        // is cleared only when an adapter was ever set.
                        dbHelper.deleteJingduBookmark(bookId);
                        if (adapter != null) {
                            marks.clear();
                            adapter.notifyDataSetChanged();
                        }
                        ToastUtil.showMessage(getApplicationContext(), "已经全部删除");
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_list);
        setupMenu();
        dbHelper = new BookDatabase(this);
        dbHelper.getWritableDatabase();
        // Read before setupList so that queryMarks asks for this book.
        bookId = getIntent().getIntExtra("book_id", 0);
        listView = (ListView) findViewById(R.id.include_listview);
        setupList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The caller receives the mark's paragraph index under "position", not the list
                // position.
                intent.putExtra("position", marks.get(position).paragraphIndex);
                setResult(RESULT_CODE, intent);
                finish();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                DialogHelper.showSimpleDialog(getActivity(), "是否删除该书签", "取消", "确定", null, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The database row and list entry are removed together using the captured
                        // position, so the remaining rows stay in step. Returning true below
                        // consumes the long press.
                        dbHelper.deleteJingduBookmarkByMarkId(marks.get(position).markId);
                        marks.remove(position);
                        adapter.notifyDataSetChanged();
                        ToastUtil.showMessage(getApplicationContext(), "删除成功");
                    }
                });
                return true;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    public ArrayList<BookMark> queryMarks() {
        // Loads the marks of the current bookId; setupList appends them to marks.
        return dbHelper.listJingduBookmarks(bookId);
    }

    /**
     * Creates a row for each bookmark in the precision-reading list.
     */
    public class MarkAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        MarkAdapter(Context context) {
            // Built from the activity context and reused for every row.
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return marks.size();
        }

        @Override
        public BookMark getItem(int position) {
            return marks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and its TextView cached in the tag; a recycled row returns its
            // cached holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_paragraph, null);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_paragraph_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BookMark bookMark = getItem(position);
            // Row text is the mark name followed by its paragraph number, so a name "Ch1" with
            // paragraphIndex 12 gives "Ch1第12段".
            holder.contentView.setText(bookMark.name + "第" + bookMark.paragraphIndex + "段");


            return convertView;
        }

        class ViewHolder {
            TextView contentView;
        }
    }

}
