package com.wellelor.happyboy.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilmSettingActivityTest {

    @Test
    @SuppressWarnings("deprecation")
    public void playbackSwitchesLandInTheFileTheFilmScreensRead() {
        FilmSettingActivity screen = Robolectric.buildActivity(FilmSettingActivity.class).setup().get();
        ((CheckBoxPreference) screen.findPreference("play_withweb")).setChecked(true);
        ((CheckBoxPreference) screen.findPreference("play_auto_rotation")).setChecked(true);
        assertEquals(true, screen.getSharedPreferences("film_play_setting", 0).getBoolean("play_withweb", false));
        assertEquals(true, screen.getSharedPreferences("film_play_setting", 0).getBoolean("play_auto_rotation", false));
    }
}
