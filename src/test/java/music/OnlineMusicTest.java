package music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.happyboy.activities.MainActivityTest;
import com.wellelor.happyboy.activities.music.bean.MusicAlbumBean;
import com.wellelor.happyboy.activities.music.bean.MusicLyricItemBean;
import com.wellelor.happyboy.activities.music.online.CollectActivity;
import com.wellelor.happyboy.activities.music.online.MusicLyricActivity;
import com.wellelor.happyboy.activities.music.online.MusicSectionActivity;
import com.wellelor.happyboy.activities.music.online.MusicTypeActivity;
import com.wellelor.happyboy.activities.music.online.VoiceWorldActivity;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.service.PlayBackService;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.util.PlaybackController;
import stubserver.StubServer;

/** The voice world (C-1 … C-4) over the stand-in server: catalogue levels, a paged album, playing it, the history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlineMusicTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.launch(Files.createTempDirectory("stubserver").toFile());
        PlayBackService service = Robolectric.buildService(PlayBackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayBackService.class),
                service.onBind(new Intent()));
        PlaybackController.getInstance().service = null;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        UserSettings.userInfo = null;
    }

    @After
    public void tearDown() {
        server.stop();
        UserSettings.userInfo = null;
    }

    /** Runs the main looper until the list shows count rows (the replies come from worker threads). */
    private static ListView await(Activity activity, int count) throws InterruptedException {
        ListView list = activity.findViewById(R.id.include_listview);
        for (int i = 0; i < 300 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    private static <T extends Activity> T next(Class<T> type, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void catalogueToPagedAlbumToPlayToHistory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        VoiceWorldActivity menu = Robolectric.buildActivity(VoiceWorldActivity.class,
                main.intentFor(MainActivityTest.rows(main).indexOf("有声世界"))).setup().get();
        ListView rows = await(menu, 5);
        rows.performItemClick(null, 2, 2); // history needs a login
        assertEquals(UserLoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        rows.performItemClick(null, 0, 0);
        MusicSectionActivity stations = next(MusicSectionActivity.class, menu);
        await(stations, 3).performItemClick(null, 0, 0);
        MusicSectionActivity types = next(MusicSectionActivity.class, stations);
        await(types, 2).performItemClick(null, 0, 0);
        MusicTypeActivity albums = next(MusicTypeActivity.class, types);
        await(albums, 2).performItemClick(null, 0, 0); // a folder: 隋唐演义
        MusicTypeActivity tracks = next(MusicTypeActivity.class, albums);
        await(tracks, 3);
        TextView pageInfo = tracks.findViewById(R.id.bt_page_info);
        assertEquals("第1页/共2页", pageInfo.getText().toString());
        tracks.findViewById(R.id.bt_next_page).performClick();
        ListView last = await(tracks, 1);
        assertEquals("第2页/共2页", pageInfo.getText().toString());
        tracks.findViewById(R.id.bt_next_page).performClick(); // past the last page: nothing more
        await(tracks, 1);

        // Logged in, the played item (94: its link resolved by the server) goes into the history.
        app.getSharedPreferences(UserSettings.SHARED_USER, 0).edit()
                .putString(UserSettings.USER_INFO, "{\"UserId\":\"u1\",\"Passwd\":\"p1\"}").commit();
        UserSettings.getUserInfo(app);
        last.performItemClick(null, 0, 0);
        for (int i = 0; i < 1500 && !PlaybackController.getInstance().isPlaying(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(PlaybackController.getInstance().isPlaying());
        assertEquals("隋唐演义 第四回", PlaybackController.getInstance().getCurrentArtist());

        for (int i = 0; i < 50; i++) { // the history upload
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        rows.performItemClick(null, 2, 2);
        CollectActivity history = next(CollectActivity.class, menu);
        ListView played = await(history, 1);
        assertEquals("隋唐演义 第四回,来自评书", ((TextView) played.getAdapter().getView(0, null, played).findViewById(R.id.radio_title)).getText().toString());
    }

    private ListView lyrics(String descTid, int lines) throws InterruptedException {
        MusicAlbumBean item = new MusicAlbumBean();
        item.setDesc_tid(descTid);
        item.setTitle("隋唐演义");
        item.setSite("pingshu");
        return await(Robolectric.buildActivity(MusicLyricActivity.class,
                new Intent(app, MusicLyricActivity.class).putExtra("data", item)).setup().get(), lines);
    }

    @Test
    public void lyricLinesOrTheDescription() throws Exception {
        ListView lines = lyrics("suitang-1", 2);
        assertEquals("天下大乱", ((MusicLyricItemBean) lines.getAdapter().getItem(1)).title);
        ListView desc = lyrics("suitang-2", 1);
        assertEquals("秦琼落难潞州。", ((MusicLyricItemBean) desc.getAdapter().getItem(0)).title);
        lyrics("nothing", 0);
    }
}
