/*
 * Wraps the shared OkHttpClient for synchronous and asynchronous requests built by HttpHelper.
 * Each call in flight is kept in pendingCalls, keyed by its Req, so cancel(Req) can find it; the
 * entry is removed when the call finishes or fails. currentCall holds only the most recently
 * started call, and that is the one cancel() targets.
 */
package com.vivo.speechsdk.module.net.http;

import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.net.Callback;
import com.vivo.speechsdk.module.api.net.IHttp;
import com.vivo.speechsdk.module.api.net.Req;
import com.vivo.speechsdk.module.api.net.Resp;
import com.vivo.speechsdk.module.net.utils.HttpHelper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpClient implements IHttp {
    private static final String TAG = "HttpClient";
    
    private OkHttpClient okHttpClient;
    
    /**
     * Overwritten by every request, so when several requests are in flight, cancel() reaches only
     * the latest.
     */
    private Call currentCall = null;

    /**
     * Starting a request again with an equal Req replaces the earlier entry.
     */
    private Map<Req, Call> pendingCalls = new ConcurrentHashMap();

    public HttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }
    
    @Override
    public void cancel() {
        cancelCall(currentCall);
        currentCall = null;
    }

    @Override
    public Resp request(Req req) {
        Resp resp = null;
        try {
            currentCall = okHttpClient.newCall(HttpHelper.buildRequest(req));
            pendingCalls.put(req, currentCall);
            // execute blocks the calling thread until the response arrives or the call fails.
            resp = HttpHelper.buildResp(req, currentCall.execute());
        } catch (Exception e) {
            // Any failure, including cancellation, makes this method return null.
            LogUtil.e(TAG, "request failed | " + e.getMessage());
        } finally {
            pendingCalls.remove(req);
        }
        return resp;
    }

    private void cancelCall(Call call) {
        // Skipping calls that are already cancelled makes repeated cancels harmless.
        if (call == null || call.isCanceled()) {
            return;
        }
        LogUtil.d(TAG, "cancel");
        call.cancel();
    }

    @Override
    public void cancel(Req req) {
        Call call = pendingCalls.get(req);
        cancelCall(call);
    }

    @Override
    public void request(final Req req, final Callback callback) {
        // With no client, no call is started and the callback never fires.
        if (okHttpClient == null) {
            return;
        }
        currentCall = okHttpClient.newCall(HttpHelper.buildRequest(req));
        pendingCalls.put(req, currentCall);
        currentCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                pendingCalls.remove(req);
                if (callback != null) {
                    // A transport failure has no HTTP status, so code 0 is passed.
                    callback.onFailure(req, 0, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                pendingCalls.remove(req);
                if (callback != null) {
                    callback.onResponse(req, HttpHelper.buildResp(req, response));
                }
            }
        });
    }
}
