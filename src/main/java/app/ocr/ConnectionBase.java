/*
 * Builds the signed headers for one online OCR request. The timestamp and nonce are made fresh on
 * each call. They are put into a canonical string together with the request line, then signed with
 * HMAC-SHA256 under the app key.
 */
package app.ocr;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Auth headers of the online OCR gateway: app id, timestamp, nonce, the signed header names and an
 * HMAC-SHA256 signature over the request. The app's id and key are not in the tree: placeholders.
 */
public class ConnectionBase {
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_KEY = "YOUR_APP_KEY";

    public static HashMap<String, String> buildHeaders(Context context, String method, String uri, String query)
            throws Exception {
        // The timestamp is in whole seconds, not milliseconds.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // A random UUID with its dashes removed and only the first 8 hex characters kept, e.g.
        // "123e4567".
        String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        String signedHeaders = "x-ai-gateway-app-id;x-ai-gateway-timestamp;x-ai-gateway-nonce";
        // The header lines follow the same order as signedHeaders. The server has to rebuild this
        // exact string, so reordering either one breaks the signature.
        String toSign = method + "\n" + uri + "\n" + query + "\n" + APP_ID + "\n" + timestamp + "\n"
                + "x-ai-gateway-app-id:" + APP_ID + "\nx-ai-gateway-timestamp:" + timestamp
                + "\nx-ai-gateway-nonce:" + nonce;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(APP_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // NO_WRAP keeps line breaks out of the header value.
        String signature = Base64.encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-AI-GATEWAY-APP-ID", APP_ID);
        headers.put("X-AI-GATEWAY-TIMESTAMP", timestamp);
        headers.put("X-AI-GATEWAY-NONCE", nonce);
        headers.put("X-AI-GATEWAY-SIGNED-HEADERS", signedHeaders);
        headers.put("X-AI-GATEWAY-SIGNATURE", signature);
        return headers;
    }
}
