/*
 * Drives the notice screens and both news centres through Robolectric, opening each from its
 * main-menu row with fromMenu and polling with await until the server rule's answers fill the
 * lists. Each test walks a chain of screens: it taps a row, takes the Intent the screen started,
 * and builds or fetches the next activity with next, checking the extras that activity reads. Some
 * tests first rewrite a JSON file with server.edit so that a chosen item becomes the row they tap.
 * The video test plays through ShadowMediaPlayer, which needs media info for a source before
 * playback, and advances the main looper to move playback time and run the gesture steps.
 */
package com.wellelor.happyboy.activities;

import static com.wellelor.happyboy.activities.ForumScreensTest.await;
import static com.wellelor.happyboy.activities.ForumScreensTest.fromMenu;
import static com.wellelor.happyboy.activities.ForumScreensTest.next;
import static com.wellelor.happyboy.activities.ForumScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.VideoPlayerIJK;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;
import com.wellelor.happyboy.activities.news.NewsListActivity;
import com.wellelor.happyboy.activities.news.NewsMainActivity;
import com.wellelor.happyboy.activities.news.NewsSourceActivity;
import com.wellelor.happyboy.activities.news.NewsSubSourceActivity;
import com.wellelor.happyboy.activities.news.NewsTitleListActivity;
import com.wellelor.happyboy.activities.news.NewsTypeActivity;
import com.wellelor.happyboy.activities.filmword.TvPlayerActivity;
import com.wellelor.happyboy.activities.notice.CommonWebViewActivity;
import com.wellelor.happyboy.activities.notice.NoticeDetailActivity;
import com.wellelor.happyboy.activities.notice.NoticeListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import app.data.BrowseRecordManager;
import app.data.NewsSourceData;
import app.data.NewsSubChannelData;

