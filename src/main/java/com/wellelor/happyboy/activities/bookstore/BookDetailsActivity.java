/*
 * Loads one online book's details over SOAP and turns them into a set of action buttons. onCreate
 * reads the book source, list URL, name and special flag from the Intent, primes the shared
 * BookDataStore and sends one request. onSuccess fills that store, either with the raw list for
 * special books or with parsed chapters otherwise, and then picks which buttons stay visible. The
 * click handlers read chapter titles and URLs from the store, and saved positions from the
 * LibraryDatabase opened in onCreate. With them they start a download, open the reader or chapter
 * list, or add a bookshelf entry, so they expect onSuccess to have filled the store first.
 */
package com.wellelor.happyboy.activities.bookstore;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.OnLineBaseActivity;
import com.wellelor.happyboy.activities.ReaderActivity;
import com.wellelor.happyboy.beans.DownloadBean;
import com.wellelor.happyboy.parser.SourceXmlPullParser;

import app.util.DownloadHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

import bookshelf.BookshelfService;

import app.remote.SoapRetryTask;
import app.remote.SoapCallback;

import app.data.BookDataStore;

import app.database2.LibraryDatabase;

import app.ui.ToastUtil;

/**
 * Shows one book's name and introduction, with download, online reading, chapter list and
 * bookshelf actions. The details arrive through the SOAP request started in onCreate and handled
 * in onSuccess.
 */
