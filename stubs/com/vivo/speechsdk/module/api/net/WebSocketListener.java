// Stand-in for the vivo speech SDK's session listener of a WebSocket.
package com.vivo.speechsdk.module.api.net;

public interface WebSocketListener {
    /** reused is 1 when a pooled connection was handed over, 0 after a fresh handshake. */
    void onOpen(int reused);

    void onMessage(String text);

    void onMessage(byte[] bytes);

    void onClosing(int code, String reason);

    void onClosed(int code, String reason);

    void onFailure(Throwable t, int code, String body);
}
