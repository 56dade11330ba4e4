/*
 * Lists books for either a category or a keyword search, one page at a time, and opens
 * NbsBookDetailsActivity for the tapped row. onCreate reads the "type" extra to choose the mode
 * and its inputs. loadCategoryBooks or searchBooks then fills a query map and hands it to
 * loadBookList, which runs an NbsRequestTask and rebuilds the list in its callback. currentPage
 * and maxPage are shared by the paging buttons, the go-to-page dialog and the response handler,
 * which resets maxPage from each parsed response.
 */
package com.wellelor.happyboy.activities.bookstore.zhrsbookstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.OnLineBaseActivity;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBookInfoBean;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBookListBean;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBookTypeBean;

import app.util.GotoPageDialog;
import app.util.JsonUtils2;
import app.ui.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Presents a list of books retrieved from the NBS bookstore service with navigation and selection.
 */
public class NbsBookListActivity extends OnLineBaseActivity implements View.OnClickListener {
    private TextView pageText;
    private int currentPage = 1;
    /**
     * Set once in onCreate; decides which loader every page change calls.
     */
    private boolean isSearch;
    private String fid;
    private String windowName;
    private String siteName;
    private String keyword;
    /**
     * Comes from the "index" extra in search mode and is sent as the "method" query value.
     */
    private int searchMethod = 0;
    /**
     * Stays 0 until a response parses, so the next-page button does nothing before the first page
     * arrives.
     */
    private int maxPage = 0;
    /**
     * titles and beans are filled together in the same order, so a list row's position is also its
     * index in beans.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<NbsBookInfoBean> beans = new ArrayList<>();
    private ListView listView;
    /**
     * Only the latest task is kept; onDestroy cancels that one.
     */
    private NbsRequestTask loader;

