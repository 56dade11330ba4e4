/*
 * Converts the SDK's own request and response types to and from OkHttp's. buildRequest turns a Req
 * into an OkHttp Request. buildResp wraps an OkHttp Response, and the Req that produced it, back
 * into a Resp, using buildRespBody for the body. buildTraceTag derives a short log label from a
 * URL and uses computeShortHash for the hash part. All members are static and share no state.
 */
package com.vivo.speechsdk.module.net.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.net.Req;
import com.vivo.speechsdk.module.api.net.ReqBody;
import com.vivo.speechsdk.module.api.net.ReqMultiBody;
import com.vivo.speechsdk.module.api.net.Resp;
import com.vivo.speechsdk.module.api.net.RespBody;
import com.vivo.speechsdk.module.api.security.ISignTool;
import com.vivo.speechsdk.module.net.http.MultiRequestBody;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpHelper {

    private static final String TAG = "HttpHelper";

    /**
     * A ReqMultiBody becomes a single multipart form part named "file"; any other body is sent as
     * raw content with its own content type.
     */
    public static Request buildRequest(Req req) {
        RequestBody requestBody = null;
        ReqBody body = req.body();

        if (body != null) {
            if (body instanceof ReqMultiBody) {
                ReqMultiBody reqMultiBody = (ReqMultiBody) body;
                // The file name is URL-encoded before it goes into the part's headers; a null or
                // empty name becomes "".
                requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", urlEncode(reqMultiBody.getFileName()), new MultiRequestBody(reqMultiBody, reqMultiBody.mContentType))
                        .build();
            } else {
                requestBody = RequestBody.create(MediaType.parse(req.body().mContentType), req.body().mContent);
            }
        }

        Request.Builder requestBuilder = new Request.Builder().url(req.url());

        // When there is no body, req.method() is never applied, so the builder keeps OkHttp's
        // default GET.
        if (requestBody != null) {
            requestBuilder.method(req.method(), requestBody);
        }

        Map<String, String> header = req.headers();
        Iterator<Map.Entry<String, String>> iterator = header.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }

        return requestBuilder.build();
    }

    /**
     * The hash comes from the "Security" service when it is registered, otherwise from
     * String.hashCode, and is cut to at most 8 characters. For example, hashCode -1234567890 gives
     * "1234567890", which becomes "12345678".
     */
    private static String computeShortHash(String url) {
        String traceTag;
        ISignTool tool = (ISignTool) ModuleManager.getInstance().getService("Security", null);
        if (tool != null) {
            traceTag = tool.hash(url);
        } else {
            traceTag = String.valueOf(Math.abs(url.hashCode()));
        }

        if (traceTag.length() <= 8) {
            return traceTag;
        } else {
            traceTag = traceTag.substring(0, 8);
        }
        return traceTag;
    }

    /**
     * Returns "" when logging is disabled and "null" for an empty URL. Otherwise it returns the
     * bare hash when the path is empty, and the host when the path mentions neither asr nor tts.
     */
    public static String buildTraceTag(String url) {

        if (!ModuleManager.getInstance().getSpeechContext().isLogEnabled()) {
            return "";
        }
        if (TextUtils.isEmpty(url)) {
            return "null";
        }

        Uri uri = Uri.parse(url);
        String hash = computeShortHash(url);
        StringBuilder sb = new StringBuilder();

        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return hash;
        }

        // The asr test runs first, so a path containing both asr and tts is tagged asr. Flags are
        // appended in the fixed order asr, nlu, tts and only when equal to "1": "?tts=1&asr=1"
        // yields "asr@<hash>|asr|tts".
        if (path.contains("asr")) {
            sb.append("asr@").append(hash);
            String asrOpen = uri.getQueryParameter("asr");
            String ttsOpen = uri.getQueryParameter("tts");
            String nluOpen = uri.getQueryParameter("nlu");
            if ("1".equals(asrOpen)) {
                sb.append("|").append("asr");
            }
            if ("1".equals(nluOpen)) {
                sb.append("|").append("nlu");
            }
            if ("1".equals(ttsOpen)) {
                sb.append("|").append("tts");
            }
            return sb.toString();
        } else if (path.contains("tts")) {
            sb.append("tts@").append(hash);
            return sb.toString();
        } else {
            return uri.getHost();
        }
    }

    /**
     * With type 1004 the whole body is read as a string and closed here; any other type passes the
     * live byte stream on, which leaves the body open for the reader. A missing media type gives a
     * null content type.
     */
    public static RespBody buildRespBody(ResponseBody body, int type) {
        MediaType mediaType = body.contentType();
        RespBody.Builder builder = new RespBody.Builder().contentLength(body.contentLength()).contentType(mediaType == null ? null : mediaType.toString());
        if (type == 1004) {
            try {
                //默认按照String处理
                builder.string(body.string());
            } catch (IOException e) {
                // On a read failure no string is set, but the finally block still closes the body.
                LogUtil.w(TAG, "bodyStr", e);
            } finally {
                body.close();
            }
        } else {
            builder.byteStream(body.byteStream());
        }

        return builder.build();
    }

    public static Resp buildResp(Req req, Response response) {
        RespBody body = HttpHelper.buildRespBody(response.body(), req.respType());

        Resp.Builder builder = new Resp.Builder();
        builder.body(body);
        builder.code(response.code());
        builder.message(response.message());
        builder.request(req);

        Headers headers = response.headers();
        // The index loop keeps repeated header names as separate entries, in response order.
        for (int i = 0; i < headers.size(); i++) {
            builder.header(headers.name(i), headers.value(i));
        }
        return builder.build();
    }

    /**
     * Uses form encoding, so spaces become "+". If encoding throws, the unencoded input is
     * returned.
     */
    private static String urlEncode(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            LogUtil.e(TAG, "UnsupportedEncoding  | " + (url == null ? "null" : url));
        }
        return url;
    }
}
