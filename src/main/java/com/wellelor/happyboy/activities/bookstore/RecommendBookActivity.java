/*
 * Requests recommended books with one SOAP call when the activity is created, parses the returned
 * XML into a ListsHolder and lists its titles. A row click reads the id, content and title at the
 * same index of that holder and opens BookDetailsActivity with them, marking two named sources as
 * special. Until a response is parsed, or after a failure that shows a toast, the holder stays
 * null and clicks are ignored.
 */
package com.wellelor.happyboy.activities.bookstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.OnLineBaseActivity;
import com.wellelor.happyboy.parser.SourceXmlPullParser;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

import app.remote.SoapRetryTask;
import app.remote.SoapCallback;

import app.data.ListsHolder;

/***
 * 推荐图书主页面，展示推荐图书列表并支持点击查看详情
 */
public class RecommendBookActivity extends OnLineBaseActivity implements SoapCallback {

    private ListView listView;              // 推荐图书列表视图
    /**
     * Null until onSuccess; its titles, contents and ids lists are read by index, so row n maps to
     * entry n of each list.
     */
    private ListsHolder recommendResult;    // 存储推荐图书的结果数据
    private SoapRetryTask soapTask;         // SOAP请求任务（用于网络请求）

    /**
     * 列表项点击事件处理
     *
     * @param parent  事件所属的父视图
     * @param view    被点击的视图
     * @param position 被点击项的位置
     * @param id      被点击项的唯一ID
     */
    @Override
    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 1. 检查推荐结果是否加载完成
        if (recommendResult == null) {
            // A click that arrives before the response is parsed does nothing.
            return;
        }
        // 2. 检查点击的位置是否在有效范围内
        if (recommendResult.getContents().size() > position && recommendResult.getTitles().size() > position) {
            // 获取对应位置的图书源、内容和标题
            String bookSource = recommendResult.getIds().get(position);          // 图书源
            String contentStr = recommendResult.getContents().get(position); // 图书内容
            String title = recommendResult.getTitles().get(position);        // 图书标题
            // 3. 跳转到图书详情页
            Intent intent = new Intent(this, BookDetailsActivity.class);
            // 特殊平台标记
            if ("爱奇电子书".equals(bookSource) || "奇书网".equals(bookSource)) {
                // Only these two source names set the special extra; for other sources the extra
                // is left out rather than sent as false.
                intent.putExtra("special", true);
            }
            intent.putExtra("book_list", contentStr);    // 传递图书内容
            intent.putExtra("book_source", bookSource);       // 传递图书源
            intent.putExtra("book_name", title);         // 传递图书标题
            startActivity(intent);
        }
    }

    /**
     * 初始化视图，设置布局和点击事件
     */
    @Override
    public void initView() {
        setContentView(R.layout.include_list);  // 设置布局（复用列表布局）
        listView = (ListView) findViewById(R.id.include_listview);
        listView.setOnItemClickListener(this);  // 设置列表项点击监听器
    }

    /**
     * SOAP请求结果回调（成功获取数据时调用）
     *
     * @param result SOAP请求返回的结果对象
     */
    @Override
    public void onSuccess(SoapObject result) {
        // 1. 解析SOAP返回的XML数据
        String integration = result.getProperty("List").toString(); // 从SOAP结果中获取XML字符串
        SourceXmlPullParser recommendXmlParser = new SourceXmlPullParser(this); // 创建解析器
        ListsHolder recommend = recommendXmlParser.recommendBook(integration);  // 解析XML数据
        // Assigned even when the parser returns null, which keeps clicks disabled.
        recommendResult = recommend;  // 存储解析结果
        // 2. 解析成功后显示列表
        if (recommendResult != null) {
            showList(recommendResult.getTitles());  // 显示推荐图书的标题列表
        }
    }

    /**
     * 初始化页面，请求推荐图书数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.str_recommend);  // 设置页面标题
        // 发起SOAP请求获取推荐图书数据
        soapTask = new SoapRetryTask(this, this);  // 初始化SOAP任务
        // The request is sent only from onCreate, so the list loads once per activity instance;
        // the result arrives in onSuccess or onFailure.
        SoapObject request = soapTask.newRequest("GetRecommendBookV1");  // 配置请求（调用GetRecommendBookV1接口）
        request.addProperty("License", "LICENSE_PLACEHOLDER");  // 添加授权信息
        soapTask.execute(request);  // 执行请求
    }

    /**
     * 销毁页面，取消未完成的网络请求
     */
    @Override
    protected void onDestroy() {
        if (soapTask != null) {
            // Cancels a request still running when the page closes, allowing interruption.
            soapTask.cancel(true);  // 关闭SOAP任务
        }
        super.onDestroy();
    }

    @Override
    public void onMenuItemSelected(int item) {
    }

    /**
     * 展示推荐图书列表
     *
     * @param titles 推荐图书的标题列表
     */
    public void showList(List<String> titles) {
        // A null title list binds no adapter, so the list stays empty.
        if (titles != null) {
            // 使用普通文本布局适配列表（复用include_textview布局）
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    this, R.layout.include_textview, titles);
            listView.setAdapter(adapter);  // 设置适配器显示列表
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        // Failure only shows a toast; the list stays empty, the holder stays null and this code
        // starts no new request.
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
    }
}
