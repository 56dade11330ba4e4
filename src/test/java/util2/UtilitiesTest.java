/*
 * Spot checks for small helpers: path normalizing and substring splitting, wrapping versus
 * saturating int sums, iterating a ConnectionBase, rethrowing checked exceptions unwrapped, and
 * buffered stream copying.
 */
package util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.math.Ints;
import app.reflect.SneakyThrow;
import errors.ReflectiveInvoker;
import org.junit.Test;
import util.ConnectionBase;
import util.IterableHelper;

public class UtilitiesTest {

    @Test
    public void pathsAndSubstrings() {
        // The /./ is dropped and b/.. cancels out, leaving /a/c.
        assertEquals("/a/c", StringUtils2.normalizePath("/a/./b/../c"));
        // substringAfter splits at the first dot, substringBeforeLast at the last one.
        assertEquals("b.c", StringUtils2.substringAfter("a.b.c", '.'));
        assertEquals("a.b", StringUtils2.substringBeforeLast("a.b.c", '.'));
        // Arguments alternate key and value, and values are quoted. The trailing key n has no
        // value and shows <null>.
        assertEquals("[k: '1', n: <null>]", StringUtils2.formatPairs("k", 1, "n"));
    }

    @Test
    public void intsWrapButClampSumSaturates() {
        // sum wraps like plain int addition, MAX_VALUE + 1 giving MIN_VALUE, while clampSum stops
        // at the limits.
        assertEquals(Integer.MIN_VALUE, Ints.sum(Integer.MAX_VALUE, 1));
        assertEquals(Integer.MAX_VALUE, Ints.clampSum(Integer.MAX_VALUE, 1, 1));
        assertEquals(Integer.MIN_VALUE, Ints.clampSum(Integer.MIN_VALUE, -1, 0));
        assertEquals(6, Ints.clampSum(1, 2, 3));
    }

    @Test
    public void containerIsIteratedInOrder() {
        List<Object> seen = new ArrayList<>();
        for (Object each : IterableHelper.toIterable(new ConnectionBase("a", "b"))) {
            seen.add(each);
        }
        assertEquals(List.of("a", "b"), seen);
    }

    @Test
    public void checkedExceptionsEscapeUnwrapped() {
        IOException io = new IOException("disk");
        try {
            // Written as throw so the compiler sees the statement end; the IOException itself
            // arrives in the catch, not a wrapper.
            throw SneakyThrow.sneakyThrow(io);
        } catch (Exception e) {
            assertSame(io, e);
        }
        try {
            // invoke unwraps the InvocationTargetException and rethrows its cause, the same
            // IOException.
            new ReflectiveInvoker() {
                protected Object doInvoke() throws java.lang.reflect.InvocationTargetException {
                    throw new java.lang.reflect.InvocationTargetException(io);
                }
            }.invoke();
        } catch (Exception e) {
            assertSame(io, e);
        }
    }

    @Test
    public void streamsAreCopiedWhole() throws IOException {
        byte[] data = new byte[10000];
        data[9999] = 7;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With a 64-byte buffer, 10000 bytes take 156 full reads and a final 16-byte one; the 7 in
        // the last byte shows that short tail was written.
        assertEquals(10000, StreamUtils.copyWithBufferSize(new ByteArrayInputStream(data), out, 64));
        assertEquals(7, out.toByteArray()[9999]);
    }
}
