// Stand-in for AndroidX SwipeRefreshLayout (androidx.swiperefreshlayout.widget.SwipeRefreshLayout):
// a FrameLayout around one scrolling child. Pulling down by 64 dp while the child is at its top
// starts a refresh; while refreshing, a bar in the scheme colours shows along the top edge.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final Paint paint = new Paint();
    private final float density;
    private final int touchSlop;
    private int[] colors = {Color.DKGRAY};
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setColorSchemeResources(int... colorResIds) {
        colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = getResources().getColor(colorResIds[i]);
        }
        invalidate();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    private boolean track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !dragging) {
            View child = getChildAt(0);
            boolean childAtTop = child == null || !child.canScrollVertically(-1);
            dragging = childAtTop && ev.getY() - downY > touchSlop;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        // Fires on release at 64 dp of finger travel, and the child does not move with the pull.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && dragging && ev.getY() - downY > 64 * density) {
            setRefreshing(true);
            if (listener != null) {
                listener.onRefresh();
            }
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (refreshing && colors.length > 0) {
            float width = (float) getWidth() / colors.length;
            for (int i = 0; i < colors.length; i++) {
                paint.setColor(colors[i]);
                // Draws flat coloured bars along the top edge, where AndroidX shows a spinning
                // circular indicator that cycles through the scheme colours.
                canvas.drawRect(i * width, 0, (i + 1) * width, 4 * density, paint);
            }
        }
    }
}
