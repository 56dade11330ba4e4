/*
 * A ScrollView with no fading edges that passes each new vertical scroll offset to a listener the
 * caller sets; touch interception is left to ScrollView.
 */
package com.wellelor.happyboy.activities.bbs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class BbsScrollView extends ScrollView {

    public BbsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFadingEdgeLength(0);
    }

    private BbsListView.OnScrollChangedListener listener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is optional; when none is set, scrolling behaves as in a plain ScrollView.
        if (listener != null) {
            listener.onScrollChanged(t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    public void setScrollChangedListener(BbsListView.OnScrollChangedListener listener) {
        this.listener = listener;
    }
}
