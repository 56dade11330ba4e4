/*
 * Shows one book's title, author and introduction from the "data" extra, then requests its chapter
 * list as soon as the activity is created and keeps the chapter titles in memory. The
 * NbsRequestCallback methods onSuccess and onFailure handle that response: success stores the raw
 * body through ReaderPrefs and appends titles, and failure empties the list. Each button in
 * onClick first picks a starting chapter from the saved reading position in the "chapter" table of
 * the "BoyDb" database, clamped to the loaded titles. It does nothing while no titles are loaded.
 */
package com.wellelor.happyboy.activities.bookstore.zhrsbookstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.OnLineBaseActivity;
import com.wellelor.happyboy.activities.bookstore.BookInfoBean;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBookChapterListBean;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBookInfoBean;

import app.util.JsonUtils2;
import app.database2.LibraryDatabase;
import app.ui.ToastUtil;
import bookshelf.BookshelfService;
import bookreader.BookRequester;
import bookreader.ReaderPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Displays the details of a single book retrieved from NBS service, including available chapters.
 * Allows the user to read online, open the chapter list or add the book to the shelf.
 */
public class NbsBookDetailsActivity extends OnLineBaseActivity implements View.OnClickListener, NbsRequestTask.NbsRequestCallback {
    private String windowName;
    private String siteName;
    private String sourceName;
    private TextView bookNameView;
    private TextView bookAboutView;
    private NbsBookInfoBean bookInfo;
    private BookRequester bookHelper;
    private LibraryDatabase dbHelper;
    /**
     * Parsed response kept after onSuccess; only its titles are used later, through chapterTitles.
     */
    private NbsBookChapterListBean chapterList;
    /**
     * Filled only by onSuccess and cleared by onFailure; onClick uses it both to clamp the saved
     * position and to name the starting chapter.
     */
    private ArrayList<String> chapterTitles = new ArrayList<>();

    @Override public void initView() {
        setContentView(R.layout.book_details);
        bookNameView = (TextView) findViewById(R.id.book_name);
        bookAboutView = (TextView) findViewById(R.id.book_about);
        findViewById(R.id.linearLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_online).setOnClickListener(this);
        findViewById(R.id.btn_enter_chapter).setOnClickListener(this);
        findViewById(R.id.btn_add_bookrack).setOnClickListener(this);
        findViewById(R.id.view_separate1).setVisibility(View.GONE);
        findViewById(R.id.btn_download).setVisibility(View.GONE);
    }

    @Override
    public void onFailure(int statusCode, String errorMessage) {
        // showChapters is a no-op here, so the visible effect of clearing is that onClick later
        // finds no titles and shows its warning toast.
        chapterTitles.clear();
        showChapters(chapterTitles);
        ToastUtil.showMessage(getApplicationContext(), errorMessage);
    }

    @Override
    public void onSuccess(String responseBody, String signature) {
        // Saved before parsing, so the raw body is stored even when parsing yields null.
        ReaderPrefs.saveChapterList(getActivity(), responseBody);
        chapterList = JsonUtils2.fromJson(responseBody, NbsBookChapterListBean.class);
        // A null parse or a missing list leaves chapterTitles as it was.
        if (chapterList != null && chapterList.getList() != null) {
            int count = chapterList.getList().size();
            for (int i = 0; i < count; i++) {
                chapterTitles.add(chapterList.getList().get(i).getTitle());
            }
        }
    }

