/*
 * Shows four preset sleep lengths plus a custom row, and stores whichever row the user taps as
 * which_minute. The custom length is typed into an edit field and saved separately. showMinutes
 * rebuilds the list from the stored values after every save, so the custom row's label and the
 * checked row always follow the preferences.
 */
package com.wellelor.happyboy.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.lib.activity.BaseActivity;
import com.wellelor.lib.utils.SPUtils;

import app.ui.ToastUtil;

/**
 * Sleep-mode defaults in SP "set_data", as BaseActivity reads them: which_minute (Integer, the
 * minutes a plain start uses, default 30), sleepTimeCostom (Integer, the custom minutes, default
 * 120) and remind_sleep_time (Boolean, ask for the minutes on every start).
 */
public class SleepModelSettingActivity extends BaseActivity {
    /**
     * Preset minutes matching the first four sleep_model rows. The custom row sits at index
     * MINUTES.length, which the click handler and saveCustomMinutes both assume.
     */
    static final int[] MINUTES = {10, 30, 45, 60};
    private ListView minutesList;
    private EditText customEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleWithBack(getString(R.string.sleep_mode_setting), true);
        setContentView(R.layout.activity_sleep_model_setting);
        minutesList = (ListView) findViewById(R.id.sleep_minutes_list);
        customEdit = (EditText) findViewById(R.id.sleep_custom_edit);
        CheckBox remind = (CheckBox) findViewById(R.id.sleep_remind_check);
        // The stored state is set before the listener is attached, so restoring it does not write
        // the preference back.
        remind.setChecked((Boolean) SPUtils.get(this, "set_data", "remind_sleep_time", false));
        remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.put(SleepModelSettingActivity.this, "set_data", "remind_sleep_time", isChecked);
            }
        });
        customEdit.setText(String.valueOf((Integer) SPUtils.get(this, "set_data", "sleepTimeCostom", 120)));
        showMinutes();
        minutesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the custom row stores the saved sleepTimeCostom, not the unsaved text in
                // the edit field. Example: field shows 90, stored 120, so 120 is chosen.
                int minutes = position < MINUTES.length ? MINUTES[position]
                        : (Integer) SPUtils.get(SleepModelSettingActivity.this, "set_data", "sleepTimeCostom", 120);
                SPUtils.put(SleepModelSettingActivity.this, "set_data", "which_minute", minutes);
                ToastUtil.showMessage(SleepModelSettingActivity.this, "默认睡眠时间：" + minutes + "分钟");
            }
        });
        findViewById(R.id.sleep_custom_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCustomMinutes(customEdit.getText().toString().trim());
            }
        });
    }

    /** The sleep_model rows, the last with the custom minutes, and the row of which_minute checked. */
    private void showMinutes() {
        String[] rows = getResources().getStringArray(R.array.sleep_model);
        int custom = (Integer) SPUtils.get(this, "set_data", "sleepTimeCostom", 120);
        // The custom minutes are appended to the last row's label. Example: 120 gives that label
        // followed by "120分钟".
        rows[rows.length - 1] += custom + "分钟";
        minutesList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, rows));
        int which = (Integer) SPUtils.get(this, "set_data", "which_minute", 30);
        // Defaults to the custom row; a preset is checked only when which_minute equals it.
        // Example: 45 checks row 2, and 120 checks the last row. A custom value equal to a preset,
        // such as 30, checks the preset row.
        int checked = rows.length - 1;
        for (int i = 0; i < MINUTES.length; i++) {
            if (MINUTES[i] == which) {
                checked = i;
            }
        }
        minutesList.setItemChecked(checked, true);
    }

    /** Stores a positive number of minutes; an empty or other entry is refused with a message. */
    void saveCustomMinutes(String text) {
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showMessage(this, "请输入自定义睡眠时间");
            return;
        }
        int minutes;
        try {
            // Overflowing or non-numeric text, such as "abc" or eleven digits, throws and becomes
            // 0. The check below then refuses it like a negative number.
            minutes = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            minutes = 0;
        }
        if (minutes < 1) {
            ToastUtil.showMessage(this, "请输入大于0的分钟数");
            return;
        }
        SPUtils.put(this, "set_data", "sleepTimeCostom", minutes);
        // If the custom row is checked, which_minute follows the new value, so a plain start uses
        // it at once. Example: custom row checked and "90" saved gives which_minute 90.
        if (minutesList.getCheckedItemPosition() == MINUTES.length) {
            SPUtils.put(this, "set_data", "which_minute", minutes);
        }
        // Rebuilds the list so the custom row's label shows the new minutes.
        showMinutes();
        ToastUtil.showMessage(this, "已保存：" + minutes + "分钟");
    }
}
