/*
 * Lists the bookmarks stored for one book and lets the user pick one or delete them. onCreate
 * reads the book id from the intent, opens BookDatabase and fills the shared marks list, which
 * BookMarkAdapter reads directly. A tap hands the chosen BookMark back to the caller as the
 * activity result and finishes. A long press deletes one mark after a confirm dialog, and the
 * title-bar menu deletes all marks for the book; both change the database and marks, then refresh
 * the adapter.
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

import java.io.Serializable;
import java.util.ArrayList;

import app.ui.ToastUtil;

import app.database.BookMark;
import app.database.BookDatabase;
import menu.ActionMenuHelper;

public class BookMarkActivity extends BaseActivity {
    /**
     * Passed to setResult when a mark is chosen, so the caller can recognise this result by the
     * value 121893.
     */
    public static int resultCode = 121893;
    private ListView listView;
    private BookMarkAdapter adapter;
    private BookDatabase dbHelper;
    /**
     * Backing list for the adapter, filled once by initList and shrunk in place by the delete
     * handlers.
     */
    private ArrayList<BookMark> marks = new ArrayList<>();
    /**
     * Set from the book_id extra in onCreate (1 if absent) and used for both the query and
     * delete-all.
     */
    private int bookId = 0;

    /**
     * Holds no copy of the data: every call reads the outer marks list, so changing marks and
     * calling notifyDataSetChanged is enough to refresh rows.
     */
    public class BookMarkAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        BookMarkAdapter(Context context) {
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
            ViewHolder holder;
            // A holder is made only when a row is first inflated; recycled rows reuse the TextView
            // stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_paragraph, null);

                holder.textView = (TextView) convertView.findViewById(R.id.tv_paragraph_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A mark with pageIndex 4 and pageSentenceIndex 0 shows as its name followed by
            // 第5页,第1句.
            BookMark mark = getItem(position);
            // page and sentence are stored zero-based
            holder.textView.setText(mark.name + "第" + (mark.pageIndex + 1) + "页,第" + (mark.pageSentenceIndex + 1) + "句");
            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }

    }

    /**
     * Appends the database rows to marks; when there are none it shows a toast and returns before
     * creating the adapter, so adapter stays null and the list shows nothing.
     */
    private void initList() {
        marks.addAll(queryMarks());
        if (marks == null || marks.isEmpty()) {
            ToastUtil.showMessage(this.getApplicationContext(), "书签为空，请先添加书签");
            return;
        }
        adapter = new BookMarkAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Adds a single delete-all menu entry; the click listener ignores position, so any menu item
     * opens the confirmation dialog.
     */
    private void initMenu() {
        this.setTitle("书签");
        this.bindBackButton();
        MenuBean deleteAll = new MenuBean();
        deleteAll.setTitle("删除全部");
        this.getTitleBar().addMenu(deleteAll);
        this.getTitleBar().setOnMenuItemClickListener(new ActionMenuHelper.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int position) {
                DialogHelper.showSimpleDialog(BookMarkActivity.this.getActivity(), "是否删除全部", "取消", "确定", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes every mark for bookId from the database; the in-memory list is
                        // cleared only when an adapter exists, since with no marks none was
                        // created.
                        dbHelper.deleteBookMark(bookId);
                        if (adapter != null) {
                            marks.clear();
                            adapter.notifyDataSetChanged();
                        }
                        ToastUtil.showMessage(BookMarkActivity.this.getApplicationContext(), "已经全部删除");
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_list);
        initMenu();
        Intent intent = getIntent();
        bookId = intent.getIntExtra("book_id", 1);
        dbHelper = new BookDatabase(this);
        // The returned handle is discarded; the call only opens the database before initList
        // queries it.
        dbHelper.getWritableDatabase();
        listView = (ListView) this.findViewById(R.id.include_listview);
        // Must run after listView, bookId and dbHelper are set, since it queries by bookId and
        // attaches the adapter.
        initList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent resultIntent = new Intent();
                // The position indexes marks directly, which matches the rows because the adapter
                // reads the same list.
                resultIntent.putExtra("mark", (Serializable) marks.get(position));
                BookMarkActivity.this.setResult(resultCode, resultIntent);
                finish();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                DialogHelper.showSimpleDialog(BookMarkActivity.this.getActivity(), "是否删除该书签", "取消", "确定", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The bookmark is deleted by mark id in the database, then by position from
                        // marks, so the list stays in step with the adapter.
                        dbHelper.deleteBookMarkByMarkId(marks.get(position).markId);
                        marks.remove(position);
                        adapter.notifyDataSetChanged();
                        ToastUtil.showMessage(BookMarkActivity.this.getApplicationContext(), "删除成功");
                    }
                });
                // Returning true consumes the long press, so the ordinary item click, which would
                // return a result and finish, does not also fire.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dbHelper is null if onCreate stopped before creating it.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }


    /**
     * Depends on dbHelper and bookId already being set in onCreate.
     */
    public ArrayList<BookMark> queryMarks() {
        return dbHelper.listBookMarks(bookId);
    }

}