    @Override public void onClick(View v) {
        if (bookInfo == null) return;
        String bookShortName = bookInfo.getTitle();
        String chapterName = "";
        int chapterPosition = 0;
        // A saved row for this title and source means reading resumes where it stopped; otherwise
        // the first chapter is used.
        if (dbHelper.hasMatchingRow("chapter", "name", bookShortName, "sourcename", sourceName)) {
            int lastPosition = dbHelper.getChapter(bookShortName, sourceName).getPosition();
            // Clamps to the last loaded chapter, e.g. saved position 12 with 10 titles becomes 9.
            // With no titles the clamp gives -1, which the next line turns into 0.
            if (lastPosition >= chapterTitles.size()) lastPosition = chapterTitles.size() - 1;
            chapterPosition = lastPosition == -1 ? 0 : lastPosition;
            chapterName = chapterTitles.size() > 0 ? chapterTitles.get(chapterPosition) : "";
        } else if (chapterTitles.size() > 0) {
            chapterName = chapterTitles.get(0);
        }
        // The request params and bookInfoBean are built before the empty-list check, so they are
        // built even when the click is then refused.
        HashMap<String, Object> extraParams = buildRequestParams();
        extraParams.put("data", JsonUtils2.toJson(bookInfo));

        BookRequester requester = new BookRequester(this);
        BookInfoBean bookInfoBean = requester.buildBookInfo(bookShortName, sourceName, chapterName, bookInfo.getUrl(), chapterPosition, extraParams);

        // All three actions need at least one chapter; the toast explains that chapters could not
        // be fetched.
        if (chapterTitles.size() == 0) {
            ToastUtil.showMessage(getApplicationContext(), "无法获取章节,无法执行当前操作");
            return;
        }

        switch (v.getId()) {
            case R.id.btn_add_bookrack:
                new BookshelfService(this).addBookshelfAndNotify(bookInfoBean);
                break;
            case R.id.btn_enter_chapter:
                startActivity(requester.buildChapterIntent(sourceName, bookShortName, chapterPosition, windowName, siteName,
                        JsonUtils2.toJson(bookInfo), bookInfoBean, 0));
                break;
            case R.id.btn_online:
                // The reader gets the same starting position and bookInfoBean as the chapter-list
                // button.
                Intent onlineIntent = new Intent(this, NbsReaderActivity.class);
                onlineIntent.putExtra("type", -1);
                onlineIntent.putExtra("news_source", sourceName);
                onlineIntent.putExtra("BookName", bookShortName);
                onlineIntent.putExtra("position", chapterPosition);
                onlineIntent.putExtra("source_flag", 7);
                onlineIntent.putExtra("window", windowName);
                onlineIntent.putExtra("site", siteName);
                onlineIntent.putExtra("bookInfoBean", bookInfoBean);
                startActivity(onlineIntent);
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers must pass an NbsBookInfoBean under "data", as NbsBookListActivity does; a
        // missing extra fails at getTitle on the next line.
        bookInfo = (NbsBookInfoBean) getIntent().getSerializableExtra("data");
        setTitle(bookInfo.getTitle());
        String bookDesc = getString(R.string.str_book_name) + bookInfo.getTitle() + "\n" + "作者：" + bookInfo.getAuthor();
        bookNameView.setText(bookDesc);
        String intro = getResources().getString(R.string.str_introduce) + bookInfo.getIntroduction();
        bookAboutView.setText(intro);

        // These three extras must be read before loadChapters, because buildRequestParams passes
        // windowName and siteName to the request.
        windowName = getIntent().getStringExtra("value");
        sourceName = getIntent().getStringExtra("directory");
        siteName = getIntent().getStringExtra("index");
        // Opened here for the position lookup in onClick and closed in onDestroy.
        dbHelper = new LibraryDatabase(this, "BoyDb");
        bookHelper = new BookRequester(this, this);
        loadChapters();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Called without a null check, unlike dbHelper, so it relies on onCreate having created
        // bookHelper.
        bookHelper.cancel();
        if (dbHelper != null) dbHelper.close();
    }

    @Override
    public void onMenuItemSelected(int itemIndex) { /* no-op */ }

    @Override
    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) { /* no-op */ }

    public void showChapters(List<String> chapterList) { /* no-op */ }

    /** Requests the chapter list of the book. */
    public void loadChapters() {
        // The same param map, plus a "data" entry, is rebuilt in onClick for the book info passed
        // to the reader.
        HashMap<String, Object> extraParams = buildRequestParams();
        bookHelper.requestBook(extraParams);
    }

    /** Builds the request params for this book. */
    public HashMap<String, Object> buildRequestParams() {
        return bookHelper.buildRequestParams(windowName, siteName, bookInfo.getUrl());
    }
}
