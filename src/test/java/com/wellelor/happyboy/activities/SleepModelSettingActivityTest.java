package com.wellelor.happyboy.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SleepModelSettingActivityTest {

    @Test
    public void storesTheSleepDefaultsAsBaseActivityReadsThem() {
        SleepModelSettingActivity screen = Robolectric.buildActivity(SleepModelSettingActivity.class).setup().get();
        SharedPreferences sp = screen.getSharedPreferences("set_data", 0);
        EditText custom = (EditText) screen.findViewById(R.id.sleep_custom_edit);
        assertEquals("120", custom.getText().toString());

        custom.setText("");
        screen.findViewById(R.id.sleep_custom_save).performClick();
        assertEquals("请输入自定义睡眠时间", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals(false, sp.contains("sleepTimeCostom"));

        custom.setText("90");
        screen.findViewById(R.id.sleep_custom_save).performClick();
        assertEquals(90, sp.getInt("sleepTimeCostom", 0));

        ListView list = (ListView) screen.findViewById(R.id.sleep_minutes_list);
        assertEquals("自定义90分钟", list.getAdapter().getItem(4));
        list.performItemClick(null, 2, 2);
        assertEquals(45, sp.getInt("which_minute", 0));
        list.performItemClick(null, 4, 4);
        assertEquals(90, sp.getInt("which_minute", 0));

        ((CheckBox) screen.findViewById(R.id.sleep_remind_check)).setChecked(true);
        assertEquals(true, sp.getBoolean("remind_sleep_time", false));
    }
}
