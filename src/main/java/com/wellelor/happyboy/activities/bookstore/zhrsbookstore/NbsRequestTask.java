/*
 * Runs one bookstore HTTP request off the UI thread and reports a parsed outcome to an
 * NbsRequestCallback. onPreExecute checks the network and shows an optional spinner.
 * doInBackground builds a form-style query from a JSON argument and calls HttpUtils2, decrypting
 * the bytes or retrying depending on mode. onPostExecute parses the text as NbsBaseBean and routes
 * it to onSuccess or onFailure. The static helpers share one cipher key through getKey, for
 * encrypting timestamps and decrypting responses.
 */
package com.wellelor.happyboy.activities.bookstore.zhrsbookstore;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBaseBean;
import com.wellelor.happyboy.util.JsonUtils;
import com.google.gson.Gson;

import app.util.AppUtils2;
import app.util.JsonUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.HttpUtils2;
import net.SymmetricCipher;

/*
 * NbsRequestTask.java
 *
 * Purpose:网络请求工具
 */
public class NbsRequestTask extends AsyncTask<String, Void, String> {

    private NbsRequestCallback callback;
    private Context context;
    private String[] params;
    private ProgressDialog progressDialog;
    /**
     * Both flags default to true; each constructor overwrites them before calling setupDialog.
     */
    private boolean showProgress = true;
    private boolean decodeResult = true;

    public NbsRequestTask(Context context, NbsRequestCallback callback) {
        super();
        setupDialog(context, callback);
    }

    public NbsRequestTask(Context context, NbsRequestCallback callback, boolean showProgress) {
        super();

        // Must be assigned before setupDialog, which reads showProgress to decide whether to build
        // the dialog.
        this.showProgress = showProgress;
        setupDialog(context, callback);
    }

    public NbsRequestTask(Context context, NbsRequestCallback callback, boolean showProgress, boolean decodeResult) {
        super();

        this.showProgress = showProgress;
        this.decodeResult = decodeResult;
        setupDialog(context, callback);
    }

    //接口地址
    public String baseUrl = "http://api.bookstore.example/";

    //Base64编码
    public static String base64Encode(byte b[]) {
        // The DEFAULT flag wraps output with line breaks, and both "\n" and "\r" are stripped so
        // the text stays on one line inside a query value.
        String b64 = android.util.Base64.encodeToString(b, android.util.Base64.DEFAULT).replace("\n", "");
        b64 = b64.replace("\r", "");
        return b64;
    }

    public static String getKey() {

        return "YOUR_CIPHER_KEY";

    }

    public static long nowSeconds() {

        return System.currentTimeMillis() / 1000;

    }

    public static long expireSeconds() {

        // Returns a point one day ahead in epoch seconds; if now is 1000 s, the result is 87400.
        return System.currentTimeMillis() / 1000 + 86400;
    }

    public static long subtractDay(long time) {

        return time - 86400;
    }


