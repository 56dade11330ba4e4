/*
 * Keeps an expanded flag and the id of an expanded component for one view, and round-trips both
 * through a Bundle. After restoring an expanded state, it asks the parent CoordinatorLayout to
 * refresh the views that depend on this one.
 */
package expand.behavior;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class ExpandHelper {
    @NonNull
    private final View view;
    private boolean expanded = false;

    @IdRes
    private int expandedComponentId = 0;

    public ExpandHelper(Expandable expandable) {
        // The argument must also be a View, or this cast fails with ClassCastException.
        view = (View) expandable;
    }

    private void dispatchDependentChanged() {
        ViewParent parentView = view.getParent();
        // Outside a CoordinatorLayout there is no one to notify, so nothing happens.
        if (parentView instanceof CoordinatorLayout) {
            CoordinatorLayout parent = (CoordinatorLayout) parentView;
            parent.dispatchDependentViewsChanged(view);
        }
    }

    public void restoreState(@NonNull Bundle bundle) {
        expanded = bundle.getBoolean("expanded", false);
        // These keys match saveState; a missing key gives false and 0.
        expandedComponentId = bundle.getInt("expandedComponentIdHint", 0);
        if (expanded) {
            dispatchDependentChanged();
        }
    }

    @NonNull
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", expanded);
        bundle.putInt("expandedComponentIdHint", expandedComponentId);
        return bundle;
    }

    @IdRes
    public int getExpandedComponentId() {
        return expandedComponentId;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpandedComponentId(@IdRes int expandedComponentId) {
        this.expandedComponentId = expandedComponentId;
    }
}
