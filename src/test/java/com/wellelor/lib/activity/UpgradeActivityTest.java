package com.wellelor.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import res.MenuIds;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeActivityTest {

    @Test
    public void storesTheOnlineMinimumVersionAndClosesOnUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences versions = app.getSharedPreferences("userVersionInfo", 0);

        Robolectric.buildActivity(UpgradeActivity.class).setup();
        assertFalse(versions.contains("version"));

        app.getSharedPreferences("online_config", 0).edit().putString("MinVersion", "12").commit();
        UpgradeActivity notice = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        assertEquals(12, versions.getInt("version", 0));
        notice.findViewById(MenuIds.updateButton).performClick();
        assertTrue(notice.isFinishing());
    }
}
