/*
 * Converts a Bitmap to a Base64 string by compressing it as JPEG at quality 100 into memory and
 * encoding the bytes.
 */
package app.image;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapEncoder {
    public static String toBase64(Bitmap bitmap) {
        String base64 = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            // A null bitmap skips all work and the method returns null; an IOException is printed
            // and also yields null.
            if (bitmap != null) {
                byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
                // Closing a ByteArrayOutputStream has no effect, so reading its bytes afterwards
                // is valid. Base64.DEFAULT wraps the output into lines.
                base64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs again after the try block's close; for a ByteArrayOutputStream both calls have
            // no effect.
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.flush();
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }
}
