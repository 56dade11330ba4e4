/*
 * Drives the app's music screens under Robolectric, starting from the main menu's 有声世界 row and
 * following each started intent into the next activity. After clicks on the player screen, the
 * mini-player bar, the seek bar, a simulated shake and the paged title list, it checks playback
 * state on the PlaybackController instance. Before every test, setUp installs a fake media store
 * holding "a-spring" and "b-summer" under the external Music folder and binds the playback
 * service. The tests expect those two songs in that order for next and previous. The open and next
 * helpers check that each intent targets the expected activity before building it, so a wrong hop
 * fails at that step.
 */
package music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static music.LocalMusicTest.settle;
import static music.OnlineMusicTest.await;
import static music.OnlineMusicTest.bindPlayBackService;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.happyboy.activities.MainActivityTest;
import com.wellelor.happyboy.activities.MusicSettingsActivity;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;
import com.wellelor.happyboy.activities.music.AudioPlayerActivity;
import com.wellelor.happyboy.activities.music.local.AllMusicActvity;
import com.wellelor.happyboy.activities.music.local.LocalMusicActivity;
import com.wellelor.happyboy.activities.music.online.MusicSectionActivity;
import com.wellelor.happyboy.activities.music.online.MusicShowListActivity;
import com.wellelor.happyboy.activities.music.online.VoiceWorldActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import app.util.PlaybackController;

