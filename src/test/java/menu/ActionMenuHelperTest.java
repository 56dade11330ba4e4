/*
 * Checks how the title bar of a running MainActivity routes taps on its menu items. An item added
 * with its own MenuItemClickListener reports there; an item without one reports to the
 * OnMenuClickListener set on the screen. It then replaces the menu with updateMenu and reads the
 * buttons in the bar's right view.
 */
package menu;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.lib.beans.MenuBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionMenuHelperTest {

    @Test
    public void aTapReachesTheItemsOwnListenerElseTheBarsUnderEitherName() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<String> heard = new ArrayList<String>();
        MenuBean search = new MenuBean();
        search.setTitle("搜索");
        MenuBean manage = new MenuBean();
        manage.setTitle("管理");
        screen.getTitleBar().addMenu(search);
        // Only manage gets its own listener; search was added without one.
        screen.getTitleBar().addMenu(new ActionMenuHelper.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(View v, int position) {
                heard.add("own " + position);
            }
        }, manage);
        // The bar callback is set after both items exist, so the test shows it still reaches items
        // added before it.
        screen.setTitleBarCallback(new ActionMenuHelper.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v, int position) {
                heard.add("bar " + position);
            }
        });
        ViewGroup items = (ViewGroup) screen.getTitleBar().getRightView();
        items.getChildAt(0).performClick();
        items.getChildAt(1).performClick();
        // Entries follow click order: position 0 went to the bar callback, position 1 to manage's
        // own listener.
        assertEquals("[bar 0, own 1]", heard.toString());

        MenuBean editing = new MenuBean();
        editing.setTitle("取消编辑");
        // With one bean passed, the child count stays 2 while the first button takes the new
        // title.
        screen.getTitleBar().updateMenu(editing);
        assertEquals(2, items.getChildCount());
        assertEquals("取消编辑", ((android.widget.Button) items.getChildAt(0)).getText().toString());
    }
}
