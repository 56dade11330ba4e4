/*
 * Checks that ExpandHelper carries its expanded flag and component id through a Bundle, and that
 * it notifies its parent CoordinatorLayout only when a restore makes it expanded. The anonymous
 * layout records each view passed to dispatchDependentViewsChanged, so the changed list counts
 * notifications. Panel is a bare View marked Expandable that serves as the helper's owner.
 */
package expand.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpandHelperTest {

    static class Panel extends View implements Expandable {
        Panel(Context context) { super(context); }
    }

    @Test
    public void expandedStateSurvivesSaveAndRestoreAndTellsTheLayout() {
        Context context = RuntimeEnvironment.getApplication();
        List<View> changed = new ArrayList<>();
        // Overriding dispatchDependentViewsChanged records the call instead of updating dependent
        // views.
        CoordinatorLayout layout = new CoordinatorLayout(context, null) {
            @Override
            public void dispatchDependentViewsChanged(View view) { changed.add(view); }
        };
        Panel panel = new Panel(context);
        layout.addView(panel);

        // A new helper saves a collapsed state; restoring it into another new helper changes
        // nothing, so no notification is sent.
        Bundle collapsed = new ExpandHelper(panel).saveState();
        ExpandHelper helper = new ExpandHelper(panel);
        helper.restoreState(collapsed);
        assertTrue(changed.isEmpty());

        // The bundle is written by hand with the keys restoreState reads, so these key names are
        // part of what the test fixes.
        Bundle expanded = new Bundle();
        expanded.putBoolean("expanded", true);
        expanded.putInt("expandedComponentIdHint", 42);
        helper.restoreState(expanded);
        assertEquals(List.of(panel), changed);

        // A third helper restored from helper's own saveState must get both the flag and the id
        // 42.
        ExpandHelper restored = new ExpandHelper(panel);
        restored.restoreState(helper.saveState());
        assertTrue(restored.isExpanded());
        assertEquals(42, restored.getExpandedComponentId());
    }
}
