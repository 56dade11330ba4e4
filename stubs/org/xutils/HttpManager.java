// Stand-in for xUtils3's HttpManager (outside code): runs x.http().get/post on a worker thread
// over HttpURLConnection and reports on the main thread. The result type is the callback's type
// argument: File downloads the body into the params' save path, JSONObject/JSONArray/String parse
// the body. Bodies with files are sent as multipart/form-data.
package org.xutils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class HttpManager {
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Unlike xUtils3, whose get and post return a Callback.Cancelable, these return nothing, so a
     * request started here cannot be cancelled.
     */
    public <T> void get(RequestParams params, Callback.CommonCallback<T> callback) {
        request("GET", params, callback);
    }

    public <T> void post(RequestParams params, Callback.CommonCallback<T> callback) {
        request("POST", params, callback);
    }

    private <T> void request(String method, RequestParams params, Callback.CommonCallback<T> callback) {
        final Callback.ProgressCallback<T> progress = callback instanceof Callback.ProgressCallback
                ? (Callback.ProgressCallback<T>) callback : null;
        executor.execute(() -> {
            // ProgressCallback.onWaiting is never called here, although xUtils3 calls it before
            // onStarted.
            if (progress != null) {
                main.post(progress::onStarted);
            }
            Object result;
            try {
                result = execute(method, params, resultType(callback), progress);
            } catch (Throwable e) {
                main.post(() -> {
                    callback.onError(e, false);
                    callback.onFinished();
                });
                return;
            }
            main.post(() -> {
                try {
                    callback.onSuccess((T) result);
                } catch (Throwable e) {
                    callback.onError(e, true);
                }
                callback.onFinished();
            });
        });
    }

    private static Type resultType(Object callback) {
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType) {
                    return ((ParameterizedType) t).getActualTypeArguments()[0];
                }
            }
        }
        return String.class;
    }

    private Object execute(String method, RequestParams params, Type type, Callback.ProgressCallback<?> progress)
            throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(params.getUri()).openConnection();
        try {
            // The timeouts are fixed at 15 seconds. Connect and read timeouts set on
            // RequestParams, which xUtils3 applies, are ignored here.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method);
            for (Map.Entry<String, String> h : params.getHeaders().entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if ("POST".equals(method)) {
                writeBody(conn, params);
            }
            int status = conn.getResponseCode();
            if (status >= 300) {
                // A status of 300 or more fails here with a plain IOException. xUtils3 raises an
                // HttpException that carries the code.
                throw new IOException("HTTP " + status + ": " + params.getUri());
            }
            try (InputStream in = conn.getInputStream()) {
                if (type == File.class) {
                    return download(conn, in, params, progress);
                }
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (type == JSONObject.class) {
                    return new JSONObject(body);
                }
                if (type == JSONArray.class) {
                    return new JSONArray(body);
                }
                return body;
            }
        } finally {
            conn.disconnect();
        }
    }

    private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
        conn.setDoOutput(true);
        String boundary = "----xutils" + System.nanoTime();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            // Only the file parts are sent, and always as multipart. String body parameters are
            // dropped, whereas xUtils3 sends them, as a urlencoded form when there are no files.
            for (Map.Entry<String, Object[]> part : params.getBodyFiles().entrySet()) {
                File file = (File) part.getValue()[0];
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + part.getValue()[1]
                        + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                try (InputStream in = new FileInputStream(file)) {
                    in.transferTo(out);
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private File download(HttpURLConnection conn, InputStream in, RequestParams params,
            Callback.ProgressCallback<?> progress) throws IOException {
        String path = params.getSaveFilePath();
        File target = path != null ? new File(path) : null;
        if (target == null || params.isAutoRename() || path.endsWith("/") || target.isDirectory()) {
            File dir = target == null ? x.app().getCacheDir()
                    : (path.endsWith("/") || target.isDirectory()) ? target : target.getParentFile();
            target = new File(dir, fileName(conn));
        }
        target.getParentFile().mkdirs();
        long total = conn.getContentLengthLong();
        long current = 0;
        byte[] buf = new byte[65536];
        // The target is written straight from byte zero, with no temporary file and no Range
        // resume, unlike xUtils3 downloads.
        try (OutputStream out = new FileOutputStream(target)) {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                current += n;
                if (progress != null) {
                    final long done = current;
                    main.post(() -> progress.onLoading(total, done, true));
                }
            }
        }
        return target;
    }

    private static String fileName(HttpURLConnection conn) throws IOException {
        String disposition = conn.getHeaderField("Content-Disposition");
        if (disposition != null && disposition.contains("filename=")) {
            String name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
            return URLDecoder.decode(name, "UTF-8");
        }
        String p = conn.getURL().getPath();
        return URLDecoder.decode(p.substring(p.lastIndexOf('/') + 1), "UTF-8");
    }
}
