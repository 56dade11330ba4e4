/*
 * Fetches a URL's body as UTF-8 text. doGetAsyn runs doGet on a new thread and reports either the
 * body or null through the callback. doGet throws on any failure, including a non-200 status.
 */
package com.wellelor.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Plain HTTP GET on a background thread. */
public class HttpUtils {

    public interface CallBack {
        void onRequestComplete(String result);
    }

    /** Calls back (on the background thread) with the body, or null when the request fails. */
    public static void doGetAsyn(final String url, final CallBack callBack) {
        // Each call starts its own thread; callers must switch to the UI thread themselves before
        // touching views.
        new Thread() {
            @Override
            public void run() {
                String result = null;
                try {
                    result = doGet(url);
                } catch (Exception e) {
                    // Any failure, whether a timeout, an IO error or a non-200 status, is reported
                    // as a null result.
                    result = null;
                }
                if (callBack != null) {
                    callBack.onRequestComplete(result);
                }
            }
        }.start();
    }

    public static String doGet(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // HttpURLConnection throws from getInputStream for 4xx and 5xx replies, so the check below
        // catches other non-200 codes such as 204.
        try (InputStream in = conn.getInputStream()) {
            if (conn.getResponseCode() != 200) {
                throw new RuntimeException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
