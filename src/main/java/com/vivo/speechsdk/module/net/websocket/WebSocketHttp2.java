/*
 * Each connect turns the Req into an OkHttp Request and asks the shared pool for a connection
 * matching the URL and engine id. If the pool has a WebSocket, that socket is reused; otherwise a
 * new one is built and registered in the pool. Every other call forwards to the socket from the
 * last connect. Before any connect, those calls do nothing, return false, or report state 0.
 */
package com.vivo.speechsdk.module.net.websocket;

import android.os.Looper;

import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.net.IConnectionPolicy;
import com.vivo.speechsdk.module.api.net.IHostSelector;
import com.vivo.speechsdk.module.api.net.IWebSocket;
import com.vivo.speechsdk.module.api.net.Req;
import com.vivo.speechsdk.module.api.net.WebSocketEventListener;
import com.vivo.speechsdk.module.api.net.WebSocketListener;
import com.vivo.speechsdk.module.net.utils.HttpHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * IWebSocket front of protocol type 2: as WebSocketCompatible, but on the pooled WebSocket, whose
 * events run on the given looper and which checks a reused connection with a ping.
 */
public class WebSocketHttp2 implements IWebSocket {
    private static final String LOG_TAG = "WebSocketHttp2";

    private final WebSocketPool pool;
    private final OkHttpClient client;
    private final IConnectionPolicy connectionPolicy;
    private final IHostSelector hostSelector;
    private final Looper looper;
    private final int engineId;
    /**
     * Replaced on every connect; null until then, or when the pool hands back a connection that is
     * not a WebSocket.
     */
    private WebSocket socket;
    /**
     * Applied to a socket only inside connect; setting it later does not reach the current socket.
     */
    private WebSocketEventListener eventListener;

    public WebSocketHttp2(WebSocketPool pool, OkHttpClient client, IConnectionPolicy connectionPolicy,
            IHostSelector hostSelector, Looper looper, int engineId) {
        this.pool = pool;
        this.client = client;
        this.connectionPolicy = connectionPolicy;
        this.hostSelector = hostSelector;
        this.looper = looper;
        this.engineId = engineId;
    }

    @Override
    public synchronized void connect(Req request, WebSocketListener listener) {
        Request origin = HttpHelper.buildRequest(request);
        // The pool may return some other PoolConnection type; only WebSocket instances are taken
        // as reusable.
        WebSocketPool.PoolConnection conn = pool.findConnection(origin.url().toString(), engineId);
        socket = conn instanceof WebSocket ? (WebSocket) conn : null;
        // A preload with a pooled socket returns at once, leaving that socket's listeners and
        // connection untouched.
        if (socket != null && request.preload()) {
            return;
        }
        boolean reused = socket != null;
        if (!reused) {
            // A new socket takes the request's cache, retry and ping-interval settings. Adding it
            // to the pool lets later connects with the same URL and engine id find it.
            socket = new WebSocket(pool, client, connectionPolicy, hostSelector, looper,
                    request.isCacheEnable(), request.isRetryEnable(), request.pingInterval(), engineId);
            pool.addConnection(socket);
            LogUtil.i(LOG_TAG, "create websocket | engine id = " + engineId);
        }
        // The listener goes on first: a reused socket answers its reuse ping on its own looper,
        // which may run before this method returns.
        socket.setWebSocketEventListener(eventListener);
        if (reused) {
            // Only a reused socket is marked as taken back into use; a new one goes straight to
            // connect.
            socket.setIntoUse();
        }
        socket.connect(origin, listener);
    }

    @Override
    public void cancel() {
        if (socket != null) socket.cancel();
    }

    @Override
    public boolean close(int code, String reason) {
        return socket != null && socket.close(code, reason);
    }

    @Override
    public void ping(String data) {
        if (socket != null) socket.ping(data);
    }

    @Override
    public boolean send(String data) {
        return socket != null && socket.send(data);
    }

    @Override
    public boolean send(byte[] data) {
        return socket != null && socket.send(data);
    }

    @Override
    public void start() {
        if (socket != null) socket.start();
    }

    @Override
    public int state() {
        return socket == null ? 0 : socket.getState();
    }

    @Override
    public long queueSize() {
        // Always 0, whatever the socket holds.
        return 0;
    }

    @Override
    public void setEventListener(WebSocketEventListener listener) {
        eventListener = listener;
    }
}
