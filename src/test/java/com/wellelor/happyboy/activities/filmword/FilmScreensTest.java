/*
 * Robolectric tests for the online video screens: the hub, sources, categories, programmes, lines,
 * the player, search, favourites and web play. The server is a per-test Rule, so each test gets
 * its own. The static helpers compare a list by its labels joined as "a|b|" (rows waits for them,
 * text builds them), and tap clicks a row, asserts which screen was started and builds it. The
 * static login in UserSettings is cleared before and after each test, so one test's sign-in never
 * leaks into another.
 */
package com.wellelor.happyboy.activities.filmword;

import static com.wellelor.happyboy.activities.bookstore.StoreTesting.await;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.IJKPlayerActivity;
import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.happyboy.activities.MainActivityTest;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;

import java.util.List;
import java.util.Map;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The online video screens over the stand-in server's 电视直播 service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilmScreensTest {
    /**
     * The Robolectric application, used for intents, shared preferences and signIn.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final StoreTesting.Server server = new StoreTesting.Server();

    @Before
    public void setUp() throws Exception {
        // Login state is static, so every test starts signed out.
        UserSettings.userInfo = null;
    }

    @After
    public void tearDown() {
        UserSettings.userInfo = null;
    }

    /** The list once it shows count rows, as "a|b|". */
    static ListView rows(Activity activity, String expected) throws InterruptedException {
        // Waits until the list's joined labels equal expected: two rows give "央视网|地方台|", and an
        // empty list gives "".
        ListView list = activity.findViewById(R.id.common_list_view);
        await(() -> expected.equals(text(list)));
        return list;
    }

    static String text(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated fresh with a null convertView; it takes its label from
            // cell_textview when the row has one and otherwise from costom_content_textview, since
            // the screens use different row layouts.
            View row = list.getAdapter().getView(i, null, list);
            TextView label = row.findViewById(row.findViewById(R.id.cell_textview) != null ? R.id.cell_textview : R.id.costom_content_textview);
            sb.append(label.getText()).append('|');
        }
        return sb.toString();
    }

    static <T extends Activity> T tap(Activity from, ListView list, int row, Class<T> next) {
        // The row is clicked with a null view and its position as the id; the started intent is
        // then checked before the next activity is built from it.
        list.performItemClick(null, row, row);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the click started a screen other than next, instead of building the
        // wrong activity.
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    private FilmWordActivity hub() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The hub is the main-menu row labelled 在线视频.
        Intent i = main.intentFor(MainActivityTest.rows(main).indexOf("在线视频"));
        return Robolectric.buildActivity(FilmWordActivity.class, i).setup().get();
    }

    private DetailSubActivity categories() throws Exception {
        FilmWordActivity hub = hub();
        // Hub row 0 opens the sources; row 0 of those, 央视网, opens its categories.
        SubDetailActivity sources = tap(hub, hub.findViewById(R.id.common_list_view), 0, SubDetailActivity.class);
        return tap(sources, rows(sources, "央视网|地方台|"), 0, DetailSubActivity.class);
    }

    static void longPress(ListView list, int row) {
        // Calls the long-click listener directly with a null view and the row as both position and
        // id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
    }

    /**
     * The confirmation dialogs used here take their "yes" from the neutral button of the latest
     * dialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    }

    /** Hub → sources → categories → programmes → lines → the video player. */
    @Test
    @SuppressWarnings("unchecked")
    public void fromTheHubThroughSourceCategoryAndProgrammeToALine() throws Exception {
        DetailSubActivity categories = categories();
        ListSubActivity programmes = tap(categories, rows(categories, "新闻|纪录片|"), 0, ListSubActivity.class);
        LineActivity lines = tap(programmes, rows(programmes, "新闻联播|朝闻天下|"), 0, LineActivity.class);
        // Row 1 is the standard-definition line.
        rows(lines, "高清线路|标清线路|").performItemClick(null, 1, 1);
        Intent play = shadowOf(lines).getNextStartedActivity();
        // The player receives every line as "data" and picks one with "position"; position 1 gives
        // the sd URL.
        List<Map<String, String>> data = (List<Map<String, String>>) play.getSerializableExtra("data");
        String url = data.get(play.getIntExtra("position", -1)).get("Url");
        assertEquals("http://media.example:9009/video/news1-sd.mp4", url);

        // The shadow player can only prepare a source it has media info for, so each URL is
        // registered before playback reaches it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        IJKPlayerActivity player = Robolectric.buildActivity(IJKPlayerActivity.class, play).setup().get();
        assertEquals("标清线路", player.getTitle().toString());
        player.findViewById(R.id.play_next).performClick();
        assertEquals("已经到最后一个", ShadowToast.getTextOfLatestToast());
        // The first line's URL must be registered before 上一个 switches to it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(data.get(0).get("Url")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        player.findViewById(R.id.play_previous).performClick();
        assertEquals("高清线路", player.getTitle().toString());
        // Web play builds the play page from the line's Url and the source title, both
        // URL-encoded.
        player.findViewById(R.id.play_webplay).performClick();
        assertEquals("http://media.example:9009/TV/Play?Url=cctv%2Fnews%2F1&Title=%E5%A4%AE%E8%A7%86%E7%BD%91",
                shadowOf(player).getNextStartedActivity().getStringExtra("url"));
    }

    /** A programme with a single line starts playing it at once and the chooser closes. */
    @Test
    public void aSingleLinePlaysAtOnce() throws Exception {
        // This programme URL has a single line, so the chooser starts the player itself and
        // finishes.
        Intent intent = new Intent(app, LineActivity.class).putExtra("Source", "央视网").putExtra("Url", "cctv/news/2");
        LineActivity lines = Robolectric.buildActivity(LineActivity.class, intent).setup().get();
        // Finishing happens after the lines load, so the test waits for it.
        await(lines::isFinishing);
        assertEquals(IJKPlayerActivity.class.getName(), shadowOf(lines).getNextStartedActivity().getComponent().getClassName());
    }

    /** The subtitle-video titles lead to the sources. */
    @Test
    public void subtitleVideoTitlesOpenTheSources() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent i = main.intentFor(MainActivityTest.rows(main).indexOf("字幕视频"));
        SubWordActivity titles = Robolectric.buildActivity(SubWordActivity.class, i).setup().get();
        ListView list = titles.findViewById(R.id.common_list_view);
        // The three subtitle-video titles; row 1 (电影) opens the sources screen.
        assertEquals("电视直播|电影|电视剧|", text(list));
        list.performItemClick(null, 1, 1);
        assertEquals(SubDetailActivity.class.getName(), shadowOf(titles).getNextStartedActivity().getComponent().getClassName());
    }

    /** An empty search box starts nothing; a keyword lists the matches, an unknown one is reported. */
    @Test
    public void searchWithinASource() throws Exception {
        DetailSubActivity categories = categories();
        EditText box = categories.findViewById(R.id.search_edit);
        // With an empty box, submit starts nothing.
        categories.findViewById(R.id.search_submit).performClick();
        assertNull(shadowOf(categories).getNextStartedActivity());
        box.setText("联播");
        categories.findViewById(R.id.search_submit).performClick();
        Intent search = shadowOf(categories).getNextStartedActivity();
        // The search carries the current source along, so results come only from 央视网.
        assertEquals("央视网", search.getStringExtra("Source"));
        SearchActivity results = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        tap(results, rows(results, "新闻联播|"), 0, LineActivity.class);

        // The same intent is reused with an unknown title; no rows come back, and a toast reports
        // it.
        search.putExtra("title", "不存在");
        Robolectric.buildActivity(SearchActivity.class, search).setup();
        await(() -> "没有找到相关视频".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A long-press saves a programme, which needs a login; the favourites list plays and deletes. */
    @Test
    public void favouritesAreSavedListedAndDeleted() throws Exception {
        DetailSubActivity categories = categories();
        ListSubActivity programmes = tap(categories, rows(categories, "新闻|纪录片|"), 0, ListSubActivity.class);
        ListView list = rows(programmes, "新闻联播|朝闻天下|");
        // Signed out, a long-press only shows the login-needed toast.
        longPress(list, 1);
        assertEquals("您需要登录才能添加收藏", ShadowToast.getTextOfLatestToast());

        FilmWordActivity hub = hub();
        ListView menu = hub.findViewById(R.id.common_list_view);
        // Hub row 2 is the favourites; signed out it opens the login screen.
        menu.performItemClick(null, 2, 2);
        assertEquals(UserLoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        signIn(app, "u1");
        longPress(list, 1);
        // Confirms the save dialog that the long-press opened now that a user is signed in.
        confirm();
        await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        // The favourites list shows two programmes, including the 朝闻天下 entry just saved.
        FilmFavoritesActivity favourites = tap(hub, menu, 2, FilmFavoritesActivity.class);
        ListView saved = rows(favourites, "新闻联播|朝闻天下|");
        LineActivity lines = tap(favourites, saved, 1, LineActivity.class);
        rows(lines, "高清线路|");
        // A long-press on a favourite asks to delete it; after confirming, only 朝闻天下 remains.
        longPress(saved, 0);
        confirm();
        rows(favourites, "朝闻天下|");

        // Manage mode (管理): check all, delete, confirm; after it, and after 取消, one 管理 again.
        View bottom = favourites.findViewById(R.id.favorite_bottom_layout);
        // 管理 on the title bar switches on manage mode and shows the bottom bar.
        StoreTesting.tapBar(favourites.getTitleBar(), "管理");
        assertEquals(View.VISIBLE, bottom.getVisibility());
        favourites.findViewById(R.id.favorite_check_all).performClick();
        favourites.findViewById(R.id.favorite_delete).performClick();
        confirm();
        // Checking all and deleting empties the list, which joins to "".
        rows(favourites, "");
        // Tapping 管理 again and then 取消 hides the bar; the next 管理 must show it again, so the title
        // button still reads 管理.
        StoreTesting.tapBar(favourites.getTitleBar(), "管理");
        favourites.findViewById(R.id.favorite_cancel).performClick();
        assertEquals(View.GONE, bottom.getVisibility());
        StoreTesting.tapBar(favourites.getTitleBar(), "管理");
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    /** With 网页播放 set, a programme opens the web player on the media page. */
    @Test
    public void webPlaySettingOpensThePlayPage() throws Exception {
        // commit writes the flag before returning, so the screens built next already see web play
        // switched on.
        app.getSharedPreferences("film_play_setting", 0).edit().putBoolean("play_withweb", true).commit();
        DetailSubActivity categories = categories();
        // Category row 1 (纪录片) lists 舌尖上的中国, whose tap opens the web player rather than the lines.
        ListSubActivity programmes = tap(categories, rows(categories, "新闻|纪录片|"), 1, ListSubActivity.class);
        WebPlayerActivty web = tap(programmes, rows(programmes, "舌尖上的中国|"), 0, WebPlayerActivty.class);
        WebView view = web.findViewById(R.id.web_view);
        // The page loaded is the play URL with the programme's Url and the source title, both
        // URL-encoded.
        assertEquals("http://media.example:9009/TV/Play?Url=cctv%2Fdoc%2F1&Title=%E5%A4%AE%E8%A7%86%E7%BD%91",
                shadowOf(view).getLastLoadedUrl());
    }
}
