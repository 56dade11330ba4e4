/*
 * Shows a paged, searchable list of titles fetched from a remote service, for the content category
 * that the launching intent names in its intent_from extra. initPresenter maps that extra to one
 * PagedLoader and passes this activity to it as the SoapCallback. onSuccess then parses the reply
 * into result, fills the ListView and updates the page label. The initial load, search, previous
 * and next actions are posted as messages with codes 1 to 4 to pageHandler, which drives the
 * loader. Item taps pass the row position and the same intent_from key to ContentNavigator.
 */
package com.wellelor.happyboy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dream.ZhouGongTypePresenter;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.OnLineBaseActivity;
import com.wellelor.happyboy.parser.SourceXmlPullParser;

import app.util.GotoPageDialog;

import java.util.ArrayList;
import java.util.List;

import app.notification.PagedLoader;
import app.notification.ContentNavigator;

import app.scenic.SearchLoader;

import org.ksoap2.serialization.SoapObject;

import app.search.DictionarySearchTask;

import app.remote.SoapCallback;

import app.data.PublicModel;

public class FatherActivity extends OnLineBaseActivity implements
        SoapCallback, View.OnClickListener {

    private ListView listView;
    private EditText searchEdit;
    private Button prePageButton;
    private Button nextPageButton;
    private Button searchButton;
    private TextView pageText;
    private String pageFormat;

    /**
     * Stays null until the first reply parses; handleItemClick and the page-label tap both return
     * early while it is null.
     */
    private PublicModel result = null;
    /**
     * Set once in initPresenter; it stays null if the extra is absent or unrecognised, and then
     * pageHandler drops every message.
     */
    private PagedLoader presenter;
    private String intentFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
        // sendEmptyMessage leaves arg1 at 0, so case 1 of pageHandler calls setPage(0) before the
        // first load.
        pageHandler.sendEmptyMessage(1);
    }

    /**
     * Picks the loader from intent_from and sets the title. Title and Search keys also call
     * setParams with 1, pageSum and the intent_id or Content extra. The view fields are
     * dereferenced below, so they must already be bound when this runs.
     */
    private void initPresenter() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        intentFrom = intent.getStringExtra("intent_from");
        if (intentFrom == null) {
            return;
        }
        // 周公解梦
        if (intentFrom.equals("GetZhouGongJieMengType")) {
            presenter = new ZhouGongTypePresenter(this, this);
            setTitle(R.string.str_zhougong_jiemeng);
        } else if (intentFrom.equals("GetZhouGongJieMengTitle")) {
            // title
            presenter = new dream.ZhouGongTitlePresenter(this, this, getIntent());
            setTitle(R.string.str_zhougong_jiemeng);
        } else if (intentFrom.equals("SearchZhouGongJieMeng")) {
            // 搜索
            presenter = new dream.ZhouGongSearchPresenter(this, this, getIntent());
            setTitle(R.string.str_zhougong_jiemeng);
        }
        // 中华人物故事
        else if (intentFrom.equals("GetZhongHuaRenWuGuShiType")) {
            presenter = new app.soap.task.GushiTypeTask(this, this);
            setTitle(R.string.str_zhonghua_renwu_gushi);
        } else if (intentFrom.equals("GetZhongHuaRenWuGuShiTitle")) {
            presenter = new app.soap.task.GushiTitleTask(this, this,
                    getIntent());
            setTitle(R.string.str_zhonghua_renwu_gushi);
        } else if (intentFrom.equals("SearchZhongHuaRenWuGuShi")) {
            presenter = new app.soap.task.SearchGushiTask(this, this,
                    getIntent());
            setTitle(R.string.str_zhonghua_renwu_gushi);
        }
        // 笑话
        else if (intentFrom.equals("GetWuWanXiaoHuaType")) {
            presenter = new joke.task.JokeTypeTask(this, this);
            setTitle(R.string.str_xiaohua);
        } else if (intentFrom.equals("GetWuWanXiaoHuaTitle")) {
            presenter = new joke.task.JokeTitleTask(this, this, getIntent());
            String id = getIntent().getStringExtra("intent_id");
            presenter.setParams(1, pageSum, id);
            setTitle(R.string.str_xiaohua);
        } else if (intentFrom.equals("SearchWuWanXiaoHua")) {
            presenter = new joke.task.JokeSearchTask(this, this, getIntent());
            String content = getIntent().getStringExtra("Content");
            presenter.setParams(1, pageSum, content);
            setTitle(R.string.str_xiaohua);
        }
        // 散文精选
        else if (intentFrom.equals("GetSanWenJingXuanType")) {
            presenter = new prose.ProseTypeTask(this, this);
            setTitle(R.string.str_sanwen);
        } else if (intentFrom.equals("GetSanWenJingXuanTitle")) {
            presenter = new prose.ProseTitleTask(this, this, getIntent());
            String id = getIntent().getStringExtra("intent_id");
            presenter.setParams(1, pageSum, id);
            setTitle(R.string.str_sanwen);
        } else if (intentFrom.equals("SearchSanWenJingXuan")) {
            presenter = new prose.ProseSearchTask(this, this, getIntent());
            String content = getIntent().getStringExtra("Content");
            presenter.setParams(1, pageSum, content);
            setTitle(R.string.str_sanwen);
        }
        // 短文学
        else if (intentFrom.equals("GetDuanWenXueLargeClass ")) {
            presenter = new app.task.LargeClassTask(this, this);
            setTitle(R.string.str_duanwenxue);
        } else if (intentFrom.equals("GetDuanWenXueSmallClass ")) {
            presenter = new app.task.SmallClassTask(this, this, getIntent());
            setTitle(R.string.str_duanwenxue);
        } else if (intentFrom.equals("GetDuanWenXueTitle")) {
            presenter = new app.task.TitleListTask(this, this, getIntent());
            String id = getIntent().getStringExtra("intent_id");
            presenter.setParams(1, pageSum, id);
            setTitle(R.string.str_duanwenxue);
        } else if (intentFrom.equals("SearchDuanWenXue")) {
            presenter = new app.task.SearchTask(this, this, getIntent());
            String content = getIntent().getStringExtra("Content");
            presenter.setParams(1, pageSum, content);
            setTitle(R.string.str_duanwenxue);
        } else if (intentFrom.equals("GetFanWenWangLargeClass")) {
            presenter = new app.soap.LargeClassLoader(this, this);
            setTitle(R.string.str_fanwen);
        } else if (intentFrom.equals("GetFanWenWangSmallClass")) {
            presenter = new app.soap.SmallClassLoader(this, this, getIntent());
            setTitle(R.string.str_fanwen);
        } else if (intentFrom.equals("GetFanWenWangTitle")) {
            presenter = new app.soap.TitleLoader(this, this, getIntent());
            String id = getIntent().getStringExtra("intent_id");
            presenter.setParams(1, pageSum, id);
            setTitle(R.string.str_fanwen);
        } else if (intentFrom.equals("SearchFanWenWang ")) {
            presenter = new app.soap.SearchLoader(this, this, getIntent());
            String content = getIntent().getStringExtra("Content");
            presenter.setParams(1, pageSum, content);
            setTitle(R.string.str_fanwen);
        } else if (intentFrom.equals("GetJianKangShiWanGeWeiShenMeLargeClass")) {
            presenter = new app.health.remote.LargeClassTask(this, this);
            setTitle(R.string.str_shiwang);
        } else if (intentFrom.equals("GetJianKangShiWanGeWeiShenMeSmallClass")) {
            presenter = new app.health.remote.SmallClassTask(this, this,
                    getIntent());
            setTitle(R.string.str_shiwang);
        } else if (intentFrom.equals("GetJianKangShiWanGeWeiShenMeTitle")) {
            presenter = new app.health.remote.TitleTask(this, this, getIntent());
            String id = getIntent().getStringExtra("intent_id");
            presenter.setParams(1, pageSum, id);
            setTitle(R.string.str_shiwang);
        } else if (intentFrom.equals("SearchJianKangShiWanGeWeiShenMe ")) {
            presenter = new app.health.remote.SearchTask(this, this, getIntent());
            String content = getIntent().getStringExtra("Content");
            presenter.setParams(1, pageSum, content);
            setTitle(R.string.str_shiwang);
        } else if (intentFrom.equals("GetQuanGuoJingDianSheng")) {
            presenter = new app.scenic.ProvinceLoader(this, this);
            setTitle(R.string.str_quanguojingdian);
        } else if (intentFrom.equals("GetQuanGuoJingDianShi")) {
            presenter = new app.scenic.CityLoader(this, this, getIntent());
            setTitle(R.string.str_quanguojingdian);
        } else if (intentFrom.equals("GetQuanGuoJingDianTitle")) {
            presenter = new app.scenic.TitleLoader(this, this, getIntent());
            String id = getIntent().getStringExtra("intent_id");
            presenter.setParams(1, pageSum, id);
            setTitle(R.string.str_quanguojingdian);
        } else if (intentFrom.equals("SearchQuanGuoJingDian")) {
            presenter = new SearchLoader(this, this, getIntent());
            String content = getIntent().getStringExtra("Content");
            presenter.setParams(1, pageSum, content);
            setTitle(R.string.str_quanguojingdian);
        } else if (intentFrom.equals("MingYanDaQuan")) {
            presenter = new DictionarySearchTask(this, this, getIntent());
            setTitle(R.string.str_mingyandaquan);
            String id = getIntent().getStringExtra("intent_id");
            presenter.setParams(1, pageSum, id);
        } else {
            setTitle(R.string.str_zhougong_jiemeng);
        }
        if (presenter == null) {
            return;
        }
        // A loader that reports not ready gets no paging buttons, page label or bottom bar.
        if (!presenter.isReady()) {
            prePageButton.setVisibility(View.GONE);
            nextPageButton.setVisibility(View.GONE);
            pageText.setVisibility(View.GONE);
            pageText.setVisibility(View.GONE);
            findViewById(R.id.bottom_bar).setVisibility(View.GONE);
        }
        // The search field and button are hidden when the loader reports canLoadNext as false.
        if (!presenter.canLoadNext()) {
            searchEdit.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
        // Clicks that arrive before the first parsed reply are ignored.
        if(result == null){
            return;
        }
        listView.setSelection(position);
        // The target screen is chosen from intentFrom and the row index, not from the row text.
        ContentNavigator.openItem(this, intentFrom, position);
    }

    @Override
    public void initView() {
        setContentView(R.layout.chinese_cihai_layout);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        searchEdit = (EditText) findViewById(R.id.include_search_edit);
        searchButton = (Button) findViewById(R.id.include_search_btn);
        searchButton.setText(R.string.find);
        listView = (ListView) findViewById(R.id.include_listview);
        prePageButton = (Button) findViewById(R.id.btn_pre_page);
        nextPageButton = (Button) findViewById(R.id.btn_next_page);
        pageText = (TextView) findViewById(R.id.page);
        searchButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        prePageButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        pageText.setOnClickListener(this);
        pageFormat = this.getResources().getString(R.string.page_show);
        // Search or Enter on key release posts message 2, the same message the search button
        // sends; returning false lets the edit box still handle the key itself.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_SEARCH
                        || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
                    pageHandler.sendEmptyMessage(2);
                }
                return false;
            }
        });
    }

    @Override
    public void onFailure(String msg) {
        // Shows the failure text as given; result and the list keep their previous state.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(SoapObject data) {
        if (presenter == null) {
            return;
        }
        // The reply's List property holds XML, and the parser also receives intentFrom, the same
        // key that chose the loader.
        String xml = data.getProperty("List").toString();
        Log.e("NewsBaseActivity", xml);
        result = new SourceXmlPullParser(this).publicParse(xml, intentFrom);
        // A failed parse sets result back to null, so item and page-label taps stop working while
        // the list keeps its old adapter.
        if (result == null) {
            return;
        }
        // For the quotations key each row joins title i with id i: titles ["A"] and ids ["x"] give
        // the 出自 prefix, then A, a newline and x. getIds must be at least as long as getTitles.
        if (intentFrom.equals("MingYanDaQuan")) {
            List<String> src = new ArrayList<String>();
            for (int i = 0; i < result.getTitles().size(); i++) {
                src.add("出自" + result.getTitles().get(i) + "\n"
                        + result.getIds().get(i));
            }
            showList(src);
        } else {
            showList(result.getTitles());
        }
        // The reply's page count is stored in the loader before the label is built; for example,
        // current page 2 of 5 fills pageFormat with 2 and 5.
        presenter.setPageCount(result.getPageCount());
        pageText.setText(String.format(pageFormat, presenter.getCurrentPage(),
                result.getPageCount()));
    }

    public void showList(List<String> src) {
        // A null list leaves the current adapter in place.
        if (src != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.include_textview, src);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onMenuItemSelected(int menuId) {
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through with what left at 0, which pageHandler ignores.
        Message msg = new Message();
        switch (v.getId()) {
            case R.id.include_search_btn:
                msg.what = 2;
                break;
            case R.id.btn_pre_page:
                msg.what = 3;
                break;
            case R.id.btn_next_page:
                msg.what = 4;
                break;
            case R.id.page:
                // A tap on the page label opens GotoPageDialog with the last known page count and
                // this handler, then returns without posting a message.
                if (result == null) {
                    return;
                }
                new GotoPageDialog(this, result.getPageCount(), pageHandler, false)
                        .show();
                return;
            default:
                break;
        }
        pageHandler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        // Stops the loader before the base class tears the activity down.
        if (presenter != null) {
            presenter.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ReaderActivity's static flag and position restore the list selection once; clearing the
        // flag keeps later resumes from jumping again.
        if (ReaderActivity.contentReady) {
            listView.setSelection(ReaderActivity.currentPosition);
            ReaderActivity.contentReady = false;
        }
    }

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the activity, and
     * every case runs there.
     */
    private Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (presenter == null)
                return;
            switch (msg.what) {
                case 1:
                    // Case 1 loads the page held in arg1.
                    presenter.setPage(msg.arg1);
                    presenter.load();
                    break;
                case 2:
                    // Blank or whitespace-only input is ignored; otherwise setParams gets 1,
                    // pageSum and the trimmed query before search runs.
                    String content = searchEdit.getText().toString().trim();
                    if (!"".equals(content)) {
                        presenter.setParams(1, pageSum, content);
                        presenter.search(content);
                    }
                    break;
                case 3:
                    // Codes 3 and 4 come from the previous and next buttons.
                    presenter.previous();
                    break;
                case 4:
                    presenter.next();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
