/*
 * Base for portrait list screens without a title bar that pass list item clicks on to a subclass
 * and keep a page size in step with the "set_page_sum" setting. onCreate reads the stored index
 * from the "boyinfo_setting" preferences and maps it through parsePageSum. It also registers this
 * activity so that later edits to that key update pageSum while the registration lasts.
 */
package com.wellelor.happyboy;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.wellelor.happyboy.activities.BaseActivity;

public abstract class OnLineBaseActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    public int pageSum = 1;

    @Override
    protected void onCreate(Bundle bundle) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window features must be requested before any content view is added, so this comes ahead
        // of super.onCreate and initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // initView runs before the preference read, so pageSum still holds its field default of 1
        // while the subclass builds its views.
        initView();
        setSleepLocked(false);
        SharedPreferences preferences = this.getSharedPreferences("boyinfo_setting", Activity.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(this);
        // The setting is stored as a string index, and a non-numeric value throws
        // NumberFormatException here; the default "1" maps to 50.
        int pageSumIndex = Integer.parseInt(preferences.getString("set_page_sum", "1"));
        pageSum = parsePageSum(pageSumIndex);
    }


    public abstract void initView();

    public abstract void handleItemClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        handleItemClick(parent, view, position, id);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Maps a setting index to a page size: 0 gives 0, 1 gives 50, 2 gives 100 and 3 gives 200. Any
     * other index also gives 0.
     */
    public int parsePageSum(int sum_position) {
        switch (sum_position) {
            case 0:
                return 0;
            case 1:
                return 50;
            case 2:
                return 100;
            case 3:
                return 200;
        }
        return 0;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Newer platforms can deliver a null key when the preferences are cleared, so that case is
        // ignored.
        if (key == null) {
            return;
        }
        if ("set_page_sum".equals(key)) {
            pageSum = parsePageSum(Integer.parseInt(preferences.getString("set_page_sum", "1")));
        }
    }
    @Override
    public void onMenuItemSelected(int id) {}
}
