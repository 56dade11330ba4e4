/*
 * Shows the books recorded in BookDatabase with their reading progress and path, and lets the user
 * open or remove them. onResume rebuilds the parallel bookNames array and displayLines list from
 * database.listBooks(), and HistoryAdapter draws displayLines. A tap looks the book up by name and
 * opens it in LocalBookReadActivity if its file still exists; otherwise it offers to delete the
 * record. A long tap hands the whole name array to DeleteActivity. confirmDelete removes the
 * book's database rows and trims both collections in step.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;

import app.dialog.BaseDialog;
import app.dialog.MessageDialog;
import app.database.BookDatabase;
import app.database.BookInfo;
import app.reader.BookmarkHelper;
import app.storage.StorageUtils;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the local book history stored in {@link BookDatabase}.
 */
public class BookHistoryActivity extends BaseActivity {

    ListView listView;
    private HistoryAdapter adapter;
    BookDatabase database;
    /**
     * Book names in the order returned by listBooks. They are rebuilt on every onResume and
     * trimmed by confirmDelete.
     */
    String[] bookNames;
    /**
     * Row text shown by HistoryAdapter, one line per history entry.
     */
    ArrayList<String> displayLines = new ArrayList<>();

    @Override
    public void onMenuItemSelected(int position) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, because Android needs window features set before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_list);
        setTitle("最近打开");
        initBackButton();
        database = new BookDatabase(this);
        listView = (ListView) findViewById(R.id.include_listview);

        // The adapter starts empty; onResume fills displayLines and notifies it.
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nothing is looked up unless external storage is mounted.
                if (StorageUtils.isExternalMounted()) {
                    // The row position is used directly as an index into bookNames.
                    BookInfo book = database.getBook((bookNames[position]));
                    // Guards against a name with no database row, or a row without a path.
                    if (book == null || book.path == null) {
                        Toast.makeText(getBaseContext(), "数据异常", Toast.LENGTH_SHORT).show();
                    } else {
                        File file = new File(book.path);
                        if (file.exists()) {
                            // Finishing after the reader starts keeps this list from reappearing
                            // when the user backs out of the reader.
                            openBook(book.path, book.name);
                            finish();
                        } else {
                            // A missing file leads to confirmDelete, which can drop the stale
                            // record.
                            confirmDelete(book, position);
                        }
                    }
                } else {
                    Toast.makeText(getBaseContext(), "内存卡被拔出或加载错误,请检查...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // DeleteActivity receives the full name array plus the long-pressed index, with
                // flag 0. Returning true consumes the long press, so the normal click does not
                // also fire.
                intent.putExtra("books", bookNames);
                intent.putExtra("flag", 0);
                intent.putExtra("index", position);
                intent.setClass(getActivity(), DeleteActivity.class);
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * 打开指定Book
     *
     * @param bookPath 路径
     * @param bookName 书名
     */
    public void openBook(String bookPath, String bookName) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The reader receives the path under "txtPath" and the title under "txtNames".
        bundle.putString("txtPath", bookPath);
        bundle.putString("txtNames", bookName);
        intent.putExtras(bundle);
        intent.setClass(this, LocalBookReadActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
        }
    }

    private void confirmDelete(final BookInfo book, final int position) {
        MessageDialog exitDialog = new MessageDialog(this, "文件不存在，是否删除本条记录？");
        exitDialog.setButtonListener(new BaseDialog.ButtonClickListener() {
            @Override
            public void onPositiveClick(View view) {
                try {
                    // The book id is resolved by name first. Both bookmark tables are cleared by
                    // that id before the book row itself is deleted by name.
                    int bookid = BookmarkHelper.getBookId(database, book.name);
                    database.deleteBookMark(bookid);
                    database.deleteJingduBookmark(bookid);
                    database.deleteBookByName(book.name);

                    BookmarkHelper.clearAutoData(BookHistoryActivity.this, book.name);
                    // The display list and bookNames are trimmed together so rows keep mapping
                    // to their names until the next onResume rebuilds them.
                    displayLines.remove(position);
                    // Removes the entry at position from bookNames. For example, with four names
                    // and position 1, index 0 is copied, then indices 2 and 3 move to 1 and 2,
                    // leaving three. An exception earlier in the block is printed, and the rows
                    // stay as they were.
                    String[] trimmed = new String[bookNames.length - 1];
                    System.arraycopy(bookNames, 0, trimmed, 0, position);
                    System.arraycopy(bookNames, position + 1, trimmed, position, bookNames.length - position - 1);
                    bookNames = trimmed;
                    // Refreshes only after both collections have been trimmed.
                    adapter.notifyDataSetChanged();
                    BookmarkHelper.deleteConvertedBook(book.name); //删除已转格式的电子书
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegativeClick(View view) {

            }
        });
        exitDialog.show();
    }

    @Override
    protected void onResume() {
        // Rebuilt on each resume, so changes made in DeleteActivity or the reader show up when
        // returning here.
        List<BookInfo> books = queryHistory();
        int length = books.size();
        displayLines.clear();
        bookNames = new String[length];
        for (int i = 0; i < books.size(); i++) { // 显示路径
            try {
                bookNames[i] = books.get(i).name;
                BookInfo book = database.getBook((bookNames[i]));
                // Progress is pageIndex over pageNum, shown as a percentage with at least two
                // decimals. For example, 25 of 200 pages gives 0.125, shown as 12.50% in an
                // English locale. Because the division is on doubles, a pageNum of zero yields
                // Infinity or NaN rather than an exception.
                NumberFormat nf = NumberFormat.getPercentInstance();
                nf.setMinimumFractionDigits(2);
                double percent = ((double) book.pageIndex / (double) book.pageNum);
                displayLines.add(books.get(i).name + "  已读" + nf.format(percent)
                        + "  路径：" + book.path);
            } catch (Exception e) {
                // An entry that throws is printed and gets no display line.
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Shows one text row for each history entry.
     */
    class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return displayLines.size();
        }

        @Override
        public Object getItem(int position) {
            return displayLines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows. A new row is inflated and its TextView cached in the tag; a
            // recycled row gets the cached holder back.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.include_textview, null);
                holder.contentView = (TextView) convertView.findViewById(R.id.include_content_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.contentView.setText(displayLines.get(position));

            return convertView;
        }

        class ViewHolder {
            TextView contentView;
        }
    }


    /**
     * Returns every stored book as listed by the database; onResume derives both collections from
     * this list.
     */
    private List<BookInfo> queryHistory() {
        return database.listBooks();
    }

}
