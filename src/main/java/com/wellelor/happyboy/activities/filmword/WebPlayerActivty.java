/*
 * Plays a web page's video in a WebView, loading the URL from the "url" intent extra. When a page
 * finishes loading, injected JavaScript starts every video element on it. When the page requests
 * fullscreen, the chrome client hands the video view to showCustomView, which lays it over the
 * window's decor view inside a black frame that absorbs touches; hideCustomView removes it again.
 * The fields fullscreenContainer, customView and customViewCallback are set together on show and
 * cleared together on hide, so a non-null customView means fullscreen is active.
 */
package com.wellelor.happyboy.activities.filmword;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.wellelor.boyinfo.R;

public class WebPlayerActivty extends Activity {
    private WebView webView;
    /**
     * The same params instance is reused for the video view and its container.
     */
    protected static final FrameLayout.LayoutParams matchParentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Fullscreen backdrop that fills with black. It returns true from onTouchEvent, so touches
     * that reach it are consumed and never reach the views underneath it in the decor view.
     */
    static class BlackFrameLayout extends FrameLayout {
        /**
         * Simple constructor to use when creating a view from code.
         *
         * @param context The Context the view is running in, through which it
         *                can access the current theme, resources, etc.
         */
        public BlackFrameLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    /**
     * Leaves fullscreen, and does nothing unless a custom view is showing. The container is
     * detached from the decor view before the callback is told. The fields are cleared so that a
     * later showCustomView call is accepted.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        ((FrameLayout) getWindow().getDecorView()).removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Only one custom view may show at a time. A second request is declined at once by telling its
     * own callback the view is hidden, and the current view stays in place.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        View decorView = getWindow().getDecorView();
        FrameLayout decorViewFrameLayout = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new BlackFrameLayout(this);
        // The video fills the black container and the container fills the decor view, so together
        // they cover the activity's content.
        fullscreenContainer.addView(view, matchParentParams);
        decorViewFrameLayout.addView(fullscreenContainer, matchParentParams);
        // These are stored only after both views are attached. hideCustomView relies on them to
        // undo the overlay and notify the page.
        customView = view;
        this.customViewCallback = callback;
    }

    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    /**
     * Routes the page's window-close and fullscreen-video requests into this activity.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            // A window close triggered by the page's script ends the whole activity.
            finish();
        }

        // 视频加载时显示一个空白视图
        @Override
        public View getVideoLoadingProgressView() {
            FrameLayout frameLayout = new FrameLayout(
                    WebPlayerActivty.this);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

        @Override
        public void onHideCustomView() {
            hideCustomView();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            showCustomView(view, callback);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webplayer);
        // Null when the extra is absent; the value is passed straight to loadUrl below.
        String url = getIntent().getStringExtra("url");
        webView = findViewById(R.id.web_view);

        // 获取当前的屏幕模式并设置给播放器
        SharedPreferences settings = getSharedPreferences("film_play_setting", Context.MODE_PRIVATE);
        // Defaults to false when the preference was never stored, which leaves the activity's
        // orientation unchanged.
        boolean isAutoRotation = settings.getBoolean("play_auto_rotation", false);
        if (isAutoRotation) {
            // SCREEN_ORIENTATION_SENSOR lets the device's orientation sensor rotate the player.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //播放页面中所有的video标签
                String playJs = "javascript:(function() { var videos = document.getElementsByTagName('video'); for(var i=0;i<videos.length;i++){videos[i].play();}})()";
                // A javascript: URL runs the snippet inside the loaded page. Because this is
                // onPageFinished, the snippet runs again after every page that finishes loading in
                // this view.
                view.loadUrl(playJs);
            }

        });

        // JavaScript must be on for both the play snippet and the page's own player. Wide viewport
        // together with overview mode fits the page to the screen width. LOAD_NO_CACHE fetches
        // every resource from the network.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        // Set before loadUrl, so fullscreen and close requests from the very first page are
        // handled.
        webView.setWebChromeClient(chromeClient);
        webView.loadUrl(url);
        Toast.makeText(this, "已转入网页播放", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check skips destroy when the view was never assigned. Clearing the field
        // afterwards drops the reference to the released WebView.
        if (null != webView) {
            webView.destroy();
            webView = null;
        }
    }
}
