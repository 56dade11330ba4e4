/*
 * Maps an image source string to a Drawable; SpanRewriter also accepts a null return.
 */
package richtext;

import android.graphics.drawable.Drawable;

public interface DrawableLoader {
    Drawable loadDrawable(String source);
}