    public static String encodeTimestamp(long timestamp) {

        String encodedTimestamp;

        // The timestamp is turned into its decimal text, encrypted with the getKey bytes,
        // Base64-encoded without line breaks, then URL-encoded as UTF-8.
        String str = String.valueOf(timestamp);

        // 对数字进行加密
        try {
            encodedTimestamp = URLEncoder.encode(base64Encode(new SymmetricCipher((getKey()).getBytes()).encrypt(str.getBytes())), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If URL encoding throws, the same Base64 text is returned without URL encoding.
            encodedTimestamp = base64Encode(new SymmetricCipher((getKey()).getBytes()).encrypt(str.getBytes()));
        }

        return encodedTimestamp;

    }

    //解密
    public static String decryptBytes(byte[] b) {
        try {
            // Any exception from the cipher yields null instead of propagating; the bytes become a
            // String in the platform default charset.
            return new String(new SymmetricCipher((getKey()).getBytes()).decrypt(b));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //请求参数转URL
    public static String buildQuery(Map<String, Object> urlData) {

        // For {a=1, b=x} this gives "a=1&b=x", in the map's iteration order.
        StringBuilder sb = new StringBuilder();
        try {
            Set<Map.Entry<String, Object>> entrySet = urlData.entrySet();

            for (Map.Entry<String, Object> entrys : entrySet) {

                // Keys and values are appended as they are, without URL encoding; urlEncode is a
                // separate step.
                sb.append(entrys.getKey() + "=" + entrys.getValue() + "&");
            }
            // Drops the trailing "&"; on an empty map this index is -1, and the exception is
            // caught so "" is returned.
            sb.deleteCharAt(sb.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return sb.toString();
    }

    public static String urlEncode(String str) {
        try {
            // Both null and empty input give "".
            if (TextUtils.isEmpty(str)) {
                return "";
            }
            return URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * 保存回调，并按需初始化加载弹窗
     */
    private void setupDialog(Context context, NbsRequestCallback callback) {
        this.context = context;
        this.callback = callback;
        if (this.showProgress) {
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage(this.context.getString(R.string.loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
        }

    }

    @Override
    protected String doInBackground(String... aparams) {
        byte[] bytes;

        params = aparams;
        //构建请求参数
        StringBuffer stringBuffer = new StringBuffer();

        if ((aparams.length > 2 && aparams[2] != null)) {

            HashMap urlData = JsonUtils.jsonToHashMap(aparams[2]);


            // All seven fields are always written, in this fixed order. tid, fid, keyword and k
            // fall back to "", and page falls back to 0. application and time have no fallback, so
            // a missing key is written as the text null.
            stringBuffer.append("application="
                    + (urlData.get("application")) + "&");
            stringBuffer.append("tid="
                    + (urlData.get("tid") == null ? "" : urlData.get("tid")) + "&");
            stringBuffer.append("page="
                    + (urlData.get("page") == null ? 0 : urlData.get("page")) + "&");
            stringBuffer.append("time="
                    + urlData.get("time") + "&");
            stringBuffer.append("fid="
                    + (urlData.get("fid") == null ? "" : urlData.get("fid")) + "&");
            stringBuffer.append("keyword="
                    + (urlData.get("keyword") == null ? "" : urlData.get("keyword")) + "&");
            stringBuffer.append("k="
                    + (urlData.get("k") == null ? "" : urlData.get("k")));

        }

        // In "data" mode with decoding on, there is exactly one attempt, and the reply goes
        // through decryptBytes.
        if (aparams[1].equals("data") && decodeResult) {
            bytes = HttpUtils2.request(baseUrl, aparams[0], stringBuffer.toString());
            return decryptBytes(bytes);
        } else {

            //未请求成功，尝试请求三次
            for (int i = 0; i < 3; i++) {
                bytes = HttpUtils2.request(baseUrl, aparams[0], stringBuffer.toString());
                if (bytes != null) {
                    return new String(bytes);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // A cancelled task skips all callback work here; its outcome is handled in onCancelled.
        if (isCancelled()) {
            return;
        }

        NbsBaseBean response;

        try {
            // The dialog is dismissed before any callback runs, so a callback that opens new UI
            // does not sit under the spinner.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (callback != null) {

                if (TextUtils.isEmpty(result)) {
                    callback.onFailure(-10086, "请求失败，请重试");
                } else {

                    response = JsonUtils2.fromJson(result, NbsBaseBean.class);
                    if (response != null) {
                        // A positive status or a positive error counts as success. The data field
                        // is serialized back to a JSON string with Gson, so callers parse it into
                        // their own bean, such as NbsBookListBean.
                        if (response.getStatus() > 0 || response.getError() > 0) {
                            callback.onSuccess(new Gson().toJson(response.getData()), response.getMsg());
                        } else {
                            // The server status is passed on as the failure code, and an empty msg
                            // is replaced by a generic text.
                            callback.onFailure(response.getStatus(),
                                    android.text.TextUtils.isEmpty(response.getMsg()) ? "请求失败" : response.getMsg());
                        }
                    } else {
                        callback.onFailure(-1, "请求失败，请重试");
                    }
                }

            }

        } catch (Exception e) {
            callback.onFailure(-1, "请求失败");
            e.printStackTrace();
        }

        super.onPostExecute(result);
    }

    /**
     * Reports a missing network connection to the callback when cancelled.
     */
    @Override
    protected void onCancelled() {

        // Only a missing connection is reported; a task cancelled while online ends without any
        // callback.
        if (!AppUtils2.isNetworkConnected(context)) {
            callback.onFailure(0, context.getString(R.string.err_no_network));
        }
        super.onCancelled();
    }

    /**
     * If no network connection, cancel it immediately.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!AppUtils2.isNetworkConnected(context)) {
            // Cancelling here sends the result to onCancelled instead of onPostExecute, and
            // onCancelled then reports the missing network.
            this.cancel(true);
        } else {
            if (progressDialog != null && !progressDialog.isShowing()) {
                try {
                    // A failure to show the dialog is only logged, and the request still
                    // continues.
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * onSuccess receives the JSON of the response data plus the server message, and onFailure
     * receives a numeric code plus a readable message.
     */
    public interface NbsRequestCallback {
        void onSuccess(String msg, String tip);

        void onFailure(int status, String msg);
    }
}
