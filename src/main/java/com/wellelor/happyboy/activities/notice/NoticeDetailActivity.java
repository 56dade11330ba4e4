/*
 * Fetches one forum post by its index and renders its title and HTML body into a text view.
 * onCreate reads the index and sets up the renderer before starting the request. It also wires a
 * button that opens the post's web page in CommonWebViewActivity. The reply arrives in onSuccess
 * or onError, and onDestroy releases the renderer.
 */
package com.wellelor.happyboy.activities.notice;

import callback.UrlFilter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.notice.bean.PostDetailBean;
import com.wellelor.lib.activity.BaseActivity;
import com.google.gson.JsonObject;

import app.theme.HtmlRenderer;
import app.ui.ToastUtil;
import app.util.JsonUtils2;

public class NoticeDetailActivity extends BaseActivity implements ApiRequestTask.ResultCallback {
    private int postIndex;
    private TextView contentView;
    private ApiRequestTask noticeTask;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("公告详情");
        bindBackButton();
        Intent intent = getIntent();
        // A missing "index" extra gives 0, which is then used in both the request path and the web
        // link.
        postIndex = intent.getIntExtra("index", 0);
        setContentView(R.layout.activity_notice_detail);
        contentView = findViewById(R.id.tv_notice_cotnent);
        // The renderer is initialised before loadPost so it exists when the reply is rendered;
        // onDestroy releases it.
        HtmlRenderer.init(this);
        loadPost();
        findViewById(R.id.bt_source).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                intent.putExtra("url", "http://bbs.site.example/m/post/" + postIndex);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HtmlRenderer.release();
    }

    @Override
    public void onSuccess(JsonObject json, String msg) {
        PostDetailBean data = JsonUtils2.fromJson(json, PostDetailBean.class);
        if (data == null) return;
        // The title is set in an emphasised paragraph ahead of the body. Images are off, and the
        // URL filter returns false for every URL.
        HtmlRenderer.from(" <p><em>" + data.title + "</em></p>" + data.body)
                .context(this)
                .setShowImages(false)
                .setSize(Integer.MAX_VALUE, Integer.MIN_VALUE)
                .setUrlFilter(new UrlFilter() {
                    @Override
                    public boolean filter(String url) {
                        return false;
                    }
                })
                .into(contentView)
        ;
    }

    @Override
    public void onError(int httpCode, String error) {
        // An empty error text is replaced with a fixed fallback message.
        ToastUtil.showMessage(this, TextUtils.isEmpty(error) ? "请求失败" : error);

    }
    /**
     * Requests the post by index, so index 42 gives the path "post/42". The answer goes to
     * onSuccess or onError on this activity.
     */
    public void loadPost() {
        noticeTask = new ApiRequestTask(this, this);
        noticeTask.execute("post/" + postIndex);
    }
}
