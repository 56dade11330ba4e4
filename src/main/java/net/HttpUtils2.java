package net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The bookstore service's transport: a form POST to baseUrl?query; send is the HTTP call under it
 * (http.HttpUtils2 sends the forum's JSON through it).
 */
public class HttpUtils2 {

    /** The reply's bytes on HTTP 200, else null (also when the connection fails). */
    public static byte[] request(String baseUrl, String query, String body) {
        return send("POST", baseUrl + "?" + query, "application/x-www-form-urlencoded; charset=utf-8",
                body == null ? "" : body, null);
    }

    /**
     * Calls url with method, sending body (when not null) as contentType and token (when there is
     * one) as Authorization: the reply's bytes on HTTP 200, else null (also when the connection fails).
     */
    public static byte[] send(String method, String url, String contentType, String body, String token) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", contentType);
            if (token != null && !token.isEmpty()) {
                connection.setRequestProperty("Authorization", token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
