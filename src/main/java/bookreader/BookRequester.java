package bookreader;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.wellelor.happyboy.activities.bookstore.BookInfoBean;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsBookChapterActivity;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.NbsRequestTask;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBookInfoBean;

import app.util.JsonUtils2;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 负责构建请求参数、发起书籍请求，以及构建书籍信息和章节页面的 Intent。
 */
public class BookRequester {

    private Context context;
    private NbsRequestTask.NbsRequestCallback listener;
    private NbsRequestTask task;

    public BookRequester(Context context) {
        this.context = context;
    }

    public BookRequester(Context context, NbsRequestTask.NbsRequestCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 取消正在进行的请求。
     */
    public void cancel() {
        // Does nothing before the first request.
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * 构建请求查询参数。
     *
     * @param window   协议窗口类型
     * @param site     站点标识
     * @param urlToken 经 URL 编码后作为 k 参数的地址
     * @return HashMap 包含所有必要的请求参数（application, window, class, site,
     * limit, time, k, interface_class）
     */
    public HashMap<String, Object> buildRequestParams(String window, String site, String urlToken) {
        HashMap<String, Object> params = new HashMap<>();
        // One timestamp feeds both limit and time, so the two values come from the same instant.
        long timestamp = NbsRequestTask.expireSeconds();
        params.put("application", "YOUR_APP_ID");
        params.put("window", window);
        // This uses class 6, while chapter content requests in ChapterReader use 5.
        params.put("class", 6);
        params.put("site", site);
        params.put("limit", NbsRequestTask.encodeTimestamp(timestamp));
        params.put("time", NbsRequestTask.subtractDay(timestamp));
        params.put("k", NbsRequestTask.urlEncode(urlToken));
        params.put("interface_class", 2);
        return params;
    }

    /**
     * 构建书籍信息对象，包含书籍名称、来源、章节信息及请求参数。
     *
     * @param bookName    书籍名称
     * @param source      来源标识
     * @param chapterName 章节名称
     * @param bookUrl     书籍/章节 URL
     * @param position    阅读位置
     * @param params      请求参数映射
     * @return 填充完整的 BookInfoBean 对象
     */
    public BookInfoBean buildBookInfo(String bookName, String source, String chapterName, String bookUrl, int position, HashMap<String, Object> params) {
        BookInfoBean bookInfo = new BookInfoBean();
        bookInfo.setBookName(bookName);
        bookInfo.setSource(source);
        bookInfo.setChapterName(chapterName);
        bookInfo.setUrl(bookUrl);
        bookInfo.setPosition(position);
        bookInfo.setSource_type("zhrs");
        // The request parameters are stored on the bean as JSON, along with the fixed source type.
        bookInfo.setInfo_json(JsonUtils2.toJson(params));
        return bookInfo;
    }

    /**
     * 构建用于启动 NbsBookChapterActivity 的意图。
     *
     * @param newsSource 来源标识
     * @param bookName   书籍名称
     * @param position   初始阅读位置
     * @param window     协议窗口类型
     * @param site       站点标识
     * @param data       JSON 数据（如有则用于书籍信息）
     * @param bookInfo   BookInfoBean 对象
     * @param bookType   书籍类型
     * @return 准备好的 Intent，包含所有必要的 extra 字段
     */
    public Intent buildChapterIntent(String newsSource, String bookName, int position, String window, String site, String data, BookInfoBean bookInfo, int bookType) {
        Intent intent = new Intent(context, NbsBookChapterActivity.class);
        intent.putExtra("type", -1);
        intent.putExtra("news_source", newsSource);
        intent.putExtra("BookName", bookName);
        intent.putExtra("position", position);
        intent.putExtra("source_flag", 7);
        intent.putExtra("window", window);
        intent.putExtra("site", site);
        // The data extra is added only for non-empty JSON. Otherwise the chapter screen gets no
        // data entry.
        if (!TextUtils.isEmpty(data)) {
            intent.putExtra("data", (Serializable) JsonUtils2.fromJson(data, NbsBookInfoBean.class));
        }
        intent.putExtra("booktype", bookType);
        intent.putExtra("bookInfoBean", bookInfo);
        return intent;
    }

    /**
     * 使用查询参数发起请求。
     *
     * @param parameters 请求参数映射
     */
    public void requestBook(HashMap<String, Object> parameters) {
        // Any interface_class supplied by the caller is overwritten with 2. The map must contain a
        // class entry, or the toString call below throws.
        parameters.put("interface_class", 2);
        // Each call replaces task, so cancel only reaches the most recent request. Results are
        // dropped when this object was built without a listener.
        task = new NbsRequestTask(context, new NbsRequestTask.NbsRequestCallback() {
            @Override
            public void onFailure(int failureClass, String errorMsg) {
                if (listener != null) {
                    listener.onFailure(failureClass, errorMsg);
                }
            }

            @Override
            public void onSuccess(String classInfo, String entityType) {
                if (listener != null) {
                    listener.onSuccess(classInfo, entityType);
                }
            }
        });
        task.execute(NbsRequestTask.buildQuery(parameters), parameters.get("class").toString(), JsonUtils2.toJson(parameters));
    }
}