/** From the main menu's 有声世界: the player screen, the mini-player bar and the old paged title list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fetched once per test instance; every assertion on playing state, position, play mode, speed
     * and current path reads it, whichever screen caused the change.
     */
    private final PlaybackController controller = PlaybackController.getInstance();
    /**
     * As a JUnit rule it wraps every test, including the online catalogue steps in
     * oldTitleListOpensFoldersAndPages that wait for list rows.
     */
    @Rule
    public final StoreTesting.Server server = new StoreTesting.Server();

    @Before
    public void setUp() throws Exception {
        // The store and its songs exist before the service is bound and before any activity is
        // built.
        FakeMediaStore store = FakeMediaStore.install();
        // playerPlaysTheFileOfItsUri later opens Music/b-summer.mp3 under this same directory, and
        // the shake test expects a path ending in b-summer.mp3.
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        store.addSong(music, "a-spring", "甲");
        store.addSong(music, "b-summer", "乙");
        bindPlayBackService();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        // The intent must name an explicit component, or getComponent() returns null and this
        // throws before any activity is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so views and listeners exist
        // when the caller clicks them.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private static <T extends Activity> T next(Class<T> type, Activity from) throws InterruptedException {
        // Robolectric removes the intent it returns from the queue of started activities, so each
        // intent can be opened only once. If nothing was started, the null intent makes open fail.
        return open(type, shadowOf(from).getNextStartedActivity());
    }

    /** The voice-world menu, as the main menu's 有声世界 row starts it. */
    private static VoiceWorldActivity voiceWorld() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // indexOf gives -1 if the main menu has no 有声世界 row, and intentFor then receives that
        // value.
        return open(VoiceWorldActivity.class, main.intentFor(MainActivityTest.rows(main).indexOf("有声世界")));
    }

    /** Local music → all songs → the tapped song plays; returns the all-songs screen. */
    private static AllMusicActvity playFirstLocalSong(VoiceWorldActivity menu) throws InterruptedException {
        ((ListView) menu.findViewById(R.id.include_listview)).performItemClick(null, 1, 1);
        // Position 1 of the voice-world list leads to local music, while position 0 leads to the
        // online catalogue (see oldTitleListOpensFoldersAndPages).
        LocalMusicActivity hub = next(LocalMusicActivity.class, menu);
        // The button handler is called directly, with no view.
        hub.onAllMusic(null);
        // Position 0 is the first song, "a-spring". The tap also starts the player screen from
        // this activity, and callers pick that intent up with next.
        AllMusicActvity all = next(AllMusicActvity.class, hub);
        ((ListView) all.findViewById(R.id.include_listview)).performItemClick(null, 0, 0);
        // Lets playback start before any caller checks isPlaying or a title.
        settle();
        return all;
    }

    @Test
    public void playerScreenButtons() throws Exception {
        AudioPlayerActivity player = next(AudioPlayerActivity.class, playFirstLocalSong(voiceWorld()));
        TextView title = player.findViewById(R.id.audio_title);
        assertEquals("a-spring", title.getText().toString());
        assertTrue(controller.isPlaying());

        // The same button pauses and resumes; while paused, its content description is the "play"
        // string.
        player.findViewById(R.id.btn_controlbar_player_pause).performClick();
        assertFalse(controller.isPlaying());
        assertEquals(player.getString(R.string.str_play), player.findViewById(R.id.btn_controlbar_player_pause).getContentDescription());
        player.findViewById(R.id.btn_controlbar_player_pause).performClick();
        assertTrue(controller.isPlaying());

        // Next and then previous step a-spring → b-summer → a-spring, and the title view updates
        // after settle.
        player.findViewById(R.id.btn_controlbar_player_next).performClick();
        settle();
        assertEquals("b-summer", title.getText().toString());
        player.findViewById(R.id.btn_controlbar_player_pre).performClick();
        settle();
        assertEquals("a-spring", title.getText().toString());

        // +10 s from 5 s; the seek bar (0..1000) moved by the user to its middle; −10 s from there.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        player.findViewById(R.id.btn_controlbar_ff).performClick();
        ShadowLooper.idleMainLooper(); // the seek completes
        // 5 s of playback plus the 10 s jump gives at least 15000 ms.
        assertTrue(controller.getPosition() >= 15000);
        SeekBar bar = player.findViewById(R.id.music_progress);
        // The listener is called as if by the user (fromUser true). 500 of the 0..1000 range lands
        // at 30000 ms, so the fake song is 60000 ms long.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        ShadowLooper.idleMainLooper();
        // 100 ms of slack here and below.
        assertEquals(30000, controller.getPosition(), 100);
        player.findViewById(R.id.btn_controlbar_rew).performClick();
        ShadowLooper.idleMainLooper();
        // 30000 − 10000 = 20000 ms.
        assertEquals(20000, controller.getPosition(), 100);

        player.findViewById(R.id.btn_controlbar_play_model).performClick(); // sequential → repeat one
        assertEquals(2, controller.getPlayMode());
        // The button with the shuffle id opens a list dialog of playback speeds. Its item at
        // position 4 sets 1.5, and the button label then shows 倍速 and the speed on two lines.
        player.findViewById(R.id.btn_controlbar_shuffle).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        assertEquals(1.5f, controller.getSpeed(), 0);
        assertEquals("倍速\n1.5", ((Button) player.findViewById(R.id.btn_controlbar_shuffle)).getText().toString());
    }

    /** A drag of the seek bar plays on from where the thumb is let go, though the last move came too soon to seek. */
    @Test
    public void aDragSeeksToWhereItEnds() throws Exception {
        AudioPlayerActivity player = next(AudioPlayerActivity.class, playFirstLocalSong(voiceWorld()));
        // One second of playback first, so the position is not zero before the drag.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SeekBar bar = player.findViewById(R.id.music_progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 500, true);
        // The listener is called directly, so the bar's own progress is set to match the last
        // move.
        bar.setProgress(750);
        drag.onProgressChanged(bar, 750, true);
        drag.onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
        // Release at 750 of 1000 on the 60000 ms song gives 750 / 1000 × 60000 = 45000 ms, not the
        // 30000 of the earlier move.
        assertEquals(45000, controller.getPosition(), 100);
    }

    @Test
    public void miniPlayerBarButtons() throws Exception {
        VoiceWorldActivity menu = voiceWorld();
        playFirstLocalSong(menu);
        // Drains the player intent queued by the song tap, so the check at the end reads the
        // intent that the title click starts.
        shadowOf(menu).getNextStartedActivity();
        // The bar inside the voice-world screen shows the current song's title.
        TextView title = menu.findViewById(R.id.txt_controlbar_show_tile);
        assertEquals("a-spring", title.getText().toString());

        // The bar's play/pause button toggles like the player's own, with the same "play" content
        // description while paused.
        menu.findViewById(R.id.btn_controlbar_play_pause).performClick();
        assertFalse(controller.isPlaying());
        assertEquals(menu.getString(R.string.str_play), menu.findViewById(R.id.btn_controlbar_play_pause).getContentDescription());
        menu.findViewById(R.id.btn_controlbar_play_pause).performClick();
        assertTrue(controller.isPlaying());

        menu.findViewById(R.id.btn_controlbar_next).performClick();
        settle();
        assertEquals("b-summer", title.getText().toString());
        menu.findViewById(R.id.btn_controlbar_pre).performClick();
        settle();
        assertEquals("a-spring", title.getText().toString());

        // A tap on the bar's title opens the player screen.
        title.performClick();
        assertEquals(AudioPlayerActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /** With 摇一摇切换下一曲 ticked in the music settings, a shake while a song plays starts the next one. */
    @Test
    public void aShakePlaysTheNextSong() throws Exception {
        ActivityController<MusicSettingsActivity> settings = Robolectric.buildActivity(MusicSettingsActivity.class).setup();
        ((CheckBox) settings.get().findViewById(R.id.setting_shake_next)).setChecked(true);
        // The settings screen is paused after the tick, before the sensor and the service are set
        // up.
        settings.pause();
        // The accelerometer is registered with the sensor manager before the service is bound
        // again at the next line.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(accelerometer);
        bindPlayBackService(); // a service made on a device with an accelerometer
        playFirstLocalSong(voiceWorld());
        // Two seconds of playback, so a song is playing when the shake arrives.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two samples 0 and 100 on the x axis form one sharp movement.
        for (float x : new float[] { 0, 100 }) {
            // The delay is real time, so the second sample comes 120 ms after the first, past the
            // 100 ms gap.
            Thread.sleep(120); // the detector compares samples at least 100 ms apart
            shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0, 0 }).build());
        }
        settle();
        // The path is the failure message. The shake must move playback from a-spring to b-summer.
        assertTrue(controller.getCurrentPath(), controller.getCurrentPath().endsWith("b-summer.mp3"));
    }

    /** Started with a file's Uri as its data (as the news list does), the player plays that file. */
    @Test
    public void playerPlaysTheFileOfItsUri() throws Exception {
        // The returned screen is not used.
        voiceWorld(); // its bar binds the service
        File song = new File(Environment.getExternalStorageDirectory(), "Music/b-summer.mp3");
        // The intent is explicit and carries only the file Uri as data, with no list position.
        AudioPlayerActivity player = open(AudioPlayerActivity.class,
                new Intent(app, AudioPlayerActivity.class).setData(android.net.Uri.fromFile(song)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(controller.isPlaying());
        // The controller's path must equal the file path exactly, not merely end with it.
        assertEquals(song.getPath(), controller.getCurrentPath());
        assertEquals("b-summer", ((TextView) player.findViewById(R.id.audio_title)).getText().toString());
    }

    /**
     * Nothing starts the old title list; it reads the extras the catalogue's last level hands to
     * the album list (tid, title, site, interaction), so it is opened with that intent.
     */
    @Test
    public void oldTitleListOpensFoldersAndPages() throws Exception {
        VoiceWorldActivity menu = voiceWorld();
        ((ListView) menu.findViewById(R.id.include_listview)).performItemClick(null, 0, 0);
        MusicSectionActivity stations = next(MusicSectionActivity.class, menu);
        // The tests use await(screen, n) for the screen's list once it shows n rows. Here it
        // clicks the first of three stations.
        await(stations, 3).performItemClick(null, 0, 0);
        MusicSectionActivity types = next(MusicSectionActivity.class, stations);
        await(types, 2).performItemClick(null, 0, 0);
        // setClass replaces only the component, so the tid, title, site and interaction extras
        // reach the old title list unchanged.
        Intent albums = shadowOf(types).getNextStartedActivity().setClass(app, MusicShowListActivity.class);

        MusicShowListActivity singer = open(MusicShowListActivity.class, albums);
        // The first of two entries opens a second title list, whose title extra is checked next.
        await(singer, 2).performItemClick(null, 0, 0);
        MusicShowListActivity tracks = next(MusicShowListActivity.class, singer);
        assertEquals("隋唐演义", tracks.getIntent().getStringExtra("title"));
        await(tracks, 3);
        TextView pageInfo = tracks.findViewById(R.id.bt_page_info);
        // Three rows on page 1 of 2.
        assertEquals("第1页/共2页", pageInfo.getText().toString());
        // The page-number dialog refuses an empty number, then jumps to the one typed.
        pageInfo.performClick();
        AlertDialog jump = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with nothing typed shows the toast and loads no page.
        jump.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请输入正确页码", StoreTesting.toast());
        pageInfo.performClick();
        jump = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) shadowOf(jump).getView()).setText("2");
        jump.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the jump, page 2 holds one row, titled 隋唐演义 第四回.
        assertEquals("隋唐演义 第四回", ((com.wellelor.happyboy.activities.music.bean.MusicAlbumBean)
                await(tracks, 1).getAdapter().getItem(0)).getTitle());
        tracks.findViewById(R.id.bt_next_page).performClick(); // past the last page: no request
        settle();
        // The label still reads page 2 of 2.
        assertEquals("第2页/共2页", pageInfo.getText().toString());
        tracks.findViewById(R.id.bt_up_page).performClick();
        // The previous-page button brings back the three rows of page 1.
        await(tracks, 3);
    }
}
