/*
 * Shows a book's paragraphs in a ListView, tracks which paragraph is at the top, and keeps reading
 * progress and per-paragraph bookmarks in step with it. Paragraph text comes from the reader
 * context's paragraph data. onScroll and jumpToParagraph update firstVisibleItem, and saveProgress
 * writes that value into the book record found by file name and size. A click on a row looks up
 * bookmarks by that record's id and opens a menu to add or delete a bookmark or to list all of
 * them. restoreProgress sets the pageIndex field that createProgressRecord copies, so records
 * built before it runs carry the default 0.
 */
package app.reader;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.localbook.BookJingduMarkActivity;
import com.wellelor.happyboy.activities.bookstore.localbook.LocalBookReadActivity;
import com.wellelor.happyboy.activities.bookstore.localbook.model.Chapter;
import com.wellelor.happyboy.activities.bookstore.localbook.model.ParagraphBean;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtFileMsg;
import com.wellelor.happyboy.activities.bookstore.localbook.model.TxtReaderContext;
import com.wellelor.happyboy.activities.bookstore.localbook.view.ThreeButtonDialog;

import java.util.ArrayList;

import app.calendar.ToastUtils;
import app.database.BookDatabase;
import app.database.BookInfo;
import app.database.BookMark;
import app.dialog.InputDialog;
import app.reader2.ParagraphStore;
import app.reader2.ReaderController;

