/*
 * Drives the screens behind the main menu's rows under Robolectric. Each screen is opened with the
 * exact intent the menu builds for its row. The tests then play the system's part with dialog
 * taps, permission results, media-button broadcasts and shared preferences. They check what each
 * screen starts, stores or finishes. Started activities and services are read from Robolectric's
 * queues in order, so each read consumes the next item. Within a test, that makes the order of
 * assertions matter.
 */
package com.wellelor.happyboy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.EditText;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.receiver.MediaButtonIntentReceiver;
import com.wellelor.happyboy.service.MediaButtonService;
import com.wellelor.happyboy.service.PlayBackService;
import com.wellelor.lib.activity.UpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import res.MenuIds;

/** Screens of the main menu's own rows: about (and the reader's media buttons), permissions, upgrade notice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainMenuScreensTest {
    /**
     * Robolectric's application for the current test. Its shadow holds the started-service queue
     * and the granted permissions that the tests read and change.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets up the main menu and finds the row labelled row, which must be present. It then takes
     * the intent the menu would start for that row, and the assert fails early if the row leads to
     * another screen. Caller extras are merged on top, so they can replace the menu's own.
     */
    private static <T extends Activity> T open(Class<T> type, String row, Intent extra) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main.getApplication()).clearStartedServices(); // leaves out the login ping the menu starts
        Intent intent = main.intentFor(MainActivityTest.rows(main).indexOf(row));
        assertEquals(type.getName(), intent.getComponent().getClassName());
        if (extra != null) {
            intent.putExtras(extra);
        }
        // setup runs the whole lifecycle up to resume, so any dialog the screen shows on start
        // already exists when the caller looks for it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a dialog button; the dialog hands the click on through the main looper. */
    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutShowsTheVersionAndItsHelpIsReadAloudWithMediaButtonsGoingToThePlayer() throws Exception {
        BaoyiApp_About about = open(BaoyiApp_About.class, "关于", null);
        String shown = ((EditText) about.findViewById(R.id.baoyiapp_about_content)).getText().toString();
        // The whole text is passed as the failure message, so a failing run shows what was
        // displayed instead of the version.
        assertTrue(shown, shown.contains("版本：4.456"));
        about.findViewById(R.id.help).performClick();
        Intent help = shadowOf(about).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(1, help.getIntExtra("Type", 0));
        // Msg must equal str_help trimmed, so the about screen strips the resource's surrounding
        // whitespace before handing it on.
        assertEquals(app.getString(R.string.str_help).trim(), help.getStringExtra("Msg"));

        // Every data source reports a 500 ms duration with no preparation delay, so the reader's
        // player can prepare under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0)); // its silent clip
        // The reader's media session names MediaButtonIntentReceiver; the system sends a press to it.
        Robolectric.buildActivity(ReaderActivity.class, help).setup();
        // FLAG_NO_CREATE returns only an existing PendingIntent, so a non-null result proves that
        // setting up the reader registered one aimed at the receiver.
        PendingIntent button = PendingIntent.getBroadcast(app, 0, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(app, MediaButtonIntentReceiver.class)), PendingIntent.FLAG_NO_CREATE);
        assertNotNull(button);
        long now = SystemClock.uptimeMillis();
        // A down and an up event at the same time make one press, as a real button sends it.
        button.send(app, 0, key(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_DOWN, now));
        button.send(app, 0, key(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_UP, now));
        // The broadcasts are delivered on the main looper, so it is drained before the started
        // service is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(PlayBackService.class.getName(), command.getComponent().getClassName());
        assertEquals("cmd_next", command.getStringExtra("cmd_command"));
    }

    /** The system's permission screen answers the request that the activity started. */
    private void answer(PermissionActivity screen, String permission, int result) {
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(permission, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(permission);
        }
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    private static Intent key(int code, int action, long time) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(time, time, action, code, 0));
    }

    @Test
    public void unpluggingPausesAnEmptyPressIsIgnoredAQuickSecondHookPressSkipsAndOtherPlayersGetTheirOwnService() {
        // The receiver is called directly, so each command lands on the started-service queue
        // without a looper step.
        MediaButtonIntentReceiver receiver = new MediaButtonIntentReceiver();
        // The platform sends ACTION_AUDIO_BECOMING_NOISY when audio output is about to switch back
        // to the speaker, such as on unplugging headphones, and the receiver answers with a pause.
        receiver.onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals("cmd_pause", shadowOf(app).getNextStartedService().getStringExtra("cmd_command"));
        receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)); // no key event: nothing to send
        assertNull(shadowOf(app).getNextStartedService());
        // Two hook presses at t and t+200 ms yield cmd_toggle_pause and then cmd_next. The second
        // press falls within the gap that turns a press into a skip.
        long t = SystemClock.uptimeMillis() + 100000;
        for (long at : new long[]{t, t + 200}) {
            receiver.onReceive(app, key(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN, at));
            receiver.onReceive(app, key(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_UP, at));
        }
        assertEquals("cmd_toggle_pause", shadowOf(app).getNextStartedService().getStringExtra("cmd_command"));
        assertEquals("cmd_next", shadowOf(app).getNextStartedService().getStringExtra("cmd_command"));
        // Only the down event carries type book. The command it leads to goes to
        // MediaButtonService instead of PlayBackService, five seconds after the hook presses.
        receiver.onReceive(app, key(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.ACTION_DOWN, t + 5000).putExtra("type", "book"));
        receiver.onReceive(app, key(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.ACTION_UP, t + 5000));
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(MediaButtonService.class.getName(), command.getComponent().getClassName());
        assertEquals("cmd_pause", command.getStringExtra("cmd_command"));
    }

    @Test
    public void permissionsAreAskedOneByOneWithTheirPurpose() {
        PermissionActivity screen = open(PermissionActivity.class, "权限申请", null);
        // Without a permissions extra, the screen uses its own list, starting with storage, whose
        // purpose text is shown first.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("保存下载的书籍和音乐，需要申请此权限。", shadowOf(ask).getMessage().toString());
        // Pressing the positive button starts the system's permission request, which answer reads
        // next.
        press(ask);
        // Granted: the next one is explained; refused: the way to the settings page is offered.
        answer(screen, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("来电时暂停朗读"));
        press(ask);
        // Refusing phone state leaves a dialog offering the settings page. Pressing it opens the
        // app's details settings and finishes the screen.
        answer(screen, Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
        press((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyListAsksNothingMissingPurposesFallBackToBuiltInTextsAndWriteSettingOpensItsPage() {
        // An empty array leaves nothing to ask, so no dialog is shown at all.
        Intent extra = new Intent().putExtra("permissions", new String[0]);
        open(PermissionActivity.class, "权限申请", extra);
        assertNull(ShadowDialog.getLatestDialog());

        // The same Intent is reused, so its extras are replaced step by step. Empty purpose
        // strings fall back to the built-in phone-state text, which also names the permission.
        extra.putExtra("permissions", new String[]{Manifest.permission.READ_PHONE_STATE}).putExtra("permissions_des", new String[]{"", ""});
        open(PermissionActivity.class, "权限申请", extra);
        String text = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(text, text.contains("为了辅助盲人用户顺利操作拨打、接听、挂断等涉及电话的功能") && text.contains("读取电话状态"));

        // "write_setting" is no runtime permission: its page in the system settings is opened.
        PermissionActivity screen = open(PermissionActivity.class, "权限申请", extra.putExtra("permissions", new String[]{"write_setting"}));
        // Pressing its dialog opens ACTION_MANAGE_WRITE_SETTINGS instead of starting a permission
        // request.
        press((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void upgradeNoticeStoresTheOnlineMinimumVersionAndClosesOnUpdate() {
        // Mode 0 is MODE_PRIVATE. The notice stores the minimum version here under the key
        // version.
        android.content.SharedPreferences versions = app.getSharedPreferences("userVersionInfo", 0);
        open(UpgradeActivity.class, "升级提示", null);
        // Without an online MinVersion, nothing is stored.
        assertTrue(!versions.contains("version"));

        // commit writes synchronously, so the notice sees the value when it opens. The string "12"
        // is stored back as the int 12.
        app.getSharedPreferences("online_config", 0).edit().putString("MinVersion", "12").commit();
        UpgradeActivity notice = open(UpgradeActivity.class, "升级提示", null);
        assertEquals(12, versions.getInt("version", 0));
        // Tapping update starts an activity in the com.wellelor.shop package and finishes the
        // notice.
        notice.findViewById(MenuIds.updateButton).performClick();
        assertEquals("com.wellelor.shop", shadowOf(notice).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(notice.isFinishing());
    }
}