public class BookDetailsActivity extends OnLineBaseActivity implements
        SoapCallback, View.OnClickListener {
    private TextView bookNameView;
    private TextView bookAboutView;
    private Button downloadButton;
    private Button onlineButton;
    private Button enterChapterButton;
    private Button addBookrackButton;
    private View separatorAfterDownload;
    private View separatorAfterOnline;
    private View separatorAfterChapters;
    private LinearLayout bookLayout;
    /**
     * Shared store from BookDataStore.getInstance; onCreate sets its source and book name,
     * onSuccess fills its chapter data and description, and every click handler reads from it.
     */
    private BookDataStore bookDatabase;
    private String bookSource;
    private String bookListUrl;
    private String bookName;
    /**
     * Opened on the "BoyDb" database in onCreate and closed in onDestroy; supplies the saved
     * chapter position for a book name and source pair.
     */
    private LibraryDatabase dbHelper;
    private WebView webView;
    /**
     * Kept so onDestroy can cancel the details request.
     */
    private SoapRetryTask soapTask;
    private boolean isSpecial = false; // 是否特殊处理
    /**
     * Value of the "ds" extra, which may be null; stored as the book description only in the
     * special branch of onSuccess.
     */
    private String dataSourceKey = null;

    /**
     * Queues a single download into the "/在线书城" directory through DownloadHelper and confirms with
     * a toast; both the download button and the WebView download listener end up here.
     */
    private void downloadBook(String url, String name) {
        ArrayList<DownloadBean> downloadBeans = new ArrayList<>();
        DownloadBean downloadBean = new DownloadBean();
        downloadBean.setUrl(url);
        downloadBean.setFileName(name);
        downloadBean.setFileDir("/在线书城");
        downloadBeans.add(downloadBean);
        DownloadHelper.startDownloadTasks(getActivity(), downloadBeans);
        ToastUtil.showMessage(getApplicationContext(),"已添加下载");
    }

    /**
     * Reveals the details panel and picks buttons from the store's own special flag: a special
     * book keeps only the download button, and any other book keeps every button except download.
     * Name and introduction are always shown after their string-resource prefixes.
     */
    private void showBookDetails() {
        bookLayout.setVisibility(View.VISIBLE);
        if (bookDatabase.isSpecial()) {
            separatorAfterDownload.setVisibility(View.GONE);
            separatorAfterOnline.setVisibility(View.GONE);
            separatorAfterChapters.setVisibility(View.GONE);
            onlineButton.setVisibility(View.GONE);
            enterChapterButton.setVisibility(View.GONE);
            addBookrackButton.setVisibility(View.GONE);
        } else {
            separatorAfterDownload.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        }
        bookNameView.setText(this.getResources().getString(R.string.str_book_name)
                + bookName);
        bookAboutView.setText(this.getResources().getString(R.string.str_introduce)
                + bookDatabase.getIntroduce());
    }

    /**
     * Chooses buttons by chapter count instead: 1 leaves only the download button, 0 hides the
     * whole panel, and any other count hides nothing. For example, chapters ["下载图书", "第一章"] give
     * count 2, so no button is hidden.
     */
    private void showBookDetailsCount(int count) {
        bookLayout.setVisibility(View.VISIBLE);
        if (count == 1) {
            separatorAfterDownload.setVisibility(View.GONE);
            separatorAfterOnline.setVisibility(View.GONE);
            separatorAfterChapters.setVisibility(View.GONE);
            onlineButton.setVisibility(View.GONE);
            enterChapterButton.setVisibility(View.GONE);
            addBookrackButton.setVisibility(View.GONE);
        } else if (count == 0) {
            bookLayout.setVisibility(View.GONE);
        }
        bookNameView.setText(this.getResources().getString(R.string.str_book_name)
                + bookName);
        bookAboutView.setText(this.getResources().getString(R.string.str_introduce)
                + bookDatabase.getIntroduce());
    }

    @Override
    public void initView() {
        setContentView(R.layout.book_details);
        bookNameView = (TextView) findViewById(R.id.book_name);
        bookAboutView = (TextView) findViewById(R.id.book_about);
        downloadButton = (Button) findViewById(R.id.btn_download);
        onlineButton = (Button) findViewById(R.id.btn_online);
        enterChapterButton = (Button) findViewById(R.id.btn_enter_chapter);
        addBookrackButton = (Button) findViewById(R.id.btn_add_bookrack);
        separatorAfterDownload = findViewById(R.id.view_separate1);
        separatorAfterOnline = findViewById(R.id.view_separate2);
        separatorAfterChapters = findViewById(R.id.view_separate3);
        bookLayout = (LinearLayout) findViewById(R.id.linearLayout);
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                view.stopLoading();
            }
        });
        downloadButton.setOnClickListener(this);
        onlineButton.setOnClickListener(this);
        enterChapterButton.setOnClickListener(this);
        addBookrackButton.setOnClickListener(this);
    }

    /**
     * Handles the details reply, whose chapter data is in the "List" property. In the special
     * branch the store is reset and keeps the raw list text as its chapter list. Otherwise the
     * list is parsed together with the list URL, and the parser is told whether the source is
     * "保益图书".
     */
    @Override
    public void onSuccess(SoapObject result) {
        String content = result.getProperty("List").toString();
        if (isSpecial) {
            bookDatabase.clear();
            bookDatabase.setChapterList(content);
            bookDatabase.setDescription(dataSourceKey);
            bookDatabase.setLoaded(true);
            showBookDetails();
        } else {
            SourceXmlPullParser xmlParser = new SourceXmlPullParser(this);
            BookDataStore parsedBook = xmlParser.bookDetailsParse(content, bookListUrl,
                    "保益图书".equals(bookSource));
            // ksoap2 renders an empty element as "anyType{}", so that text is replaced with the
            // str_nothing resource.
            String description = result.getProperty("Des").toString();
            parsedBook
                    .setDescription(description.equals("anyType{}") ? getResources().getString(
                            R.string.str_nothing) : description);
            List<String> chapters = parsedBook.getChapterTitles();
            // A first chapter that is a download entry sends the count to showBookDetailsCount.
            // Example: ["下载"] gives count 1 and leaves just the download button, while ["第一章",
            // "第二章"] goes to showBookDetails.
            if (chapters != null && chapters.size() > 0) {
                int count = chapters.size();
                if (isDownloadChapter(chapters.get(0))) {
                    showBookDetailsCount(count);
                } else {
                    showBookDetails();
                }
            } else {// 打不开书
                // An empty or missing chapter list hides the details panel through count 0.
                showBookDetailsCount(0);
            }
        }
    }
    /**
     * Dispatches the four buttons. Every branch indexes the chapter lists in the shared store, so
     * it relies on onSuccess having run.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_add_bookrack:
                // The bookshelf entry records the first chapter title and the list URL with
                // RecoState 1, and BookshelfService adds it and notifies.
                BookInfoBean info = new BookInfoBean();
                info.setBookName(bookName);
                info.setChapterName(bookDatabase.getChapterTitles().get(0));
                info.setSource(bookSource);
                info.setUrl(bookListUrl);
                info.setRecoState(1);
                BookshelfService bookshelfService = new BookshelfService(BookDetailsActivity.this);
                bookshelfService.addBookshelfAndNotify(info);
                break;
            case R.id.btn_download:
                // Non-special books download the first chapter URL, in the "^" joined form when
                // the store reports separate URLs. A download listener is also set, so any
                // download the WebView itself starts is queued under the book name.
                if (!bookDatabase.isSpecial()) {
                    if (bookDatabase.hasSeparateUrl()) {
                        downloadBook(bookDatabase.getChapterUrls().get(0) + "^"
                                + bookDatabase.getChapterUrls().get(0), bookName);
                    } else {
                        downloadBook(bookDatabase.getChapterUrls().get(0), bookName);
                    }
                    webView.setDownloadListener(new DownloadListener() {
                        @Override
                        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                                    String mimetype, long contentLength) {
                            // 处理Html5弹出下载提示
                            downloadBook(url, bookName);
                        }
                    });
                } else {
                    String url = bookDatabase.getChapterUrls().get(0);
                    url = url.contains("http") ? url : bookDatabase.getChapterUrls().get(0) + "^" + url;
                    String urlText = url.replace('"', '/');
                    try {
                        url = URLEncoder.encode(urlText, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A", ":")
                                .replaceAll("%2F", "/");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    downloadBook(url, bookName);
                }
                break;
            case R.id.btn_online:
                intent = new Intent(BookDetailsActivity.this, ReaderActivity.class);
                // Starts at the saved chapter position, and a download entry at that position is
                // stepped over by one. Example: saved position 0 with titles ["下载", "第一章"] opens
                // index 1.
                int i = dbHelper.getChapter(bookName, bookSource).getPosition();
                if (bookDatabase.getChapterTitles().get(i).equals("下载图书")
                        || bookDatabase.getChapterTitles().get(i).equals("下载")) {
                    i++;
                }
                // With separate URLs the reader gets "url^title" in the "Uri" extra, otherwise the
                // bare chapter URL.
                if (bookDatabase.hasSeparateUrl()) {
                    intent.putExtra(
                            "Uri",
                            bookDatabase.getChapterUrls().get(i) + "^"
                                    + bookDatabase.getChapterTitles().get(i));
                } else {
                    intent.putExtra("Uri", bookDatabase.getChapterUrls().get(i));
                }
                intent.putExtra("news_source", bookSource);
                intent.putExtra("BookName", bookName);
                intent.putExtra("BookChapter", bookDatabase.getChapterTitles().get(i));
                intent.putExtra("position", i);
                intent.putExtra("source_flag", 1);//来源

                //记录最后浏览书
                BookInfoBean bookInfoBean = new BookInfoBean();
                bookInfoBean.setBookName(bookName);
                bookInfoBean.setChapterName(bookDatabase.getChapterTitles().get(i));
                bookInfoBean.setSource(bookSource);
                bookInfoBean.setUrl(bookListUrl);
                bookInfoBean.setRecoState(1);
                // The reader receives the same kind of record that the bookshelf button builds,
                // but naming the chapter actually opened.
                intent.putExtra("bookInfoBean",bookInfoBean);

                startActivity(intent);
                break;
            case R.id.btn_enter_chapter:
                intent = new Intent(BookDetailsActivity.this, BookChapterActivity.class);
                intent.putExtra("book_source", bookSource);
                intent.putExtra("BookName", bookName);
                intent.putExtra("Url", bookListUrl);
                // The saved position is passed only when a chapter row matches both the book name
                // and the source; otherwise the chapter screen gets no "chapter_position" extra.
                if (dbHelper.hasMatchingRow("chapter", "name", bookName,
                        "sourcename", bookSource)) {
                    intent.putExtra(
                            "chapter_position",
                            dbHelper.getChapter(bookName, bookSource)
                                    .getPosition());
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Setup runs only when both the source and list URL extras are present. Otherwise no database,
     * store or request is created and no details ever arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            bookSource = intent.getStringExtra("book_source");
            bookListUrl = intent.getStringExtra("book_list");
            bookName = intent.getStringExtra("book_name");
            isSpecial = intent.getBooleanExtra("special", false);
            dataSourceKey = intent.getStringExtra("ds");
        }
        if (bookSource != null && bookListUrl != null) {
            setTitle(bookName);
            dbHelper = new LibraryDatabase(this, "BoyDb");
            bookDatabase = BookDataStore.getInstance(this);
            bookDatabase.setSourceName(bookSource);
            bookDatabase.setBookName(bookName);
            soapTask = new SoapRetryTask(this, this);
            SoapObject request;
            // Special books use GetNetworkBookV1 and the rest use GetNetworkBookChapterV1.
            // onSuccess branches on the same flag.
            if (isSpecial) {
                request = soapTask.newRequest("GetNetworkBookV1");
            } else {
                request = soapTask.newRequest("GetNetworkBookChapterV1");
            }
            request.addProperty("License", "YOUR_LICENSE_KEY");
            request.addProperty("Source", bookSource);
            request.addProperty("Address", bookListUrl);
            soapTask.execute(request);
        }
    }

    /**
     * Both fields stay null when onCreate skipped setup, hence the checks; the pending request is
     * cancelled and the database closed before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        if (soapTask != null) {
            soapTask.cancel(true);
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
        super.onDestroy();
    }

    @Override
    public void onMenuItemSelected(int menuItemId) {

    }

    @Override
    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * True only for a non-empty title equal to "下载图书" or "下载". Examples: "" and "第一章" give false,
     * "下载" gives true. The online button tests the same two titles to skip such entries.
     */
    public boolean isDownloadChapter(String chapter) {
        return !(TextUtils.isEmpty(chapter) || (!chapter.equals("下载图书") && !chapter
                .equals("下载")));

    }

    /**
     * Request errors are shown as a long toast, and the details panel is left as it was.
     */
    @Override
    public void onFailure(String message) {
        Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
    }
}
