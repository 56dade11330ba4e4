// Stand-in for AndroidX GestureDetectorCompat (androidx.core.view.GestureDetectorCompat): hands
// on to the framework android.view.GestureDetector.
package androidx.core.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Unlike AndroidX, this stub has no setOnDoubleTapListener or setIsLongpressEnabled.
 */
public class GestureDetectorCompat {

    private final GestureDetector detector;

    public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener) {
        detector = new GestureDetector(context, listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