/** Notices and the news centres from the main menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoticeNewsScreensTest {
    @Rule
    public final StoreTesting.Server server = new StoreTesting.Server();

    @Test
    public void noticeListShowsTheNoticesAndATapOpensOneAsPlainTextInTheReader() throws Exception {
        NoticeListActivity notices = fromMenu("公告", NoticeListActivity.class);
        ListView list = notices.findViewById(R.id.include_listview);
        // The notices arrive after a network round trip, so the adapter count is polled rather
        // than read at once.
        await(() -> list.getAdapter().getCount() == 2);
        // text joins the rows' texts; the first row begins with the notice title and a space, and
        // the whole text is the failure message.
        assertTrue(text(list), text(list).startsWith("系统维护公告 "));
        // Both notices fit on one page, so the page label reads page 1 of 1.
        assertEquals("第1页/共1页", ((TextView) notices.findViewById(R.id.page)).getText().toString());
        list.performItemClick(null, 0, 0);
        // The reader is started only after a load, so the test polls with peek, which leaves the
        // Intent in place for the get on the next line.
        await(() -> shadowOf(notices).peekNextStartedActivity() != null);
        Intent reader = shadowOf(notices).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // Msg carries the title ending in a full stop, a blank line, then the body.
        assertTrue(reader.getStringExtra("Msg"), reader.getStringExtra("Msg").startsWith("系统维护公告。\n\n本周六凌晨系统维护两小时。"));
        assertEquals("http://bbs.site.example/m/post/3", reader.getStringExtra("Url"));
    }

    /** A page number too long for an int is refused like any page past the last. */
    @Test
    public void aNoticePageNumberPastTheIntRangeIsRefused() throws Exception {
        NoticeListActivity notices = fromMenu("公告", NoticeListActivity.class);
        // Waits for both rows so the page dialog acts on a loaded list.
        listed(notices, 2);
        notices.findViewById(R.id.page).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("12345678901");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the button posted before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("请输入正确页码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticeDetailShowsTheNoticeHtmlAsTextWithoutImagesAndOpensTheOriginalInTheBrowser() throws Exception {
        NoticeDetailActivity detail = fromMenu("公告详情", NoticeDetailActivity.class);
        TextView content = detail.findViewById(R.id.tv_notice_cotnent);
        // The content is filled after the notice loads, so the test waits for any text.
        await(() -> content.getText().length() > 0);
        String shown = content.getText().toString().trim();
        assertTrue(shown, shown.startsWith("系统维护公告"));
        assertTrue(shown, shown.contains("本周六凌晨系统维护两小时。"));
        // U+FFFC is the object replacement character android.text.Html puts where an img tag was;
        // its absence shows the images were left out.
        assertFalse(shown, shown.contains("\uFFFC"));
        detail.findViewById(R.id.bt_source).performClick();
        CommonWebViewActivity page = next(detail, CommonWebViewActivity.class);
        // The web view reads a lowercase url extra, while the reader above reads Url.
        assertEquals("http://bbs.site.example/m/post/3", page.getIntent().getStringExtra("url"));
    }

    /**
     * Waits until the screen has set an adapter and it holds exactly rows items, then gives the
     * list.
     */
    static ListView listed(android.app.Activity screen, int rows) throws InterruptedException {
        ListView list = screen.findViewById(R.id.include_listview);
        // The null check comes first because a screen sets its adapter only after loading, and
        // getCount on a missing adapter would throw.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void jsonNewsCentreGoesFromSourceToCategoryToHeadlinesToTheReader() throws Exception {
        NewsMainActivity sources = fromMenu("新闻", NewsMainActivity.class);
        // NewsMainActivity serves both the source list and, one level down, the category list.
        ListView list = listed(sources, 3);
        // Each row's text is followed by a bar, including the last.
        assertEquals("综合新闻|科技新闻|体育新闻|", text(list));
        list.performItemClick(null, 0, 0);
        NewsMainActivity categories = next(sources, NewsMainActivity.class);
        list = listed(categories, 2);
        assertEquals("国内|国际|", text(list));
        list.performItemClick(null, 0, 0);
        NewsListActivity headlines = next(categories, NewsListActivity.class);
        list = listed(headlines, 2);
        // A headline row is its title, a newline and its date.
        assertEquals("各地迎来春耕时节\n2024-03-05|城市公交新增无障碍线路\n2024-03-06|", text(list));
        assertEquals("第1页", ((TextView) headlines.findViewById(R.id.bt_page_info)).getText().toString());
        // Opening a category records it in the browse history as its id and name joined by an
        // underscore.
        assertTrue(BrowseRecordManager.getInstance(headlines).getRecords().contains("11_国内"));
        headlines.findViewById(R.id.bt_up_page).performClick();
        // The previous-page button on page 1 only toasts.
        assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
        // Tapping the second headline passes its index 1 and the headline data to the reader.
        list.performItemClick(null, 1, 1);
        Intent reader = shadowOf(headlines).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("position", -1));
        assertTrue(reader.getStringExtra("Data"), reader.getStringExtra("Data").contains("城市公交新增无障碍线路"));
    }

    /** The text of the reader that the screen started (it plays a silent clip: the shadow player needs a length). */
    private static String readerText(android.app.Activity screen) throws InterruptedException {
        // Every source reports a 100 ms clip with no preparation delay; this must be set before
        // next builds the reader, which plays a clip on start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        return CatalogueScreensTest.shown(next(screen, ReaderActivity.class)).getCurrentText();
    }

    /** The reader shows the content of the tapped headline, asked by its Id (GetJHNewsContent). */
    @Test
    public void aHeadlineOpensItsContentInTheReader() throws Exception {
        // Replaces the text "[" with a bracket followed by a new headline of category 21 and
        // source 2, so it lands as an entry of the array.
        server.edit("jhnews/news.json", "[", "[{\"Id\": \"9001\", \"category\": \"21\", \"source\": \"2\", \"Title\": \"测试头条\", \"Date\": \"2024-03-09\", \"Content\": \"<p>测试头条的正文。</p>\"},");
        NewsMainActivity sources = fromMenu("新闻", NewsMainActivity.class);
        // The second source has the one category that holds the inserted headline.
        listed(sources, 3).performItemClick(null, 1, 1);
        NewsMainActivity categories = next(sources, NewsMainActivity.class);
        listed(categories, 1).performItemClick(null, 0, 0);
        NewsListActivity headlines = next(categories, NewsListActivity.class);
        listed(headlines, 2).performItemClick(null, 0, 0);
        // The reader shows the headline's Content with its HTML tags gone.
        assertEquals("测试头条的正文。", readerText(headlines));
    }

    @Test
    public void soapNewsCentreGoesThroughSubSourcesAndTypesToTheHeadlines() throws Exception {
        NewsSourceActivity sources = fromMenu("新闻中心", NewsSourceActivity.class);
        ListView list = listed(sources, 2);
        assertEquals("新华网|地方新闻|", text(list));
        // The tap is made only once the source list has been stored under news_center.
        await(() -> NewsSourceData.getInstance(sources).get("news_center") != null);
        list.performItemClick(null, 1, 1);
        NewsSubSourceActivity subSources = next(sources, NewsSubSourceActivity.class);
        list = listed(subSources, 2);
        assertEquals("北京|上海|", text(list));
        // Likewise the tap waits until the sub-source data is stored under news_sub_source.
        await(() -> NewsSubChannelData.getInstance(subSources).get("news_sub_source") != null);
        list.performItemClick(null, 0, 0);
        NewsTypeActivity types = next(subSources, NewsTypeActivity.class);
        list = listed(types, 1);
        list.performItemClick(null, 0, 0);
        NewsListActivity headlines = next(types, NewsListActivity.class);
        assertEquals("北京新增社区食堂\n2024-03-05|", text(listed(headlines, 1)));
    }

    @Test
    public void newsTitlesPageAndOpenAnArticleInTheReaderOrADeeperList() throws Exception {
        NewsTitleListActivity titles = fromMenu("新闻资讯", NewsTitleListActivity.class);
        ListView list = listed(titles, 2);
        // Spaces are removed so only titles and the 发表于 dates are compared.
        assertEquals("今日要闻,发表于：2024-03-05|春耕时节到了,发表于：2024-03-05|", text(list).replace(" ", ""));
        // The titles span two pages.
        assertEquals("第1页/共2页", ((TextView) titles.findViewById(R.id.bt_page_info)).getText().toString());
        list.performItemClick(null, 1, 1);
        Intent reader = shadowOf(titles).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // A text title opens the reader with source_flag 8 and a params JSON naming class text.
        assertEquals(8, reader.getIntExtra("source_flag", 0));
        assertTrue(reader.getStringExtra("params"), reader.getStringExtra("params").contains("\"class\":\"text\""));
        list.performItemClick(null, 0, 0);
        NewsTitleListActivity deeper = next(titles, NewsTitleListActivity.class);
        // The first row opens a second title list, marked by interaction 2.
        assertEquals(2, deeper.getIntent().getIntExtra("interaction", 0));
        assertEquals("要闻一,发表于：2024-03-06|", text(listed(deeper, 1)).replace(" ", ""));
        titles.findViewById(R.id.bt_next_page).performClick();
        // The next page loads in the background, so the test waits for its first row.
        await(() -> text(list).startsWith("新闻联播音频"));
    }

    /** A title of value 51: the reader shows the text of the tapped title, asked by its tid (class "text"). */
    @Test
    public void aNewsTitleOpensItsTextInTheReader() throws Exception {
        // Puts a value-51 title ahead of the entries in the array under key "1", so it becomes the
        // first row.
        server.edit("bookstore/xwzx.json", "\"1\": [", "\"1\": [{\"title\": \"测试文章\", \"tid\": \"t-9\", \"value\": 51, \"text\": \"<p>测试文章的正文。</p>\"},");
        NewsTitleListActivity titles = fromMenu("新闻资讯", NewsTitleListActivity.class);
        listed(titles, 2).performItemClick(null, 0, 0);
        assertEquals("测试文章的正文。", readerText(titles));
    }

    /** A title of value 85 whose video link the server does not hold is not resolved ("jx" answers 解析失败). */
    @Test
    public void aNewsVideoWithoutAKnownLinkIsReportedAndNotPlayed() throws Exception {
        // The title's url is one the server cannot resolve.
        server.edit("bookstore/xwzx.json", "\"1\": [", "\"1\": [{\"title\": \"测试视频\", \"tid\": \"t-8\", \"url\": \"xwsp-8\", \"value\": 85},");
        NewsTitleListActivity titles = fromMenu("新闻资讯", NewsTitleListActivity.class);
        listed(titles, 2).performItemClick(null, 0, 0);
        await(() -> "地址解析失败".equals(StoreTesting.toast()));
        // After the failure no player is started.
        assertEquals(null, shadowOf(titles).getNextStartedActivity());
    }

    /** A title of value 85: the video link is resolved ("jx") and played in the TV player, where a held swipe seeks. */
    @Test
    public void aNewsVideoIsResolvedAndPlaysInTheTvPlayer() throws Exception {
        NewsTitleListActivity titles = fromMenu("新闻资讯", NewsTitleListActivity.class);
        ListView list = listed(titles, 2);
        // The video title is the second row of page 2.
        titles.findViewById(R.id.bt_next_page).performClick();
        await(() -> text(list).startsWith("新闻联播音频"));
        list.performItemClick(null, 1, 1);
        await(() -> shadowOf(titles).peekNextStartedActivity() != null);
        Intent play = shadowOf(titles).getNextStartedActivity();
        assertEquals(TvPlayerActivity.class.getName(), play.getComponent().getClassName());
        String url = "http://media.example:9009/audio/xwsp-1.mp3";
        // The player gets a JSON array holding one title and its resolved url.
        assertEquals("[{\"title\":\"新闻视频\",\"url\":\"" + url + "\"}]", play.getStringExtra("data"));
        // A 600000 ms (ten minute) clip, long enough for the 100 s of play and the 30 s steps
        // below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        TvPlayerActivity player = Robolectric.buildActivity(TvPlayerActivity.class, play).setup().get();
        // Advances 100 s so playback has moved well past the start.
        ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
        android.view.View pause = player.findViewById(R.id.play_play);
        pause.performClick();
        // Once paused, the button's description changes to 播放.
        assertEquals("播放", pause.getContentDescription());
        // A swipe, held, steps 30 s every 300 ms from where the video is until the finger lifts:
        // left back, right forward.
        android.view.View screen = player.findViewById(R.id.video_player_parent);
        VideoPlayerIJK video = player.findViewById(R.id.video_player);
        long paused = video.getCurrentPosition();
        // After 100 s of play the position is at least 100000 ms.
        assertTrue(String.valueOf(paused), paused >= 100000);
        // A surface made anew, as on the return from the background, shows the video from where it was.
        android.view.SurfaceView surface = (android.view.SurfaceView) video.getChildAt(0);
        // Calls surfaceCreated on each registered callback of the shadow's holder, as the system
        // would for a new surface.
        for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertEquals(paused, video.getCurrentPosition());
        // Right to left, so one 30 s step back is made at once.
        swipe(screen, 300, 100);
        assertEquals(paused - 30000, video.getCurrentPosition());
        // Lifting the finger ends the stepping before the opposite swipe.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        swipe(screen, 100, 300);
        // Holding the forward swipe 300 ms more reaches the next step.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0));
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS); // one more step, none after the finger lifted; it plays on
        long position = video.getCurrentPosition();
        // With paused = 100000 the position must lie in [150000, 180000): at least one 30 s step
        // and 20 s of play, short of two steps and that play.
        assertTrue(String.valueOf(position), position >= paused + 30000 + 20000 && position < paused + 60000 + 20000);
        swipe(screen, 300, 100);
        // A back swipe from the new position moves exactly 30 s.
        assertEquals(position - 30000, video.getCurrentPosition());
        player.findViewById(R.id.play_next).performClick();
        // The list holds a single video, so next only toasts.
        assertEquals("已经到最后一个", ShadowToast.getTextOfLatestToast());
    }

    /** A finger put down at x and moved to toX, not lifted. */
    static void swipe(android.view.View screen, float x, float toX) {
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, 100, 0));
        // Idling runs what the gesture posted, so the first step is visible when swipe returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The news search: the titles of the tid whose title holds the key. */
    @Test
    public void newsSearchListsTheMatchingTitles() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // intentFor gives the intent of the 新闻资讯 row; type search and key turn the title list into
        // a search for titles holding the key.
        Intent intent = main.intentFor(MainActivityTest.rows(main).indexOf("新闻资讯")).putExtra("type", "search").putExtra("key", "新闻");
        NewsTitleListActivity found = Robolectric.buildActivity(NewsTitleListActivity.class, intent).setup().get();
        // Both titles on page 2 contain 新闻, so the search lists those two.
        assertEquals("新闻联播音频,发表于：2024-03-06|新闻视频,发表于：2024-03-06|", text(listed(found, 2)).replace(" ", ""));
    }
}
