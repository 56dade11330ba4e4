/*
 * Checks under Robolectric that the main menu lists one row per entry of its screen table, and
 * that tapping a row starts the screen behind it. It also checks that intentFor gives a row the
 * extras it needs. rows() is public and static so that MainMenuScreensTest can find rows by their
 * text.
 */
package com.wellelor.happyboy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityTest {

    /**
     * Reads each label by asking the adapter for a fresh view at each position, passing a null
     * convertView, and taking its text. Every row view must be a TextView, or the cast throws.
     */
    public static List<String> rows(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.include_listview);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    @Test
    public void menuListsBuiltScreensAndStartsThemWithTheirExtras() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> rows = rows(main);
        // The menu's string array and SCREENS must have the same length, so that each label has a
        // screen to start.
        assertEquals(MainActivity.SCREENS.length, main.getResources().getStringArray(R.array.main_menu).length);
        assertTrue(rows.contains("升级提示"));
        ListView list = (ListView) main.findViewById(R.id.include_listview);
        int upgrade = rows.indexOf("升级提示");
        // performItemClick runs the list's item-click listener like a real tap, so the intent
        // checked next is the one the menu itself starts.
        list.performItemClick(null, upgrade, upgrade);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("com.wellelor.lib.activity.UpgradeActivity", started.getComponent().getClassName());
        // The extra is checked only if a 科普 row exists. With no such row, the loop asserts
        // nothing.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).equals("科普")) {
                assertEquals(14, main.intentFor(i).getIntExtra("Type", 0));
            }
        }
    }
}
