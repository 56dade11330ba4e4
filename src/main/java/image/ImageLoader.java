/*
 * Each into call decodes the last loaded file or URL on a new background thread and posts the
 * bitmap to the main looper to set it on the view. load only records the source and returns the
 * same loader, so calls chain as with(context).load(...).into(view).
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/** Loads an image from a file or a URL off the UI thread and sets it on an ImageView. */
public class ImageLoader {
    private Object source;

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(File file) {
        source = file;
        return this;
    }

    public ImageLoader load(String url) {
        source = url;
        return this;
    }

    public void into(final ImageView view) {
        // Copied before the thread starts, so a later load on this loader does not change what
        // this call decodes.
        final Object src = source;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (src instanceof File) {
                        bitmap = BitmapFactory.decodeFile(((File) src).getAbsolutePath());
                    } else if (src != null) {
                        try (InputStream in = new URL((String) src).openStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    }
                } catch (Exception ignored) {
                }
                // A failed read, an image that does not decode, or no source at all leaves the
                // view unchanged.
                if (bitmap == null) return;
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(result);
                    }
                });
            }
        }).start();
    }
}
