/*
 * Preference screen for reader settings, built from read_setting and stored in the private
 * "local_book" preferences file. A change listener, registered in onCreate and removed in
 * onDestroy, keeps the PDF OCR list's title in step with its stored value. Taps are routed by key:
 * one opens the TTS engine settings, and another shows a numeric dialog whose font size is clamped
 * before saving.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;

import app.calendar.ToastUtils;
import app.dialog.InputDialog;
import app.util.ControlKeyBroadcaster;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.SecondTTSEngineSettingActivity;
import com.wellelor.lib.utils.SPUtils;

public class LocalBookSettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private SharedPreferences preferences;

    /**
     * A stored value of "0", also the default when unset, titles the list as online. Any other
     * value titles it as offline.
     */
    private void updatePdfOcrTitle() {
        String pdfOcrSetting = (String) SPUtils.get(preferences, "pdf_ocr_recognition_setting", "0");
        ListPreference listPreference = (ListPreference) this.findPreference("pdf_ocr_recognition_setting");
        if (listPreference != null) {
            if (pdfOcrSetting.equals("0")) {
                listPreference.setTitle("PDF识别引擎设置(在线)");
            } else {
                listPreference.setTitle("PDF识别引擎设置(离线)");
            }
        }
    }

    public void showFontSizeDialog() {
        InputDialog inputDialog = new InputDialog(this);
        inputDialog.hideTitle();
        // Pre-filled with the stored size, or 24 when none is saved.
        inputDialog.setText(preferences.getInt("set_font_size", 24) + "");
        inputDialog.setHint("字体大小(必须大于12，小于30)");
        // TYPE_CLASS_PHONE brings up a numeric keypad.
        inputDialog.setInputType(InputType.TYPE_CLASS_PHONE);
        inputDialog.show();
        inputDialog.setListener(new InputDialog.InputDialogListener() {
            @Override
            public void onPositiveClick(View view, EditText editText) {
                // Blank input shows a toast and returns before cancel, so the dialog stays open
                // for another try.
                if ("".equals(editText.getText().toString().trim())) {
                    ToastUtils.showLongToast(getApplicationContext(),
                            "输入无效");
                    return;
                } else {
                    try {
                        int fontSize = Integer.parseInt(editText.getText()
                                .toString().trim());
                        // Values are kept within 12–30: anything above 30 is saved as 30, and
                        // anything below 12, including 0 and negatives, is saved as 12. For
                        // example, 55 saves 30 and 8 saves 12.
                        if (fontSize > 30) {
                            fontSize = 30;
                        } else if (fontSize < 12) {
                            fontSize = 12;
                        }
                        SPUtils.put(preferences, "set_font_size",
                                fontSize);

                    } catch (Exception e) {
                        e.printStackTrace();
                        ControlKeyBroadcaster.speak(getBaseContext(),
                                "字体大小输入错误", 0);
                    }
                }
                // Reached after a successful save and after a parse failure, but not after blank
                // input.
                inputDialog.cancel();
            }

            @Override
            public void onNegativeClick(View view, EditText editText) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("晨光读书设置");
        // The file name and mode must be set before addPreferencesFromResource, so the inflated
        // preferences read and write "local_book".
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        getPreferenceManager().setSharedPreferencesName("local_book");
        addPreferencesFromResource(R.xml.read_setting);
        preferences = getPreferenceManager().getSharedPreferences();
        // Runs once here because the listener only fires on later changes.
        updatePdfOcrTitle();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no callbacks reach the destroyed activity.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        if (key != null) {
            switch (key) {
                case "boyinfo_voice_setting":
                    // 跳转intent设置语音合成
                    Intent intent = new Intent(this, SecondTTSEngineSettingActivity.class);
                    startActivity(intent);
                    break;
                case "set_font_size":
                    showFontSizeDialog();
                    break;
                default:
                    break;
            }
        }
        // Called for every key so default handling, such as opening a ListPreference's choice
        // dialog, still happens.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the OCR key changes a title. The font size written by SPUtils.put also triggers
        // this callback, but it is ignored.
        if (key.equals("pdf_ocr_recognition_setting")) {
            updatePdfOcrTitle();
        }
    }
}
