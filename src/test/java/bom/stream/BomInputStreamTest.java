/*
 * Exercises BomInputStream with a list of candidate byte order marks. It reads the head of the
 * stream and reports the longest mark that matches. It drops that mark unless asked to keep it.
 * Streams without a mark pass read, skip, mark and reset through with their bytes unchanged.
 */
package bom.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import util2.StreamUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BomInputStreamTest {
    /**
     * The UTF-32LE mark starts with the two UTF-16LE bytes, which is what the longer-mark test
     * relies on.
     */
    static final ByteOrderMark UTF_8 = new ByteOrderMark("UTF-8", 0xEF, 0xBB, 0xBF);
    static final ByteOrderMark UTF_16LE = new ByteOrderMark("UTF-16LE", 0xFF, 0xFE);
    static final ByteOrderMark UTF_32LE = new ByteOrderMark("UTF-32LE", 0xFF, 0xFE, 0x00, 0x00);

    static InputStream bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return new ByteArrayInputStream(b);
    }

    @Test
    public void bomIsDetectedAndDroppedUnlessKept() throws IOException {
        // false drops the three mark bytes, so only "hi" is read after detection.
        BomInputStream in = new BomInputStream(bytes(0xEF, 0xBB, 0xBF, 'h', 'i'), false, UTF_16LE, UTF_8);
        assertEquals("UTF-8", in.getBomName());
        assertArrayEquals("hi".getBytes(), StreamUtils.readBytes(in));

        // With true the mark stays in the data, so all four bytes come back, and detect() still
        // returns the matched mark after the stream is drained.
        BomInputStream kept = new BomInputStream(bytes(0xEF, 0xBB, 0xBF, 'h'), true, UTF_8);
        assertEquals(4, StreamUtils.readBytes(kept).length);
        assertEquals(UTF_8, kept.detect());
    }

    @Test
    public void streamWithoutBomIsUnchanged() throws IOException {
        BomInputStream in = new BomInputStream(bytes('a', 'b', 'c', 'd'), false, UTF_8);
        assertNull(in.detect());
        assertEquals('a', in.read());
        assertEquals(2, in.skip(2));
        byte[] rest = new byte[4];
        assertEquals(1, in.read(rest));
        assertEquals('d', rest[0]);
        assertEquals(-1, in.read(rest));

        // A stream shorter than the mark is not a match, and its single byte is still delivered
        // before end of stream.
        BomInputStream tooShort = new BomInputStream(bytes(0xEF), false, UTF_8);
        assertNull(tooShort.getBomName());
        assertEquals(0xEF, tooShort.read());
        assertEquals(-1, tooShort.read());
    }

    @Test
    public void longerBomWinsOverItsPrefix() throws IOException {
        // Both candidates match FF FE; the four-byte mark wins and all four bytes are dropped, so
        // 'x' is next. With 'x', 0 after FF FE, only the two-byte mark fits.
        BomInputStream in = new BomInputStream(bytes(0xFF, 0xFE, 0x00, 0x00, 'x', 0, 0, 0), false, UTF_16LE, UTF_32LE);
        assertEquals("UTF-32LE", in.getBomName());
        assertEquals('x', in.read());

        BomInputStream utf16 = new BomInputStream(bytes(0xFF, 0xFE, 'x', 0), false, UTF_16LE, UTF_32LE);
        assertEquals("UTF-16LE", utf16.getBomName());
        assertEquals('x', utf16.read());
    }

    @Test
    public void resetBeforeDetectionDetectsAgain() throws IOException {
        BomInputStream in = new BomInputStream(bytes(0xEF, 0xBB, 0xBF, 'a', 'b'), false, UTF_8);
        // mark is set before any read, so reset returns to just after the dropped mark and the
        // next read yields 'a' again, not a mark byte.
        in.mark(10);
        assertEquals('a', in.read());
        in.reset();
        assertEquals('a', in.read());
        assertEquals('b', in.read());
    }
}
