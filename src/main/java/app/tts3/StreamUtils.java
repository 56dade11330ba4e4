/*
 * Copies an input stream to an output stream through a 256 KiB buffer until read reports end of
 * stream, and rethrows any IOException unchecked; neither stream is closed.
 */
package app.tts3;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static void copyStream(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[1 << 18];
            while (true) {
                int length = in.read(buffer, 0, buffer.length);
                in.available();
                if (length <= -1) {
                    return;
                }
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
