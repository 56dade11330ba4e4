/*
 * Builds the online reading home list from two asynchronous loads that share one list of row
 * names. The first load gets book source names from a SOAP call or from the cache, then adds a
 * hint row. The second is an NBS request whose root titles are put at the front of the list.
 * Clicks use the count of NBS roots to split positions: lower rows open ZhydBookTypeActivity for
 * that root, and higher rows open OnlineBookTypeActivity for the source at the shifted index. Each
 * load re-binds the list through showList, and onDestroy cancels whichever tasks were started.
 */
package com.wellelor.happyboy.activities.bookstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.OnLineBaseActivity;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.ZhydBookTypeActivity;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsRootBean;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.RootBean;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.ZhydBean;
import com.wellelor.happyboy.parser.SourceXmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.ToastUtil;
import app.util.JsonUtils2;

import org.ksoap2.serialization.SoapObject;

import app.remote.SoapRetryTask;
import app.remote.SoapCallback;

import app.data.OnlineBookTypeListData;

import bookreader.ReaderPrefs;

/***
 * 在线图书主页面
 */
public class OnlineBookSourceActivity extends OnLineBaseActivity implements SoapCallback {

    private ListView listView; // 在线图书主页面列表

    private OnlineBookTypeListData bookCache; // 图书类型缓存管理类
    /**
     * Backing list for every adapter built here: NBS titles sit at the front, then the source
     * names and the trailing hint row, so row positions depend on the order of insertion.
     */
    private ArrayList<String> sourceNames = new ArrayList<>(); // 图书源名称
    private SoapRetryTask soapTask; // SOAP请求任务
    private NbsRequestTask loadTask; // NBS根节点加载任务
    private NbsRootBean nbsRoot; // NBS图书源根节点
    /**
     * Kept in the same order as the leading rows, so any index below its size is both a row
     * position and an index into this list.
     */
    private ArrayList<RootBean> rootBeans = new ArrayList<>(); // 图书根节点列表


