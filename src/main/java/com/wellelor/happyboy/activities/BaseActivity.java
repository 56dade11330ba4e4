/*
 * Base screen for the app. It replaces the window content with a shared frame that holds a title
 * bar, a container for each subclass layout and an optional bottom playback bar. It builds and
 * dispatches the function menu, runs the sleep timer whose state lives in the set_data
 * preferences, and turns number-key presses into playback broadcasts. Every live instance is kept
 * in both AppActivityRegistry and the shared activityStack, so the exit item can finish them all.
 * Subclasses must call super.onCreate before setContentView or setTitle, because the container and
 * title bar are only created there.
 */
package com.wellelor.happyboy.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.localbook.LocalBookSettingActivity;
import com.wellelor.happyboy.activities.download.DownloadManagerActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.service.PlayBackService;
import com.wellelor.happyboy.util.BottomControlBar;
import com.wellelor.lib.beans.MenuBean;
import com.wellelor.lib.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import app.dialog.ListDialog;
import menu.ActionMenuHelper;
import app.ui.ToastUtil;
import app.util.AppActivityRegistry;
import app.util.AppHelper;
import app.util.AppUtils2;
import app.util.ControlKeyBroadcaster;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class BaseActivity extends Activity {
    /**
     * Opened in onCreate from boyinfo_setting for local-book screens and from set_data otherwise.
     * It holds the jingdu and study_mode flags, while sleep settings are always read from set_data
     * directly.
     */
    public SharedPreferences prefs;
    /**
     * When true, showMenu uses the reading menu and passes positions through unchanged. When
     * false, it uses the public menu and shifts positions by five.
     */
    protected boolean sleepLocked = false;
    public BottomControlBar bottomControlBar;
    private LinearLayout titleLayout;
    private View titleLine;
    private ActionMenuHelper titleBar;
    private boolean isLocalBook;
    /**
     * Parent for subclass layouts; it is null until initLayout runs in onCreate.
     */
    private FrameLayout container;

    private void showSleepModeDialog() {
        String[] sleepMenu = getResources().getStringArray(R.array.sleep_model);
        // The custom length defaults to 120 minutes and is appended to the last menu label, so the
        // default gives a label ending in 120分钟.
        int sleepTimeCostom = (Integer) SPUtils.get(getActivity(), "set_data", "sleepTimeCostom", 120);
        sleepMenu[sleepMenu.length - 1] += sleepTimeCostom + "分钟";
        ListDialog dialog = new ListDialog(getActivity(), sleepMenu);
        dialog.setTitle("请选择睡眠时间");
        dialog.setItemClickListener(new ListDialog.ItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Positions 0 to 3 give fixed lengths and position 4 gives the custom length; any
                // other position keeps the initial 30.
                int minutes = 30;
                switch (position) {
                    case 0:
                        minutes = 10;
                        break;
                    case 1:
                        minutes = 30;
                        break;
                    case 2:
                        minutes = 45;
                        break;
                    case 3:
                        minutes = 60;
                        break;
                    case 4:
                        minutes = sleepTimeCostom;
                        break;
                }
                AppHelper.startSleepTimer(getActivity(), minutes);
                // The start time and length are stored so that checkSleepTimeout and
                // getSleepModeText can later tell whether the timer is running and when it ends.
                SPUtils.put(getActivity(), "set_data", "sleep_time_start", System.currentTimeMillis());
                SPUtils.put(getActivity(), "set_data", "sleep_time_state", true);
                SPUtils.put(getActivity(), "set_data", "sleepTimeRun", minutes);
            }
        });
        dialog.show();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated without a parent and placed in the frame's container instead of
        // replacing the window content, so the title bar stays. The bottom bar is looked up
        // afterwards because it lives in the subclass layout.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        container.addView(view);
        initBottomBar();
    }

    private void initLayout() {
        // Calls the platform setContentView directly, since this class's override would add into a
        // container that does not exist yet.
        super.setContentView(R.layout.main_frame);
        titleLayout = (LinearLayout) findViewById(R.id.base_title_top);
        titleLine = findViewById(R.id.base_title_line);
        titleBar = new ActionMenuHelper(getActivity());
        container = (FrameLayout) findViewById(R.id.container);
        // All the calls below work on the titleBar created above, so that assignment must stay
        // first.
        addLegacyOverflowButton();
        addTitleView();
        initBackButton();
        MenuBean menu = new MenuBean();
        menu.setIcon(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
        menu.setDescription("菜单");
        addMenuBeans(menu);
        setTitleMenuListener(new ActionMenuHelper.MenuItemClickListener() {

            @Override
            public void onMenuItemClick(View v, int position) {
                showMenu();
            }
        });
    }

    private void initBottomBar() {
        bottomControlBar = (BottomControlBar) findViewById(R.id.bottomControlBar);
        // Only layouts that include bottomControlBar get one, and the receiver registered here is
        // released in onDestroy.
        if (bottomControlBar != null) {
            bottomControlBar.updateForActivity(getLocalClassName());
            bottomControlBar.registerMetaReceiver(this);
        }
    }

    /**
     * Receives menu positions 0, 1, 3 and 4 from the reading menu in showMenu.
     */
    public abstract void onMenuItemSelected(int postion);

    public void refreshTitleBar() {
        titleBar.refresh();
    }

    public void setTitleMenuListener(ActionMenuHelper.MenuItemClickListener listener) {
        titleBar.setMenuItemClickListener(listener);
    }

    protected void setSleepLocked(boolean sleepLocked) {
        this.sleepLocked = sleepLocked;
    }

    private boolean isSleepLocked() {
        return this.sleepLocked;
    }

    public void initBackButton() {
        titleBar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void showMenu() {
        // Clears expired sleep settings before the menu label is built from them.
        checkSleepTimeout();
        Intent i = new Intent();
        i.setAction("menu_show");
        sendBroadcast(i);
        boolean isStudyMode = prefs.getBoolean("study_mode", false);
        boolean isJingdu = isJingduMode();
        boolean isSleepLocked = isSleepLocked();
        String[] menus;
        if (isSleepLocked) {
            menus = getResources().getStringArray(R.array.read_menus);
            // The reading menu relabels items 1 and 2 so that each names the mode a tap will
            // switch to.
            menus[2] = isJingdu ? "普通模式" : getString(R.string.jingdu);
            menus[1] = isStudyMode ? getResources().getString(R.string.normal_model) : getResources().getString(R.string.study_model);
        } else {
            menus = getResources().getStringArray(R.array.public_menus);
        }
        // The sleep entry sits at index 6 in the reading menu and at index 1 in the public menu;
        // after the position shift below, both reach case 6.
        menus[isSleepLocked ? 6 : 1] = getSleepModeText();
        ListDialog dialog = new ListDialog(getActivity(), menus);
        dialog.setTitle("功能菜单");
        dialog.show();
        dialog.setItemClickListener(new ListDialog.ItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // 公共菜单的选项从5开始对应
                pos = isActivityLocked(BaseActivity.this) ? pos : pos + 5;
                switch (pos) {
                    case 1:
                    case 0:
                    case 3:
                    case 4:
                        onMenuItemSelected(pos);
                        break;
                    case 2:
                        // 切换精读模式
                        SPUtils.put(prefs, "jingdu", !isJingdu);
                        ToastUtil.showMessage(getApplicationContext(), isJingdu ? "精读模式已关闭" : "精读模式已开启");
                        break;
                    case 5:// 设置
                        // Local-book screens get their own settings screen, marked with type
                        // local.
                        if (isLocalBook(BaseActivity.this)) {
                            Intent localIntent = new Intent();
                            localIntent.putExtra("type", "local");
                            localIntent.setClass(getActivity(), LocalBookSettingActivity.class);
                            startActivity(localIntent);
                        } else {
                            startActivity(new Intent(BaseActivity.this, SettingActivity.class));
                        }
                        break;
                    case 6:
                        toggleSleepMode();
                        break;
                    case 7:// 睡眠模式设置
                        if (!(Boolean) SPUtils.get(getActivity(), "set_data", "sleep_time_state", false)) {
                            startActivity(new Intent(getActivity(), SleepModelSettingActivity.class));
                        } else {
                            ToastUtil.showMessage(getActivity(), "睡眠模式运行中，结束后才能进行睡眠模式设置");
                        }
                        break;
                    case 8:// 下载管理
                        startActivity(new Intent(BaseActivity.this, DownloadManagerActivity.class));
                        break;
                    case 9:// 退出程序
                        // Finishes every activity on the shared stack, then drops the list.
                        // onCreate recreates it, and onDestroy skips the removal while it is null.
                        for (Activity activity : com.wellelor.lib.activity.BaseActivity.activityStack) {
                            activity.finish();
                        }
                        com.wellelor.lib.activity.BaseActivity.activityStack = null;
                        // After the screens are closed, the sleep settings are reset, the playback
                        // service is stopped and its notification is cancelled.
                        AppHelper.resetSleepSettings(getActivity());
                        Intent play = new Intent(getActivity(), PlayBackService.class);
                        stopService(play);
                        AppHelper.cancelNotification(getActivity(), 4387);
                        break;
                }

            }
        });
        // While the menu is open in a sleep-locked screen, control keys are switched off, and they
        // are switched back on when the dialog is cancelled.
        if (sleepLocked) {
            ControlKeyBroadcaster.sendControlKeyEvent(getActivity(), false);
            dialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ControlKeyBroadcaster.sendControlKeyEvent(getActivity(), true);
                        }
                    });
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Needs titleBar, so subclasses may call setTitle only after super.onCreate.
        titleBar.setTitle(title);
    }

    public void addTitleView() {
        titleLayout.setVisibility(View.VISIBLE);
        titleLine.setVisibility(View.VISIBLE);
        LinearLayout layout = titleBar.getView();
        titleLayout.addView(layout);
    }

    public void setBackListener(View.OnClickListener l) {
        titleBar.setBackListener(l);
    }

    public void addMenuBeans(MenuBean... menuBeans) {
        titleBar.setMenuBeans(menuBeans);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        showMenu();
        // Opens the custom menu dialog and returns false, so no platform options menu is shown.
        return false;
    }

    public void addLegacyOverflowButton() {
        try {
            // The window flag that requests the legacy menu key is looked up by reflection. Where
            // the field does not exist nothing happens, and an access failure is only logged.
            Field flagNeedsMenuKey = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
            getWindow().addFlags(flagNeedsMenuKey.getInt(null));
        } catch (NoSuchFieldException ex) {
        } catch (IllegalAccessException ex) {
            Log.w("feelyou.info", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", ex);
        }
    }

    @Override
    public void setContentView(View view) {
        // Works the same way as the layout-id version: the view goes into the container and the
        // bottom bar is looked up afterwards.
        container.addView(view);
        initBottomBar();
    }

    public void toggleSleepMode() {
        // When no timer is running, the user is either asked for a length (if remind_sleep_time is
        // set) or the timer starts at once with which_minute, which defaults to 30. When a timer
        // is running, it is stopped by clearing the state and zeroing the start time.
        if (!(Boolean) SPUtils.get(getActivity(), "set_data", "sleep_time_state", false)) {
            if ((Boolean) SPUtils.get(getActivity(), "set_data", "remind_sleep_time", false)) {
                showSleepModeDialog();
            } else {
                SPUtils.put(getActivity(), "set_data", "sleep_time_start", System.currentTimeMillis());
                SPUtils.put(getActivity(), "set_data", "sleep_time_state", true);
                int whichMinute = (Integer) SPUtils.get(getActivity(), "set_data", "which_minute", 30);
                SPUtils.put(getActivity(), "set_data", "sleepTimeRun", whichMinute);
                AppHelper.startSleepTimer(getActivity(), whichMinute);
            }
        } else {
            ToastUtil.showMessage(getActivity(), "睡眠模式已停止");
            SPUtils.put(getActivity(), "set_data", "sleep_time_state", false);
            // With the start time at 0, the next checkSleepTimeout sees an elapsed time far above
            // any length and resets the sleep settings.
            SPUtils.put(getActivity(), "set_data", "sleep_time_start", 0l);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request is made before initLayout adds content, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A screen counts as a local-book screen by its package, which picks the preferences file
        // below and the settings screen in showMenu.
        isLocalBook = getComponentName().getClassName().contains("com.wellelor.happyboy.activities.bookstore.localbook");
        initLayout();
        AppActivityRegistry.getInstance().add(this);
        prefs = getSharedPreferences(isLocalBook ? "boyinfo_setting" : "set_data", Context.MODE_PRIVATE);
        // All instances share the stack, and it is null after an exit, so it is recreated on
        // demand.
        if (com.wellelor.lib.activity.BaseActivity.activityStack == null) {
            com.wellelor.lib.activity.BaseActivity.activityStack = new ArrayList<Activity>();
        }
        com.wellelor.lib.activity.BaseActivity.activityStack.add(this);
    }

    @Override
    protected void onDestroy() {
        if (bottomControlBar != null) {
            bottomControlBar.unregisterMetaReceiver(this);
        }
        AppActivityRegistry.getInstance().remove(this);
        if (com.wellelor.lib.activity.BaseActivity.activityStack != null) {
            com.wellelor.lib.activity.BaseActivity.activityStack.remove(this);
        }
        super.onDestroy();
    }

    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public boolean onKeyUp(int pKeyCode, KeyEvent pEvent) {
        // Each handled digit key maps to a playback broadcast carrying its command and this
        // class's name. Other keys, including 3, fall through to the platform.
        Intent i = new Intent();
        switch (pKeyCode) {
            case KeyEvent.KEYCODE_1:
                i.putExtra("command", "cmd_cycle_repeat");
                i.setAction("com.wellelor.boyradioplayer.musicservicecommand.cyclerepeat");
                i.putExtra("state", true);
                break;
            case KeyEvent.KEYCODE_2:
                i.putExtra("command", "cmd_previous");
                i.setAction("com.wellelor.boyradioplayer.musicservicecommand.previous");
                break;
            case KeyEvent.KEYCODE_8:
                i.putExtra("command", "cmd_next");
                i.setAction("com.wellelor.boyradioplayer.musicservicecommand.next");
                break;
            case KeyEvent.KEYCODE_5:
                i.putExtra("command", "cmd_toggle_pause");
                i.setAction("com.wellelor.boyradioplayer.musicservicecommand.togglepause");
                break;
            case KeyEvent.KEYCODE_4:
                i.setAction("fast_reverse");
                break;
            case KeyEvent.KEYCODE_6:
                i.setAction("fast_forward");
                break;
            default:
                return super.onKeyUp(pKeyCode, pEvent);
        }
        i.putExtra("className", this.getClass().getName());
        // The bottom bar refresh is delayed by a second rather than run now, and repeated presses
        // push it back.
        scheduleBottomBarRefresh();
        sendBroadcast(i);
        return true;
    }

    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
        // Down events for these digits are consumed so the platform does not act on them; the work
        // happens in onKeyUp.
        switch (pKeyCode) {
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_8:
                return true;
        }
        return super.onKeyDown(pKeyCode, pEvent);
    }

    @Override
    protected void onPause() {
        AppUtils2.logDebug("BaseActivity", "onPause");
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppUtils2.logDebug("BaseActivity", "onResume");
        MobclickAgent.onResume(this);
        // User info is loaded the first time any screen resumes and is then shared through a
        // static field.
        if (UserSettings.userInfo == null) {
            UserSettings.userInfo = UserSettings.getUserInfo(this);
        }
        if (bottomControlBar != null) {
            bottomControlBar.updateControlBar();
        }
        checkSleepTimeout();
        super.onResume();
    }

    public boolean isJingduMode() {
        return prefs.getBoolean("jingdu", false);
    }

    public void scheduleBottomBarRefresh() {
        // A pending refresh is dropped and a new one is scheduled, so a burst of key presses
        // yields a single update one second after the last press.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Created along with the activity on the main thread, so updateControlBar runs on the UI
     * thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (bottomControlBar != null) {
                        bottomControlBar.updateControlBar();
                    }
                    break;
            }
        }

    };

    /**
     * Static accessors used by the anonymous listener in showMenu.
     */
    static boolean isLocalBook(BaseActivity baseActivity) {
        return baseActivity.isLocalBook;
    }

    static boolean isActivityLocked(BaseActivity baseActivity) {
        return baseActivity.isSleepLocked();
    }

    public void checkSleepTimeout() {
        // Missing values default to 0, so with no timer the elapsed time always reaches the length
        // and the settings are reset. Example: a start time of 0 and a 30-minute run give a limit
        // of 1,800,000 ms, far below the current time in milliseconds.
        long sleepTimeStart = (Long) SPUtils.get(this, "set_data", "sleep_time_start", 0l);
        int sleepTimeRun = (Integer) SPUtils.get(this, "set_data", "sleepTimeRun", 0);
        long currentTime = System.currentTimeMillis();
        if (currentTime - sleepTimeStart >= sleepTimeRun * 60 * 1000) {
            AppHelper.resetSleepSettings(this);
        }
    }

    public String getSleepModeText() {
        boolean sleepTimeState = (Boolean) SPUtils.get(getActivity(), "set_data", "sleep_time_state", false);
        boolean remindSleepTime = (Boolean) SPUtils.get(getActivity(), "set_data", "remind_sleep_time", false);
        int sleepTimeRun = (Integer) SPUtils.get(getActivity(), "set_data", "sleepTimeRun", 30);
        int whichMinute = (Integer) SPUtils.get(getActivity(), "set_data", "which_minute", 30);
        // There are three labels. A stopped timer shows the custom-length text when
        // remind_sleep_time is set, and otherwise the default length (which_minute, 30 if unset).
        // A running timer shows its sleepTimeRun length.
        if (!sleepTimeState) {
            return remindSleepTime ?
                    getResources().getString(R.string.sleep_mode_closed_time_length_costom)
                    : getResources().getString(R.string.sleep_mode_closed_time_length, whichMinute);
        } else {
            return getResources().getString(R.string.sleep_mode_opened_time_length, sleepTimeRun);
        }
    }

    public ActionMenuHelper getTitleBar() {
        return titleBar;
    }

    public Context getContext() {
        return this;
    }
}
