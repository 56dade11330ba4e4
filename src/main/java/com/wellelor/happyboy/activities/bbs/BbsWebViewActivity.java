/*
 * Shows a forum page given by the intent extras url and title in a WebView with JavaScript, DOM
 * storage and zoom turned on. Link navigation stays inside that view, and file downloads from the
 * page become background download tasks. The WebView is paused, resumed and destroyed along with
 * the activity.
 */
package com.wellelor.happyboy.activities.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.beans.DownloadBean;
import com.wellelor.lib.activity.BaseActivity;

import app.calendar.ToastUtils;
import app.util.DownloadHelper;

import java.util.ArrayList;
import java.util.List;

public class BbsWebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        bindBackButton();
        setContentView(R.layout.activity_webview);
        this.webView = findViewById(R.id.notice_details_webview);
        // Software layering renders this view without hardware acceleration.
        this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Later calls override earlier ones, so the cache mode that takes effect is LOAD_NO_CACHE
        // and each page load goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.loadUrl(getIntent().getStringExtra("url"));

        //播放音频，多媒体需要用户手动？设置为false为可自动播放
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                ArrayList<DownloadBean> list = new ArrayList<>();
                DownloadBean downloadBean = new DownloadBean();
                downloadBean.setUrl(url);
                Intent intent = BbsWebViewActivity.this.getActivity().getIntent();
                // The title extra must be non-null here. It names the saved file with everything
                // after its last dot removed, so guide.v2.pdf becomes guide.v2.
                String name = intent.getStringExtra("title");

                if (name.contains(".")){
                    name = name.substring(0,name.lastIndexOf("."));
                }
                downloadBean.setFileName(name);
                // Every download from this screen goes into the same folder.
                downloadBean.setFileDir("/论坛下载");
                list.add(downloadBean);
                DownloadHelper.startDownloadTasks(getApplicationContext(), list);
                // The toast confirms only that the download was queued, not that it finished.
                ToastUtils.showLongToast(getApplicationContext(), "已添加下载");
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps each clicked link
                // inside this activity instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.webView != null) {
            // Destroying the WebView releases its resources once the activity is gone.
            this.webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.webView != null) {
            this.webView.onResume();
        }
    }
}
