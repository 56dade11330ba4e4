/*
 * Shows a list of search modes under a keyword box; tapping a mode runs a remote search for the
 * typed keyword and opens the result screen. A keyword history of up to ten entries is loaded from
 * shared preferences in onCreate, updated and re-saved as JSON on every search, and offered
 * newest-first in a dialog from the history button. The chosen mode is kept in searchMode between
 * onItemClick, which starts SoapSearchTask, and onSuccess, which forwards the result, mode and
 * keyword to BaiduResultActivity.
 */
package com.wellelor.happyboy.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.beans.BaiduSearchBean;
import com.wellelor.happyboy.beans.RecordBean;
import com.wellelor.happyboy.parser.BaiduRecordParser;
import com.wellelor.happyboy.util.JsonUtils;
import com.wellelor.lib.utils.SPUtils;
import com.wellelor.lib.utils.TextLengthFilter;

import java.util.ArrayList;
import java.util.List;

import app.data.MainMenuAdapter;
import app.dialog.ListDialog;
import app.remote.SoapSearchTask;
import app.ui.ToastUtil;

/**
 * 百度搜索首页
 */
public class BaiduSearchActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SoapSearchTask.SoapSearchListener, TextWatcher {
    private ListView resultListView;
    private MainMenuAdapter searchAdapter;// 搜索结果列表和布局
    private Button searchButton;
    private EditText searchEdit;
    private String searchMode;// 当前搜索模式
    private SharedPreferences recordPrefs;
    /**
     * Passed to the input filter and compared again in afterTextChanged, so both use the same
     * limit.
     */
    public final int maxLength = 78;
    /**
     * Ordered oldest to newest: index 0 is the entry dropped when the list is full, and the last
     * entry is the most recent search.
     */
    private ArrayList<RecordBean> records = new ArrayList<RecordBean>();// 缓存的搜索记录

    private void initViews() {
        resultListView = (ListView) findViewById(R.id.baidu_search_listview);
        // searchAdapter must already exist here, which is why onCreate builds it before calling
        // initViews.
        resultListView.setAdapter(searchAdapter);
        resultListView.setOnItemClickListener(this);
        searchEdit = (EditText) findViewById(R.id.include_search_edit);
        searchEdit.setHint(R.string.input_searh_keyword);// 搜索输入框提示
        searchEdit.setFilters(new InputFilter[]{new TextLengthFilter(maxLength)});
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchEdit.addTextChangedListener(this);
        searchButton = (Button) findViewById(R.id.include_search_btn);
        searchButton.setText(getString(R.string.search_recode));
        searchButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("百度搜索");
        setContentView(R.layout.activity_baidu_search);
        // The list rows come from the baidu_search string array, and their positions are the ones
        // mapped to search modes in onItemClick.
        searchAdapter = new MainMenuAdapter(this, getResources().getStringArray(R.array.baidu_search), true);
        recordPrefs = SPUtils.getSharedPerf(this, "record_cache");
        BaiduRecordParser parser = new BaiduRecordParser();
        // Restores the saved history before any click can modify it; when nothing was stored yet,
        // the default empty string is handed to the parser.
        records.addAll(parser.getData((String) SPUtils.get(recordPrefs,
                "baidu_search_record", "")));
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        String content = searchEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showMessage(getApplication(), "搜索条件不能为空");
        } else {
            // If the keyword occurs more than once, the loop leaves pos at the last match.
            int pos = -1;// 当前保存历史记录的位置索引
            int size = records.size();
            for (int i = 0; i < size; i++) {
                if (records.get(i).getRecord().equals(content)) {
                    pos = i;
                }
            }
            // 显示保存最新10条记录
            if (pos == -1) {
                if (size >= 10) {
                    records.remove(0);
                }
            } else {
                records.remove(pos);
            }
            saveRecord(content);
            BaiduSearchBean searchBean = new BaiduSearchBean();
            searchBean.setContent(content);
            searchBean.setPage(1);
            // The row position picks the remote search method, and any position past 3 falls back
            // to the first mode.
            switch (position) {
                case 0:// 百科
                    searchMode = "BaiKeSearch";
                    break;
                case 1:// 知道
                    searchMode = "ZhiDaoSearch";
                    break;
                case 2:// 文库
                    searchMode = "WenKuSearch";
                    break;
                case 3:// 经验
                    searchMode = "JingYanSearch";
                    break;
                default:
                    searchMode = "BaiKeSearch";
                    break;
            }
            // The keyword and page 1 are sent as JSON next to the method name. The activity is
            // both context and listener, so onSuccess below receives the result.
            new SoapSearchTask(BaiduSearchActivity.this, BaiduSearchActivity.this, true)
                    .execute(new String[]{searchMode, JsonUtils.toJson(searchBean)});
        }
    }

    /**
     * 保存搜索记录
     */
    private void saveRecord(String content) {
        // 添加最新点击的集合
        RecordBean record = new RecordBean();
        record.setRecord(content);
        // Appends after onItemClick has removed any duplicate or the oldest entry, then writes the
        // whole list back as one JSON string under the key read in onCreate.
        records.add(record);
        SPUtils.put(recordPrefs, "baidu_search_record",
                JsonUtils.toJson(records));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Warns once the measured text length reaches maxLength.
        if (TextLengthFilter.getLength(s.toString()) == maxLength) {
            ToastUtil.showMessage(getApplication(), "最大只能输入76个字符");
        }
    }

    @Override
    public void onSuccess(final String result) {
        Intent intent = new Intent(BaiduSearchActivity.this, BaiduResultActivity.class);
        intent.putExtra("data", result);
        // searchMode is the value set by the onItemClick that started this search, while the
        // keyword is read from the edit box as it is at this moment.
        intent.putExtra("mode", searchMode);
        intent.putExtra("keyword", searchEdit.getText().toString());
        startActivity(intent);
    }

    @Override
    public void onFailure(String msg) {
    }

    @Override
    public void onMenuItemSelected(int postion) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_search_btn:// 搜索记录按钮
                int size = records.size();
                if (size == 0) {
                    ToastUtil.showMessage(this, "暂无搜索记录");
                } else {
                    final List<String> keywords = new ArrayList<>();
                    // Walks the list backwards so the dialog shows the newest keyword first.
                    for (int i = size - 1; i >= 0; i--) {
                        keywords.add(records.get(i).getRecord());
                    }
                    ListDialog dialog = new ListDialog(this, keywords);
                    dialog.setTitle(getString(R.string.search_recode));
                    dialog.show();
                    dialog.setItemClickListener(new ListDialog.ItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v,
                                                int position, long id) {
                            // keywords has the same newest-first order the dialog shows, so
                            // position maps straight to the tapped entry. Picking one only fills
                            // the box and does not start a search.
                            searchEdit.setText(keywords.get(position));
                        }
                    });
                }
                break;
        }
    }
}
