package http;

import java.nio.charset.StandardCharsets;

/**
 * The forum's JSON transport: the token (when there is one) goes as Authorization. Each call gives
 * the reply's body on HTTP 200, else null.
 */
public class HttpUtils2 {

    public static String get(String url, String token) {
        return request("GET", url, null, token);
    }

    public static String post(String url, String json, String token) {
        return request("POST", url, json, token);
    }

    public static String put(String url, String json, String token) {
        return request("PUT", url, json, token);
    }

    public static String delete(String url, String token) {
        return request("DELETE", url, null, token);
    }

    private static String request(String method, String url, String json, String token) {
        byte[] reply = net.HttpUtils2.send(method, url, "application/json; charset=utf-8", json, token);
        return reply == null ? null : new String(reply, StandardCharsets.UTF_8);
    }
}
