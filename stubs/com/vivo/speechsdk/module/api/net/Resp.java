// Stand-in for the vivo speech SDK's HTTP answer.
package com.vivo.speechsdk.module.api.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class Resp {
    private final Builder b;

    private Resp(Builder builder) {
        b = builder;
    }

    public int code() {
        return b.code;
    }

    public String message() {
        return b.message;
    }

    public String header(String name) {
        return b.headers.get(name);
    }

    public RespBody body() {
        return b.body;
    }

    public static class Builder {
        private RespBody body;
        private int code;
        private String message;
        private Req request;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public Builder body(RespBody body) {
            this.body = body;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder request(Req request) {
            this.request = request;
            return this;
        }

        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Resp build() {
            return new Resp(this);
        }
    }
}
