// Stand-in for the vivo speech SDK's answer body: either the text or the open stream.
package com.vivo.speechsdk.module.api.net;

import java.io.InputStream;

public class RespBody {
    private final Builder b;

    private RespBody(Builder builder) {
        b = builder;
    }

    public String string() {
        return b.string;
    }

    public InputStream byteStream() {
        return b.byteStream;
    }

    public static class Builder {
        private long contentLength;
        private String contentType;
        private String string;
        private InputStream byteStream;

        public Builder contentLength(long contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder string(String string) {
            this.string = string;
            return this;
        }

        public Builder byteStream(InputStream byteStream) {
            this.byteStream = byteStream;
            return this;
        }

        public RespBody build() {
            return new RespBody(this);
        }
    }
}
