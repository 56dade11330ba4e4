/*
 * Runs one forum API call off the main thread and turns the JSON reply into callbacks. A caller
 * builds the task with a context and a ResultCallback, then calls execute with one to three
 * strings. onPreExecute shows a spinner, or cancels the task when offline. doInBackground picks
 * the HTTP verb from the argument count and sends the stored forum token, and onPostExecute reads
 * the reply envelope. An empty reply is retried after one second by a fresh task with the same
 * arguments, up to three times, before the callback gets an error.
 */
package com.wellelor.happyboy.activities.bbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bbs.beans.BbsBasicBean;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;

import http.HttpUtils2;
import app.util.AppUtils2;
import app.util.JsonUtils2;

public class BbsRequestTask extends AsyncTask<String, Void, String> {

    private ResultCallback callback;
    private Context context;
    private ProgressDialog progressDialog;
    private boolean showProgress;
    private String[] params;
    /**
     * Number of retries already made for this request. It is 0 for a task built by the public
     * constructor and is passed into each retry task, so the limit of three holds across the whole
     * chain.
     */
    private int retryCount;

    /**
     * Used only for retries, so a retry keeps the first task's spinner choice and its attempt
     * count.
     */
    private BbsRequestTask(Context context, ResultCallback callback, boolean showProgress, int retryCount) {
        this.showProgress = showProgress;
        this.retryCount = retryCount;
        setup(context, callback);
    }

    public BbsRequestTask(Context context, ResultCallback callback) {
        this.showProgress = true;
        setup(context, callback);
    }

    /**
     * Must run after showProgress is set, because that flag decides whether a dialog is built; the
     * dialog cannot be dismissed by touching outside it.
     */
    private void setup(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        if (this.showProgress) {
            this.progressDialog = new ProgressDialog(this.context);
            this.progressDialog.setMessage(this.context.getString(R.string.loading));
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    // One argument: GET path; two: POST path and body; three: path, body and method ("DELETE" or "PUT").
    @Override
    protected String doInBackground(String... args) {
        // kept so a retry can resend the same request
        this.params = args;
        StringBuilder sb;
        // A null array, an argument count other than one to three, or a third argument other than
        // DELETE or PUT falls through to the empty result. onPostExecute treats that as a failed
        // call and retries it.
        if (args != null) {
            if (args.length == 1) {
                sb = new StringBuilder();
                sb.append("https://forum.example/api");
                sb.append(args[0]);
                return HttpUtils2.get(sb.toString(), UserSettings.getBbsUserToken(context));
            } else if (args.length == 2) {
                sb = new StringBuilder();
                sb.append("https://forum.example/api");
                sb.append(args[0]);
                return HttpUtils2.post(sb.toString(), args[1], UserSettings.getBbsUserToken(context));
            } else if (args.length == 3) {
                String method = args[2];
                String url;
                StringBuilder stringBuilder;
                if (method.equals("DELETE")) {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("https://forum.example/api");
                    stringBuilder.append(args[0]);
                    url = stringBuilder.toString();
                    return HttpUtils2.delete(url, UserSettings.getBbsUserToken(context));
                } else if (method.equals("PUT")) {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("https://forum.example/api");
                    stringBuilder.append(args[0]);
                    url = stringBuilder.toString();
                    return HttpUtils2.put(url, args[1], UserSettings.getBbsUserToken(context));
                }
            }
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        if (!isCancelled()) {
            try {
                // The dialog is closed before any callback runs, so a callback that finishes the
                // activity or opens other UI does not leave the spinner behind.
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                if (this.callback != null) {
                    if (TextUtils.isEmpty(result)) {
                        // Retry trace: attempts with retryCount 0, 1 and 2 each schedule a new
                        // task with 1, 2 and 3. The task at 3 reports the error, so one request
                        // makes at most four calls.
                        if (this.retryCount < 3) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    // If this task was cancelled or its activity is finishing
                                    // during the one-second delay, the retry is dropped and no
                                    // callback is made.
                                    if (isCancelled() || (BbsRequestTask.this.context instanceof Activity && ((Activity) BbsRequestTask.this.context).isFinishing())) {
                                        return;
                                    }
                                    BbsRequestTask.this.retryCount = BbsRequestTask.this.retryCount + 1;
                                    // A new task is needed because an AsyncTask instance can be
                                    // executed only once.
                                    new BbsRequestTask(BbsRequestTask.this.context, BbsRequestTask.this.callback, BbsRequestTask.this.showProgress, BbsRequestTask.this.retryCount).execute(BbsRequestTask.this.params);
                                }
                            }, 1000);
                            return;
                        } else {
                            this.retryCount = 0;
                            this.callback.onError(-1, "请求失败，请重试");
                        }
                    } else {
                        this.retryCount = 0;
                        // The reply is read as an envelope with code, data and errMsg. Code 0 is
                        // success, -100 means not logged in, and any other code is an error whose
                        // errMsg is shown when present.
                        BbsBasicBean basicBean = JsonUtils2.fromJson(result, BbsBasicBean.class);
                        if (basicBean == null) {
                            this.callback.onError(-1, "请求失败，请重试");
                        } else if (basicBean.code == 0) {
                            this.callback.onSuccess(basicBean.data, basicBean.errMsg);
                        } else if (basicBean.code == -100) {
                            this.callback.onError(basicBean.code, "未登录");
                            // NEW_TASK lets the login screen start even when the context is not an
                            // Activity. The callback is told first, so the caller can close
                            // itself.
                            Intent intent = new Intent(this.context, UserLoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.context.startActivity(intent);
                        } else {
                            String message = "请求失败";
                            if (!TextUtils.isEmpty(basicBean.errMsg)) {
                                message = basicBean.errMsg;
                            }
                            this.callback.onError(basicBean.code, message);
                        }
                    }
                }
            } catch (Exception e) {
                this.callback.onError(-1, "请求失败");
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // Only a cancel while offline reports an error; a cancel made by the caller while online
        // ends silently.
        if (!AppUtils2.isNetworkConnected(this.context)) {
            this.callback.onError(0, this.context.getString(R.string.err_no_network));
        }
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // When offline, the task cancels itself before any request is sent, so AsyncTask runs
        // onCancelled and its no-network error instead of onPostExecute.
        if (AppUtils2.isNetworkConnected(this.context)) {
            if (this.progressDialog != null && !this.progressDialog.isShowing()) {
                try {
                    this.progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        cancel(true);
    }

    /**
     * onSuccess receives the envelope's data as JsonUtils2 parsed it, not as a typed bean, so
     * callers convert it themselves.
     */
    public interface ResultCallback {
        void onError(int code, String message);

        void onSuccess(Object data, String message);
    }
}
