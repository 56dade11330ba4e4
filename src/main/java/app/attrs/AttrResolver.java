package app.attrs;

import android.content.Context;
import android.util.TypedValue;

/** Reads theme attributes. */
public class AttrResolver {

    /** The theme's boolean for attr, or def when the theme does not set it. */
    public static boolean resolveBoolean(Context context, int attr, boolean def) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return def;
    }
}
