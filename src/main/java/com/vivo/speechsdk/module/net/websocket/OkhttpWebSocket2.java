package com.vivo.speechsdk.module.net.websocket;

import okhttp3.WebSocketListener;

/**
 * Declares no members of its own, so all behaviour comes from WebSocketListener.
 */
public class OkhttpWebSocket2 extends WebSocketListener {
}
