/*
 * Shows the categories of one book source, passed in the book_source extra, and lets the user
 * search that source. Categories come from OnlineBookTypeCache when its refresh is not due;
 * otherwise handler message 0 starts a SOAP request, whose parsed result is shown and then saved
 * on a background thread. Searches go through doSearch, which updates a search history kept in
 * SharedPreferences and then posts message 1. On that message the handler opens
 * OnlineBookListActivity with the keyword. Category clicks pass the cached title and id lists at
 * the clicked index.
 */
package com.wellelor.happyboy.activities.bookstore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.OnLineBaseActivity;
import com.wellelor.happyboy.beans.RecordBean;
import com.wellelor.happyboy.parser.BaiduRecordParser;
import com.wellelor.happyboy.parser.SourceXmlPullParser;
import com.wellelor.happyboy.util.JsonUtils;
import com.wellelor.lib.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ListDialog;

import app.ui.ToastUtil;

import org.ksoap2.serialization.SoapObject;

import app.remote.SoapRetryTask;
import app.remote.SoapCallback;

import app.data.OnlineBookTypeCache;

// 在线图书系列
/***
 * 在线图书分类页面，展示图书分类列表并提供搜索功能
 */
public class OnlineBookTypeActivity extends OnLineBaseActivity implements SoapCallback, View.OnClickListener {
    /**
     * Used as the cache key, the page title and an extra on every request and launch.
     */
    private String bookSource = null;  // 当前图书源
    private ListView listView;         // 分类列表视图
    private EditText searchEdit;       // 搜索输入框
    private Button searchButton;       // 搜索按钮
    private OnlineBookTypeCache typeCache; // 图书分类缓存工具

    private SharedPreferences recordPrefs;  // 用于存储搜索记录的SharedPreferences
    private Button recordButton;       // 搜索记录按钮
    /**
     * Ordered oldest first: new and repeated keywords are appended at the end, and the records
     * dialog lists them in reverse.
     */
    private ArrayList<RecordBean> searchRecords = new ArrayList<>(); // 存储搜索记录
    protected SoapRetryTask soapTask; // SOAP请求任务

