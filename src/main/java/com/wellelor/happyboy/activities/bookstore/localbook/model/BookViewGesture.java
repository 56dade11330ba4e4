/*
 * Adapts Android's GestureDetector callbacks to a GestureHandler supplied through
 * setOnGestureListener, passing on down, single-tap-up and fling events and returning the
 * handler's result. Until a handler is set, each callback either returns false or does nothing.
 * Scroll and show-press are never passed on, and a long press goes to the handler's onDoubleTap.
 */
package com.wellelor.happyboy.activities.bookstore.localbook.model;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.reader2.GestureHandler;

public class BookViewGesture implements GestureDetector.OnGestureListener{
    private GestureHandler mBookViewGestureListener;
    public BookViewGesture() {
    }


    @Override
    public boolean onDown(MotionEvent motionEvent) {
        if (mBookViewGestureListener != null) {
            return mBookViewGestureListener.onDown(motionEvent);
        }
        
        // With no handler, the down event is reported as not consumed.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        if (mBookViewGestureListener != null) {
            return mBookViewGestureListener.onSingleTapUp(motionEvent);
        }
        
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        // Scrolls are never consumed here, even with a handler set.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        if (mBookViewGestureListener != null) {
            mBookViewGestureListener.onDoubleTap(motionEvent);
        }

    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        if (mBookViewGestureListener != null) {
            return mBookViewGestureListener.onFling(downEvent, moveEvent, velocityX, velocityY);
        }
        return false;
    }

    public void setOnGestureListener(GestureHandler listener) {
        this.mBookViewGestureListener = listener;
    }


}