    /**
     * The "value" and "directory" extras are passed on unchanged from this activity's intent,
     * while "index" carries siteName, which is what the details screen reads as its site.
     */
    @Override public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, NbsBookDetailsActivity.class);
        intent.putExtra("data", beans.get(position));
        intent.putExtra("value", getIntent().getStringExtra("value"));
        intent.putExtra("directory", getIntent().getStringExtra("directory"));
        intent.putExtra("index", siteName);
        startActivity(intent);
    }

    @Override public void initView() {
        setContentView(R.layout.book_list);
        listView = (ListView) findViewById(R.id.include_listview);
        listView.setOnItemClickListener(this);
        findViewById(R.id.btn_pre_page).setOnClickListener(this);
        findViewById(R.id.btn_next_page).setOnClickListener(this);
        pageText = (TextView) findViewById(R.id.page);
        pageText.setOnClickListener(this);
    }

    public void loadBookList(HashMap<String, Object> params) {
        // Mutates the caller's map, so every query from this screen carries this entry.
        params.put("interface_class", 2);
        loader = new NbsRequestTask(this, new NbsRequestTask.NbsRequestCallback() {
            @Override public void onFailure(int statusCode, String errorMessage) {
                titles.clear();
                updateAdapter(titles);
                ToastUtil.showMessage(getApplicationContext(), errorMessage);
            }

            @Override public void onSuccess(String responseBody, String signature) {
                // maxPage and the page label change only when the body parses, so a null parse
                // keeps the previous page count.
                NbsBookListBean books = JsonUtils2.fromJson(responseBody, NbsBookListBean.class);
                ArrayList<NbsBookInfoBean> bookList = null;
                if (books != null) {
                    maxPage = books.getMax_page();
                    bookList = books.getList();
                    pageText.setText(getString(R.string.page_show, currentPage, maxPage));
                }
                titles.clear();
                beans.clear();
                // An empty or missing list clears both lists and sets the page label to "0"
                // instead of the page/max text.
                if (bookList != null && bookList.size() > 0) {
                    beans.addAll(bookList);
                    int count = bookList.size();
                    int i = 0;
                    while (i < count) {
                        titles.add(bookList.get(i).getTitle() + ", 作者：" + bookList.get(i).getAuthor());
                        i++;
                    }
                    updateAdapter(titles);
                } else {
                    pageText.setText("0");
                    updateAdapter(titles);
                }
            }
        });
        // Every caller must set "class" (1 for a category, "search" for a search), or the toString
        // call throws.
        loader.execute(new String[]{
            NbsRequestTask.buildQuery(params),
            params.get("class").toString(),
            JsonUtils2.toJson(params)
        });
    }

    public void updateAdapter(List<String> titles) {
        // A null list leaves the current adapter in place; otherwise a new adapter replaces the
        // old one.
        if (titles != null) {
            listView.setAdapter(new ArrayAdapter<String>(this, R.layout.include_textview, titles));
        }
    }

    public void loadCategoryBooks() {
        HashMap<String, Object> params = new HashMap<>();
        // Computed once so "limit" and "time" are derived from the same expiry value.
        long expiration = NbsRequestTask.expireSeconds();
        params.put("application", "klby");
        params.put("window", windowName);
        params.put("class", 1);
        // The category id is URL-encoded here, just as searchBooks encodes the keyword.
        params.put("fid", NbsRequestTask.urlEncode(fid));
        params.put("site", siteName);
        params.put("limit", NbsRequestTask.encodeTimestamp(expiration));
        params.put("time", NbsRequestTask.subtractDay(expiration));
        params.put("page", currentPage);
        loadBookList(params);
    }

    public void searchBooks() {
        HashMap<String, Object> params = new HashMap<>();
        long expiration = NbsRequestTask.expireSeconds();
        params.put("application", "klby");
        params.put("window", windowName);
        params.put("class", "search");
        params.put("site", siteName);
        params.put("limit", NbsRequestTask.encodeTimestamp(expiration));
        params.put("time", NbsRequestTask.subtractDay(expiration));
        params.put("page", currentPage);
        params.put("keyword", NbsRequestTask.urlEncode(keyword));
        params.put("method", searchMethod);
        loadBookList(params);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pre_page:
                // The page stays within 1..maxPage; e.g. with currentPage 3 and maxPage 3 the next
                // button is ignored and no request is sent.
                if (currentPage > 1) {
                    currentPage--;
                    if (isSearch) searchBooks(); else loadCategoryBooks();
                }
                break;
            case R.id.btn_next_page:
                if (currentPage < maxPage) {
                    currentPage++;
                    if (isSearch) searchBooks(); else loadCategoryBooks();
                }
                break;
            case R.id.page:
                // The dialog receives maxPage, and the page it reports is assigned here without
                // any bounds check of its own.
                GotoPageDialog dialog = new GotoPageDialog(this, maxPage, null, isSearch);
                dialog.show();
                dialog.setPageListener(new GotoPageDialog.PageListener() {
                    @Override public void onPageSelected(int page) {
                        currentPage = page;
                        if (isSearch) searchBooks(); else loadCategoryBooks();
                    }
                });
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        windowName = getIntent().getStringExtra("value");

        // The "url" extra changes type with the mode: a site string in search mode and an
        // NbsBookTypeBean for a category.
        isSearch = getIntent().getBooleanExtra("type", false);
        if (isSearch) {
            keyword = getIntent().getStringExtra("data");
            siteName = getIntent().getStringExtra("url");
            searchMethod = getIntent().getIntExtra("index", 0);
            searchBooks();
        } else {
            NbsBookTypeBean bookType = (NbsBookTypeBean) getIntent().getSerializableExtra("url");
            keyword = bookType.getTitle();
            siteName = bookType.getSite();
            fid = bookType.getUrl();
            loadCategoryBooks();
        }
        // The title shows the search keyword or, for a category, its title.
        setTitle(keyword);
    }

    @Override public void onMenuItemSelected(int id) {
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // loader is null only when no request was ever started.
        if (loader != null) loader.cancel(true);
    }
}
