/*
 * Lists the chapter titles of an online book, opens a chosen chapter in NbsReaderActivity, and
 * lets the user move the book to another source. On creation the chapter list is read from a
 * ReaderPrefs cache; if nothing is cached, the user is asked to switch sources. Switching sends a
 * key query through NbsRequestTask and offers the returned sources in a list. Loading a chosen
 * source's chapters sets currentBook and refreshes the cache. On back press, a picked source with
 * book type 1 or 2 lets the user replace the stored book, either as a local bookrack row or as a
 * remote record, and the activity then finishes with result 100.
 */
package com.wellelor.happyboy.activities.bookstore.zhrsbookstore;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.OnLineBaseActivity;
import com.wellelor.happyboy.activities.bookstore.BookInfoBean;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBookChapterBean;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBookChapterListBean;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBookInfoBean;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBookListBean;

import app.dialog.BaseDialog;
import app.dialog.ListDialog;
import app.dialog.MessageDialog;
import app.database2.LibraryDatabase;
import app.remote.SoapCallback;
import app.storage.StorageUtils;
import app.ui.ToastUtil;
import app.util.DialogHelper;
import app.util.GotoPageDialog;
import app.util.JsonUtils2;
import bookreader.BookRequester;
import bookreader.ReaderPrefs;
import bookshelf.BookRecordService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class NbsBookChapterActivity extends OnLineBaseActivity {

    private Button pageButton;
    private ListView listView;
    /**
     * Index of the current chapter. It is set from the intent, from a matching chapter name or
     * from a list click, and reused when the replacement record is built on back press.
     */
    private int position;
    private int bookType;
    /**
     * Book from the intent extra data; switching sources needs it, and it is the book that gets
     * replaced.
     */
    private NbsBookInfoBean bookInfo;
    private ArrayList<String> titles = new ArrayList<String>();
    /**
     * Number of parsed chapters; it is the upper bound given to the go-to dialog.
     */
    private int chapterCount;
    private NbsRequestTask sourceTask;
    private BookRequester bookRequestBuilder;
    private String window, site;
    /**
     * Source picked through switching; null until one is loaded. Back press offers a replacement
     * only when this is non-null.
     */
    private NbsBookInfoBean currentBook;
    private String newsSource;

    /**
     * Result code 100 is set only on the replacement paths; other exits call finish() and keep the
     * default result.
     */
    private void finishWithResult() {
        getActivity().setResult(100);
        getActivity().finish();
    }

    /**
     * currentBook is assigned before the null check, so picking a null source clears an earlier
     * choice and back press no longer offers a replacement.
     */
    private void loadChapterList(NbsBookInfoBean currentBook) {
        this.currentBook = currentBook;
        if (currentBook == null) {
            ToastUtil.showMessage(getApplicationContext(), "该书籍无法获取章节列表");
            return;
        }
        bookRequestBuilder = new BookRequester(this, new NbsRequestTask.NbsRequestCallback() {

            @Override
            public void onFailure(int code, String message) {
                titles.clear();
                pageButton.setText("共0项");
                showChapterTitles(titles);
            }

            // Old titles are cleared and shown empty before parsing, so a failed parse leaves an
            // empty list rather than the previous source's chapters.
            @Override
            public void onSuccess(String resultInfo, String exception) {
                titles.clear();
                chapterCount = 0;
                pageButton.setText("共0项");
                showChapterTitles(titles);
                parseChapterList(resultInfo);
            }
        });
        // The request targets the chosen source's URL, using the window and site taken from the
        // intent.
        HashMap<String, Object> param = bookRequestBuilder.buildRequestParams(window, site, currentBook.getUrl());
        bookRequestBuilder.requestBook(param);
    }

    private void showGotoDialog() {
        GotoPageDialog dialog = new GotoPageDialog(this, chapterCount, null, false);
        dialog.setHintResource(R.string.str_goto_article_hint);
        dialog.show();
        dialog.setPageListener(new GotoPageDialog.PageListener() {

            @Override
            public void onPageSelected(int position) {
                // Dialog pages are 1-based and list rows are 0-based: entering 5 selects row 4,
                // the fifth chapter.
                listView.setSelection(position - 1);
            }
        });
    }

    private void parseChapterList(String resultInfo) {
        // Caches the raw response so a later onCreate can rebuild the list without a request. This
        // happens even when the JSON then fails to parse.
        ReaderPrefs.saveChapterList(getActivity(), resultInfo);
        NbsBookChapterListBean bookChapterListBean = JsonUtils2.fromJson(resultInfo,
                                                                          NbsBookChapterListBean.class);
        // The start position comes from the intent, but a chapter whose stripped title equals the
        // chapterName extra overrides it. The last match wins: with titles A, B, A and name A, the
        // loop ends with position 2.
        this.position = getIntent().getIntExtra("position", 0);
        String readerName = getIntent().getStringExtra("chapterName");
        if (bookChapterListBean != null && bookChapterListBean.getList() != null) {
            ArrayList<NbsBookChapterBean> list = bookChapterListBean.getList();
            chapterCount = list.size();
            for (int i = 0; i < chapterCount; i++) {
                String title = StorageUtils.stripHtml(list.get(i).getTitle());
                titles.add(title);
                if (readerName != null) {
                    if (readerName.equals(title)) {
                        this.position = i;
                    }
                }
            }
            showChapterTitles(titles);
            pageButton.setText("共" + chapterCount + "项");
            // Guards against a position beyond the new list, such as 40 when the source has 30
            // chapters; the list then keeps its default scroll.
            if (position < chapterCount) {
                listView.setSelection(position);
            }
        }
    }

    @Override
    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        listView.setSelection(position);
        this.position = position;
        // At least one book must exist to build the request. A chosen source takes precedence over
        // the intent's book for the URL, the title and the data payload.
        if (currentBook == null && bookInfo == null) {
            ToastUtil.showMessage(getApplicationContext(), "无法打开该章节");
            return;
        }
        Intent intent = getIntent();
        intent.setClass(this, NbsReaderActivity.class);
        intent.putExtra("position", position);
        String bookUrl = currentBook == null ? bookInfo.getUrl() : currentBook.getUrl();
        String bookName = currentBook == null ? bookInfo.getTitle() : currentBook.getTitle();
        // The requester is created in loadChapterList only after a source is loaded; otherwise it
        // is created here with the single-argument constructor.
        if (bookRequestBuilder == null) {
            bookRequestBuilder = new BookRequester(this);
        }
        HashMap<String, Object> requestParams = bookRequestBuilder.buildRequestParams(window, site, bookUrl);
        requestParams.put("data", JsonUtils2.toJson(currentBook == null ? bookInfo : currentBook));
        BookInfoBean bookRecord = bookRequestBuilder.buildBookInfo(bookName,
                                                                   newsSource,
                                                                   titles.get(position),
                                                                   bookUrl,
                                                                   this.position,
                                                                   requestParams);
        intent.putExtra("bookInfoBean", bookRecord);
        // Request code 200 is matched in onActivityResult, which reads the reader's result code
        // back as the row to select.
        startActivityForResult(intent, 200);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_book_chapter);
        pageButton = (Button) findViewById(R.id.page);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        pageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showGotoDialog();
            }
        });
        Button button = (Button) findViewById(R.id.change);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchSource();
            }
        });
    }

    public void switchSource() {
        if (bookInfo == null) {
            ToastUtil.showMessage(getApplicationContext(), "该书籍不支持换源");
            return;
        }
        HashMap<String, Object> keyReader = new HashMap<String, Object>();
        // One base time feeds both the encoded limit field and the time field.
        long time = NbsRequestTask.expireSeconds();
        keyReader.put("application", "YOUR_APP_ID");
        keyReader.put("window", window);
        keyReader.put("class", "key");
        keyReader.put("site", site);
        keyReader.put("limit", NbsRequestTask.encodeTimestamp(time));
        keyReader.put("time", NbsRequestTask.subtractDay(time));
        keyReader.put("k", NbsRequestTask.urlEncode(bookInfo.getKey()));
        keyReader.put("interface_class", 2);
        sourceTask = new NbsRequestTask(this, new NbsRequestTask.NbsRequestCallback() {

            @Override
            public void onSuccess(String resultInfo, String exception) {
                NbsBookListBean listBookBase = JsonUtils2.fromJson(resultInfo,
                                                                    NbsBookListBean.class);
                if (listBookBase != null) {
                    ArrayList<NbsBookInfoBean> sources = listBookBase.getList();
                    // Alternatives count only when more than one result comes back. A single
                    // result or an empty list shows the same message as an unsupported book, and
                    // an unparsable response shows nothing.
                    if (sources != null && sources.size() > 1) {
                        ArrayList<String> sourceLabels = new ArrayList<String>();
                        int size = sources.size();
                        for (int i = 0; i < size; i++) {
                            NbsBookInfoBean bookInfo = sources.get(i);
                            sourceLabels.add(bookInfo.getTitle() + ", " + bookInfo.getSite());
                        }
                        showSourceDialog(sources, sourceLabels);
                    } else {
                        ToastUtil.showMessage(getApplicationContext(), "该书籍不支持换源");
                    }
                }
            }

            @Override
            public void onFailure(int code, String errorInfo) {
                ToastUtil.showMessage(getApplicationContext(), errorInfo);
            }
        });
        // The arguments are the query string, the request class key, and the same parameters
        // serialised as JSON.
        sourceTask.execute(NbsRequestTask.buildQuery(keyReader),
                           keyReader.get("class").toString(),
                           JsonUtils2.toJson(keyReader));
    }

    public void showSourceDialog(final ArrayList<NbsBookInfoBean> sources, ArrayList<String> sourceLabels) {
        ListDialog sourceDialog = new ListDialog(this, sourceLabels);
        sourceDialog.setTitle("换源结果");
        sourceDialog.setItemClickListener(new ListDialog.ItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match because sourceLabels was built from sources in the same order.
                loadChapterList(sources.get(position));
            }
        });
        sourceDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A resultCode above 0 is taken as a row index. Zero and negative codes, which include the
        // standard cancel and OK codes, leave the selection unchanged, so row 0 is never restored
        // this way.
        if (requestCode == 200 && resultCode > 0) {
            listView.setSelection(resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMenuItemSelected(int itemId) {
    }

    @Override
    public void onBackPressed() {
        // No source was picked, so there is nothing to replace.
        if (currentBook == null) {
            finish();
            return;
        }
        // Book type 1 is kept in the local bookrack table, type 2 as a remote record
        if (bookType == 1 || bookType == 2) {
            MessageDialog messageDialog;
            messageDialog = new MessageDialog(this, "书籍来源已更新，是否替换");
            messageDialog.setConfirmText("替换");
            messageDialog.show();
            messageDialog.setButtonListener(new BaseDialog.ButtonClickListener() {

                @Override
                public void onPositiveClick(View v) {
                    // param carries the new source's URL and its JSON data, and both branches
                    // store it with the record.
                    HashMap<String, Object> param = bookRequestBuilder.buildRequestParams(
                            window,
                            site,
                            currentBook.getUrl());
                    param.put("data", JsonUtils2.toJson(currentBook));
                    if (bookType == 1) {
                        String bookName = bookInfo.getTitle();
                        // Type 1: the old row is found by the original title and deleted. A new
                        // row is then written under the new title, with the data string prefixed
                        // by zhrs.
                        LibraryDatabase rack = new LibraryDatabase(getActivity(), "BoyDb");
                        rack.deleteByName("bookrack", bookName);
                        StringBuilder dataBuilder = new StringBuilder("zhrs");
                        dataBuilder.append(JsonUtils2.toJson(param));
                        rack.insertBookrack(currentBook.getTitle(),
                                            dataBuilder.toString(),
                                            newsSource,
                                            "0");
                        rack.close();
                        finishWithResult();
                    } else {
                        // titles.get(position) below needs position inside the list. With 30
                        // titles and position 30, the replacement is abandoned with a failure
                        // message.
                        if (position >= titles.size()) {
                            ToastUtil.showMessage(getApplicationContext(), "替换失败");
                            finishWithResult();
                            return;
                        }
                        BookRecordService recordService = new BookRecordService(getActivity());
                        // The remote record is deleted by the old URL first, and the replacement
                        // is added only after that delete succeeds. Every outcome ends in
                        // finishWithResult.
                        recordService.deleteRecordWithCallback(bookInfo.getUrl(), new SoapCallback() {

                            @Override
                            public void onFailure(String message) {
                                ToastUtil.showMessage(getApplicationContext(), "替换失败");
                                finishWithResult();
                            }

                            @Override
                            public void onSuccess(SoapObject res) {
                                BookInfoBean replacementRecord = bookRequestBuilder.buildBookInfo(
                                        currentBook.getTitle(),
                                        newsSource,
                                        titles.get(position),
                                        currentBook.getUrl(),
                                        position,
                                        param);
                                recordService.addRecordWithCallback(replacementRecord, new SoapCallback() {

                                    @Override
                                    public void onFailure(String message) {
                                        ToastUtil.showMessage(getApplicationContext(), "替换失败");
                                        finishWithResult();
                                    }

                                    @Override
                                    public void onSuccess(SoapObject res) {
                                        ToastUtil.showMessage(getApplicationContext(), "替换成功");
                                        finishWithResult();
                                    }
                                });
                            }
                        });
                    }
                }

                @Override
                public void onNegativeClick(View v) {
                    // Declining closes the activity without result code 100.
                    finish();
                }
            });
            // The return keeps the activity open until the user answers the dialog.
            messageDialog.setOnDismissListener(null);
            return;
        }
        // Other book types have no stored record to replace.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("BookName"));
        // Intent extras supply the book, the request window and site, the storage type and the
        // source label used by the other paths.
        bookInfo = (NbsBookInfoBean) getIntent().getSerializableExtra("data");
        window = getIntent().getStringExtra("window");
        site = getIntent().getStringExtra("site");
        bookType = getIntent().getIntExtra("booktype", 0);
        newsSource = getIntent().getStringExtra("news_source");
        // A cached list is parsed directly, without a request. An empty or missing cache leads to
        // the switch-source prompt instead.
        String chapterList = ReaderPrefs.getChapterList(getActivity());
        if (!TextUtils.isEmpty(chapterList)) {
            parseChapterList(chapterList);
        } else {
            pageButton.setText("共0页");
            DialogHelper.createSimpleDialog(this,
                                            null,
                                            "当前书籍可能已经失效，是否通过换源修改书籍来源?",
                                            "换源",
                                            "取消",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    switchSource();
                                                }
                                            },
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    finish();
                                                }
                                            }).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a source lookup that may still be pending when the activity closes.
        if (sourceTask != null) {
            sourceTask.cancel(true);
        }
    }

    public void showChapterTitles(List<String> titles) {
        // Each call sets a new adapter over the same titles list, so the view shows the list's
        // current contents; a null list is ignored.
        if (titles != null) {
            ArrayAdapter<String> chapterAdapter = new ArrayAdapter<String>(this,
                    R.layout.include_textview,
                    titles);
            listView.setAdapter(chapterAdapter);
        }
    }
}