    /**
     * 分类项点击事件处理，跳转到图书列表页面
     *
     * @param parent   事件父视图
     * @param view     被点击的视图
     * @param position 被点击项的位置
     * @param id       被点击项的ID
     */
    @Override
    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows show the ids list; the click reads titles and ids from typeCache at the same index,
        // so both lists must line up with the rows on screen.
        Intent intent = new Intent(this, OnlineBookListActivity.class);
        // 传递分类地址、名称
        intent.putExtra("Address", typeCache.getTitles().get(position));
        intent.putExtra("bookname", typeCache.getIds().get(position));
        intent.putExtra("book_source", bookSource);
        startActivity(intent);
    }

    /**
     * 初始化视图，设置布局和控件监听
     */
    @Override
    public void initView() {
        setContentView(R.layout.book_type);
        listView = (ListView) findViewById(R.id.include_listview);
        listView.setOnItemClickListener(this);
        searchEdit = (EditText) findViewById(R.id.include_search_edit);
        searchButton = (Button) findViewById(R.id.include_search_btn);
        searchButton.setOnClickListener(this);
        recordButton = (Button) findViewById(R.id.include_recode_btn);
        recordButton.setVisibility(View.VISIBLE);
        recordButton.setOnClickListener(this);
        // 键盘搜索事件监听
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release starts a search, so one press searches once; returning
                // false lets the event go on to the edit text's own handling.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                        doSearch();
                    }
                }
                return false;
            }
        });
    }

    // SOAP请求结果回调
    @Override
    public void onSuccess(SoapObject result) {
        // Parsed rows are shown from the returned object's ids, the same list the cached path
        // displays.
        String integration = result.getProperty("List").toString(); // SOAP返回的数据
        SourceXmlPullParser onlineBookTypeParser = new SourceXmlPullParser(this);
        OnlineBookTypeCache type = onlineBookTypeParser.onlineBookTypeParse(integration);
        if (type != null) {
            showTypes(type.getIds());
            cacheInBackground(type); // 缓存分类数据
        }
    }

    // 控件点击事件处理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_search_btn:
                doSearch(); // 执行搜索
                break;
            case R.id.include_recode_btn:
                showSearchRecords(); // 显示搜索记录
                break;
        }
    }

    /**
     * 初始化页面，请求分类数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 避免软键盘弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // 获取传递的图书源参数
        Intent intent = getIntent();
        if (intent != null) {
            bookSource = intent.getStringExtra("book_source");
        }
        // Without a source, the method returns before typeCache and recordPrefs are set, so no list and
        // no search history are loaded.
        if (bookSource == null) {
            return;
        }
        setTitle(bookSource); // 设置标题为图书源名称
        // 从缓存加载分类数据
        typeCache = OnlineBookTypeCache.getInstance(this);
        typeCache.setCurrentType(bookSource);
        if (typeCache.isRefreshDue(bookSource, 30L)) {
            // Message 0 makes the handler build and run the SOAP request for this source on its
            // looper.
            handler.sendEmptyMessage(0); // 手动触发加载
        } else {
            // loadTypes fills the cache before getIds is read, so the rows shown and later clicks
            // use the same stored lists.
            typeCache.loadTypes();
            showTypes(typeCache.getIds());
        }
        // 初始化搜索记录
        recordPrefs = SPUtils.getSharedPerf(this, "record_cache");
        BaiduRecordParser recordParser = new BaiduRecordParser();
        ArrayList<RecordBean> list = recordParser.getData((String) SPUtils.get(recordPrefs, "book_search_record", ""));
        searchRecords.addAll(list);
    }

    /**
     * 销毁页面，取消未完成的请求任务
     */
    @Override
    protected void onDestroy() {
        // soapTask is null when the cached categories were shown, because no request was made.
        if (soapTask != null) {
            soapTask.cancel(true); // 关闭任务
        }
        super.onDestroy();
    }

    @Override
    public void onMenuItemSelected(int item) {
    }

    /**
     * 展示图书分类列表
     *
     * @param typeNames 分类名称列表
     */
    public void showTypes(List<String> typeNames) {
        if (typeNames != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.include_textview, typeNames);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onFailure(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    // 主线程Handler，用于处理消息
    private Handler handler = new Handler() {
        // Bound to the looper of the thread that builds the activity, so both cases run there;
        // message 1 carries the keyword in obj.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // 初始化请求，异步获取网络数据
                    soapTask = new SoapRetryTask(OnlineBookTypeActivity.this, OnlineBookTypeActivity.this);
                    SoapObject request = soapTask.newRequest("GetNetworkBookTypeV1");
                    request.addProperty("License", "LICENSE_PLACEHOLDER");
                    request.addProperty("Source", bookSource);
                    soapTask.execute(request);
                    break;
                case 1:
                    // 跳转到图书列表页面
                    Intent intent = new Intent(OnlineBookTypeActivity.this, OnlineBookListActivity.class);
                    // obj is the search text read by doSearch after the history was updated.
                    intent.putExtra("Search", msg.obj.toString()); // 搜索关键词
                    intent.putExtra("book_source", bookSource);
                    startActivity(intent);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 显示搜索记录
     */
    private void showSearchRecords() {
        int size = searchRecords.size();
        if (size == 0) {
            ToastUtil.showMessage(getActivity(), "暂无搜索记录");
            return;
        }
        // Records are copied newest first: history a, b, c shows as c, b, a, and a tap on row 0
        // picks c.
        final List<String> records = new ArrayList<>();
        for (int i = size - 1; i >= 0; i--) {
            records.add(searchRecords.get(i).getRecord());
        }
        ListDialog listDialog = new ListDialog(getActivity(), records);
        listDialog.setTitle(getString(R.string.search_recode));
        listDialog.show();
        listDialog.setItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Filling the edit text first lets doSearch take its normal path, which moves the
                // chosen keyword to the end of the history.
                searchEdit.setText(records.get(position));
                doSearch(); // 直接执行搜索
            }
        });
    }

    /**
     * 后台缓存分类数据
     *
     * @param onlineBookType 分类数据对象
     */
    private void cacheInBackground(final OnlineBookTypeCache onlineBookType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // saveTypes is called on the parsed object, keyed by the current source, and only
                // when a source exists.
                if (bookSource != null) {
                    onlineBookType.saveTypes(bookSource);
                }
            }
        }).start();
    }

    /**
     * 添加搜索记录
     *
     * @param typeOfBook 搜索关键词
     */
    private void addSearchRecord(String typeOfBook) {
        // The whole list is serialized with JsonUtils and written back on each call, replacing the
        // stored string.
        RecordBean bean = new RecordBean();
        bean.setRecord(typeOfBook);
        searchRecords.add(bean);
        SPUtils.put(recordPrefs, "book_search_record", JsonUtils.toJson(searchRecords));
    }

    /**
     * 执行搜索操作
     */
    private void doSearch() {
        String searchWord = searchEdit.getText().toString();
        // Null or zero-length text stops the search with a toast and leaves the history untouched.
        if (TextUtils.isEmpty(searchWord)) {
            ToastUtil.showMessage(getApplicationContext(), "搜索关键字不能为空");
            return;
        }
        int index = -1;
        int size = searchRecords.size();
        // The loop does not break, so if duplicates exist the last match is chosen.
        for (int i = 0; i < size; i++) {
            if (searchRecords.get(i).getRecord().equals(searchWord)) {
                index = i;
            }
        }
        // A new keyword drops index 0, the oldest entry, once ten or more entries are stored; a
        // known keyword is taken out of its old slot. Example: with a to j stored, k drops a and
        // is appended; c moves from index 2 to the end.
        if (index == -1) {
            if (size >= 10) {
                searchRecords.remove(0); // 移除最早的记录
            }
        } else {
            searchRecords.remove(index);
        }
        addSearchRecord(searchWord);
        // The list screen is opened through handler message 1 rather than being started directly
        // here.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = searchEdit.getText().toString();
        handler.sendMessage(msg);
    }
}
