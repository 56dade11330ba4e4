// Stand-in for the vivo speech SDK's WebSocket event listener; every event is optional.
package com.vivo.speechsdk.module.api.net;

public interface WebSocketEventListener {
    WebSocketEventListener EMPTY = new WebSocketEventListener() {
    };

    default void onStart() {
    }

    default void onOpen(boolean reused) {
    }

    default void onMessage(String text) {
    }

    default void onMessage(byte[] bytes) {
    }

    default void onClosing(int code, String reason) {
    }

    default void onClosed(int code, String reason) {
    }

    default void onFailure(Throwable t, int code, String body) {
    }

    default void onPing(boolean success, String message) {
    }

    default void onPong(String payload) {
    }
}
