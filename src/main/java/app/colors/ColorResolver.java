package app.colors;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

/** Theme colours and colour blending. */
public class ColorResolver {

    /** The theme's colour for attr, or def when the theme does not set one. */
    public static int getColor(Context context, int attr, int def) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return def;
    }

    /** color with overlay laid over it at the given fraction (0 = color, 1 = overlay), alpha included. */
    public static int layer(int color, int overlay, float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        return Color.argb(mix(Color.alpha(color), Color.alpha(overlay), f), mix(Color.red(color), Color.red(overlay), f),
                mix(Color.green(color), Color.green(overlay), f), mix(Color.blue(color), Color.blue(overlay), f));
    }

    private static int mix(int a, int b, float f) {
        return Math.round(a + (b - a) * f);
    }
}
