// Part of the stand-in server (see StubServer): encrypts answers the way the app decrypts them
// (AES/ECB/PKCS5Padding over the key's bytes, then Base64), with the key of the app's native
// baoyilibutils (BaoyiLibUtils.getLibKey), kept only here on the server side.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
    static final String KEY = "wellelorHappyKey";

    private Crypto() {
    }

    public static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
