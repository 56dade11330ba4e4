/*
 * Runs the main settings screen on the private preference file "boyinfo_setting" and inflates one
 * of two preference layouts depending on the "type" intent extra. Taps are routed by key either to
 * a sub-settings activity or to a dialog that picks and stores the download storage location. The
 * activity adds itself to BaseActivity.activityStack in onCreate and removes itself in onDestroy.
 */
package com.wellelor.happyboy.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.wellelor.boyinfo.R;
import com.wellelor.lib.activity.BaseActivity;

import app.util.AppUtils2;

import java.util.ArrayList;

public class SettingActivity extends PreferenceActivity {
  private SharedPreferences prefs;
  private ArrayList<String> storagePaths; // 可用外存List
  private int selectedIndex = 0; // 被选存储设备

  // 选择下载存储位置
  private void showStorageDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    storagePaths = new ArrayList<String>();
    // Entries equal to "disabled" are shown with an unavailable suffix and are refused when the
    // choice is confirmed.
    storagePaths = AppUtils2.getStorageVolumes(this);
    String[] storageLabels = new String[storagePaths.size()];
    // A single path is labelled as the outer card. With two or more paths, the first two get
    // built-in and outer labels, each with the unavailable suffix when its entry is "disabled".
    if (storagePaths.size() == 1) {
      storageLabels[0] = getString(R.string.set_outer_card);
    }
    if (storagePaths.size() > 1) {
      if (!"disabled".equals(storagePaths.get(0))) {
        storageLabels[0] = getString(R.string.set_builtin_card);
      } else {
        storageLabels[0] = getString(R.string.set_builtin_card) + "不可用";
      }
      if (!"disabled".equals(storagePaths.get(1))) {
        storageLabels[1] = getString(R.string.set_outer_card);
      } else {
        storageLabels[1] = getString(R.string.set_outer_card) + "不可用";
      }
    }
    // With no paths the dialog shows only a message, and the confirm handler then saves nothing.
    if (storagePaths.size() == 0) {
      builder.setMessage("没有可用存储卡");
    } else {
      int defaultIndex = prefs.getInt("defaultDownloadPathWhich", 0);
      // A stored index beyond the current path list (for example, a card that was removed) falls
      // back to 0.
      selectedIndex = defaultIndex < storagePaths.size() ? defaultIndex : 0;
      builder.setSingleChoiceItems(storageLabels, defaultIndex,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Taps on items past the second do not change selectedIndex.
              if (which == 0 || which == 1) {
                  selectedIndex = which;
              }
            }
          });
    }
    builder.setPositiveButton(R.string.dialog_commit,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Confirming saves selectedIndex, which changes only when an item is tapped and
            // otherwise keeps the stored index shown as checked. A "disabled" path is never saved.
            if (storagePaths.size() > 0) {
              if (!"disabled".equals(storagePaths.get(selectedIndex))) {
                saveDownloadPath(selectedIndex);
              }
            }
          }
        });
    Dialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Stores both the index and the path at that index; which must be valid for storagePaths. commit
   * writes synchronously before returning.
   */
  public void saveDownloadPath(int which) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("defaultDownloadPathWhich", which);
    editor.putString("defaultDownloadPath", storagePaths.get(which));
    editor.commit();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.str_title_set);
    // The file is chosen before the preferences are inflated so they bind to "boyinfo_setting".
    getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
    getPreferenceManager().setSharedPreferencesName(
        "boyinfo_setting");
    String type = getIntent().getStringExtra("type");
    // A missing or empty "type" extra loads the general settings layout; any other value loads the
    // reading layout.
    if (TextUtils.isEmpty(type)) {
      addPreferencesFromResource(R.xml.setting);
    } else {
      addPreferencesFromResource(R.xml.read_setting);
    }
    prefs = getPreferenceManager().getSharedPreferences();
    // The shared stack is created on demand, so the first settings screen opened can register even
    // when no other activity has set it up.
    if (BaseActivity.activityStack == null) {
      BaseActivity.activityStack = new ArrayList<>();
    }
    BaseActivity.activityStack.add(SettingActivity.this);
  }

  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    String key = preference.getKey();
    AppUtils2.logInfo("SettingActivity",key);
    // Entries without a key return false without reaching the superclass handler.
    if (key == null) {
      return false;
    }
    if ("boyinfo_voice_setting".equals(key)) {
      Intent ttsIntent = new Intent(this, SecondTTSEngineSettingActivity.class);
      startActivity(ttsIntent);
    } else if ("defalut_download_path".equals(key)) {
      showStorageDialog();
    } else if ("voice_setting".equals(key)) {
      Intent intent = new Intent(this, MusicSettingsActivity.class);
      startActivity(intent);
    } else if ("film_setting".equals(key)) {
      Intent intent = new Intent(this, FilmSettingActivity.class);
      startActivity(intent);
    }

    // Every keyed tap is also passed to the superclass after any routing here.
    return super.onPreferenceTreeClick(preferenceScreen, preference);
  }

  @Override
  protected void onDestroy() {
    // Removing this instance in onDestroy keeps the shared stack from holding on to a finished
    // activity.
    if (BaseActivity.activityStack != null) {
      BaseActivity.activityStack.remove(SettingActivity.this);
    }
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

}
