/*
 * Shows one page of law document titles, either for a subcategory or for a search keyword, with
 * previous, next and go-to-page controls. Every load goes through messageHandler: what 1 sends
 * GetFaLvFaGuiTitle with the SmallClassId, and what 2 sends SearchFaLvFaGui with the keyword as
 * Content. In both cases arg1 is the page number. onCreate posts the first message for page 1, and
 * the paging buttons post the later ones. currPage changes when a request is sent, and shownPage
 * changes when a reply succeeds. A failure puts currPage back to shownPage. Tapping a title opens
 * ReaderActivity with that title's content id.
 */
package com.wellelor.happyboy.activities.laws;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.OnLineBaseActivity;
import com.wellelor.happyboy.activities.ReaderActivity;
import com.wellelor.happyboy.parser.SourceXmlPullParser;

import app.data.ContentPageData;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;
import app.util.GotoPageDialog;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 显示法律典章文件名字
 */
public class LawsTitleActivity extends OnLineBaseActivity implements SoapCallback,
        View.OnClickListener {
    /**
     * Last successfully parsed page. While it is null, paging controls and taps are ignored, and
     * its content ids share positions with the rows shown.
     */
    private ContentPageData titleData;
    private String smallClassId = null;
    private String smallClassName = null;
    /**
     * Each mode keeps its own task, so a new title request cancels only an earlier title request,
     * and a new search cancels only an earlier search.
     */
    private SoapRetryTask titleTask;
    protected SoapRetryTask searchTask;

    private String searchKeyword;
    /**
     * The page most recently requested, set in handleMessage before the reply comes back.
     */
    private int currPage = 1;
    /**
     * The page whose titles are on screen. currPage falls back to it when a request fails.
     */
    private int shownPage = 1;
    /**
     * Fixed in onCreate. It chooses what 2 instead of what 1 for every page request, including
     * those from the buttons and the dialog.
     */
    private boolean searching = false;
    private Button preButton;
    private Button nextButton;
    private TextView pageText;
    private ListView listView;
    private String pageFormat;

    @Override
    public void handleItemClick(AdapterView<?> par, View view, int pos, long id) {
        if (titleData == null)
            return;
        listView.setSelection(pos);
        Intent intent = new Intent(this, ReaderActivity.class);
        intent.putExtra("source_flag", 2);
        // Rows come from getTitles of the same reply, so pos indexes getContentIds directly.
        intent.putExtra("intent_id", titleData.getContentIds().get(pos));
        startActivity(intent);
    }

    @Override
    public void initView() {
        setContentView(R.layout.book_list);
        listView = (ListView) findViewById(R.id.include_listview);
        listView.setOnItemClickListener(this);
        preButton = (Button) findViewById(R.id.btn_pre_page);
        preButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.btn_next_page);
        nextButton.setOnClickListener(this);
        pageText = (TextView) findViewById(R.id.page);
        pageText.setOnClickListener(this);
        // Format taking the current page and the page count, used in onSuccess.
        pageFormat = getResources().getString(R.string.page_show);
    }

    @Override
    public void onSuccess(SoapObject result) {
        String list = result.getProperty("List").toString();
        SourceXmlPullParser parser = new SourceXmlPullParser(LawsTitleActivity.this);
        titleData = parser.lawsTitle(list);
        if (titleData != null) {
            showTitles(titleData.getTitles());
            // Records the page that actually loaded, so a later failure knows where to fall back.
            shownPage = currPage;
            // Example: with page 3 requested and getPageCount of 7, the label is built from 3 and
            // 7.
            pageText.setText(String.format(pageFormat, currPage, titleData.getPageCount()));
        }
    }

    @Override
    public void onClick(View v) {
        if (titleData == null)
            return;
        Message message = new Message();
        switch (v.getId()) {
            case R.id.btn_pre_page:
                // Bounds come from the last reply. On page 1 of 5, Previous does nothing; on page
                // 3 it asks for 2 and Next asks for 4; on page 5, Next does nothing.
                if (currPage > 1) {
                    if (searching)
                        message.what = 2;
                    else
                        message.what = 1;
                    message.arg1 = (currPage - 1);
                    messageHandler.sendMessage(message);
                }
                break;
            case R.id.btn_next_page:
                if (currPage < titleData.getPageCount()) {
                    if (searching)
                        message.what = 2;
                    else
                        message.what = 1;
                    message.arg1 = (currPage + 1);
                    messageHandler.sendMessage(message);
                }
                break;
            case R.id.page:
                // The dialog gets the handler and the mode so that it can post its page request
                // along the same route as the buttons.
                new GotoPageDialog(this, titleData.getPageCount(), messageHandler, searching)
                        .show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            smallClassId = intent.getStringExtra("intent_small_class_id");
            smallClassName = intent.getStringExtra("intent_small_class");
            searchKeyword = intent.getStringExtra("Search");
        }
        if (searchKeyword != null) {
            // A keyword wins over any subcategory extras. The title, the request type and all
            // later paging then use the search.
            searching = true;
        }

        if (!searching && (smallClassId == null || smallClassName == null)) {
            // Browsing without both id and name leaves the screen empty: no title, no request,
            // titleData null.
            return;
        }

        Message message = new Message();

        if (searching) {
            setTitle(searchKeyword);
            message.what = 2;
        } else {
            setTitle(smallClassName);
            message.what = 1;
        }
        // currPage is still 1 here, so every entry starts on the first page.
        message.arg1 = currPage;
        messageHandler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        if (titleTask != null) {
            titleTask.cancel(true);
        }
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        super.onDestroy();
    }

    // what 1 loads a page of the small class titles, what 2 a page of search results
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Set before the reply arrives, so onSuccess labels the page that was asked for.
            currPage = msg.arg1;
            SoapObject rpc;
            switch (msg.what) {
                case 1:
                    // A repeated request of the same kind replaces the earlier one, which is
                    // cancelled first.
                    if (titleTask != null) {
                        titleTask.cancel(true);
                    }
                    titleTask = new SoapRetryTask(LawsTitleActivity.this, LawsTitleActivity.this);
                    rpc = titleTask.newRequest("GetFaLvFaGuiTitle");
                    rpc.addProperty("License", "YOUR_LICENSE_KEY");
                    rpc.addProperty("SmallClassId", smallClassId);
                    rpc.addProperty("CurrPage", currPage);
                    // The page size sent is pageSum.
                    rpc.addProperty("PageSize", pageSum);
                    titleTask.execute(rpc);
                    break;
                case 2:
                    if (searchTask != null) {
                        searchTask.cancel(true);
                    }
                    searchTask = new SoapRetryTask(LawsTitleActivity.this, LawsTitleActivity.this);
                    rpc = searchTask.newRequest("SearchFaLvFaGui");
                    rpc.addProperty("License", "YOUR_LICENSE_KEY");
                    rpc.addProperty("Content", searchKeyword);
                    rpc.addProperty("CurrPage", currPage);
                    rpc.addProperty("PageSize", pageSum);
                    searchTask.execute(rpc);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onResume() {
        // ReaderActivity.contentReady and currentPosition are static, so they are read here after
        // coming back from the reader. Clearing the flag makes the scroll happen once per return.
        if (ReaderActivity.contentReady) {
            listView.setSelection(ReaderActivity.currentPosition);
            ReaderActivity.contentReady = false;
        }
        super.onResume();
    }

    @Override
    public void onMenuItemSelected(int itemId) {

    }

    public void showTitles(List<String> titles) {
        if (titles != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    LawsTitleActivity.this, R.layout.include_textview, titles);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onFailure(String msg) {
        // Example: on page 2, Next requests page 3; if that fails, currPage goes back to 2, so the
        // label stays right and Next asks for page 3 again.
        currPage = shownPage;
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
