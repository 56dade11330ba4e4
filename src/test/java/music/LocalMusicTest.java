/*
 * Runs the local music screens against FakeMediaStore and a PlayBackService from
 * OnlineMusicTest.bindPlayBackService, with PlaybackController's singleton driving playback. setUp
 * inserts three songs, two in Music and one in Music/Opera, so counts and folder lists have known
 * values. Each test reaches the hub through MainActivity and VoiceWorldActivity, then follows
 * started intents with open. Folder scans and player work finish on other threads or on later
 * main-looper turns, so settle idles the looper repeatedly instead of waiting for one event.
 */
package music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.happyboy.activities.MainActivityTest;
import com.wellelor.happyboy.activities.music.AudioPlayerActivity;
import com.wellelor.happyboy.activities.music.local.AblumActivity;
import com.wellelor.happyboy.activities.music.local.AllMusicActvity;
import com.wellelor.happyboy.activities.music.local.LocalMusicActivity;
import com.wellelor.happyboy.activities.music.local.RecentlyActivity;
import com.wellelor.happyboy.activities.music.online.VoiceWorldActivity;
import com.wellelor.happyboy.service.PlayBackService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.util.PlaybackController;

/** Local music: songs on shared storage and in the MediaStore, played by PlayBackService's local player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalMusicTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller instance is shared by every test; bindPlayBackService clears its service so
     * each test binds again.
     */
    private final PlaybackController controller = PlaybackController.getInstance();
    private PlayBackService service;
    private FakeMediaStore store;
    /**
     * ids keeps the MediaStore ids in insertion order, so ids[1] is b-summer.
     */
    private long[] ids;

    @Before
    public void setUp() throws Exception {
        store = FakeMediaStore.install();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        ids = new long[] { store.addSong(music, "a-spring", "甲"), store.addSong(music, "b-summer", "乙"),
                store.addSong(new File(music, "Opera"), "c-autumn", "丙") };
        service = OnlineMusicTest.bindPlayBackService();
    }

    /** Runs the main looper for a fixed while (the folder scan thread, the player) where no one condition tells the end. */
    static void settle() throws InterruptedException {
        // 20 rounds of a 20 ms sleep give background work about 400 ms, with the main looper
        // drained after each; the last idle runs what the final sleep let post.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    private <T extends Activity> T open(Class<T> type, Activity from) throws Exception {
        // The intent that from started is checked for its target class, then built into the
        // activity itself, so its extras arrive.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return activity;
    }

    /** The local music hub, as the main menu's 有声世界 row and the voice world's second row start it. */
    private LocalMusicActivity hub() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // intentFor takes the row index of 有声世界 from MainActivityTest.rows.
        VoiceWorldActivity menu = Robolectric.buildActivity(VoiceWorldActivity.class,
                main.intentFor(MainActivityTest.rows(main).indexOf("有声世界"))).setup().get();
        ((ListView) menu.findViewById(R.id.include_listview)).performItemClick(null, 1, 1);
        // The tap on position 1 of the voice world list is what starts LocalMusicActivity, which
        // open then checks.
        return open(LocalMusicActivity.class, menu);
    }

    @Test
    public void hubCountsThenAllSongsPlayFromTheTappedRowAndAreRemembered() throws Exception {
        LocalMusicActivity hub = hub();
        // Three songs; two albums, because album is the folder name; zero recent, since nothing
        // has played yet.
        assertEquals("全部歌曲(3)", ((Button) hub.findViewById(R.id.all_music_sum)).getText().toString());
        assertEquals("本地专辑(2)", ((Button) hub.findViewById(R.id.local_album)).getText().toString());
        assertEquals("最近播放(0)", ((Button) hub.findViewById(R.id.recently_music)).getText().toString());

        hub.onAllMusic(null);
        AllMusicActvity all = open(AllMusicActvity.class, hub);
        ListView list = all.findViewById(R.id.include_listview);
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is the second song, b-summer; the tap also starts AudioPlayerActivity.
        list.performItemClick(null, 1, 0);
        settle();
        assertTrue(controller.isPlaying());
        assertEquals("b-summer", controller.getLocalTrackTitle());
        assertEquals(AudioPlayerActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());

        // The folders of the scan, and the recently played list, which plays from its row.
        hub.onLocalAlbum(null);
        AblumActivity albums = open(AblumActivity.class, hub);
        ListView folders = albums.findViewById(R.id.include_listview);
        // Music comes before Opera.
        assertEquals("Music", folders.getAdapter().getItem(0));
        assertEquals("Opera", folders.getAdapter().getItem(1));
        hub.onRecentlyMusic(null);
        RecentlyActivity recent = open(RecentlyActivity.class, hub);
        ListView played = recent.findViewById(R.id.include_listview);
        // The earlier play put b-summer at the top of the recent list.
        assertEquals("b-summer", played.getAdapter().getItem(0));
        // Pausing first means only the row tap can make isPlaying true again, and the track id
        // shows it played ids[1].
        controller.pause();
        played.performItemClick(null, 0, 0);
        settle();
        assertTrue(controller.isPlaying());
        assertEquals(ids[1], service.localPlayer.getTrackId());
    }

    /** A folder lists only the songs under it; the file-name search lists the matching ones. */
    @Test
    public void folderAndSearchListTheirSongs() throws Exception {
        LocalMusicActivity hub = hub();
        hub.onLocalAlbum(null);
        AblumActivity albums = open(AblumActivity.class, hub);
        ((ListView) albums.findViewById(R.id.include_listview)).performItemClick(null, 1, 1);
        // Position 1 of the folder list opened Opera, which holds only c-autumn.
        AllMusicActvity opera = open(AllMusicActvity.class, albums);
        assertEquals(1, ((ListView) opera.findViewById(R.id.include_listview)).getAdapter().getCount());

        hub.onSearch(null);
        app.dialog.InputDialog dialog = (app.dialog.InputDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Search matches file names, so "summer" finds only b-summer.mp3.
        dialog.setText("summer");
        dialog.findViewById(R.id.confirm_button).performClick();
        AllMusicActvity found = open(AllMusicActvity.class, hub);
        ListView list = found.findViewById(R.id.include_listview);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        settle();
        assertEquals("b-summer", controller.getLocalTrackTitle());
    }

    @Test
    public void queueModesAndCommands() throws Exception {
        LocalMusicActivity hub = hub();
        hub.onAllMusic(null);
        open(AllMusicActvity.class, hub);
        // An empty id array starts nothing.
        controller.playIds(app, new long[0], 0, false);
        assertFalse(controller.isPlaying());

        controller.playIds(app, ids, 0, false);
        settle();
        assertEquals("a-spring", controller.getLocalTrackTitle());
        // getLocalTrackTitle gives the song title while getCurrentTitle gives its artist here.
        assertEquals("甲", controller.getCurrentTitle());
        controller.playNext();
        assertEquals(ids[1], service.localPlayer.getTrackId());
        controller.playPrevious(); // previous
        assertEquals(ids[0], service.localPlayer.getTrackId());

        // Repeat one: a finished track starts again; a skip still moves on.
        controller.cyclePlayMode();
        // One cyclePlayMode call from the starting mode gives mode 2, which the steps below treat
        // as repeat one.
        assertEquals(2, controller.getPlayMode());
        // Advancing 61 s passes the end of the 60 s track set in the player shadow, so completion
        // fires and ids[0] restarts.
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(ids[0], service.localPlayer.getTrackId());
        assertTrue(controller.isPlaying());
        controller.playNext();
        assertEquals(ids[1], service.localPlayer.getTrackId());

        // The ±10 s keys: forward from 5 s, then back below 10 s to the start.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        // Played for 5 s, then forward 10 s, the position must be at least 15000 ms.
        app.sendBroadcast(new Intent("fast_forward"));
        settle();
        assertTrue(controller.getPosition() >= 15000);
        // From 4000 ms, going back 10 s would pass zero, so the position lands at the start, under
        // 1000 ms.
        controller.seek(4000);
        app.sendBroadcast(new Intent("fast_reverse"));
        settle();
        assertTrue(controller.getPosition() < 1000);
        // After every command the queue still holds all three ids in order.
        assertArrayEquals(ids, service.localPlayer.getQueue());
    }
}
