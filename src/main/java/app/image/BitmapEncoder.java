package app.image;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapEncoder {
    /**
     * Returns null for a null bitmap, and also when an IOException is caught. Any alpha channel is
     * lost in JPEG.
     */
    public static String toBase64(Bitmap bitmap) {
        String str = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            if (bitmap != null) {
                byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
                // Closing a ByteArrayOutputStream has no effect, so reading its bytes afterwards
                // is valid. Flag 0 is Base64.DEFAULT, which wraps the output into lines.
                str = Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.flush();
                    byteArrayOutputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return str;
    }
}
