// Stand-in for AndroidX SimpleCursorAdapter (androidx.cursoradapter.widget.SimpleCursorAdapter):
// the framework android.widget.SimpleCursorAdapter.
package androidx.cursoradapter.widget;

import android.content.Context;
import android.database.Cursor;

/**
 * Extends the framework adapter, unlike AndroidX, whose base is its own ResourceCursorAdapter.
 */
public class SimpleCursorAdapter extends android.widget.SimpleCursorAdapter {

    public SimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
