/*
 * Sends one password-related request off the UI thread and reports the outcome through
 * ResultCallback on the UI thread. execute takes a mode and a JSON parameter string, which
 * doInBackground wraps as "Mode" and "Param" into a single JSON body posted with HttpClient2.
 * onPostExecute parses the reply into BaseHttpResponse and calls onSuccess when its state flag is
 * true, otherwise onFailure with the server message. On cancellation a no-network message is
 * reported only if the device is offline.
 */
package com.wellelor.happyboy.activities.user;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.user.bean.BaseHttpResponse;

import app.util.AppUtils2;
import app.util.JsonUtils2;

import common.HttpClient2;

import java.util.HashMap;

/**
 * 与密码相关异步请求
 */
public class PasswordRequestTask extends AsyncTask<String, Void, String> {
    private final long timeoutMs = 3000;
    private ResultCallback callback;
    private Context context;
    private boolean enabled = true;

    public PasswordRequestTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Needs at least two arguments: strings[0] is the mode and strings[1] the
        // already-serialised parameters, so Param is sent as a JSON string nested inside the outer
        // JSON.
        params.put("Mode", strings[0]);
        params.put("Param", strings[1]);
        return HttpClient2.post("http://api.example:8003/Api", JsonUtils2.toJson(params));
    }

    @Override
    protected void onPostExecute(String json) {
        if (isCancelled()) {
            return;
        }

        if (null != callback) {
            // TextUtils.isEmpty covers both a null and an empty reply, so either gives the generic
            // retry message.
            if (TextUtils.isEmpty(json)) {
                callback.onFailure("请求失败，请重试");
            } else {
                BaseHttpResponse response = JsonUtils2.fromJson(json, BaseHttpResponse.class);

                // A null parse result is treated like an empty reply.
                if (response == null) {
                    callback.onFailure("请求失败，请重试");
                } else if (response.isState()) {
                    callback.onSuccess(response.getData(), response.getMsg());
                } else {
                    callback.onFailure(response.getMsg());
                }
            }
        }
        super.onPostExecute(json);
    }

    @Override
    protected void onCancelled() {
        // When the device is still online, cancellation produces no callback at all.
        if (!AppUtils2.isNetworkConnected(context))
            callback.onFailure(context.getString(R.string.err_no_network));
        super.onCancelled();
    }

    public interface ResultCallback {
        void onFailure(String msg);

        /**
         * 通过后的回调
         *
         * @param data 返回的数据
         * @param msg  返回的信息
         */
        void onSuccess(String data, String msg);
    }

}
