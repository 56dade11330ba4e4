/*
 * A ListView that measures itself with an unbounded AT_MOST height so all of its rows get laid
 * out. It also declares the scroll-offset callback that BbsScrollView reports through.
 */
package com.wellelor.happyboy.activities.bbs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BbsListView extends ListView {

   // Measures with the largest AT_MOST height so every row is laid out (e.g. inside a ScrollView)
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specSize = 0x1FFFFFFF;
        int specMode = MeasureSpec.AT_MOST;
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(specSize, specMode);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }

    private OnScrollChangedListener listener;
    public BbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives only the new vertical scroll offset.
     */
    public interface OnScrollChangedListener {
        void onScrollChanged(int t);
    }
}
