// Stand-in for AndroidX PagerAdapter (androidx.viewpager.widget.PagerAdapter): supplies the pages
// of the ViewPager stand-in.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    /** Called before a batch of instantiate/destroy calls. */
    public void startUpdate(ViewGroup container) {
    }

    /** Called after a batch of instantiate/destroy calls. */
    public void finishUpdate(ViewGroup container) {
    }
}
