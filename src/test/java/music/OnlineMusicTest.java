/*
 * Walks the voice world's online catalogue served by StoreTesting.Server: from MainActivity
 * through sections and types to a two-page album, then plays tracks, records history, saves a
 * favourite and opens lyrics. Screens fill their lists from worker threads, so await polls until a
 * list has the expected count before any tap, and next turns the last started intent into the next
 * activity. setUp binds a fresh PlayBackService, makes every media source a 60 s track and signs
 * the user out; tests sign in with StoreTesting.signIn. menu keeps the VoiceWorldActivity so later
 * steps can tap its history and favourites rows.
 */
package music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.happyboy.activities.MainActivityTest;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;
import com.wellelor.happyboy.activities.music.AudioPlayerActivity;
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

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.util.PlaybackController;

/** The voice world over the stand-in server: catalogue levels, a paged album, playing it, the history, a favourite, the lyrics. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlineMusicTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The rule serves the catalogue and keeps its files under server.dir, which tests read and
     * edit.
     */
    @Rule
    public final StoreTesting.Server server = new StoreTesting.Server();
    private VoiceWorldActivity menu;

    /** A created PlayBackService that the app's bindService reaches; the controller is not yet bound to it. */
    public static PlayBackService bindPlayBackService() {
        Application app = RuntimeEnvironment.getApplication();
        PlayBackService service = Robolectric.buildService(PlayBackService.class).create().get();
        // Registering this service's binder for the PlayBackService component lets the app's later
        // bindService reach this very instance, so tests can read its state.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayBackService.class),
                service.onBind(new Intent()));
        // Clearing the controller's service makes it bind again instead of keeping a service from
        // an earlier test.
        PlaybackController.getInstance().service = null;
        return service;
    }

    @Before
    public void setUp() {
        bindPlayBackService();
        // Every data source reports 60000 ms, so preparing any track URL succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A null userInfo means signed out; tearDown clears it again so a sign-in does not carry
        // into the next test.
        UserSettings.userInfo = null;
    }

    @After
    public void tearDown() {
        UserSettings.userInfo = null;
    }

    /** The list of the screen once it shows count rows (the replies come from worker threads). */
    static ListView await(Activity activity, int count) throws InterruptedException {
        ListView list = activity.findViewById(R.id.include_listview);
        // StoreTesting.await retries the condition until the worker's reply has filled the list.
        StoreTesting.await(() -> list.getAdapter().getCount() == count);
        return list;
    }

    private static <T extends Activity> T next(Class<T> type, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** MainActivity → 有声世界 (kept in menu) → 评书: its two narrators and the search. */
    private MusicSectionActivity pingshu() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = Robolectric.buildActivity(VoiceWorldActivity.class,
                main.intentFor(MainActivityTest.rows(main).indexOf("有声世界"))).setup().get();
        // The menu has 5 rows; position 0 gives stations with 3 rows, and position 0 there gives
        // types with 2.
        await(menu, 5).performItemClick(null, 0, 0);
        MusicSectionActivity stations = next(MusicSectionActivity.class, menu);
        await(stations, 3).performItemClick(null, 0, 0);
        MusicSectionActivity types = next(MusicSectionActivity.class, stations);
        await(types, 2);
        return types;
    }

    /** 评书 → 单田芳 → the album 隋唐演义: its first page of three tracks. */
    private MusicTypeActivity tracks() throws InterruptedException {
        MusicSectionActivity types = pingshu();
        ((ListView) types.findViewById(R.id.include_listview)).performItemClick(null, 0, 0);
        // Position 0 of types opens the albums, which show two rows.
        MusicTypeActivity albums = next(MusicTypeActivity.class, types);
        await(albums, 2).performItemClick(null, 0, 0); // a folder: 隋唐演义
        MusicTypeActivity tracks = next(MusicTypeActivity.class, albums);
        // The album's first page holds three tracks.
        await(tracks, 3);
        return tracks;
    }

    @Test
    public void catalogueToPagedAlbumToPlayToHistory() throws Exception {
        MusicTypeActivity tracks = tracks();
        ListView rows = menu.findViewById(R.id.include_listview);
        // menu is still the VoiceWorldActivity from pingshu, so its rows stay reachable after
        // moving deeper.
        rows.performItemClick(null, 2, 2); // history needs a login
        assertEquals(UserLoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        TextView pageInfo = tracks.findViewById(R.id.bt_page_info);
        // Three tracks on page 1 and one on page 2 make two pages.
        assertEquals("第1页/共2页", pageInfo.getText().toString());
        tracks.findViewById(R.id.bt_next_page).performClick();
        ListView last = await(tracks, 1);
        assertEquals("第2页/共2页", pageInfo.getText().toString());
        tracks.findViewById(R.id.bt_next_page).performClick(); // past the last page: nothing more
        await(tracks, 1);

        // Logged in, the played item (94: its link resolved by the server) goes into the history.
        StoreTesting.signIn(app, "u1");
        // The only row on page 2 is the fourth chapter, which starts playing.
        last.performItemClick(null, 0, 0);
        StoreTesting.await(() -> PlaybackController.getInstance().isPlaying());
        assertEquals("隋唐演义 第四回", PlaybackController.getInstance().getTrackTitle());

        File records = new File(server.dir, "music/records.json");
        // records.json starts as "[]", so any longer file shows an upload arrived.
        StoreTesting.await(() -> records.length() > "[]".length()); // the history upload reached the server
        rows.performItemClick(null, 2, 2);
        CollectActivity history = next(CollectActivity.class, menu);
        ListView played = await(history, 1);
        // The history row joins the track title and its section with ",来自".
        assertEquals("隋唐演义 第四回,来自评书", ((TextView) played.getAdapter().getView(0, null, played).findViewById(R.id.radio_title)).getText().toString());
    }

    /** 评书's album search lists the matching folders; a folder opened from the results lists its tracks. */
    @Test
    public void albumFromTheSearchListsItsTracks() throws Exception {
        // server.edit inserts text after the "albums": { marker of catalogue.json, adding a
        // one-track album under "ceshi" and a one-folder list under "found".
        server.edit("music/catalogue.json", "\"albums\": {", "\"albums\": {\"ceshi\": [{\"title\": \"测试专辑 第一回\", \"tid\": \"ceshi-1\", \"value\": 94, \"site\": \"pingshu\"}],"
                + " \"found\": [{\"title\": \"测试专辑\", \"tid\": \"ceshi\", \"value\": 0, \"site\": \"pingshu\"}],");
        MusicSectionActivity types = pingshu();
        ((EditText) types.findViewById(R.id.include_search_edit)).setText("测试");
        // The search runs on the text set in the search box, 测试.
        types.findViewById(R.id.include_search_btn).performClick();
        MusicTypeActivity found = next(MusicTypeActivity.class, types);
        await(found, 1).performItemClick(null, 0, 0);
        ListView tracks = await(next(MusicTypeActivity.class, found), 1);
        // The folder opened from the results lists the one track added under ceshi.
        assertEquals("测试专辑 第一回", ((MusicAlbumBean) tracks.getAdapter().getItem(0)).getTitle());
    }

    /** A track's long-press menu (signed in only) saves it on the server; the menu's 单曲收藏 row lists it. */
    @Test
    public void favouriteTrackShowsInTheSingleFavourites() throws Exception {
        MusicTypeActivity tracks = tracks();
        ListView list = tracks.findViewById(R.id.include_listview);
        // Long-pressing position 1, the second track, opens a dialog whose item 1 is the save
        // entry.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // 收藏歌曲
        // Signed out, saving sends the user to login instead.
        assertEquals(UserLoginActivity.class.getName(), shadowOf(tracks).getNextStartedActivity().getComponent().getClassName());

        StoreTesting.signIn(app, "u1");
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The success toast shows the server accepted the favourite.
        StoreTesting.await(() -> "收藏成功".equals(StoreTesting.toast()));
        ((ListView) menu.findViewById(R.id.include_listview)).performItemClick(null, 4, 4);
        // Position 4 of the menu opens the single favourites, which must hold the saved track.
        ListView saved = await(next(CollectActivity.class, menu), 1);
        assertEquals("隋唐演义 第二回,来自评书", ((TextView) saved.getAdapter().getView(0, null, saved).findViewById(R.id.radio_title)).getText().toString());
    }

    /** The player's album art opens the lyrics of the playing track: its lines, or its description split into lines. */
    @Test
    public void albumArtOpensTheLyricsOfThePlayingTrack() throws Exception {
        MusicTypeActivity tracks = tracks();
        ((ListView) tracks.findViewById(R.id.include_listview)).performItemClick(null, 0, 0);
        AudioPlayerActivity player = next(AudioPlayerActivity.class, tracks);
        View art = player.findViewById(R.id.audio_player_album_art);
        // The art's content description turns to 查看歌词 once lyrics are ready, so the test waits
        // before clicking.
        StoreTesting.await(() -> "查看歌词".equals(art.getContentDescription()));
        art.performClick();
        // The first track's lyrics come as two lines.
        ListView lines = await(next(MusicLyricActivity.class, player), 2);
        assertEquals("话说隋朝末年", ((MusicLyricItemBean) lines.getAdapter().getItem(0)).title);
        assertEquals("天下大乱", ((MusicLyricItemBean) lines.getAdapter().getItem(1)).title);

        // Next moves to the second chapter; its lyrics come from its description, one line here.
        player.findViewById(R.id.btn_controlbar_player_next).performClick();
        TextView title = player.findViewById(R.id.audio_title);
        StoreTesting.await(() -> "隋唐演义 第二回".equals(title.getText().toString()));
        art.performClick();
        ListView desc = await(next(MusicLyricActivity.class, player), 1);
        assertEquals("秦琼落难潞州。", ((MusicLyricItemBean) desc.getAdapter().getItem(0)).title);
    }
}
