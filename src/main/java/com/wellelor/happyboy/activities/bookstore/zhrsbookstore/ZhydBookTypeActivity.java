/*
 * Lists the book categories of one book source and offers keyword search with a saved history.
 * When the intent extra "type" is true (the default), the category list is always fetched with
 * NbsRequestTask. When it is false, the JSON cached in ReaderPrefs under the source URL is used,
 * and a fetch happens only if that cache is empty; a successful fetch refreshes the cache before
 * parsing. Tapping a category or running a search opens NbsBookListActivity and passes along the
 * intent's "value" and "directory" extras. Up to ten search keywords are kept as JSON in
 * SharedPreferences; they are loaded in onCreate and rewritten after each search.
 */
package com.wellelor.happyboy.activities.bookstore.zhrsbookstore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.OnLineBaseActivity;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBookTypeBean;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.RootBean;
import com.wellelor.happyboy.beans.RecordBean;
import com.wellelor.happyboy.parser.BaiduRecordParser;
import com.wellelor.happyboy.util.JsonUtils;
import com.wellelor.lib.utils.SPUtils;
import com.google.gson.reflect.TypeToken;

import app.dialog.ListDialog;
import app.ui.ToastUtil;
import app.util.JsonUtils2;

import bookreader.ReaderPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhydBookTypeActivity extends OnLineBaseActivity implements View.OnClickListener {
    /**
     * 联网请求对象
     */
    private NbsRequestTask task;
    private ListView listView;
    private EditText searchEdit;//搜索框
    private SharedPreferences recordPrefs;
    private RootBean bookSource;

    /**
     * titles mirrors bookTypes by index, so a list position maps straight to a category bean.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<NbsBookTypeBean> bookTypes = new ArrayList<>();
    /**
     * Ordered oldest first and newest last; the history dialog reverses this order.
     */
    private ArrayList<RecordBean> searchRecords = new ArrayList<>();
    /**
     * Set by the radio group: 0 for the name button, 1 for own, 2 for des, 3 for all. It is sent
     * to the list screen as the "index" extra.
     */
    private int searchType = 0;


    /**
     * A null list is ignored and the current adapter stays in place.
     */
    public void setTitleAdapter(List<String> tiles) {
        if (null != tiles) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.include_textview, tiles);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void handleItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The category bean itself goes under the "url" extra, and "type" false tells the list
        // screen this is a category browse and not a keyword search.
        Intent intent = new Intent(this, NbsBookListActivity.class);
        intent.putExtra("url", bookTypes.get(pos));
        intent.putExtra("value", getIntent().getStringExtra("value"));
        intent.putExtra("type", false);
        intent.putExtra("directory", getIntent().getStringExtra("directory"));
        startActivity(intent);
    }

    @Override
    public void onMenuItemSelected(int featureId) {

    }

    @Override
    public void initView() {
        setContentView(R.layout.book_type);
        bookSource = (RootBean) getIntent().getSerializableExtra("book_source");
        initViews();
        boolean normal = getIntent().getBooleanExtra("type", true);
        if (normal) {
            startSearch();
        } else {
            // Without a book source, the cache is looked up under an empty key.
            String originCache = ReaderPrefs.getConfig(this.getApplicationContext(), bookSource == null ? "" : bookSource.url);
            if (TextUtils.isEmpty(originCache)) {
                startSearch();
            } else {
                parseBookTypes(originCache);
            }
        }
    }

    private void initViews() {
        // Falls back to the app name when there is no source or its title is empty.
        if (null != bookSource&&!TextUtils.isEmpty(bookSource.title)) setTitle(bookSource.title);
        else setTitle(getString(R.string.app_name));

        listView = (ListView) findViewById(R.id.include_listview);
        listView.setOnItemClickListener(this);


        searchEdit = (EditText) findViewById(R.id.include_search_edit);
        Button searchBtn = (Button) findViewById(R.id.include_search_btn);
        searchBtn.setOnClickListener(this);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.serch_type);
        radioGroup.setVisibility(View.VISIBLE);
        radioGroup.check(R.id.serch_type_name);

        Button recodeButton = (Button) findViewById(R.id.include_recode_btn);
        recodeButton.setVisibility(View.VISIBLE);
        recodeButton.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.serch_type_des:
                        searchType = 2;
                        break;
                    case R.id.serch_type_name:
                        searchType = 0;
                        break;
                    case R.id.serch_type_own:
                        searchType = 1;
                        break;
                    case R.id.serch_type_all:
                        searchType = 3;
                        break;
                    default:
                        break;
                }
            }
        });
        searchEdit.setOnKeyListener(new SearchBtnOnKeyEnterKeyListener());
    }

    /**
     * 键盘回车搜索事件
     */
    private class SearchBtnOnKeyEnterKeyListener implements View.OnKeyListener {

        /**
         * Searches on key-up of Enter or the Search key. It returns false so the edit box still
         * gets its default key handling.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                    doSearch();
                }
            }
            return false;
        }
    }


    /**
     * The dialog lists keywords newest first. A tapped position indexes that reversed list, copies
     * the keyword into the box and searches again.
     */
    private void showSearchHistory() {
        int size = searchRecords.size();
        if (size == 0) {
            ToastUtil.showMessage(getActivity(), "暂无搜索记录");
            return;
        }
        List<String> records = new ArrayList<>();
        for (int i = size - 1; i >= 0; i--) {
            records.add(searchRecords.get(i).getRecord());
        }
        ListDialog searchRecodeDialog = new ListDialog(getActivity(), records);
        searchRecodeDialog.setTitle(getString(R.string.search_recode));
        searchRecodeDialog.show();
        searchRecodeDialog.setItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchEdit.setText(records.get(position));
                doSearch();
            }
        });

    }

    /**
     * The request carries fixed application and class values, the intent's "value" as the window,
     * the source URL as site (only when a source exists), and limit and time values derived from
     * NbsRequestTask.expireSeconds. The task gets the query string, the class name and the whole
     * parameter map as JSON.
     */
    private void startSearch() {
        HashMap<String, Object> params = new HashMap<>();
        long timeLimit = NbsRequestTask.expireSeconds();
        params.put("application", "klby");
        params.put("window", getIntent().getStringExtra("value"));
        params.put("class", "data");
        if (null != bookSource)
            params.put("site", bookSource.url);
        params.put("limit", NbsRequestTask.encodeTimestamp(timeLimit));
        params.put("time", NbsRequestTask.subtractDay(timeLimit));
        params.put("interface_class", 2);
        task = new NbsRequestTask(this, new NbsRequestTask.NbsRequestCallback() {
            @Override
            public void onSuccess(String content, String hash) {
                // The cache is written only when a source exists, because its URL is the cache
                // key.
                if (bookSource != null) {
                    ReaderPrefs.saveConfig(
                            ZhydBookTypeActivity.this.getApplicationContext(),
                            bookSource.url,
                            content);
                }
                parseBookTypes(content);
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.showMessage(getApplicationContext(), message);
            }
        });
        task.execute(NbsRequestTask.buildQuery(params), params.get("class").toString(), JsonUtils2.toJson(params));

    }

    /**
     * Parsed categories are appended to bookTypes, titles are added for them, and the adapter is
     * set again. If parsing yields null, nothing changes.
     */
    private void parseBookTypes(String data) {

        ArrayList<NbsBookTypeBean> bookType = JsonUtils2.<ArrayList<NbsBookTypeBean>>fromJson(data, new TypeToken<ArrayList<NbsBookTypeBean>>() {
        });

        if (null != bookType) {
            bookTypes.addAll(bookType);
            int size = bookTypes.size();
            for (int i = 0; i < size; i++) {
                titles.add(bookTypes.get(i).getTitle());
            }
            setTitleAdapter(titles);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_search_btn:
                doSearch();
                break;
            case R.id.include_recode_btn:
                showSearchHistory();
                break;
            default:
                break;
        }
    }

    /**
     * An empty keyword only shows a toast. Otherwise an earlier copy of the keyword is removed
     * (the last match, if several), or, when the keyword is new and ten records exist, the oldest
     * is dropped. Then it is appended as the newest. For example, with ten records and a new word,
     * index 0 goes and the list stays at ten; a word already at index 3 moves to the end.
     */
    private void doSearch() {
        String keyword = searchEdit.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showMessage(getApplicationContext(), "搜索关键字不能为空");
        } else {
            int size = searchRecords.size();
            int pos = -1;
            for (int i = 0; i < size; i++) {
                if (searchRecords.get(i).getRecord().equals(keyword)) {
                    pos = i;
                }
            }
            if (pos == -1) {
                if (size >= 10) {
                    searchRecords.remove(0);
                }
            } else {
                searchRecords.remove(pos);
            }
            saveSearchRecord(keyword);
            Intent intent = new Intent(this, NbsBookListActivity.class);
            intent.putExtra("data", keyword);
            if (null != bookSource)
                intent.putExtra("url", bookSource.url);
            intent.putExtra("value", getIntent().getStringExtra("value"));
            intent.putExtra("index", searchType);
            intent.putExtra("directory", getIntent().getStringExtra("directory"));
            // "type" true marks a keyword search for the list screen, unlike the category tap,
            // which sends false.
            intent.putExtra("type", true);
            startActivity(intent);
        }
    }

    /**
     * The whole history list is serialized each time and stored under the same key, replacing the
     * previous value.
     */
    private void saveSearchRecord(String keyword) {
        RecordBean record = new RecordBean();
        record.setRecord(keyword);
        searchRecords.add(record);
        String json = JsonUtils.toJson(searchRecords);
        SPUtils.put(recordPrefs, "book_search_record", json);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft keyboard stays hidden when the screen opens, even though a search box is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // init search History
        recordPrefs = SPUtils.getSharedPerf(this, "record_cache");
        // An absent value falls back to an empty string, which is handed to the parser to build
        // the history list.
        String recordsStr = (String) SPUtils.get(recordPrefs, "book_search_record", "");
        BaiduRecordParser recordParser = new BaiduRecordParser();
        List<RecordBean> recordBeens = recordParser.getData(recordsStr);
        searchRecords.addAll(recordBeens);
    }

    /**
     * Cancels the category request if one was started, with interruption allowed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != task) {
            task.cancel(true);
        }
    }

}
