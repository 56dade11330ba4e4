/*
 * Implements Req for the network tests as a fixed POST request. The URL is set at construction;
 * the test fills in the headers map and body before sending. It reports caching and retry as
 * enabled, preload as off and a ping interval of 0.
 */
package com.vivo.speechsdk.module.net;

import com.vivo.speechsdk.module.api.net.Req;
import com.vivo.speechsdk.module.api.net.ReqBody;

import java.util.HashMap;
import java.util.Map;

/** A request as the SDK's callers describe one: pooled, retried, body read as a String. */
public class TestReq implements Req {
    public final String url;
    public final Map<String, String> headers = new HashMap<>();
    public ReqBody body;

    public TestReq(String url) {
        this.url = url;
    }

    public String url() { return url; }
    public String method() { return "POST"; }
    public Map<String, String> headers() { return headers; }
    public ReqBody body() { return body; }
    public int respType() { return 1004; }
    public boolean preload() { return false; }
    public boolean isCacheEnable() { return true; }
    public boolean isRetryEnable() { return true; }
    public int pingInterval() { return 0; }
}
