/*
 * Runs a GET request against a fixed API base URL on a background thread and hands the parsed
 * result to a ResultCallback on the main thread. onPreExecute checks connectivity and either shows
 * an optional spinner dialog or cancels the task, which leads to onCancelled and a no-network
 * error. doInBackground fetches the path given as the first argument. onPostExecute then either
 * retries an empty response by starting a fresh task after one second, or decodes the BasicBean
 * envelope and chooses onSuccess or onError by its code.
 */
package com.wellelor.happyboy.activities.notice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.notice.bean.BasicBean;
import com.google.gson.JsonObject;

import http.HttpUtils2;
import app.util.AppUtils2;
import app.util.JsonUtils2;

public class ApiRequestTask extends AsyncTask<String, Void, String>{
    private Context context;
    private ProgressDialog progressDialog;
    private ResultCallback callback;
    /**
     * Arguments from the last doInBackground call, reused as they are when a retry task is
     * started.
     */
    private String[] params;
    private int retryCount;// 重试次数
    private boolean showProgress = true;

    public ApiRequestTask(Context context, ResultCallback callback) {
        initialize(context, callback);
    }

    /**
     * Used only for retries. showProgress is set before initialize runs, so the new task creates a
     * dialog only when the first one did.
     */
    private ApiRequestTask(Context context, ResultCallback callback, boolean showProgress, int retryCount) {
        this.showProgress = showProgress;
        this.retryCount = retryCount;
        initialize(context, callback);
    }

    private void initialize(Context context, ResultCallback callback){
        this.context = context;
        this.callback = callback;
        if (showProgress) {
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage(this.context.getString(R.string.loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // 保存参数，重试时使用
        this.params = params;
        // Stays empty when no path argument is given, and onPostExecute treats that like a failed
        // request and retries.
        String result = "";
        if (params != null) {
            if (params.length > 0) {
                result = HttpUtils2.get("http://bbs.example/api/" + params[0], null);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        //若执行被取消，则不需要执行相关操作
        if (isCancelled()) {
            return;
        }
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (callback != null) {
                if (TextUtils.isEmpty(result)) {
                    // Retries carry counts 1, 2 and 3, and the task holding count 3 reports the
                    // error. That makes four attempts in all, one second apart.
                    if (retryCount < 3) {
                        // The Handler is created here on the main thread, so the retry task is
                        // also started from that thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new ApiRequestTask(context, callback, showProgress, ++retryCount).execute(params);
                            }
                        }, 1000);
                        return;
                    } else {
                        retryCount = 0;
                        callback.onError(-1, "请求失败，请重试");
                    }
                } else {
                    retryCount = 0;
                    BasicBean bean = JsonUtils2.fromJson(result, BasicBean.class);
                    if (bean != null) {
                        // A non-zero code is a server error; an empty errMsg falls back to a
                        // generic message.
                        if (bean.code != 0) {
                            callback.onError(bean.code, TextUtils.isEmpty(bean.errMsg) ? "请求失败" : bean.errMsg);
                        } else {
                            callback.onSuccess(bean.data, bean.errMsg);
                        }
                    } else {
                        callback.onError(-1, "请求失败，请重试");
                    }
                }
            }
        } catch (Exception e) {
            callback.onError(-1, "请求失败");
            e.printStackTrace();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        // Only a lost connection is reported; a cancel for any other reason stays silent.
        if (!AppUtils2.isNetworkConnected(context)) {
            callback.onError(0,context.getString(R.string.err_no_network));
        }
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (AppUtils2.isNetworkConnected(context)) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // cancel(true) here makes the framework call onCancelled rather than onPostExecute.
            cancel(true);
        }
    }

    /**
     * Error codes are -1 for empty, unparsable or failing responses, 0 for no network, and
     * otherwise the server's own code.
     */
    public interface ResultCallback {
        void onError(int code, String errMsg);
        void onSuccess(JsonObject data, String errMsg);
    }
}
