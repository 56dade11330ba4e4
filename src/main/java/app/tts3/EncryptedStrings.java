/*
 * Decrypts Base64-encoded string resources with AES/ECB/PKCS5Padding, keyed by the bytes of the
 * string from BaoyiLibUtils.getLibKey. decryptResourceString decodes the resource text, runs it
 * through decrypt and turns any failure into null.
 */
package app.tts3;

import android.content.Context;
import android.util.Base64;

import com.wellelor.jni.BaoyiLibUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedStrings {
    public static String decryptResourceString(Context context, int resId) {
        // Flag 0 is Base64.DEFAULT; the resource bytes and the decrypted text both use the
        // platform default charset.
        byte[] encoded = Base64.decode(context.getResources().getString(resId).getBytes(), 0);
        try {
            ByteArrayOutputStream output = decrypt(encoded);
            String resString = new String(output.toByteArray());
            output.close();
            return resString;
        } catch (Exception exception) {
            return null;
        }
    }

    public static ByteArrayOutputStream decrypt(byte[] data) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(32768);
        SecretKeySpec secretKeySpec = new SecretKeySpec(BaoyiLibUtils.getLibKey().getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        int limit = data.length;
        int i = 0;
        while (i < limit) {
            // Example: 2500 bytes go through update at offsets 0 and 1024, then the remaining 452
            // bytes at offset 2048 go to doFinal. Empty input skips the loop and yields an empty
            // stream without calling doFinal.
            int j = limit - i;
            // The last chunk must go through doFinal so the padding is removed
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
