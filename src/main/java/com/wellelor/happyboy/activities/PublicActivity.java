/*
 * Shows a paged, searchable list from one of eleven sources, chosen by the "class_type" extra, and
 * opens ReaderActivity for a tapped entry. setupByClassType picks a loader and a SOAP method name.
 * User actions become numbered messages to pageHandler, which drives the loader: 1 starts a new
 * search, 2 goes to a page, 3 goes to the previous page and 4 to the next. The loader's reply
 * comes back through onSuccess, which parses it into pageResult, fills the list and updates the
 * page label. The GetGeXingCeShiContent source has no paging: its bottom bar is hidden and no
 * search starts on creation.
 */
package com.wellelor.happyboy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.OnLineBaseActivity;
import com.wellelor.happyboy.parser.SourceXmlPullParser;

import java.util.List;

import app.notification.HanYuCiHaiLoader;
import app.notification.FangJiDaQuanLoader;
import app.notification.GeXingCeShiSearchLoader;
import app.notification.QuanTangShiSearch;
import app.notification.SanWanChengYuSearch;
import app.notification.ShiJieZhiZuiSearch;
import app.notification.ZhongCaoYaoDictSearch;
import app.notification.ZhongYiSearch;
import app.notification.ChinaEncyclopediaSearch;
import app.notification.QiuShiBaiKeSearch;
import app.notification.QuanSongCiSearch;

import org.ksoap2.serialization.SoapObject;

import app.remote.Cancelable;
import app.remote.SoapCallback;

import app.data.PublicModel;

import app.util.GotoPageDialog;

