// Stand-in for AndroidX ColorUtils (androidx.core.graphics.ColorUtils): ARGB colour arithmetic.
package androidx.core.graphics;

public class ColorUtils {

    /** The colour with its alpha replaced; alpha must be 0..255. */
    public static int setAlphaComponent(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
