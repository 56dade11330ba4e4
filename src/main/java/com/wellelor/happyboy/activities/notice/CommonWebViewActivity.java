/*
 * Shows a web page in a Tencent X5 WebView and carries a saved cookie string between visits.
 * onCreate sets up the view with no cache and with JavaScript and DOM storage on, installs a
 * client, and writes the saved cookie for the start URL into the cookie manager before loading
 * that URL. The client shows a loading dialog while each page loads. It hands WeChat pay and
 * app-launch links to other apps, adds a Referer header for tenpay pages and loads other links in
 * place. After most links it saves that URL's cookies in shared preferences under "cook". Back
 * steps through the history, except that the forum login page is skipped.
 */
package com.wellelor.happyboy.activities.notice;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.wellelor.boyinfo.R;
import com.wellelor.lib.activity.BaseActivity;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebHistoryItem;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

import app.dialog.LoadingDialog;

public class CommonWebViewActivity extends BaseActivity {
    private com.tencent.smtt.sdk.WebView webView;
    /**
     * Cookie string read from preferences in onCreate and written by syncCookie; it stays empty
     * until a value has been saved.
     */
    private String cookieValue = "";
    private LoadingDialog loadingDialog;
    private SharedPreferences cookiePrefs;

    /**
     * Returns the URL of the history entry just before the current one. It returns "" when the
     * history is empty or the lookup gives no item.
     */
    private String getPreviousUrl() {

        WebBackForwardList backForwardList = webView.copyBackForwardList();
        if (backForwardList == null || backForwardList.getSize() == 0) {
            return "";
        }
        int currentIndex = backForwardList.getCurrentIndex();
        if (backForwardList.getSize() >= 1) {
            WebHistoryItem item = backForwardList.getItemAtIndex(currentIndex - 1);
            if (item != null) {
                return item.getUrl();
            }
        }
        return "";
    }

    /**
     * Writes the cookieValue field as the cookie for url after turning cookie acceptance on.
     * onCreate fills cookieValue just before calling this, so the call order there matters.
     */
    public void syncCookie(Context context, String url) {
        CookieSyncManager.createInstance(context);  //Create a singleton CookieSyncManager within a context
        CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
        cookieSyncManager.startSync(); //sync cookies

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookieValue);
        CookieSyncManager.getInstance().sync();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("公告详情");
        bindBackButton();
        setContentView(R.layout.activity_notice_details_webview);
        webView = findViewById(R.id.notice_details_webview);
        cookiePrefs = getSharedPreferences("cookies", Context.MODE_PRIVATE);
        WebSettings webSettings = webView.getSettings();
        // Every page is fetched from the network and not from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        Intent intent = getIntent();
        String noticeUrl = intent.getStringExtra("url");
        webView.resumeTimers();
        webView.setWebViewClient(new WebViewClient() {
                                     @Override
                                     public void onPageFinished(WebView view, String url) {
                                         super.onPageFinished(view, url);
                                         if (loadingDialog != null && loadingDialog.isShowing()) {
                                             loadingDialog.dismissIfShowing();
                                         }
                                     }

                                     @Override
                                     public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                                         super.onPageStarted(view, url, bitmap);
                                         // Any dialog from an earlier start is closed before a new
                                         // one is made. Redirects that fire several starts
                                         // therefore leave only one dialog open, and
                                         // onPageFinished closes it.
                                         if (loadingDialog != null) {
                                             loadingDialog.dismissIfShowing();
                                         }
                                         loadingDialog = new LoadingDialog(view.getContext());
                                         loadingDialog.show();
                                     }

                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {//重写此方法表明点击网页里面的链接还是在当前webview里跳转，不跳到浏览器中


                                         // WeChat pay links go to the system as a VIEW intent. If
                                         // no app takes it, the error is only printed, and the
                                         // method still saves cookies and returns true, so the
                                         // WebView does not load the link.
                                         if (url.startsWith("weixin://wap/pay?")) {
                                             //调用支付
                                             final Intent intent = new Intent();
                                             intent.setAction(Intent.ACTION_VIEW);
                                             intent.setData(Uri.parse(url));
                                             try {
                                                 CommonWebViewActivity.this.startActivity(intent);
                                             } catch (ActivityNotFoundException e) {
                                                 e.printStackTrace();
                                             }
                                         } else if (isAppLaunchUrl(url)) {
                                             try {
                                                 Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);//生成intent对象
                                                 intent.addCategory(Intent.CATEGORY_BROWSABLE);//添加intent到category中
                                                 intent.setComponent(null);
                                                 intent.setSelector(null);
                                                 CommonWebViewActivity.this.startActivity(intent);//启动该intent
                                                 return true;
                                             } catch (Exception e) {
                                                 e.printStackTrace();
                                             }


                                         } else if (url.startsWith("https://wx.tenpay.com/cgi-bi")) {

                                             HashMap<String, String> extraHeaders = new HashMap<String, String>();
                                             extraHeaders.put("Referer", "http://www.site.example");
                                             view.loadUrl(url, extraHeaders);
                                             return true;
                                         } else {
                                             view.loadUrl(url);
                                         }
                                         // Saves the cookies for the followed URL; the next
                                         // onCreate reads them back. If getCookie gives null,
                                         // putString with null removes the key, and the next read
                                         // yields the "" default.
                                         String cookies = CookieManager.getInstance().getCookie(url);
                                         cookiePrefs.edit().putString("cook", cookies).apply();
                                         return true;
                                     }
                                 }
        );
        // The saved cookie must be read before syncCookie, because syncCookie writes cookieValue.
        cookieValue = cookiePrefs.getString("cook", "");
        syncCookie(this, noticeUrl);
        // The page loads only after the cookie sync, so the first request can carry the saved
        // cookie.
        webView.loadUrl(noticeUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The view is detached from its parent before it is torn down and destroyed.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            // This pauses timers for every WebView in the process, which is why onCreate and
            // onResume resume them.
            webView.pauseTimers();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here only while the WebView has history; otherwise the default key
        // handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // 返回前一个页面
            if (webView.canGoBack()) {
                // When the previous entry is the forum's mobile login page, the history is cleared
                // and the forum home is loaded instead of going back.
                if (getPreviousUrl().equals("http://bbs.site.example/m/login")) {

                    webView.clearHistory();
                    webView.loadUrl("http://bbs.site.example");

                } else {
                    webView.goBack();
                }

            } else {
                finish();
            }
            // The key is consumed so the activity does not close.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    public boolean isAppLaunchUrl(String url) {
        if (url.toLowerCase().contains("platformapi/startapp")) {
            return true;
        } else {
            return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M && url.contains("platformapi") && url.contains("startapp");
        }


    }
}
