/*
 * Adapts the IWebSocket interface to an OkhttpWebSocket. connect reuses one from the shared
 * WebSocketPool when a healthy match for the same URL and engine id exists; otherwise it creates
 * one and registers it with the pool. Every other call is forwarded to the current socket, with a
 * no-op, false or 0 result while no socket is held.
 */
package com.vivo.speechsdk.module.net.websocket;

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

public class WebSocketCompatible implements IWebSocket {

    private static final String LOG_TAG = "WebSocketCompatible";

    WebSocketPool pool;
    OkhttpWebSocket socket;
    OkHttpClient client;
    IConnectionPolicy connectionPolicy;
    IHostSelector hostSelector;
    /**
     * Used to look up and tag pooled sockets, so a socket is only reused by the same engine.
     */
    int engineId;
    WebSocketEventListener eventListener;


    public WebSocketCompatible(WebSocketPool pool,
                               OkHttpClient client,
                               IConnectionPolicy connectionPolicy,
                               IHostSelector hostSelector,
                               int engId
    ) {
        this.pool = pool;
        this.client = client;
        this.connectionPolicy = connectionPolicy;
        this.hostSelector = hostSelector;
        this.engineId = engId;
    }

    @Override
    public void cancel() {
        if (socket != null) {
            socket.cancel();
        }
    }

    @Override
    public boolean close(int code, String reason) {
        if (socket != null) {
            return socket.close(code, reason);
        }
        return false;
    }

    @Override
    public synchronized void connect(Req request, WebSocketListener listener) {
        Request origin = HttpHelper.buildRequest(request);
        WebSocketPool.PoolConnection conn = pool.findConnection(origin.url().toString(), engineId);

        // A socket from an earlier connect that the pool no longer offers is not used again.
        socket = null;
        if (conn != null) {
            // A pooled entry of any other PoolConnection type is passed over, and a new socket is
            // created below.
            if (conn instanceof OkhttpWebSocket) {
                socket = (OkhttpWebSocket) conn;
            } else {
                LogUtil.w(LOG_TAG, "find a available connection , but not same object");
            }
        }
        // For a preload request, a pooled socket ends the call here, and it is not reconnected.
        if (socket != null  && request.preload()) {
            LogUtil.w(LOG_TAG, "find a available connection , do not reconnect");
            return;
        }

        if (socket == null) {
            // A new socket takes its cache, retry and ping settings from this request; a reused
            // one keeps the settings it was created with.
            socket = new OkhttpWebSocket(pool, client, connectionPolicy, hostSelector, null, request.isCacheEnable(), request.isRetryEnable(), request.pingInterval(), engineId);
            // If the pool is disabled, addConnection returns without storing the socket, and only
            // this object holds it.
            pool.addConnection(socket);
            LogUtil.i(LOG_TAG, "create websocket | engine id = " + engineId);
        } else {
            // Marks the pooled socket as in use, as the PoolConnection contract describes, before
            // it connects again.
            socket.setIntoUse();
        }
        // The listener is attached before connect so that it is in place when the connect runs.
        socket.setWebSocketEventListener(eventListener);
        socket.connect(origin, listener);
    }

    @Override
    public void ping(String data) {
        if (socket != null) {
            socket.ping(data);
        }
    }

    @Override
    public boolean send(String data) {
        if (socket != null) {
            return socket.send(data);
        }
        return false;
    }

    @Override
    public void start() {
        if (socket != null) {
            socket.start();
        }
    }

    @Override
    public int state() {
        if (socket != null) {
            return socket.getState();
        }
        // Returns 0 when there is no socket, the same value as STATE_NOT_YET_CONNECTED.
        return 0;
    }

    @Override
    public boolean send(byte[] data) {
        if (socket != null) {
            return socket.send(data);
        }
        return false;
    }

    @Override
    public long queueSize() {
        // Always 0; this class keeps no count of queued sends.
        return 0;
    }

    @Override
    public void setEventListener(WebSocketEventListener socketEventListener) {
        // Reaches the socket only on the next connect.
        eventListener = socketEventListener;
    }
}
