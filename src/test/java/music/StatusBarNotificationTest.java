/*
 * Follows one song through the app's screens and checks the status-bar notification at each stage,
 * building every activity itself from the intent the previous one started. Tapping the first local
 * song makes the bound service post a foreground notification with the song as its text, under id
 * 4387. Destroying the player while the song plays posts a notification under that same id through
 * the NotificationManager, and its content intent opens the player. After a pause from the
 * mini-player bar, the 退出 item of the function menu removes that notification and finishes the
 * main screen.
 */
package music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static music.LocalMusicTest.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.happyboy.activities.MainActivityTest;
import com.wellelor.happyboy.activities.music.AudioPlayerActivity;
import com.wellelor.happyboy.activities.music.local.AllMusicActvity;
import com.wellelor.happyboy.activities.music.local.LocalMusicActivity;
import com.wellelor.happyboy.activities.music.online.VoiceWorldActivity;
import com.wellelor.happyboy.service.PlayBackService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.notification.NotificationHelper;
import app.util.PlaybackController;

/**
 * The status-bar notification as the player posts it: foreground while playing, "now playing"
 * when the player screen closes, gone on exit; on the way, the frame's mini-player bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusBarNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playingASongPostsTheNotificationAndExitRemovesIt() throws Exception {
        NotificationHelper.getInstance(app).release(); // a helper kept from an earlier test's process
        FakeMediaStore.install().addSong(new File(Environment.getExternalStorageDirectory(), "Music"), "a-spring", "甲");
        // The service is kept so its shadow can report the foreground notification and its id.
        PlayBackService service = OnlineMusicTest.bindPlayBackService();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        VoiceWorldActivity world = Robolectric.buildActivity(VoiceWorldActivity.class,
                main.intentFor(MainActivityTest.rows(main).indexOf("有声世界"))).setup().get();
        ((ListView) world.findViewById(R.id.include_listview)).performItemClick(null, 1, 1);
        LocalMusicActivity hub = Robolectric.buildActivity(LocalMusicActivity.class,
                shadowOf(world).getNextStartedActivity()).setup().get();
        settle();
        hub.onAllMusic(null);
        AllMusicActvity all = Robolectric.buildActivity(AllMusicActvity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        settle();
        ((ListView) all.findViewById(R.id.include_listview)).performItemClick(null, 0, 0);
        settle();
        assertTrue(PlaybackController.getInstance().isPlaying());
        // The notification most recently passed to startForeground by the service.
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals("a-spring", shadowOf(foreground).getContentText());
        assertEquals(4387, shadowOf(service).getLastForegroundNotificationId());

        // The song tap also started the player from the all-songs screen. That intent is only
        // checked here, not opened.
        assertEquals(AudioPlayerActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());

        // The mini-player bar of the voice world shows the song and opens the player.
        TextView bar = world.findViewById(R.id.txt_controlbar_show_tile);
        assertEquals("a-spring", bar.getText().toString());
        bar.performClick();
        Intent player = shadowOf(world).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), player.getComponent().getClassName());

        // Leaving the player while it plays posts the "now playing" notification, which opens the player.
        Robolectric.buildActivity(AudioPlayerActivity.class, player).setup().destroy();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up under the same id that the foreground notification used.
        Notification playing = shadowOf(manager).getNotification(4387);
        assertEquals(app.getString(R.string.app_name), shadowOf(playing).getContentTitle());
        assertEquals(AudioPlayerActivity.class.getName(),
                shadowOf(playing.contentIntent).getSavedIntent().getComponent().getClassName());

        // Playback is paused from the bar before the exit.
        world.findViewById(R.id.btn_controlbar_play_pause).performClick();
        assertFalse(PlaybackController.getInstance().isPlaying());

        // 退出 in the function menu closes every screen and removes the notification.
        world.showMenu();
        // The function menu is a dialog whose list has the id given by res.MenuIds.listView.
        // Position 4 is 退出.
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(res.MenuIds.listView);
        menu.performItemClick(null, 4, 4);
        // No notification remains under that id, and the first screen of the app is finishing.
        assertNull(shadowOf(manager).getNotification(4387));
        assertTrue(main.isFinishing());
    }
}
