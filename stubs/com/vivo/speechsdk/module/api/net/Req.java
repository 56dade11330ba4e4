// Stand-in for the vivo speech SDK's request description (HTTP or WebSocket), made by its callers.
package com.vivo.speechsdk.module.api.net;

import java.util.Map;

public interface Req {
    String url();

    String method();

    Map<String, String> headers();

    ReqBody body();

    /** 1004 reads the answer's body as a String; any other value hands on its stream. */
    int respType();

    boolean preload();

    boolean isCacheEnable();

    boolean isRetryEnable();

    int pingInterval();
}