/** 段落列表控制器：用 ListView 展示段落，点击段落弹出书签菜单，并负责阅读进度的保存与跳转 */
public class ParagraphListController implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private LocalBookReadActivity activity;
    private ListView listView;
    private TxtReaderContext readerContext;
    private ReaderController progressStore;
    private BookDatabase bookmarkStore;
    private ParagraphAdapter adapter;
    /**
     * Index of the top visible row, which equals a paragraph index because each row is one
     * paragraph.
     */
    private int firstVisibleItem;
    /**
     * Only restoreProgress sets this, and createProgressRecord copies it into every record it
     * builds.
     */
    private int pageIndex;

    public ParagraphListController(LocalBookReadActivity activity, ListView listView, TxtReaderContext readerContext,
                           ReaderController progressStore, BookDatabase bookmarkStore) {
        this.activity = activity;
        this.readerContext = readerContext;
        this.progressStore = progressStore;
        this.bookmarkStore = bookmarkStore;
        this.listView = listView;
        this.listView.setOnScrollListener(this);
        this.adapter = new ParagraphAdapter(activity);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
    }

    /**
     * Reuses the stored record that matches this file's name and size, or a new one, and
     * overwrites its path, counts and page index from the current context. The offset is always
     * reset to 0, and any exception gives null.
     */
    private BookInfo createProgressRecord() {
        try {
            ParagraphStore paragraphStore = readerContext.getParagraphData();
            BookInfo info = progressStore.findBookRecord(readerContext.getFileMsg().FileName, readerContext.getFileMsg().FileSize);
            if (info == null) {
                info = new BookInfo();
            }

            info.path = readerContext.getFileMsg().FilePath;
            info.offset = 0;
            info.pageIndex = pageIndex;
            info.name = readerContext.getFileMsg().FileName;
            info.pageNum = readerContext.getPages().size();
            info.chars = paragraphStore.getCharNum();
            info.bytes = readerContext.getFileMsg().FileSize;
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 段落信息菜单：添加/删除书签、查看全部书签、关闭 */
    private void showParagraphMenu(String title, final int position, final BookMark matchedBookmark) {
        // The first button's label and action depend on whether the clicked paragraph already has
        // a bookmark, so the same button either deletes that bookmark or adds a new one.
        ThreeButtonDialog dialog = new ThreeButtonDialog(activity);
        dialog.setContent(title);
        dialog.setTitleText("段落信息");
        dialog.setOneText(matchedBookmark != null ? "删除书签" : "添加书签");
        dialog.setTwoText("查看全部书签");
        dialog.setThreeText("关闭");

        dialog.setListener(new ThreeButtonDialog.MenuActionListener() {
            @Override
            public void onOneClick(View v) {
                if (matchedBookmark != null) {
                    confirmDelete(matchedBookmark);
                } else {
                    // position is used directly as the paragraph index, which holds because the
                    // adapter shows one paragraph per row, in order.
                    ParagraphBean bean = readerContext.getParagraphData().getParagraph(position);
                    showEditBookmarkDialog(bean);
                }
            }

            @Override
            public void onTwoClick(View v) {
                openBookmarkList();
            }

            @Override
            public void onThreeClick(View v) {
            }
        });

        dialog.show();
    }

    /** 添加书签对话框：用户输入名称后创建书签 */
    public void showEditBookmarkDialog(final ParagraphBean bean) {
        InputDialog dialog = new InputDialog(activity);
        dialog.setTitle("编辑段落书签");
        String text = bean.content;
        // The paragraph's first 50 characters become the suggested name: a 120-character paragraph
        // is prefilled with characters 0 to 49, and a shorter one is used in full.
        dialog.setText(text.length() > 50 ? text.substring(0, 50) : text);
        dialog.setListener(new InputDialog.InputDialogListener() {
            @Override
            public void onPositiveClick(View v, EditText edText) {
                if (TextUtils.isEmpty(edText.getText().toString())) {
                    ToastUtils.showLongToast(activity, "内容不能为空");
                    return;
                }

                BookMark mark = new BookMark();
                // The bookmark is tied to the book record's id, the same id that onItemClick and
                // openBookmarkList use to find bookmarks again.
                mark.id = createProgressRecord().id;
                mark.filePath = readerContext.getFileMsg().FilePath;
                mark.bytes = readerContext.getFileMsg().FileSize;
                mark.pageIndex = bean.pageIndex;
                // charNum and pageNum record the whole book's totals at save time, stored beside
                // the bookmarked paragraph and its page.
                mark.charNum = readerContext.getParagraphData().getCharNum();
                mark.pageNum = readerContext.getPages().size();
                mark.paragraphIndex = bean.paragraphIndex;
                mark.name = edText.getText().toString();
                bookmarkStore.insertJingduBookmark(mark);
                ToastUtils.showLongToast(activity, "添加成功");
            }

            @Override
            public void onNegativeClick(View v, EditText edText) {
            }
        });

        dialog.setConfirmText("创建");
        dialog.setCancelText("取消");
        dialog.show();
    }

    /** 保存进度并请求垃圾回收 */
    public void releaseReader() {
        try {
            // Exceptions from saving are printed and swallowed, so releasing never throws.
            saveProgress();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshAndSelect(int position) {
        // The adapter is refreshed first so the list knows the current paragraph count before a
        // row within it is selected.
        adapter.notifyDataSetChanged();
        listView.setSelection(position);
    }

    public int getParagraphCount() {
        if (readerContext != null && readerContext.getParagraphData() != null) {
            return readerContext.getParagraphData().getParagraphNum();
        }
        return 0;
    }

    public void openBookmarkList() {
        Intent intent = new Intent(activity, BookJingduMarkActivity.class);
        intent.putExtra("book_id", createProgressRecord().id);
        // The bookmark screen is started for a result, with its own RESULT_CODE as the request
        // code.
        activity.startActivityForResult(intent, BookJingduMarkActivity.RESULT_CODE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The title shows a 1-based paragraph number, the total paragraph count, this paragraph's
        // length and the file's character count, so clicking the first row shows number 1.
        String title = activity.getString(R.string.jingdu_paragraph_info,
                position + 1, adapter.getCount(), adapter.getItem(position).length(),
                readerContext.getFileMsg().FileCharSize);
        BookMark matchedBookmark = null;
        ArrayList<BookMark> bookmarks = bookmarkStore.listJingduBookmarks(createProgressRecord().id);
        // The first bookmark whose paragraphIndex equals the clicked row wins. With bookmarks on
        // paragraphs 3 and 7, clicking row 7 matches the second, and any other row matches none.
        for (int i = 0; i < bookmarks.size(); i++) {
            if (bookmarks.get(i).paragraphIndex == position) {
                matchedBookmark = bookmarks.get(i);
                break;
            }
        }
        showParagraphMenu(title, position, matchedBookmark);
    }

    /**
     * Returns without saving if there is no progress store or the record could not be built.
     */
    public void saveProgress() {
        if (progressStore == null) {
            return;
        }
        BookInfo bInfo = createProgressRecord();
        // Nothing is saved when the top item is beyond the last paragraph. With zero paragraphs
        // the limit is 0, so nothing is ever saved.
        if (bInfo == null || firstVisibleItem >= readerContext.getParagraphData().getParagraphNum()) {
            return;
        }
        // The page index is taken from the paragraph at the top of the list, overriding the one
        // set in createProgressRecord.
        bInfo.pageIndex = readerContext.getParagraphData().getParagraph(firstVisibleItem).pageIndex;
        // Both the top paragraph's index and its page are stored, so restoreProgress can scroll
        // back to the exact row.
        bInfo.paragraphIndex = firstVisibleItem;
        progressStore.updateBookRecord(bInfo);
    }

    public void jumpToParagraph(int paragraphIndex) {
        // Indices outside 0 to paragraph count minus one are ignored, without moving the list or
        // saving.
        if (paragraphIndex >= 0 && paragraphIndex < readerContext.getParagraphData().getParagraphNum()) {
            listView.setSelection(paragraphIndex);
            // saveProgress reads firstVisibleItem, so it is set here before onScroll runs.
            firstVisibleItem = paragraphIndex;
            saveProgress();
        }
    }

    /** 恢复阅读位置：读取已保存的进度，没有则新建进度记录并从头显示 */
    public void restoreProgress() {
        if (readerContext == null) {
            return;
        }

        TxtFileMsg fileMsg = readerContext.getFileMsg();
        // The lookup uses the same file name and size key as createProgressRecord, so later saves
        // update this same record.
        BookInfo info = progressStore.findBookRecord(fileMsg.FileName, fileMsg.FileSize);
        if (info != null) {
            // This has to be set before any later createProgressRecord call, because that method
            // copies this field into the record.
            pageIndex = info.pageIndex;
            refreshAndSelect(info.paragraphIndex);
        } else {
            // With no stored record, a new one is passed to insertBookRecord and reading starts at
            // paragraph 0.
            progressStore.insertBookRecord(createProgressRecord());
            refreshAndSelect(0);
        }
    }

    public int getFirstVisibleItem() {
        return firstVisibleItem;
    }

    public int getCurrentPageIndex() {
        // Gives the page of the paragraph at the top of the list, the same value saveProgress
        // stores as pageIndex.
        return readerContext.getParagraphData().getParagraph(firstVisibleItem).pageIndex;
    }

    public void onChapterSelected(Chapter chapter) {
        // Selecting a chapter scrolls to its first paragraph and saves that as the new progress.
        jumpToParagraph(chapter.getStartParagraphIndex());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the position is kept here; saving happens on explicit calls, not while scrolling.
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** 确认删除书签对话框 */
    private void confirmDelete(final BookMark mark) {
        BookmarkHelper.confirmDeleteBookmark(activity, mark, bookmarkStore);
    }

    /** 段落列表 Adapter：为每条段落生成 TextView 项 */
    public class ParagraphAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ParagraphAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                // Rows are inflated once and then reused through convertView, with the holder kept
                // in the view's tag so findViewById is not repeated for each row.
                convertView = inflater.inflate(R.layout.item_paragraph, null);
                holder.contentText = convertView.findViewById(R.id.tv_paragraph_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ParagraphBean bean = readerContext.getParagraphData().getParagraph(position);
            holder.contentText.setText(bean.content);
            return convertView;
        }

        @Override
        public String getItem(int position) {
            // Without a reader context the adapter reports no rows and null items.
            return readerContext == null ? null : readerContext.getParagraphData().getParagraph(position).content;
        }

        @Override
        public int getCount() {
            return readerContext == null ? 0 : readerContext.getParagraphData().getParagraphNum();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView contentText;
        }
    }
}
