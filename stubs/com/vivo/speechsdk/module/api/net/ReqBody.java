// Stand-in for the vivo speech SDK's request body: a content type and the bytes to send.
package com.vivo.speechsdk.module.api.net;

public class ReqBody {
    public String mContentType;
    public byte[] mContent;

    public ReqBody(String contentType, byte[] content) {
        mContentType = contentType;
        mContent = content;
    }
}
