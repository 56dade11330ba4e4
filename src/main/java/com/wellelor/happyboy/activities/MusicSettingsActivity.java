/*
 * Shows and stores the sound-world settings in the private "KEY_SP" preferences. onCreate opens
 * the preferences and inflates the layout before loadSettings, which needs both to find views and
 * read values. The filter size radio group writes its choice as soon as it changes. The two check
 * boxes are written only by saveSettings when the activity pauses.
 */
package com.wellelor.happyboy.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellelor.boyinfo.R;
import com.wellelor.lib.utils.SPUtils;

public class MusicSettingsActivity extends BaseActivity {

    private SharedPreferences preferences;
    private CheckBox shakeCheckBox;
    private CheckBox playCheckBox;

    /**
     * Restores the saved state into the views. The filter size is kept as one of four strings, and
     * any other stored value leaves no radio button checked. The play check box is hidden, yet it
     * is still loaded and later saved, with a default of true.
     */
    private void loadSettings() {
        RadioGroup filterGroup = (RadioGroup) findViewById(R.id.setting_filter);
        RadioButton noneButton = (RadioButton) findViewById(R.id.setting_filter_0);
        RadioButton size300Button = (RadioButton) findViewById(R.id.setting_filter_300);
        RadioButton size500Button = (RadioButton) findViewById(R.id.setting_filter_500);
        RadioButton size1024Button = (RadioButton) findViewById(R.id.setting_filter_1024);
        shakeCheckBox = (CheckBox) findViewById(R.id.setting_shake_next);
        playCheckBox = (CheckBox) findViewById(R.id.setting_play_point);
        playCheckBox.setVisibility(View.GONE);
        String filterSize = (String) SPUtils.get(preferences,"KEY_FILTER_SIZE","0");
        switch (filterSize) {
            case "0":
                noneButton.setChecked(true);
                break;
            case "300000":
                size300Button.setChecked(true);
                break;
            case "500000":
                size500Button.setChecked(true);
                break;
            case "1024000":
                size1024Button.setChecked(true);
                break;
            default:
                break;
        }
        // The listener is attached after the initial setChecked call, so restoring the saved
        // choice does not write it back; for example, a stored "500000" only checks the 500
        // button. Each button id maps to the same string that loadSettings matches on.
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.setting_filter_0:
                        SPUtils.put(preferences,"KEY_FILTER_SIZE", "0");
                        break;
                    case R.id.setting_filter_300:
                        SPUtils.put(preferences,"KEY_FILTER_SIZE", "300000");
                        break;
                    case R.id.setting_filter_500:
                        SPUtils.put(preferences,"KEY_FILTER_SIZE", "500000");
                        break;
                    case R.id.setting_filter_1024:
                        SPUtils.put(preferences,"KEY_FILTER_SIZE", "1024000");
                        break;
                }
            }
        });

        shakeCheckBox.setChecked(preferences.getBoolean("KEY_SHAKE", false));
        playCheckBox.setChecked(preferences.getBoolean("KEY_PLAY", true));
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * pausing does not block on storage.
     */
    private void saveSettings() {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("KEY_SHAKE", shakeCheckBox.isChecked());
        editor.putBoolean("KEY_PLAY", playCheckBox.isChecked());

        editor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("有声世界设置");
        preferences = getSharedPreferences("KEY_SP", MODE_PRIVATE);
        setContentView(R.layout.activity_settings);
        loadSettings();
    }

    @Override
    public void onMenuItemSelected(int itemId) {
    }

    /**
     * Saving before super.onPause keeps check box changes whenever the user leaves the screen,
     * since a click on a check box stores nothing.
     */
    @Override
    protected void onPause() {
        saveSettings();
        super.onPause();
    }

}
