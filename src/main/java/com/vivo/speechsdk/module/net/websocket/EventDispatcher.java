package com.vivo.speechsdk.module.net.websocket;

import com.vivo.speechsdk.module.api.net.WebSocketListener;

/**
 * Hands a socket's session events to the session's listener. A pooled socket outlives its
 * sessions, so the listener is replaced on each connect and cleared when a session ends; events
 * with no listener set are dropped.
 */
public class EventDispatcher implements WebSocketListener {
    private volatile WebSocketListener listener;

    public void setListener(WebSocketListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOpen(int reused) {
        WebSocketListener l = listener;
        if (l != null) l.onOpen(reused);
    }

    @Override
    public void onMessage(String text) {
        WebSocketListener l = listener;
        if (l != null) l.onMessage(text);
    }

    @Override
    public void onMessage(byte[] bytes) {
        WebSocketListener l = listener;
        if (l != null) l.onMessage(bytes);
    }

    @Override
    public void onClosing(int code, String reason) {
        WebSocketListener l = listener;
        if (l != null) l.onClosing(code, reason);
    }

    @Override
    public void onClosed(int code, String reason) {
        WebSocketListener l = listener;
        if (l != null) l.onClosed(code, reason);
    }

    @Override
    public void onFailure(Throwable t, int code, String body) {
        WebSocketListener l = listener;
        if (l != null) l.onFailure(t, code, body);
    }
}
