package cipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the service's encrypted answers (AES/ECB/PKCS5Padding over the key's bytes) in
 * 1024-byte chunks, as app.tts3.EncryptedStrings does with the native key.
 */
public class CipherUtils {
    public static ByteArrayOutputStream decrypt(byte[] data, String key) throws GeneralSecurityException, IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(32768);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        int limit = data.length;
        int i = 0;
        while (i < limit) {
            int j = limit - i;
            // The last chunk goes through doFinal so the padding is removed
            if (j <= 1024) {
                outputStream.write(cipher.doFinal(data, i, j));
                break;
            }
            outputStream.write(cipher.update(data, i, 1024));
            i += 1024;
        }
        return outputStream;
    }
}
