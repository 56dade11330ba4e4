/*
 * Drives OtherActivity, the screen that the main menu's "科普" row opens, through two things it does
 * as a screen: the sleep-mode item of its function menu and the numeric keypad. Each test builds a
 * fresh main screen, takes the intent for that row and launches OtherActivity with it. Sleep state
 * is read back from the "set_data" preferences, and commands from the broadcasts recorded by the
 * shadow application.
 */
package com.wellelor.happyboy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.receiver.SleepModeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityFrameTest {

    private OtherActivity openKepu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The row is found by its label, so the test follows the row if the main menu is
        // reordered.
        int row = MainActivityTest.rows(main).indexOf("科普");
        Intent intent = main.intentFor(row);
        return Robolectric.buildActivity(OtherActivity.class, intent).setup().get();
    }

    @Test
    public void functionMenuStartsAndStopsTheSleepTimerAndTheAlarmEndsIt() {
        OtherActivity screen = openKepu();
        SharedPreferences sp = screen.getSharedPreferences("set_data", 0);
        screen.showMenu();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(res.MenuIds.listView);
        // Row 1 of the function menu is the sleep item, and before the click its title shows the
        // off state with the 30-minute default.
        assertEquals("睡眠模式：关闭，默认30分钟", ((com.wellelor.lib.beans.MenuBean) menu.getAdapter().getItem(1)).getTitle());
        // One click turns sleep mode on, stores 30 as the running minutes and schedules an alarm,
        // which the shadow AlarmManager records.
        menu.performItemClick(null, 1, 1);
        assertTrue(sp.getBoolean("sleep_time_state", false));
        assertEquals(30, sp.getInt("sleepTimeRun", 0));
        AlarmManager alarms = (AlarmManager) screen.getSystemService(AlarmManager.class);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // Sending the sleep action straight to the receiver acts as the alarm firing, and it
        // clears the stored state.
        new SleepModeService().onReceive(screen, new Intent("com.wellelor.service.SLEEP"));
        assertEquals(false, sp.getBoolean("sleep_time_state", true));
        // An "exit" broadcast to the same receiver finishes the open screen.
        new SleepModeService().onReceive(screen, new Intent("exit"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void keypadDigitsSendPlaybackCommands() {
        OtherActivity screen = openKepu();
        ListView list = (ListView) screen.findViewById(R.id.include_listview);
        // The first row confirms which catalogue is showing before the key is pressed.
        assertEquals("周公解梦", list.getAdapter().getItem(0));
        // Key 5 sends the toggle-pause command as a broadcast, with the command name also in the
        // "command" extra. The test reads the first broadcast the application recorded.
        screen.onKeyUp(KeyEvent.KEYCODE_5, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.wellelor.boyradioplayer.musicservicecommand.togglepause", sent.getAction());
        assertEquals("cmd_toggle_pause", sent.getStringExtra("command"));
    }
}
