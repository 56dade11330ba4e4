// Stand-in for AndroidX CoordinatorLayout (androidx.coordinatorlayout.widget.CoordinatorLayout):
// a FrameLayout. No child of it has a behaviour that depends on another, so a changed view has
// no dependents to tell.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void dispatchDependentViewsChanged(View view) {
    }
}
