// Stand-in for the vivo speech SDK's WebSocket interface.
package com.vivo.speechsdk.module.api.net;

public interface IWebSocket {
    void cancel();

    boolean close(int code, String reason);

    void connect(Req request, WebSocketListener listener);

    void ping(String data);

    boolean send(String data);

    boolean send(byte[] data);

    void start();

    int state();

    long queueSize();

    void setEventListener(WebSocketEventListener listener);
}
