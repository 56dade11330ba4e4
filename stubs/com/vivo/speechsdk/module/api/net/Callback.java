// Stand-in for the vivo speech SDK's HTTP callback.
package com.vivo.speechsdk.module.api.net;

public interface Callback {
    void onFailure(Req req, int code, String message);

    void onResponse(Req req, Resp resp);
}
