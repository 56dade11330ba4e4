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

import x4.c0_2;
import x4.e_2;
import x4.f_2;
import x4.x_2;

/**
 * currentCall holds the latest call, for cancel(). pendingCalls maps each request to its call, for
 * cancel(Req).
 */
public class HttpClient implements IHttp {
    private static final String TAG = "HttpClient";
    
    private x_2 okHttpClient;
    
    private e_2 currentCall = null;

    /**
     * Keyed by Req, so lookups depend on Req's equals and hashCode. The async callbacks remove an
     * entry when its call completes.
     */
    private Map<Req, e_2> pendingCalls = new ConcurrentHashMap();

    public HttpClient(x_2 okHttpClient) {
        this.okHttpClient = okHttpClient;
    }
    
    @Override
    public void cancel() {
        cancelCall(currentCall);
        currentCall = null;
    }

    @Override
    public Resp request(Req req) {
        // Returns null on any exception, which is only logged.
        Resp resp = null;
        try {
            currentCall = okHttpClient.r(HttpHelper.buildRequest(req));
            pendingCalls.put(req, currentCall);
            resp = HttpHelper.buildResp(req, currentCall.a0());
        } catch (Exception e) {
            LogUtil.e(TAG, "request failed | " + e.getMessage());
        }
        return resp;
    }

    private void cancelCall(e_2 call) {
        if (call == null || call.b0()) {
            return;
        }
        LogUtil.d(TAG, "cancel");
        call.cancel();
    }

    @Override
    public void cancel(Req req) {
        e_2 call = pendingCalls.get(req);
        cancelCall(call);
    }

    @Override
    public void request(final Req req, final Callback callback) {
        // Without a client, the callback is never invoked.
        if (okHttpClient == null) {
            return;
        }
        currentCall = okHttpClient.r(HttpHelper.buildRequest(req));
        pendingCalls.put(req, currentCall);
        currentCall.c(new f_2() {
            @Override
            public void onFailure(e_2 call, IOException e) {
                pendingCalls.remove(req);
                if (callback != null) {
                    // Failures are reported with code 0 and the exception message.
                    callback.onFailure(req, 0, e.getMessage());
                }
            }

            @Override
            public void onResponse(e_2 call, c0_2 response) {
                pendingCalls.remove(req);
                if (callback != null) {
                    callback.onResponse(req, HttpHelper.buildResp(req, response));
                }
            }
        });
    }
}