public class PublicActivity extends OnLineBaseActivity implements SoapCallback,
        View.OnClickListener {
    private EditText searchInput;
    private Button searchButton, prevPageButton, nextPageButton;
    private TextView pageLabel;
    /**
     * Format string from page_show, filled with the current page and the page count.
     */
    private String pageFormat;
    private ListView resultList;

    private RelativeLayout bottomBar;
    private View separator;

    /**
     * Parsed result of the latest reply. It stays null until the first success, and while it is
     * null, item taps and the page dialog do nothing.
     */
    private PublicModel pageResult = null;

    /**
     * Stays null for an unknown class type; then pageHandler and onSuccess ignore every message
     * and reply.
     */
    private Cancelable loader;
    /**
     * SOAP method name for the chosen source. It also picks the parse layout and is forwarded to
     * ReaderActivity.
     */
    private String soapMethod;

    private Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // With no loader, as for an unknown class_type, every message is dropped here.
            if (loader == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    String query = searchInput.getText().toString().trim();
                    if (query != null) {
                        // A new search always restarts at page 1 with the current trimmed input.
                        loader.setQuery(1, pageSum, query);
                        loader.search();
                    }
                    break;
                case 2:
                    // arg1 carries the target page. onClick never sends code 2, but pageHandler is
                    // also handed to GotoPageDialog.
                    loader.setCurrentPage(msg.arg1);
                    loader.search();
                    break;
                case 3:
                    loader.previousPage();
                    break;
                case 4:
                    loader.next();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void setupByClassType() {
        Intent intent = getIntent();
        if (intent == null)
            return;

        int titleResourceId = 0;
        // Yields -1 when the extra is missing, which falls to the default case and leaves loader,
        // soapMethod and the title unchanged.
        int classType = intent.getIntExtra("class_type", -1);
        switch (classType) {
            case 0:
                soapMethod = "GetHanYuCiHaiContent";
                titleResourceId = R.string.str_chinese_cihai;
                loader = new HanYuCiHaiLoader(this, this);
                break;
            case 1:
                soapMethod = "GetSanWanChengYuContent";
                titleResourceId = R.string.str_chengyu_daquan;
                loader = new SanWanChengYuSearch(this, this);
                break;
            case 2:
                soapMethod = "GetZhongYimcsyContent";
                titleResourceId = R.string.str_zhongyao_mingci;
                loader = new ZhongYiSearch(this, this);
                break;
            case 3:
                soapMethod = "GetFangJiDaQuanContent";
                titleResourceId = R.string.str_fjdq;
                loader = new FangJiDaQuanLoader(this, this);
                break;
            case 4:
                soapMethod = "GetZhongCaoYaoCiDianContent";
                titleResourceId = R.string.str_zcydq;
                loader = new ZhongCaoYaoDictSearch(this, this);
                break;
            case 5:
                soapMethod = "GetQiuShiBaiKeContent";
                titleResourceId = R.string.str_qsbk;
                loader = new QiuShiBaiKeSearch(this, this);
                break;
            case 6:
                soapMethod = "GetQuanSongCiContent";
                titleResourceId = R.string.str_qsc;
                loader = new QuanSongCiSearch(this, this);
                break;
            case 7:
                soapMethod = "GetQuanTangShiContent";
                titleResourceId = R.string.str_qts;
                loader = new QuanTangShiSearch(this, this);
                break;
            case 8:
                soapMethod = "GetShiJieZhiZuiContent";
                titleResourceId = R.string.str_sjzz;
                loader = new ShiJieZhiZuiSearch(this, this);
                break;
            case 9:
                soapMethod = "GetChinaEncyclopediaContent";
                titleResourceId = R.string.str_zhbk;
                loader = new ChinaEncyclopediaSearch(this, this);
                break;
            case 10:
                // Uses views looked up in initView, so this must run after the layout is set. This
                // source shows no page bar.
                bottomBar.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
                soapMethod = "GetGeXingCeShiContent";
                titleResourceId = R.string.str_gxcs;
                loader = new GeXingCeShiSearchLoader(this, this);
                break;
            default:
                break;
        }
        // titleResourceId stays 0 in the default case, so the title is left as it was.
        if (titleResourceId != 0) {
            setTitle(titleResourceId);
        }
    }

    @Override
    public void handleItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // There is nothing to open before the first reply has been parsed.
        if (pageResult == null) {
            return;
        }
        resultList.setSelection(position);
        String idString;
        // These two sources are opened by title instead of id. Either way the list index must line
        // up with the tapped row, because showList builds the adapter from the same titles list.
        if (loader instanceof FangJiDaQuanLoader ||
                loader instanceof GeXingCeShiSearchLoader) {
            idString = pageResult.getTitles().get(position);
        } else {
            idString = pageResult.getIds().get(position);
        }
        Intent intent = new Intent(this, ReaderActivity.class);
        // Passes flag 3, the chosen id or title, and the SOAP method name that produced this list.
        intent.putExtra("source_flag", 3);
        intent.putExtra("intent_id", idString);
        intent.putExtra("intent_from", soapMethod);
        startActivity(intent);
    }

    @Override
    public void initView() {
        // 设置布局文件
        setContentView(R.layout.chinese_cihai_layout);
        // 遇到调出键盘遮蔽
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        separator = findViewById(R.id.separator);
        searchInput = (EditText) findViewById(R.id.include_search_edit);
        searchButton = (Button) findViewById(R.id.include_search_btn);
        searchButton.setText(R.string.find);
        resultList = (ListView) findViewById(R.id.include_listview);
        prevPageButton = (Button) findViewById(R.id.btn_pre_page);
        nextPageButton = (Button) findViewById(R.id.btn_next_page);
        pageLabel = (TextView) findViewById(R.id.page);

        // 设置监听器
        searchButton.setOnClickListener(this);
        resultList.setOnItemClickListener(this);
        prevPageButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        pageLabel.setOnClickListener(this);

        // 设置初始文本
        pageFormat = getResources().getString(R.string.page_show);
        // 监听回车事件
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SEARCH:
                    case KeyEvent.KEYCODE_ENTER:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            // Both key down and key up arrive here, so only the release posts a
                            // search, once per press.
                            pageHandler.sendEmptyMessage(1);
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onSuccess(SoapObject result) {
        if (loader == null) {
            return;
        }
        String xml = result.getProperty("List").toString();
        SourceXmlPullParser sourceParser = new SourceXmlPullParser(this);
        // A null parse result leaves the list and page label as they were.
        pageResult = sourceParser.publicParse(xml, soapMethod);
        if (pageResult != null) {
            showList(pageResult.getTitles());
            // The GetGeXingCeShiContent reply is marked finished and the page label is left alone.
            // Other sources take the reply's page count as the loader's last page; for example,
            // page 2 of 10 fills pageFormat with 2 and 10.
            if ("GetGeXingCeShiContent".equals(soapMethod)) {
                pageResult.setFinished(true);
            } else {
                loader.setLastPage(pageResult.getPageCount());
                pageLabel.setText(String.format(pageFormat,
                        loader.getCurrentPage(), pageResult.getPageCount()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each control maps to a handler code. An id not listed leaves what at 0, which
        // pageHandler ignores.
        Message message = new Message();
        switch (v.getId()) {
            case R.id.include_search_btn:
                message.what = 1;
                break;
            case R.id.btn_pre_page:
                message.what = 3;
                break;
            case R.id.btn_next_page:
                message.what = 4;
                break;
            case R.id.page:
                // The page dialog needs a page count, so it opens only after a reply has arrived.
                if (pageResult != null) {
                    new GotoPageDialog(PublicActivity.this,
                            pageResult.getPageCount(), pageHandler, true).show();
                }
                // Returns early so that no empty message reaches pageHandler.
                return; // Don't send message
        }
        pageHandler.sendMessage(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 获取类型
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, since it may hide views that initView looks up.
        setupByClassType();
        // No automatic search runs for GetGeXingCeShiContent. Every other type, including an
        // unknown one, posts a page-1 search, which pageHandler drops when the loader is null.
        if ("GetGeXingCeShiContent".equals(soapMethod)) {
            return;
        }
        Message message = new Message();
        message.what = 1;
        pageHandler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        if (loader != null) {
            // Stops the loader's pending work before the screen is torn down.
            loader.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // 跳转到相应的位置
        if (ReaderActivity.contentReady) {
            // Reads the static flag and position left by ReaderActivity. The list jumps there
            // once, and the flag is cleared so later resumes don't repeat the jump.
            resultList.setSelection(ReaderActivity.currentPosition);
            ReaderActivity.contentReady = false;
        }
        super.onResume();
    }

    @Override
    public void onMenuItemSelected(int featureId) {
    }

    public void showList(List<String> results) {
        // A null list leaves the current adapter and rows in place.
        if (results != null) {
            resultList.setAdapter(new ArrayAdapter<String>(this,
                    R.layout.include_textview, results));
        }
    }

    @Override
    public void onFailure(String message) {
        // Every failure, including an empty result, is shown as a long toast with the given
        // message.
        Toast.makeText(PublicActivity.this, message, Toast.LENGTH_LONG).show();
    }

}
