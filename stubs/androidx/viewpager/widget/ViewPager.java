// Stand-in for AndroidX ViewPager (androidx.viewpager.widget.ViewPager): shows one page of its
// PagerAdapter at a time, built on FrameLayout. From its first measure on, it instantiates the
// shown page when it is first shown, keeps pages within the offscreen limit of the current one and destroys the others (it
// never walks the adapter's count, which may be endless). A horizontal fling moves one page.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    private int currentItem;
    private int offscreenPageLimit = 1;
    private boolean firstLayout = true;
    private final Map<Integer, Object> items = new TreeMap<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final GestureDetector swipes;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipes = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (adapter == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                setCurrentItem(currentItem + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.startUpdate(this);
            for (Map.Entry<Integer, Object> item : items.entrySet()) {
                adapter.destroyItem(this, item.getKey(), item.getValue());
            }
            adapter.finishUpdate(this);
        }
        items.clear();
        adapter = newAdapter;
        currentItem = 0;
        populate();
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        if (changed) {
            // Only onPageSelected is ever sent here; this stub never calls onPageScrolled or
            // onPageScrollStateChanged, which AndroidX sends while pages slide.
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void clearOnPageChangeListeners() {
        listeners.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (firstLayout) {
            firstLayout = false;
            populate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void populate() {
        if (firstLayout || adapter == null || adapter.getCount() <= 0) {
            return;
        }
        adapter.startUpdate(this);
        for (Iterator<Map.Entry<Integer, Object>> it = items.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Object> item = it.next();
            if (Math.abs((long) item.getKey() - currentItem) > offscreenPageLimit) {
                it.remove();
                adapter.destroyItem(this, item.getKey(), item.getValue());
            }
        }
        // Only the current page is instantiated, while AndroidX also creates the pages within the
        // offscreen limit on each side ahead of time.
        if (!items.containsKey(currentItem)) {
            items.put(currentItem, adapter.instantiateItem(this, currentItem));
        }
        adapter.finishUpdate(this);
        showCurrent();
    }

    /** Only the current page's views are visible. */
    private void showCurrent() {
        Object current = items.get(currentItem);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean shown = current != null && adapter.isViewFromObject(child, current);
            // Pages switch by visibility with no slide, where AndroidX lays them side by side and
            // scrolls between them.
            child.setVisibility(shown ? VISIBLE : GONE);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (adapter != null) {
            showCurrent();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        swipes.onTouchEvent(ev);
        // Never intercepts, so a child that handles the touch keeps it, while AndroidX intercepts
        // a horizontal drag past the touch slop and follows the finger.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        swipes.onTouchEvent(ev);
        return true;
    }
}
