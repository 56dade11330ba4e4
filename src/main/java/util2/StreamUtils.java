package util2;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import bom.stream.IoConsumer;

/**
 * Static helpers for closing and copying streams; every copy reads until the input returns -1.
 */
public class StreamUtils {

    /** 默认缓冲区大小 */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

    private static final byte[] sBuffer = new byte[DEFAULT_BUFFER_SIZE];

    /**
     * Close the {@link Closeable} with {@link IoConsumer} handler
     */
    public static void closeWithErrorHandler(final Closeable closeable, final IoConsumer<IOException> errorHandler) throws IOException {
        // A null closeable is ignored. An IOException from close goes to errorHandler, or is
        // dropped when the handler is null; the throws clause covers a handler that rethrows.
        if (null != closeable) {
            try {
                closeable.close();
            } catch (final IOException e) {
                if (null != errorHandler) {
                    errorHandler.accept(e);
                }
            }
        }
    }

    /**
     * Copies the content from the input stream to the output stream using the given buffer.
     *
     * @param input  the input stream may be null
     * @param output the output stream
     * @param buffer required
     * @return the count of bytes
     * @throws IOException In case of an I/O problem
     */
    public static long copyWithBuffer(final InputStream input, final OutputStream output, final byte[] buffer)
            throws IOException {
        long count = 0;
        if (null != input) {
            // A null input copies nothing and returns 0. The loop ends only when read returns -1,
            // so buffer must have a length above zero: a zero-length read returns 0 and never -1.
            for (int n; -1 != (n = input.read(buffer)); ) {
                output.write(buffer, 0, n);
                // count is a long, so copies past Integer.MAX_VALUE bytes are still counted
                // correctly.
                count += n;
            }

        }
        return count;
    }

    /**
     * Get the contents of an InputStream as a byte[]. <br/>
     * <p>
     * This method buffers the input internally, so there is no need to use a <code>BufferedInputStream</code>.
     *
     * @param input the <code>InputStream</code> to read from
     * @return the requested byte array
     * @throws IOException in case of an I/O problem
     */
    public static byte[] readBytes(final InputStream input) throws IOException {
        // A null input gives an empty array, because the copy treats it as nothing to read.
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        output.flush();
        return output.toByteArray();
    }

    /**
     * Copies the content from the input stream to the output stream.
     *
     * @param input  the input stream may be null
     * @param output the output stream
     * @param bufferSize buffer size used for the copy
     * @return the count of bytes
     * @throws IOException In case of an I/O problem
     */
    public static long copyWithBufferSize(final InputStream input, final OutputStream output, final int bufferSize)
            throws IOException {
        // Each call allocates a new buffer; a negative bufferSize throws
        // NegativeArraySizeException.
        return copyWithBuffer(input, output, new byte[bufferSize]);
    }

    /**
     * Copies the content from the input stream to the output stream.
     *
     * @param input  the input stream may be null
     * @param output the output stream
     * @throws IOException In case of an I/O problem
     */
    public static void copy(final InputStream input, final OutputStream output) throws IOException {
        // Uses an 8192-byte buffer (1024 * 8).
        copyWithBufferSize(input, output, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Null safe {@code a.length}
     *
     * @param a an array of {@link Object}s.
     * @return {@code 0} if the argument is {@code null} or the {@code a.length}
     */
    public static int lengthOrZero(final Object[] a) {
        return null == a ? 0 : a.length;
    }
}
