// Stand-in for the vivo speech SDK's HTTP client interface.
package com.vivo.speechsdk.module.api.net;

public interface IHttp {
    void cancel();

    Resp request(Req req);

    void cancel(Req req);

    void request(Req req, Callback callback);
}
