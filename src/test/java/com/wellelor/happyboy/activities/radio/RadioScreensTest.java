/*
 * Walks the radio screens end to end against the local test server from StoreTesting. Each test
 * enters a screen from a main-menu row and follows taps by taking the next started Intent and
 * building that activity. It waits for asynchronous loads by polling row text, toasts or playback.
 * Playback is observed through the shared PlaybackController, while ShadowMediaPlayer gives every
 * source a 60-second length so streams appear to play. The tests cover the live catalogue with
 * search and local favourites, a station whose stream fails, the second catalogue's genres, and
 * the channel player with its schedule and server-side favourites.
 */
package com.wellelor.happyboy.activities.radio;

import static com.wellelor.happyboy.activities.bookstore.StoreTesting.await;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.signIn;
import static music.OnlineMusicTest.bindPlayBackService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.happyboy.activities.MainActivityTest;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;
import com.wellelor.happyboy.activities.music.AudioPlayerActivity;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.util.PlaybackController;

/** The three radio catalogues, their favourites, the channel player and its schedule. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RadioScreensTest {
    /**
     * Ids of the label view used by the row layouts in these lists. text() takes the first of them
     * that a row contains.
     */
    private static final int[] LABELS = { R.id.costom_content_textview, R.id.radio_title, R.id.radio_show_title };
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The playback singleton, which playing() polls for the playing state and the current title.
     */
    private final PlaybackController player = PlaybackController.getInstance();
    @Rule
    public final StoreTesting.Server server = new StoreTesting.Server();

    @Before
    public void setUp() throws Exception {
        bindPlayBackService();
        // Gives every source a 60000 ms duration and no preparation delay, except URLs that
        // streams() registers with their own info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        UserSettings.userInfo = null;
    }

    @After
    public void tearDown() {
        UserSettings.userInfo = null;
    }

    /** Waits for a toast with text, a plain one or one on the app's toast layout (ToastUtil). */
    private static void toast(String text) throws InterruptedException {
        await(() -> text.equals(StoreTesting.toast()));
    }

    /** The list (include_listview, or the schedule's) once its rows read expected ("a|b|"). */
    private static ListView rows(Activity activity, String expected) throws InterruptedException {
        // Screens without include_listview fall back to the schedule list. The await polls until
        // the joined row text matches exactly, which also covers waiting for the adapter to be
        // set.
        ListView found = activity.findViewById(R.id.include_listview);
        ListView list = found != null ? found : activity.findViewById(R.id.show_today_list);
        await(() -> expected.equals(text(list)));
        return list;
    }

    private static String text(ListView list) {
        StringBuilder sb = new StringBuilder();
        // The null check makes a list with no adapter read as empty text, so rows(screen, "")
        // matches an unset list as well as an empty one.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A bare TextView row contributes its own text, and other rows contribute the first
            // LABELS view found. Each piece is followed by '|', so two rows read "a|b|".
            if (row instanceof TextView) {
                sb.append(((TextView) row).getText()).append('|');
            }
            for (int id : LABELS) {
                if (row.findViewById(id) != null) {
                    sb.append(((TextView) row.findViewById(id)).getText()).append('|');
                    break;
                }
            }
        }
        return sb.toString();
    }

    private static <T extends Activity> T open(Class<T> type, Activity from) {
        // Consumes the next started Intent, so successive calls step through what the source
        // screen started. It fails if that Intent targets another class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T tap(Activity from, ListView list, int row, Class<T> next) {
        // Passes no row view and uses the position as the item id as well.
        list.performItemClick(null, row, row);
        return open(next, from);
    }

    private static void longPress(ListView list, int row) {
        // Calls the long-click listener directly with no view instead of going through a touch.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
    }

    private static void search(Activity screen, String key) {
        ((EditText) screen.findViewById(R.id.include_search_edit)).setText(key);
        screen.findViewById(R.id.include_search_btn).performClick();
    }

    private static <T extends Activity> T fromMain(String row, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Finds the menu row by its text and launches the Intent the main screen builds for that
        // position, so each screen is entered as the menu enters it.
        return Robolectric.buildActivity(type, main.intentFor(MainActivityTest.rows(main).indexOf(row))).setup().get();
    }

    private void playing(String title) throws InterruptedException {
        // Waits until the controller reports playing and its track title equals the expected one.
        await(() -> player.isPlaying() && title.equals(player.getTrackTitle()));
    }

    /** Types, stations, search (decrypted answers), playing, local favourites. */
    @Test
    public void liveStationsSearchAndLocalFavourites() throws Exception {
        RadioManActivity hub = fromMain("电台", RadioManActivity.class);
        ListView menu = rows(hub, "直播|直播2|收藏|");
        // While signed out, the favourites row starts the login screen instead of the list.
        menu.performItemClick(null, 2, 2);
        assertEquals(UserLoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        RadioTypeActivity types = tap(hub, menu, 0, RadioTypeActivity.class);
        ListView typeList = rows(types, "音乐台|新闻台|");

        // An empty keyword is refused with a toast and starts nothing. A keyword with no match
        // still opens the search screen, which then shows the not-found toast.
        search(types, "");
        toast("搜索关键字不能为空");
        assertNull(shadowOf(types).getNextStartedActivity());
        search(types, "XYZ");
        open(RadioSearchActivity.class, types);
        toast("没有找到电台");
        search(types, "音乐");
        RadioSearchActivity found = open(RadioSearchActivity.class, types);
        // The search screen stays open so that a row can be saved from it later in this test.
        ListView foundList = rows(found, "都市FM音乐|经典音乐广播|");

        RadioListActivity stations = tap(types, typeList, 0, RadioListActivity.class);
        ListView stationList = rows(stations, "都市FM音乐|经典音乐广播|");
        // Tapping a station opens the audio player and starts playback of that row's station.
        assertEquals(AudioPlayerActivity.class.getName(), tapStarted(stations, stationList, 1));
        playing("经典音乐广播");
        // The first dialog item saves the station locally, and saving the same one again is
        // refused with the duplicate toast. The other station is then saved from the search
        // results.
        longPress(stationList, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        toast("收藏成功");
        longPress(stationList, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        toast("该电台已收藏，无需重复操作");
        longPress(foundList, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        signIn(app, "u1");
        RadioCollectionActivity saved = tap(hub, menu, 2, RadioCollectionActivity.class);
        // The saved list shows the most recently saved station first: 经典音乐广播 was saved after
        // 都市FM音乐.
        ListView savedList = rows(saved, "经典音乐广播|都市FM音乐|");
        savedList.performItemClick(null, 1, 1);
        playing("都市FM音乐");
        // The long press marks row 0 and deleteSelect removes it, leaving only the other station.
        longPress(savedList, 0);
        saved.findViewById(R.id.deleteSelect).performClick();
        rows(saved, "都市FM音乐|");
    }

    /** The player meets what the stream host answers for each url: the stream, or (a 404) a failure once it should flow. */
    private static void streams(String... urls) throws IOException {
        // Each URL is requested from the host first. A 404 answer schedules an I/O error 1 ms into
        // playback, so prepare succeeds and the failure arrives once the stream should be flowing.
        for (String url : urls) {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
            if (((HttpURLConnection) new URL(url).openConnection()).getResponseCode() == 404) {
                info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
            // Info registered for a DataSource takes the place of the provider set in setUp for
            // that one URL.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        }
    }

    /** A station whose stream the host lacks fails, and so does the player's retry on its _24_ stream; a named stream plays. */
    @Test
    public void stationWithoutItsStreamFailsAfterTheRetry() throws Exception {
        // Inserts a station at the head of the catalogue's stations array with type 1, so it
        // becomes the first row of the music type.
        server.edit("radio/catalogue.json", "\"stations\": [", "\"stations\": [{\"TypeId\": 1, \"ID\": \"109\", \"Name\": \"测试台\", \"Url\": \"http://radio.example/stream/109_64_.mp3\"},");
        // Registers the station's _64_ URL, the _24_ URL the player retries, and a working
        // station's URL. Each one gets whatever answer the host gives it.
        streams("http://radio.example/stream/109_64_.mp3", "http://radio.example/stream/109_24_.mp3", "http://radio.example/stream/101_64_.mp3");
        RadioManActivity hub = fromMain("电台", RadioManActivity.class);
        RadioTypeActivity types = tap(hub, rows(hub, "直播|直播2|收藏|"), 0, RadioTypeActivity.class);
        ListView stations = rows(tap(types, rows(types, "音乐台|新闻台|"), 0, RadioListActivity.class), "测试台|都市FM音乐|经典音乐广播|");
        stations.performItemClick(null, 0, 0);
        // Steps the main looper 10 ms at a time so the first error, the retry and its error can
        // all fire before the failure toast appears.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return "测试台播放失败".equals(StoreTesting.toast());
        });
        // Another station still plays after the failure, so the player accepts a new source after
        // giving up on one.
        stations.performItemClick(null, 1, 1);
        playing("都市FM音乐");
    }

    private static String tapStarted(Activity from, ListView list, int row) {
        list.performItemClick(null, row, row);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** The second catalogue lists only genres with stations; a genre's stations play and save. */
    @Test
    public void secondCatalogueGenresAndStations() throws Exception {
        signIn(app, "u1");
        RadioManActivity hub = fromMain("电台", RadioManActivity.class);
        // The hub's second row opens the second catalogue, which lists only the one genre that has
        // stations.
        RadioTypeActivity3 genres = tap(hub, rows(hub, "直播|直播2|收藏|"), 1, RadioTypeActivity3.class);
        RadioList3Activity stations = tap(genres, rows(genres, "流行|"), 0, RadioList3Activity.class);
        ListView list = rows(stations, "流行前线|华语金曲|");
        list.performItemClick(null, 1, 1);
        playing("华语金曲");
        longPress(list, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        toast("收藏成功");
        // Favourites from this catalogue go into the set_data preferences under radio_collection,
        // and the stored text contains the station's uuid.
        assertTrue(app.getSharedPreferences("set_data", 0).getString("radio_collection", "").contains("uuid-pop-1"));
    }

    /** Live categories, channels, the channel player, a day's schedule and a programme. */
    @Test
    public void liveChannelsScheduleAndProgrammes() throws Exception {
        // This screen opens from its own main-menu row, not through the radio hub.
        RadioTypeActivity2 categories = fromMain("直播电台", RadioTypeActivity2.class);
        ListView list = rows(categories, "省级台|网络台|");
        search(categories, "");
        toast("搜索内容不能为空");
        search(categories, "北京");
        // Search here starts its result screen asynchronously, so the test waits for the Intent
        // before opening it. Result rows show name and category on two lines.
        await(() -> shadowOf(categories).peekNextStartedActivity() != null);
        rows(open(RadioDirActivity.class, categories), "北京新闻广播\n新闻|北京音乐广播\n音乐|");

        RadioDirActivity channels = tap(categories, list, 0, RadioDirActivity.class);
        ListView channelList = rows(channels, "北京新闻广播\n新闻|北京音乐广播\n音乐|");
        // The collect button inside a channel row needs a login, so while signed out it starts the
        // login screen.
        channelList.getAdapter().getView(0, null, channelList).findViewById(R.id.radio_action).performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(channels).getNextStartedActivity().getComponent().getClassName());

        RadioPlayerActivity channel = tap(channels, channelList, 0, RadioPlayerActivity.class);
        // Gives the player screen a second of looper time before the playback and the detail text
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        playing("北京新闻广播");
        assertEquals("北京人民广播电台新闻频率", ((TextView) channel.findViewById(R.id.detail_content)).getText().toString());
        // The first schedule button opens the day's schedule asynchronously. Tapping a programme
        // plays it under its own title.
        channel.findViewById(R.id.detail_show_1).performClick();
        await(() -> shadowOf(channel).peekNextStartedActivity() != null);
        RadioShowActivity schedule = open(RadioShowActivity.class, channel);
        rows(schedule, "新闻早班车|午间新闻|").performItemClick(null, 1, 1);
        playing("午间新闻");
    }

    /** The channel player's 收藏: server favourites are added, listed, opened and deleted; no login is refused. */
    @Test
    public void serverFavouritesAddListAndDelete() throws Exception {
        // Opening the server favourites while signed out only shows the login toast.
        fromMain("电台收藏", RadioCollectionActivity2.class);
        toast("请先登录");

        signIn(app, "u1");
        RadioTypeActivity2 categories = fromMain("直播电台", RadioTypeActivity2.class);
        RadioDirActivity channels = tap(categories, rows(categories, "省级台|网络台|"), 0, RadioDirActivity.class);
        ListView channelList = rows(channels, "北京新闻广播\n新闻|北京音乐广播\n音乐|");
        View collect = channelList.getAdapter().getView(0, null, channelList).findViewById(R.id.radio_action);
        collect.performClick();
        toast("收藏成功");
        // The same row view is clicked twice, and the second click is refused as already saved.
        collect.performClick();
        toast("该电台已收藏");

        RadioCollectionActivity2 saved = fromMain("电台收藏", RadioCollectionActivity2.class);
        ListView list = rows(saved, "北京新闻广播|");
        Intent play = tapIntent(saved, list);
        // The player Intent carries the channel as JSON in its data extra, including the saved
        // channel's tid.
        assertTrue(play.getStringExtra("data").contains("\"tid\":\"386\""));
        longPress(list, 0);
        saved.findViewById(R.id.deleteSelect).performClick();
        toast("删除成功");
        // After deletion the list reads empty, whether its adapter is empty or unset.
        rows(saved, "");
    }

    private static Intent tapIntent(Activity from, ListView list) {
        // Always taps the first row and checks that the channel player is the screen started.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(RadioPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
