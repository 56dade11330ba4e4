/*
 * An OkHttp interceptor that logs each outgoing request and then the response's URL, elapsed time
 * and headers. It then logs the full body, decoded as UTF-8. Reading the body uses it up, so the
 * response handed down the chain carries a new body built from the buffered bytes.
 */
package com.vivo.speechsdk.module.net.utils;

import com.vivo.speechsdk.common.utils.LogUtil;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * desc  : 日志拦截
 */
public class LogInterceptor implements Interceptor {

    public static String TAG = "LogInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        LogUtil.d(TAG, "request:" + request.toString());

        long t1 = System.nanoTime();
        Response response = chain.proceed(chain.request());
        // The nanosecond difference is divided by 1e6 for milliseconds, so 12,345,678 ns prints as
        // "12.3ms".
        long t2 = System.nanoTime();

        LogUtil.d(TAG, String.format(Locale.getDefault(), "Received response for %s in %.1fms%n%s", response.request().url(), (t2 - t1) / 1e6d, response.headers()));

        MediaType mediaType = response.body().contentType();
        // The entire body is loaded into memory here, whatever its size, before it is logged.
        byte[] bytes = response.body().bytes();
        String content = new String(bytes, "UTF-8");

        LogUtil.d(TAG, "response body:" + content);
        // The body has been consumed above, so hand back a fresh copy
        return response.newBuilder()
                .body(ResponseBody.create(mediaType, bytes))
                .build();
    }
}
