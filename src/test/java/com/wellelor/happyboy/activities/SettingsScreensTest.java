/*
 * Opens the settings screens as the function menu reaches them and checks that each choice lands
 * in the SharedPreferences file its readers use. category builds the main menu and opens the
 * OtherActivity for one of its rows; functionMenu opens that screen's menu dialog and taps an
 * item; tap finds a preference's row in the settings list and clicks it. The first test covers the
 * page size, the download path, and the voice, music and film settings linked from the list; the
 * second covers the sleep settings stored in set_data.
 */
package com.wellelor.happyboy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.util.PrefsHelper;

/** Settings (function menu 设置) and the screens it links to, and the sleep settings (睡眠设置). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the main menu only to get the intent of the named row, then opens that row's screen.
     */
    private static OtherActivity category(String row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Robolectric.buildActivity(OtherActivity.class, main.intentFor(MainActivityTest.rows(main).indexOf(row))).setup().get();
    }

    /** Taps a row of the screen's function menu; gives the intent it starts. */
    private static Intent functionMenu(OtherActivity screen, String item) {
        screen.showMenu();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(res.MenuIds.listView);
        // The row index is the item's place in the public_menus array, which the menu dialog lists
        // in the same order.
        int row = java.util.Arrays.asList(app().getResources().getStringArray(R.array.public_menus)).indexOf(item);
        menu.performItemClick(null, row, row);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Taps the preference row of key in the settings list; gives the intent it starts. */
    @SuppressWarnings("deprecation")
    private static Intent tap(SettingActivity settings, String key) {
        ListView list = settings.getListView();
        Preference preference = settings.findPreference(key);
        // Compares by identity and clicks each row holding the preference object.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when the row opened a dialog instead of a screen.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsStorePageSizeAndDownloadCardAndLinkToMusicAndFilmSettings() {
        OtherActivity practical = category("实用");
        ((ListView) practical.findViewById(R.id.include_listview)).performItemClick(null, 4, 4);
        PhoneAndIdCardAndZidianActivity paged = Robolectric.buildActivity(PhoneAndIdCardAndZidianActivity.class,
                shadowOf(practical).getNextStartedActivity()).setup().get();
        // The page size before any setting is 50.
        assertEquals(50, paged.pageSum);
        Intent open = functionMenu(practical, "设置");
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
        // A "type" extra names the reading settings; an empty one still gives the full settings.
        SettingActivity reading = Robolectric.buildActivity(SettingActivity.class, new Intent(open).putExtra("type", "read")).setup().get();
        assertNotNull(reading.findPreference("continues_on_off"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open.putExtra("type", "")).setup().get();
        assertNull(settings.findPreference("continues_on_off"));
        SharedPreferences sp = app.getSharedPreferences("boyinfo_setting", 0);
        ((android.preference.ListPreference) settings.findPreference("set_page_sum")).setValue("2");
        assertEquals("2", sp.getString("set_page_sum", null));
        // With set_page_sum at "2" the open screen's page size becomes 100.
        assertEquals(100, paged.pageSum); // the open paged screen follows the setting

        // The download path row opens a storage dialog, not a screen.
        assertNull(tap(settings, "defalut_download_path"));
        AlertDialog storage = (AlertDialog) ShadowDialog.getLatestDialog();
        storage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming stores the external storage root as the default download path.
        assertEquals(Environment.getExternalStorageDirectory().getPath(), sp.getString("defaultDownloadPath", null));

        assertEquals(SecondTTSEngineSettingActivity.class.getName(), tap(settings, "boyinfo_voice_setting").getComponent().getClassName());
        ActivityController<MusicSettingsActivity> music = Robolectric.buildActivity(MusicSettingsActivity.class,
                tap(settings, "voice_setting")).setup();
        ((RadioButton) music.get().findViewById(R.id.setting_filter_500)).setChecked(true);
        ((CheckBox) music.get().findViewById(R.id.setting_shake_next)).setChecked(true);
        // The filter size is stored at once when the radio button is checked.
        assertEquals("500000", PrefsHelper.getFilterSize(app)); // the music scan's minimum size
        assertFalse(app.getSharedPreferences("KEY_SP", 0).contains("KEY_SHAKE"));
        music.pause();
        // The shake setting is written only when the screen pauses.
        assertTrue(app.getSharedPreferences("KEY_SP", 0).getBoolean("KEY_SHAKE", false));
        MusicSettingsActivity again = Robolectric.buildActivity(MusicSettingsActivity.class).setup().get();
        // A new music screen reads the stored filter back into its buttons.
        assertTrue(((RadioButton) again.findViewById(R.id.setting_filter_500)).isChecked());

        FilmSettingActivity film = Robolectric.buildActivity(FilmSettingActivity.class, tap(settings, "film_setting")).setup().get();
        ((CheckBoxPreference) film.findPreference("play_withweb")).setChecked(true);
        ((CheckBoxPreference) film.findPreference("play_auto_rotation")).setChecked(true);
        // Both film checkboxes write to film_play_setting.
        assertTrue(film.getSharedPreferences("film_play_setting", 0).getBoolean("play_withweb", false));
        assertTrue(film.getSharedPreferences("film_play_setting", 0).getBoolean("play_auto_rotation", false));
    }

    @Test
    public void sleepSettingsStoreTheDefaultsAsTheFrameReadsThem() {
        Intent open = functionMenu(category("科普"), "睡眠设置");
        SleepModelSettingActivity screen = Robolectric.buildActivity(SleepModelSettingActivity.class, open).setup().get();
        SharedPreferences sp = screen.getSharedPreferences("set_data", 0);
        EditText custom = (EditText) screen.findViewById(R.id.sleep_custom_edit);
        // The custom time field starts at 120.
        assertEquals("120", custom.getText().toString());

        custom.setText("");
        screen.findViewById(R.id.sleep_custom_save).performClick();
        assertEquals("请输入自定义睡眠时间", StoreTesting.toast());
        // An empty time only toasts and stores nothing.
        assertFalse(sp.contains("sleepTimeCostom"));

        custom.setText("90");
        screen.findViewById(R.id.sleep_custom_save).performClick();
        // The typed text is stored as an int.
        assertEquals(90, sp.getInt("sleepTimeCostom", 0));

        ListView list = (ListView) screen.findViewById(R.id.sleep_minutes_list);
        // Row 4 shows the stored custom time.
        assertEquals("自定义90分钟", list.getAdapter().getItem(4));
        list.performItemClick(null, 2, 2);
        // Row 2 stands for 45 minutes.
        assertEquals(45, sp.getInt("which_minute", 0));
        list.performItemClick(null, 4, 4);
        // The custom row stores the custom time, 90.
        assertEquals(90, sp.getInt("which_minute", 0));

        ((CheckBox) screen.findViewById(R.id.sleep_remind_check)).setChecked(true);
        assertTrue(sp.getBoolean("remind_sleep_time", false));
    }
}
