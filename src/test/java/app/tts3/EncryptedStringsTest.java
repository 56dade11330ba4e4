package app.tts3;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import android.app.Application;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

// Robolectric, like every test that loads the native libraries: a JNI library binds to one
// class loader per JVM, and the Robolectric tests share one sandbox loader.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncryptedStringsTest {

    /** The stand-in server encrypts with this key; the app takes it from the native library. */
    @Test
    public void dataEncryptedWithTheServersKeyDecryptsThroughTheNativeKey() throws Exception {
        StringBuilder text = new StringBuilder();
        while (text.length() < 1500) {
            text.append("新闻频道 radio 0123456789 ");
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("wellelorHappyKey".getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] encrypted = cipher.doFinal(text.toString().getBytes(StandardCharsets.UTF_8));

        // Over 1024 bytes, so the chunked update and the final block with its padding both run.
        assertEquals(text.toString(), EncryptedStrings.decrypt(encrypted).toString("UTF-8"));
    }
}
