package com.vivo.speechsdk.module.net.websocket;

import android.os.Handler;
import android.os.Looper;

import com.vivo.speechsdk.common.thread.BackgroundExecutor;

import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;
import okio.ByteString;

/**
 * OkHttp's RealWebSocket (final, with a fixed listener) with a listener that can be swapped, so a
 * pooled socket can pass from session to session. Callbacks name this object as the socket.
 * <p>
 * OkHttp sends pings only on its own timer (pingMillis) and fails the socket itself when a pong is
 * missing; it has no call for a ping with a payload. So detectLatency answers from the socket's
 * state: while the socket is open the ping counts as sent and its payload comes back as the pong,
 * otherwise no pong comes. The answer is posted to the caller's looper (after what the caller does
 * next), or to a background thread when the caller has none.
 */
public class VivoWebSocket implements WebSocket {

    public interface PingListener {
        void onPing(boolean success, String message);

        void onPong(String payload);
    }

    private final RealWebSocket delegate;
    private volatile WebSocketListener listener;
    private volatile PingListener pingListener;
    private volatile boolean open = false;

    public VivoWebSocket(Request request, WebSocketListener listener, Random random, long pingMillis) {
        this.listener = listener;
        this.delegate = new RealWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                open = true;
                VivoWebSocket.this.listener.onOpen(VivoWebSocket.this, response);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                VivoWebSocket.this.listener.onMessage(VivoWebSocket.this, text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                VivoWebSocket.this.listener.onMessage(VivoWebSocket.this, bytes);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                open = false;
                VivoWebSocket.this.listener.onClosing(VivoWebSocket.this, code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                open = false;
                VivoWebSocket.this.listener.onClosed(VivoWebSocket.this, code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                open = false;
                VivoWebSocket.this.listener.onFailure(VivoWebSocket.this, t, response);
            }
        }, random, pingMillis);
    }

    public void connect(OkHttpClient client) {
        delegate.connect(client);
    }

    public void setListener(WebSocketListener listener) {
        this.listener = listener;
    }

    public void setPingListener(PingListener pingListener) {
        this.pingListener = pingListener;
    }

    public void detectLatency(final String payload) {
        final PingListener l = pingListener;
        if (l == null) {
            return;
        }
        final boolean sent = open;
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                l.onPing(sent, payload);
                if (sent) {
                    l.onPong(payload);
                }
            }
        };
        Looper looper = Looper.myLooper();
        if (looper != null) {
            new Handler(looper).post(answer);
        } else {
            BackgroundExecutor.getInstance().execute(answer);
        }
    }

    @Override
    public Request request() {
        return delegate.request();
    }

    @Override
    public long queueSize() {
        return delegate.queueSize();
    }

    @Override
    public boolean send(String text) {
        return delegate.send(text);
    }

    @Override
    public boolean send(ByteString bytes) {
        return delegate.send(bytes);
    }

    @Override
    public boolean close(int code, String reason) {
        return delegate.close(code, reason);
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }
}