    /**
     * 在后台线程刷新缓存操作
     *
     * @param cache 需要刷新的缓存数据
     */
    private void refreshCacheInBackground(final OnlineBookTypeListData cache) {
        // Runs the refresh on a new thread so the SOAP success callback that calls it is not
        // blocked; nothing waits for it or reports its result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                cache.refresh("online_book_center");
            }
        }).start();
    }

    /**
     * 点击跳转分类页面跳转
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 优先判断是否点击了NBS根节点项
        if (position < rootBeans.size()) {
            // 从配置中获取保存的版本号
            String version = ReaderPrefs.getConfig(getApplicationContext(), "version");
            // Only rows below the root count land here: with three roots, positions 0 to 2 open
            // the first, second or third root.
            Intent intent = new Intent(OnlineBookSourceActivity.this, ZhydBookTypeActivity.class);
            intent.putExtra("book_source", rootBeans.get(position)); // 传递当前点击的节点数据
            intent.putExtra("value", nbsRoot.url); // 传递服务URL
            // 保存的版本号与当前版本号不同时为true
            intent.putExtra("type", !version.equals(nbsRoot.version));
            intent.putExtra("directory", rootBeans.get(position).title); // 传递标题
            // The version is saved only after the launch, so the flag compares against the
            // previous value: saved 3 and server 4 sends true, then 4 is stored and the next click
            // sends false.
            startActivity(intent);
            // 更新配置中的版本号
            ReaderPrefs.saveConfig(getApplicationContext(), "version", nbsRoot.version);
            return;
        }
        // Source rows need a cached source list; while it is null, every click outside the NBS
        // rows does nothing.
        if (bookCache.get("online_book_center") == null) {
            return;
        }
        // Shifts past the NBS rows: with three roots, row 4 maps to source index 1.
        int pos = position - rootBeans.size();
        // Any exception thrown while picking the source or starting the activity is printed, and
        // the click is otherwise ignored.
        try {
            Intent intent = new Intent(this, OnlineBookTypeActivity.class);
            // 根据缓存状态确定使用的书源
            String bookSource = bookCache.getTypes().size() != 0 ? bookCache.getTypes().get(pos) :
                    bookCache.get("online_book_center").get(pos);
            intent.putExtra("book_source", bookSource);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        setContentView(R.layout.include_list); // 设置布局文件
        listView = (ListView) findViewById(R.id.include_listview);
        listView.setOnItemClickListener(this); // 设置点击监听
        setTitle(R.string.str_onlineread); // 设置标题
    }

    /**
     * 加载图书源数据（需要更新时从网络加载，否则从缓存读取）
     */
    public void loadBookSources() {
        // A true isRefreshDue result starts a network fetch. Otherwise the cached names are shown
        // without any request.
        if (bookCache.isRefreshDue("online_book_center", 30L)) {
            // A new task is made for each network load and kept in the field so that onDestroy can
            // cancel it.
            soapTask = new SoapRetryTask(this, this);
            SoapObject request = soapTask.newRequest("GetNetworkBookSourceV1");
            request.addProperty("License", "LICENSE_PLACEHOLDER"); // WebService需要的License参数
            soapTask.execute(request);
        } else {
            // Cached names are appended to whatever the list already holds, with the hint row
            // after them; NBS titles that arrive later go to the front, so the hint stays last.
            sourceNames.addAll(bookCache.get("online_book_center")); // 从缓存读取
            sourceNames.add("更多图书请前往悦听追书"); // 添加提示项
            showList(sourceNames); // 显示列表
        }
    }

    /**
     * SOAP请求错误回调
     *
     * @param errorMessage 错误信息
     */
    @Override
    public void onFailure(String errorMessage) {
        // If the list already holds rows, such as NBS titles, the failure only re-shows them;
        // otherwise the error text is shown as a toast.
        if (sourceNames != null && sourceNames.size() > 0) {
            showList(sourceNames);
        } else {
            ToastUtil.showMessage(getApplicationContext(), errorMessage);
        }
    }

    /**
     * SOAP请求成功回调（解析返回的XML数据）
     *
     * @param result SOAP返回结果
     */
    @Override
    public void onSuccess(SoapObject result) {
        // The List property holds XML text, which the parser turns into source names; a null parse
        // result leaves the rows unchanged.
        String xmlStr = result.getProperty("List").toString();
        SourceXmlPullParser parser = new SourceXmlPullParser(this);
        OnlineBookTypeListData onlineBookTypeListData = parser.onlinebookTypeParse(xmlStr);
        if (onlineBookTypeListData != null) {
            sourceNames.addAll(onlineBookTypeListData.getTypes()); // 添加新数据
            sourceNames.add("更多图书请前往悦听追书"); // 添加提示项
            showList(sourceNames); // 显示列表
            // The background refresh runs on the parsed object itself, after the list is already
            // on screen.
            refreshCacheInBackground(onlineBookTypeListData); // 刷新缓存
        }
    }

    /**
     * Activity创建回调
     *
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化图书缓存管理类
        bookCache = OnlineBookTypeListData.getInstance(this);
        // The two loads start back to back and can finish in either order; roots are inserted at
        // index 0, so they end up first whichever load completes last.
        loadBookSources(); // 加载图书源数据
        loadNbsRoots();
    }

    /**
     * Loads the NBS root ("zhyd" of the window config); its entries become the rows before the
     * sources.
     */
    private void loadNbsRoots() {
        // The same parameters are sent twice: as the query from buildQuery and as JSON text passed
        // with the "data" argument.
        HashMap<String, Object> params = new HashMap<>();
        long timeLimit = NbsRequestTask.expireSeconds();
        params.put("application", "klby");
        params.put("window", "window");
        params.put("child", "zhyd");
        params.put("class", "data");
        params.put("limit", NbsRequestTask.encodeTimestamp(timeLimit));
        params.put("time", NbsRequestTask.nowSeconds());
        params.put("interface_class", 2);
        loadTask = new NbsRequestTask(this, new NbsRequestTask.NbsRequestCallback() {
            @Override
            public void onSuccess(String content, String tip) {
                ZhydBean bean = JsonUtils2.fromJson(content, ZhydBean.class);
                // Each level is null-checked; a missing zhyd node or data list leaves nbsRoot null
                // and rootBeans empty, so no row maps to a root.
                if (bean != null && bean.getZhyd() != null && bean.getZhyd().data != null) {
                    nbsRoot = bean.getZhyd();
                    rootBeans.addAll(nbsRoot.data);
                    // Inserting from the last root down at index 0 keeps the server order: for
                    // roots A, B, C it inserts C, then B, then A, giving A, B, C before the source
                    // names.
                    for (int i = rootBeans.size() - 1; i >= 0; i--) {
                        sourceNames.add(0, rootBeans.get(i).title);
                    }
                    showList(sourceNames);
                }
            }

            // Failures are ignored, so only the source rows appear.
            @Override
            public void onFailure(int status, String msg) {
            }
        }, false);
        loadTask.execute(NbsRequestTask.buildQuery(params), "data", JsonUtils2.toJson(params));
    }

    /**
     * Activity销毁回调
     */
    @Override
    protected void onDestroy() {
        // soapTask stays null when the cached names were used; both tasks are cancelled with
        // interruption allowed.
        if (soapTask != null) {
            soapTask.cancel(true); // 取消SOAP任务
        }
        if (loadTask != null) {
            loadTask.cancel(true); // 取消加载任务
        }
        super.onDestroy(); // 父类销毁
    }

    @Override
    public void onMenuItemSelected(int item) {
    }

    /**
     * 显示数据列表
     *
     * @param sourceNames 列表数据源
     */
    public void showList(List<String> sourceNames) {
        // Each call binds a new adapter over the given list; edits to sourceNames notify no
        // adapter, so they reach the screen only through these rebinds.
        if (sourceNames != null) {
            // 使用R.layout.include_textview作为列表项布局
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    this, R.layout.include_textview, sourceNames);
            listView.setAdapter(adapter);
        }
    }
}
