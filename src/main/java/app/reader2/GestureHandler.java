/*
 * Declares callbacks for down, single-tap, double-tap and fling touch events, each returning a
 * boolean.
 */
package app.reader2;

import android.view.MotionEvent;

public interface GestureHandler {

	boolean onFling(MotionEvent start, MotionEvent end, float velocityX,
			float velocityY);

	boolean onDown(MotionEvent event);

	boolean onSingleTapUp(MotionEvent event);

	boolean onDoubleTap(MotionEvent event);
}
