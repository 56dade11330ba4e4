/*
 * Checks charset detection on byte buffers and paths. Text padded with zero bytes to 8000 must
 * still be recognised as GB18030 or UTF-8. A buffer of zeros, or a path that does not exist, falls
 * back to UTF-8.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.Charset;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncodingUtilTest {
    private static final String TEXT = "第一章 春天来了。小草从地下探出头来，花儿都开了，孩子们在田野里奔跑，老人们坐在门口晒太阳。";

    @Test
    public void detectsTheCharsetOfAPaddedBuffer() {
        // Arrays.copyOf pads with zero bytes, so detection has to see past the trailing zeros;
        // GBK-encoded input is expected back as GB18030.
        byte[] gbk = Arrays.copyOf(TEXT.getBytes(Charset.forName("GBK")), 8000);
        assertEquals("GB18030", EncodingUtil.detectBytes(gbk));
        byte[] utf8 = Arrays.copyOf(TEXT.getBytes(Charset.forName("UTF-8")), 8000);
        assertEquals("UTF-8", EncodingUtil.detectBytes(utf8));
    }

    @Test
    public void fallsBackToUtf8ForAnEmptyOrMissingFile() {
        assertEquals("UTF-8", EncodingUtil.detectBytes(new byte[8000]));
        assertEquals("UTF-8", EncodingUtil.detectPath("/no/such/file.txt"));
    }
}
