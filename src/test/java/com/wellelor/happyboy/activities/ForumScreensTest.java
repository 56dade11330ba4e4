/*
 * Drives the forum's activities end to end under Robolectric against a local server, with the main
 * looper paused. Each test builds a screen from the main menu's intent or from the intent the
 * previous screen started. It then acts on that screen's views and polls with await until delayed
 * main-thread work and server answers have reached the views. The helpers fromMenu, next and
 * forResult rebuild whatever was started, and returnResult hands a finished screen's result back
 * to its caller. The forum login is shared through the token that logIn stores in the
 * application's settings, so a test must call logIn before it builds a screen that reads the
 * token. Files written to mounted external storage feed the attachment picker, and downloads are
 * checked there byte for byte.
 */
package com.wellelor.happyboy.activities;

import static com.wellelor.happyboy.activities.bookstore.StoreTesting.rows;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bbs.AttachSelectActivity;
import com.wellelor.happyboy.activities.bbs.BbsAttachFileLinkEditActivity;
import com.wellelor.happyboy.activities.bbs.BbsFileEditActivity;
import com.wellelor.happyboy.activities.bbs.BbsIjkplayerActivity;
import com.wellelor.happyboy.activities.bbs.BbsImageEditActivity;
import com.wellelor.happyboy.activities.bbs.BbsLinkEditActivity;
import com.wellelor.happyboy.activities.bbs.BbsPostDetailActivity;
import com.wellelor.happyboy.activities.bbs.BbsMoreSettingActivity;
import com.wellelor.happyboy.activities.bbs.BbsMyMessageActivity;
import com.wellelor.happyboy.activities.bbs.BbsMyPostActivity;
import com.wellelor.happyboy.activities.bbs.BbsPostListActivity;
import com.wellelor.happyboy.activities.bbs.BbsPublishPostActivity;
import com.wellelor.happyboy.activities.bbs.BbsSectionListActivity;
import com.wellelor.happyboy.activities.bbs.BbsSpecialCareActivity;
import com.wellelor.happyboy.activities.bbs.BbsUserCenterActivity;
import com.wellelor.happyboy.activities.bbs.BbsUserInfoActivity;
import com.wellelor.happyboy.activities.bbs.BbsWebViewActivity;
import com.wellelor.happyboy.activities.bbs.beans.BbsPostPageListBean;
import com.wellelor.happyboy.activities.bbs.PersonalLetterEditActivity;
import com.wellelor.happyboy.activities.bbs.ReplyPostEditActivity;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.Accounts;


/** The forum from the main menu's 论坛 row, against the stand-in server's forum data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForumScreensTest {
    /**
     * JUnit applies this rule around every test method. The counts the tests wait for, such as 7
     * home rows or 4 newest posts, come from the forum data it serves.
     */
    @Rule
    public final StoreTesting.Server server = new StoreTesting.Server();

    /** StoreTesting.await, letting the clock run 50 ms a check: the forum's screens post delayed messages (replies 400 ms on). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is read only after the clock moves, so each check sees any message that
        // fell due in that 50 ms step.
        StoreTesting.await(() -> {
            // Advancing the paused looper runs every message due within 50 ms. A reply posted 400
            // ms ahead therefore shows up on roughly the eighth check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /** The screen that the main menu's row starts, with the row's own intent. */
    static <T extends Activity> T fromMenu(String row, Class<T> screen) {
        // setup() takes the menu through create, start and resume, so its rows exist when they are
        // looked up below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this, the web page test's getNextStartedService would return the menu's service
        // before the download service it expects.
        shadowOf(main.getApplication()).clearStartedServices(); // leaves out the login ping the menu starts
        // The row is found by its label, not its position, so reordering the menu does not shift
        // which screen a test opens.
        Intent intent = main.intentFor(MainActivityTest.rows(main).indexOf(row));
        // A wrong row-to-screen mapping fails here, naming both classes, rather than later on some
        // missing view.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the menu's own intent, so any extras the row attaches reach the
        // screen as they would on a device.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that activity started last, started with that intent. */
    static <T extends Activity> T next(Activity activity, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so a second call on the same
        // activity yields the start after it. If nothing was started, the result is null and
        // getComponent throws, failing the test.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Renders every adapter row afresh and joins their visible texts, each trimmed and followed by
     * '|'. Rows "A " and "B " give "A|B|", and an empty adapter gives "". That trailing separator
     * is why assertions end in '|'.
     */
    static String text(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a new row, so no state from a recycled,
            // on-screen row leaks into the text.
            View row = adapter.getView(i, null, list);
            sb.append(texts(row).trim()).append('|');
        }
        return sb.toString();
    }

    /**
     * Walks the view tree depth first. Each visible TextView contributes its text plus one space,
     * and a hidden view contributes nothing, children included. Buttons and switches are
     * TextViews, so labels such as 删除 appear in the result.
     */
    static String texts(View view) {
        // Only the view's own visibility is checked. An INVISIBLE or GONE parent drops its whole
        // subtree, which is how the settings test sees home rows without their introductions.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        // The instanceof test sits in the loop condition, so a plain View that is neither a
        // TextView nor a ViewGroup yields "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Screens read the stored token when they are built or make requests, so this must run before
     * the screen under test is set up. The server decides which tokens count as valid; "expired"
     * is used to get a refusal.
     */
    static void logIn(String token) {
        UserSettings.setBbsUserToken(RuntimeEnvironment.getApplication(), token);
    }

    /** The post at row of the 最新话题 listing, opened by 张三. */
    private static BbsPostDetailActivity newestPost(int row) throws InterruptedException {
        // Logging in first makes the detail screen's follow, reply and letter actions run as this
        // user.
        logIn("token-zhangsan");
        BbsSectionListActivity home = fromMenu("论坛", BbsSectionListActivity.class);
        ListView sections = home.findViewById(R.id.common_list_view);
        // The click happens without waiting, because the fixed listings precede the server's
        // sections and row 0 is already present.
        sections.performItemClick(null, 0, 0);
        BbsPostListActivity posts = next(home, BbsPostListActivity.class);
        ListView list = posts.findViewById(R.id.common_list_view);
        // The four rows are what the served data puts in the newest listing; clicking before they
        // arrive would hit an empty list.
        await(() -> list.getAdapter().getCount() == 4);
        // The row number is passed as both position and id.
        list.performItemClick(null, row, row);
        return next(posts, BbsPostDetailActivity.class);
    }

    /** 张三's publish screen, from the forum home's 发帖 menu once the sections are cached. */
    private static BbsPublishPostActivity publishScreen() throws InterruptedException {
        // The publish screen is opened as a logged-in user, so commits and uploads carry this
        // token.
        logIn("token-zhangsan");
        BbsSectionListActivity home = fromMenu("论坛", BbsSectionListActivity.class);
        ListView sections = home.findViewById(R.id.common_list_view);
        // Waiting for all 7 rows makes sure the server's sections have reached the home screen
        // before 发帖 is tapped.
        await(() -> sections.getAdapter().getCount() == 7);
        StoreTesting.tapBar(home.getTitleBar(), "发帖");
        return next(home, BbsPublishPostActivity.class);
    }

    /** The screen that caller started for a result, started with that intent. */
    private static <T extends Activity> T forResult(Activity caller, Class<T> screen) {
        // getNextStartedActivityForResult also consumes the start; only its intent is used, and
        // the request code is left to receiveResult.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the result that screen set back to the caller that started it. */
    private static void returnResult(Activity caller, Activity screen) {
        // receiveResult looks up the request code recorded for the given intent. The screen must
        // therefore have been built from the very intent its caller started, as forResult does.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** A file the test writes to shared storage. */
    private static File shared(String path, String text) throws Exception {
        // Storage is reported mounted before anything is written, so code that checks the storage
        // state treats the files as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // mkdirs creates any missing folders, such as 文档, so the picker later lists them as
        // folders.
        file.getParentFile().mkdirs();
        // The text is stored as UTF-8 bytes. The download tests compare the copy they get back
        // against exactly these bytes.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Taps the named rows of the picker that caller opened, then hands the pick back to caller. */
    private static void pick(Activity caller, String... names) {
        // The picker was started for a result by caller, so its answer must travel back through
        // returnResult.
        AttachSelectActivity picker = forResult(caller, AttachSelectActivity.class);
        ListView list = picker.findViewById(R.id.common_list_view);
        // Earlier names are folders to descend into, and the last is the file that ends the pick.
        for (String name : names) {
            // rows(list) is read anew for each name, because entering a folder replaces the list's
            // contents. An absent name gives index -1.
            list.performItemClick(null, rows(list).indexOf(name), 0);
        }
        // The picker is checked as finishing only after the last tap. If it is still open, the
        // last name was a folder or matched nothing.
        assertTrue(picker.isFinishing());
        returnResult(caller, picker);
    }

    @Test
    public void homeListsTheFixedListingsThenTheServersSectionsAndOpensOne() throws Exception {
        BbsSectionListActivity home = fromMenu("论坛", BbsSectionListActivity.class);
        ListView sections = home.findViewById(R.id.common_list_view);
        // Seven rows means the fixed listings plus the server's sections have all arrived.
        await(() -> sections.getAdapter().getCount() == 7);
        // With introductions on, each row renders its title and introduction joined by one space.
        assertTrue(text(sections), text(sections).startsWith("最新话题 帮盲社区的最新发表的话题|最新回复"));
        assertTrue(text(sections), text(sections).contains("|综合交流 日常交流|资源分享"));
        // Row 4 is clicked, and the listing it opens must show exactly the one post asserted
        // below.
        sections.performItemClick(null, 4, 4);
        BbsPostListActivity posts = next(home, BbsPostListActivity.class);
        ListView list = posts.findViewById(R.id.common_list_view);
        await(() -> list.getAdapter().getCount() == 1);
        assertTrue(text(list), text(list).startsWith("欢迎来到综合交流 作者：张三"));
    }

    @Test
    public void searchFindsPostsByKeywordAndAnEmptyKeywordSendsNothing() throws Exception {
        BbsSectionListActivity home = fromMenu("论坛", BbsSectionListActivity.class);
        StoreTesting.tapBar(home.getTitleBar(), "搜索");
        BbsPostListActivity search = next(home, BbsPostListActivity.class);
        ListView list = search.findViewById(R.id.common_list_view);
        // Searching before typing must raise the prompt toast, which is read at once with no
        // await.
        search.findViewById(R.id.bt_search).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_search_key)).setText("有声");
        search.findViewById(R.id.bt_search).performClick();
        // The keyword 有声 matches a single post in the served data.
        await(() -> list.getAdapter().getCount() == 1);
        assertTrue(text(list), text(list).startsWith("有声小说合集 作者：管理员"));
    }

    @Test
    public void postShowsBodyAndRepliesAndAReplyIsSentAndListed() throws Exception {
        // Row 3 of the newest listing is the post with one reply; the audio test reuses it for its
        // two attachments.
        BbsPostDetailActivity detail = newestPost(3);
        ListView replies = detail.findViewById(R.id.common_list_view);
        await(() -> replies.getAdapter().getCount() == 1);
        // The body keeps its line break exactly as stored.
        assertEquals("大家好\n这里是综合交流版块。", ((TextView) detail.findViewById(R.id.bbs_easy_content)).getText().toString());
        assertTrue(text(replies), text(replies).startsWith("1楼  (管理员)管理员说："));

        Button follow = detail.findViewById(R.id.bt_post_detail_follow);
        assertEquals("添加对 张三 的关注", follow.getText().toString());
        // The label changes only after the server accepts the follow, hence the await that
        // follows.
        follow.performClick();
        await(() -> follow.getText().toString().equals("取消对 张三 的关注"));

        detail.findViewById(R.id.bt_post_detail_reply).performClick();
        ReplyPostEditActivity edit = forResult(detail, ReplyPostEditActivity.class);
        ((EditText) edit.findViewById(R.id.mEtContent)).setText("好");
        // A one-character reply is refused on the spot with the minimum-length toast, and the edit
        // screen stays open.
        edit.findViewById(R.id.mBtCommit).performClick();
        assertEquals("回复内容不能低于5个字", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.mEtContent)).setText("谢谢分享\n收藏了");
        // The commit sends the reply and finishes the edit screen only on success, so await waits
        // for that answer.
        edit.findViewById(R.id.mBtCommit).performClick();
        await(edit::isFinishing);
        // Returning the result makes the detail screen reload its replies, which grow from 1 to 2.
        returnResult(detail, edit);
        await(() -> replies.getAdapter().getCount() == 2);
        // The replier is the post's author, so the new second-floor row is marked 楼主.
        assertTrue(text(replies), text(replies).contains("|2楼  (楼主)张三说： 回复时间："));
        // The listed reply holds the typed text followed by a blank line and a source line, so
        // that suffix is added on the way to the server.
        assertTrue(text(replies), text(replies).contains("谢谢分享\n收藏了\n\n来自：示例应用"));
    }

    @Test
    public void aNewPostNeedsASectionThenIsPublishedOpenedAndCountedInTheProfile() throws Exception {
        BbsPublishPostActivity publish = publishScreen();
        ((EditText) publish.findViewById(R.id.et_title)).setText("求推荐读屏软件");
        ((EditText) publish.findViewById(R.id.et_body)).setText("大家都用什么？");
        // With the spinner at its default position the commit is refused, so position 0 does not
        // count as a chosen section.
        publish.findViewById(R.id.bt_commit).performClick();
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        ((Spinner) publish.findViewById(R.id.spinner_type)).setSelection(1);
        publish.findViewById(R.id.bt_commit).performClick();
        // Publishing finishes this screen and starts the detail screen of the new post, which next
        // picks up.
        await(publish::isFinishing);
        BbsPostDetailActivity detail = next(publish, BbsPostDetailActivity.class);
        TextView body = detail.findViewById(R.id.bbs_easy_content);
        await(() -> body.getText().length() > 0);
        // The stored body gains a blank line and a source line after the typed text; trim drops
        // surrounding whitespace.
        assertEquals("大家都用什么？\n\n内容来自：示例社区", body.getText().toString().trim());
        assertEquals("求推荐读屏软件", detail.getTitleBar().getTitle().toString());
        TextView profile = centre("token-zhangsan").findViewById(R.id.tv_basic_info);
        // This user already had one post, the welcome post the my-posts test lists, so 2 counts
        // the new one; the single reply is unchanged.
        await(() -> profile.getText().toString().endsWith("发帖数：2  回帖数：1"));
    }

    @Test
    public void myCentreShowsProfileAndUnreadCountAndMessagesAndLogsOut() throws Exception {
        logIn("token-zhangsan");
        BbsSectionListActivity home = fromMenu("论坛", BbsSectionListActivity.class);
        StoreTesting.tapBar(home.getTitleBar(), "我的");
        BbsUserCenterActivity centre = next(home, BbsUserCenterActivity.class);
        Button messages = centre.findViewById(R.id.bt_message);
        // The unread count arrives from the server after the screen opens, so the label is polled
        // rather than read.
        await(() -> messages.getText().toString().equals("我的消息(1条未读)"));
        TextView profile = centre.findViewById(R.id.tv_basic_info);
        await(() -> profile.getText().toString().startsWith("会员名称：张三\n会员等级：初级会员"));
        messages.performClick();
        BbsMyMessageActivity inbox = next(centre, BbsMyMessageActivity.class);
        ListView list = inbox.findViewById(R.id.common_list_view);
        // The inbox sets its adapter only once messages arrive, so null is checked before the
        // count.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(text(list), text(list).startsWith("欢迎加入论坛 来自：管理员"));
        // Title bar item 0 logs out: it clears the stored token to "" and finishes the centre.
        centre.getTitleBar().performClick(null, 0);
        assertEquals("", UserSettings.getBbsUserToken(centre));
        assertTrue(centre.isFinishing());
    }

    @Test
    public void aRequestWithoutAValidTokenOpensTheLoginScreenWhereAnAccountOfTheAppLogsInToTheForum() throws Exception {
        // The account is added to the app's own account store, not to the forum's users.
        JsonObject accounts = Accounts.all();
        accounts.add("13900000009", JsonParser.parseString("{\"Passwd\":\"pw2024\",\"NickName\":\"小红\"}"));
        Accounts.save(accounts);
        // The token "expired" is refused, so the centre finishes and starts the login screen.
        BbsUserCenterActivity centre = centre("expired");
        await(centre::isFinishing);
        UserLoginActivity login = next(centre, UserLoginActivity.class);
        ((EditText) login.findViewById(R.id.user_login_name)).setText("13900000009");
        ((EditText) login.findViewById(R.id.user_login_password)).setText("pw2024");
        login.findViewById(R.id.user_login_login).performClick();
        await(login::isFinishing);
        // Login stored a fresh forum token, and the centre is reopened with it. A brand-new forum
        // user shows zero posts and replies.
        TextView profile = centre(UserSettings.getBbsUserToken(login)).findViewById(R.id.tv_basic_info);
        await(() -> profile.getText().toString().equals("会员名称：小红\n会员等级：初级会员\n发帖数：0  回帖数：0"));
    }

    @Test
    public void aResourcePurchaseIsRefusedUnpaidAndAPrivateLetterReachesTheAuthorsInbox() throws Exception {
        // Row 2 of the newest listing is the post with a paid resource, written by 管理员.
        BbsPostDetailActivity detail = newestPost(2);
        Button send = detail.findViewById(R.id.bt_post_detail_send_message);
        // The letter button is labelled only once the post's author is known.
        await(() -> send.getText().toString().equals("发私信给管理员"));
        Button pay = detail.findViewById(R.id.bt_resource_pay);
        assertEquals("支付5个悦听币购买", pay.getText().toString());
        pay.performClick();
        // Confirming the purchase dialog sends the request, and the server refuses it; only the
        // failure toast is checked.
        ShadowDialog.getLatestDialog().findViewById(res.MenuIds.confirmButton).performClick();
        await(() -> "购买失败,请检查余额后重试".equals(ShadowToast.getTextOfLatestToast()));
        send.performClick();
        PersonalLetterEditActivity letter = next(detail, PersonalLetterEditActivity.class);
        // An empty letter is refused at once and the screen stays open.
        letter.findViewById(R.id.mBtCommit).performClick();
        assertEquals("内容不可为空", ShadowToast.getTextOfLatestToast());
        ((EditText) letter.findViewById(R.id.mEtContent)).setText("资源还有吗？");
        letter.findViewById(R.id.mBtCommit).performClick();
        await(letter::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // The token is switched to the author's before the inbox is built, so it lists that user's
        // messages.
        logIn("token-admin");
        // The inbox is built without an intent, since it needs nothing beyond the stored token.
        BbsMyMessageActivity inbox = Robolectric.buildActivity(BbsMyMessageActivity.class).setup().get();
        ListView messages = inbox.findViewById(R.id.common_list_view);
        await(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 1);
        assertTrue(text(messages), text(messages).startsWith("资源还有吗？ 来自：张三"));
    }

    @Test
    public void settingsHideTheSectionIntroductionsOnTheHomeScreen() throws Exception {
        logIn("token-zhangsan");
        BbsSectionListActivity home = fromMenu("论坛", BbsSectionListActivity.class);
        StoreTesting.tapBar(home.getTitleBar(), "我的");
        BbsUserCenterActivity centre = next(home, BbsUserCenterActivity.class);
        centre.findViewById(R.id.bt_setting).performClick();
        BbsMoreSettingActivity settings = next(centre, BbsMoreSettingActivity.class);
        Switch intro = settings.findViewById(R.id.switch_home_list_introduction);
        // The introductions switch starts checked.
        assertTrue(intro.isChecked());
        // The change takes effect without any save step, since the home screen built next already
        // hides the introductions.
        intro.setChecked(false);
        BbsSectionListActivity again = Robolectric.buildActivity(BbsSectionListActivity.class).setup().get();
        ListView sections = again.findViewById(R.id.common_list_view);
        await(() -> sections.getAdapter().getCount() == 7);
        // With introductions hidden, each row holds only its title, so titles follow one another
        // directly between separators.
        assertTrue(text(sections), text(sections).startsWith("最新话题|最新回复|"));
    }

    @Test
    public void forumWebPageOpensItsUrlAndHandsItsDownloadsToTheDownloadService() {
        BbsWebViewActivity page = fromMenu("论坛网页", BbsWebViewActivity.class);
        WebView web = page.findViewById(R.id.notice_details_webview);
        // The page loads the address carried by the menu row's intent.
        assertEquals("http://bbs.forum.example/m/post/1", shadowOf(web).getLastLoadedUrl());
        // The WebView's registered download listener is called directly, as a page download would
        // call it.
        shadowOf(web).getDownloadListener().onDownloadStart("http://bbs.forum.example/api/download/7", "", "", "text/plain", 10);
        assertEquals("已添加下载", ShadowToast.getTextOfLatestToast());
        // The download is handed off by starting a service whose class name ends in
        // DownloadService.
        assertTrue(shadowOf(page.getApplication()).getNextStartedService().getComponent().getClassName().endsWith("DownloadService"));
    }

    /** The 我的 screen of the logged-in user, opened from the forum home. */
    static BbsUserCenterActivity centre(String token) {
        // The token is stored before the home screen is built, so the centre loads this user's
        // profile.
        logIn(token);
        BbsSectionListActivity home = fromMenu("论坛", BbsSectionListActivity.class);
        StoreTesting.tapBar(home.getTitleBar(), "我的");
        return next(home, BbsUserCenterActivity.class);
    }

    /** The list of the pager's page that is shown. */
    static ListView shownPage(Activity activity) throws InterruptedException {
        // Each tab of the pager is its own child view holding its own list.
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Running pending main-thread work lets a tab switch finish changing page visibility
        // before the pages are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages that are not shown are not VISIBLE, so the first visible child is the current
            // tab. If none is visible, the AssertionError below is thrown.
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) {
                return pager.getChildAt(i).findViewById(R.id.common_list_view);
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void myPostsAndMyRepliesAreTwoPagesAndARowOpensItsPost() throws Exception {
        BbsUserCenterActivity centre = centre("token-zhangsan");
        centre.findViewById(R.id.bt_post).performClick();
        BbsMyPostActivity mine = next(centre, BbsMyPostActivity.class);
        // The first tab lists the user's own posts.
        ListView posts = shownPage(mine);
        await(() -> posts.getAdapter().getCount() == 1);
        assertTrue(text(posts), text(posts).startsWith("欢迎来到综合交流 发表时间：2024-03-01"));
        // The second tab's button swaps the shown page, so shownPage is called again to get that
        // page's separate list.
        mine.findViewById(R.id.bt_my_repty).performClick();
        ListView replies = shownPage(mine);
        await(() -> replies.getAdapter().getCount() == 1);
        assertTrue(text(replies), text(replies).contains("帖子标题：有声小说合集,\n回复内容：谢谢分享"));
        // A reply row opens the post that was replied to, not the reply itself.
        replies.performItemClick(null, 0, 0);
        BbsPostDetailActivity detail = next(mine, BbsPostDetailActivity.class);
        TextView body = detail.findViewById(R.id.bbs_easy_content);
        await(() -> body.getText().toString().equals("收集了几部有声小说。"));
    }

    @Test
    public void specialCareListsFollowedUsersAndTheirRepliesAndUnfollowsAfterConfirming() throws Exception {
        // This user follows two users in the served data.
        BbsUserCenterActivity centre = centre("token-admin");
        centre.findViewById(R.id.bt_special_care).performClick();
        BbsSpecialCareActivity care = next(centre, BbsSpecialCareActivity.class);
        ListView users = shownPage(care);
        await(() -> users.getAdapter().getCount() == 2);
        // Spaces are removed so that only the user names and separators are compared.
        assertEquals("zhangsan|lisi|", text(users).replace(" ", ""));
        care.findViewById(R.id.bt_my_repty).performClick();
        ListView feed = shownPage(care);
        await(() -> feed.getAdapter().getCount() == 1);
        assertTrue(text(feed), text(feed).startsWith("发帖人：张三, 回复时间：2024-03-02 12:00:00 帖子标题：有声小说合集,\n回复内容：谢谢分享"));
        feed.performItemClick(null, 0, 0);
        // The feed row starts the detail screen with the post bean as extra "data", and id 2 is
        // the replied-to post. Reading the intent here also consumes it.
        assertEquals(2, ((BbsPostPageListBean) shadowOf(care).getNextStartedActivity().getSerializableExtra("data")).id);
        // Switches back to the users tab before tapping its first row.
        care.findViewById(R.id.bt_my_post).performClick();
        users.performItemClick(null, 0, 0);
        // Confirming the dialog sends the unfollow.
        ShadowDialog.getLatestDialog().findViewById(res.MenuIds.confirmButton).performClick();
        // a later request runs after the DELETE (one task at a time), so its answer shows the server's state
        ListView again = shownPage(Robolectric.buildActivity(BbsSpecialCareActivity.class).setup().get());
        await(() -> again.getAdapter().getCount() == 1);
        // text(users) renders the first screen's adapter again, so that list must also have
        // dropped the unfollowed user.
        assertEquals("lisi|", text(users).replace(" ", ""));
    }

    @Test
    public void profileEditsNameThenGenderKeepingTheNewNameAndAnEmptyNameIsRefused() throws Exception {
        BbsUserCenterActivity centre = centre("token-zhangsan");
        TextView profile = centre.findViewById(R.id.tv_basic_info);
        // The profile is waited for here, because the info screen's first assertion runs with no
        // await.
        await(() -> profile.getText().length() > 0);
        centre.findViewById(R.id.bt_user_info).performClick();
        BbsUserInfoActivity info = next(centre, BbsUserInfoActivity.class);
        TextView basic = info.findViewById(R.id.tv_basic_info);
        assertEquals("名称：张三,\n性别：男,\n手机号：13800000001", basic.getText().toString());
        info.findViewById(R.id.bt_update_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(res.MenuIds.inputEdit)).setText("");
        ShadowDialog.getLatestDialog().findViewById(res.MenuIds.confirmButton).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.bt_update_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(res.MenuIds.inputEdit)).setText("张三丰");
        ShadowDialog.getLatestDialog().findViewById(res.MenuIds.confirmButton).performClick();
        await(() -> basic.getText().toString().startsWith("名称：张三丰,"));
        info.findViewById(R.id.bt_update_sex).performClick();
        // Item 1 of the gender dialog is chosen, and once the server answers the label reads 女.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The name still reads 张三丰 after the gender change, so the second update does not restore
        // the old name.
        await(() -> basic.getText().toString().startsWith("名称：张三丰,\n性别：女"));
    }

    @Test
    public void linkAttachmentsAreCheckedAndListedOnThePublishScreenAndAnOutsideVideoLinkToo() throws Exception {
        BbsPublishPostActivity publish = publishScreen();
        publish.findViewById(R.id.bt_post_link).performClick();
        BbsLinkEditActivity link = forResult(publish, BbsLinkEditActivity.class);
        // The empty-link toast may arrive through a posted message, hence await rather than an
        // immediate read.
        link.findViewById(R.id.bt_link_ok).performClick();
        await(() -> "链接不可为空".equals(toast()));
        ((EditText) link.findViewById(R.id.et_link_url)).setText("https://forum.example/api/section");
        ((EditText) link.findViewById(R.id.et_link_des)).setText("版块列表");
        link.findViewById(R.id.bt_link_ok).performClick();
        await(link::isFinishing);
        returnResult(publish, link);
        // A link row shows the description, two spaces, the address and a 删除 button.
        assertEquals("版块列表  https://forum.example/api/section 删除", texts(publish.findViewById(R.id.ll_post_link)).trim());
        publish.findViewById(R.id.bt_post_outside_video).performClick();
        BbsAttachFileLinkEditActivity outside = forResult(publish, BbsAttachFileLinkEditActivity.class);
        ((EditText) outside.findViewById(R.id.et_file_link)).setText("http://media.example:9009/v.mp4");
        ((EditText) outside.findViewById(R.id.et_file_des)).setText("演示视频");
        // The outside-video screen finishes with its result at once, so no await is needed before
        // handing it back.
        outside.findViewById(R.id.bt_finish).performClick();
        returnResult(publish, outside);
        assertEquals("演示视频 删除", texts(publish.findViewById(R.id.ll_post_video)).trim());
    }

    @Test
    public void uploadedFileAndImageArePublishedWithThePostAndTheFileDownloadsBackWithItsBytes() throws Exception {
        File list = shared("文档/清单.txt", "第一行\n第二行");
        BbsPublishPostActivity publish = publishScreen();
        publish.findViewById(R.id.bt_post_file).performClick();
        BbsFileEditActivity upload = forResult(publish, BbsFileEditActivity.class);
        // Finishing without a chosen file is refused with a toast, read at once.
        upload.findViewById(R.id.bt_finish).performClick();
        assertEquals("文件不可为空", toast());
        // The picker descends into 文档 and then picks the file, handing it back to the upload
        // screen.
        pick(upload, "文档", "清单.txt");
        upload.findViewById(R.id.bt_finish).performClick();
        await(upload::isFinishing);
        returnResult(publish, upload);
        // The second file is written only now; the first upload has already completed.
        shared("图片/封面.png", "png");
        publish.findViewById(R.id.bt_post_image).performClick();
        BbsImageEditActivity image = forResult(publish, BbsImageEditActivity.class);
        pick(image, "图片", "封面.png");
        image.findViewById(R.id.bt_finish).performClick();
        await(image::isFinishing);
        returnResult(publish, image);
        // The image row shows the picked file's name followed by its delete button.
        assertEquals("封面.png 删除", texts(publish.findViewById(R.id.ll_post_image)).trim());
        ((EditText) publish.findViewById(R.id.et_title)).setText("附件");
        ((EditText) publish.findViewById(R.id.et_body)).setText("见附件");
        ((Spinner) publish.findViewById(R.id.spinner_type)).setSelection(1);
        publish.findViewById(R.id.bt_commit).performClick();
        await(publish::isFinishing);
        LinearLayout attachments = next(publish, BbsPostDetailActivity.class).findViewById(R.id.bbs_post_attach);
        // Exactly one row appears under the attachments: the uploaded file.
        await(() -> attachments.getChildCount() == 1);
        // No description was typed, so the file's name stands in as its description.
        assertEquals("文件附件：清单.txt\n文件描述：清单.txt", texts(attachments).trim());
        attachments.getChildAt(0).performClick();
        // Tapping the attachment asks before downloading, and the confirm button starts the
        // download.
        ShadowDialog.getLatestDialog().findViewById(res.MenuIds.confirmButton).performClick();
        await(() -> "已下载完成".equals(toast()));
        // The copy lands under the app's forum download folder in external storage.
        File got = new File(Environment.getExternalStorageDirectory(), "示例应用/论坛下载/清单.txt");
        assertArrayEquals(Files.readAllBytes(list.toPath()), Files.readAllBytes(got.toPath()));
    }

    @Test
    public void thePickerShowsFoldersAndFilesOfTheTypeClimbsBackAndHandsThePickToTheUpload() throws Exception {
        // The 有声 folder holds one audio file and one text file; 文档 holds only text.
        shared("有声/朗读.mp3", "mp3");
        shared("有声/说明.txt", "txt");
        shared("文档/清单.txt", "txt");
        BbsPublishPostActivity publish = publishScreen();
        publish.findViewById(R.id.bt_post_audio).performClick();
        BbsFileEditActivity upload = forResult(publish, BbsFileEditActivity.class);
        // The upload screen opens the picker itself, with no tap, so the picker is fetched
        // straight from its started-for-result intent.
        AttachSelectActivity picker = forResult(upload, AttachSelectActivity.class);
        ListView list = picker.findViewById(R.id.common_list_view);
        List<String> top = rows(list);
        // The top level lists the folders that were written.
        assertTrue(top.toString(), top.contains("有声") && top.contains("文档"));
        list.performItemClick(null, top.indexOf("文档"), 0);
        // 文档 holds no audio file, so the list empties and a toast says so.
        assertEquals(List.of(), rows(list));
        assertEquals("没有可以选择的文件", toast());
        // The back key climbs one folder up instead of closing the picker, restoring the top
        // listing.
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(top, rows(list));
        list.performItemClick(null, top.indexOf("有声"), 0);
        // Inside 有声, only the audio file is offered; the text file is filtered out.
        assertEquals(List.of("朗读.mp3"), rows(list));
        list.performItemClick(null, 0, 0);
        returnResult(upload, picker);
        // The picked file's name fills the description field of the upload screen.
        assertEquals("朗读.mp3", ((EditText) upload.findViewById(R.id.et_file_des)).getText().toString());
    }

    @Test
    public void anAudioAttachmentPlaysInThePlayerWhoseMenuDownloadsTheFile() throws Exception {
        BbsPostDetailActivity detail = newestPost(3);
        LinearLayout attachments = detail.findViewById(R.id.bbs_post_attach);
        // The post shows two attachments, the uploaded audio and an inserted media link.
        await(() -> attachments.getChildCount() == 2);
        assertEquals("音频附件：欢迎.wav\n音频描述：欢迎语音", texts(attachments.getChildAt(0)).trim());
        attachments.getChildAt(1).performClick();
        BbsIjkplayerActivity linked = next(detail, BbsIjkplayerActivity.class);
        // Title bar item 0 is the download action; for an inserted link it only raises the refusal
        // toast.
        linked.getTitleBar().performClick(null, 0);
        assertEquals("插入的音/视频链接，不支持下载", toast());
        attachments.getChildAt(0).performClick();
        // peek leaves the intent in place, so next() below still gets this same start.
        Intent play = shadowOf(detail).peekNextStartedActivity();
        // The served file is read relative to the working directory the tests run in.
        byte[] served = Files.readAllBytes(Path.of("stubs/server/data/forum/files/8"));
        // Fetching the intent's url returns exactly the stored file's bytes.
        assertArrayEquals(served, new URL(play.getStringExtra("url")).openStream().readAllBytes());
        // ShadowMediaPlayer must have info registered for a data source before that source can be
        // prepared. Here the duration is 600000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("url")), new ShadowMediaPlayer.MediaInfo(600000, 0));
        BbsIjkplayerActivity player = next(detail, BbsIjkplayerActivity.class);
        SurfaceView surface = player.findViewById(R.id.sv);
        // Robolectric creates no real surface, so the player's own registered callback is taken
        // from the fake holder and invoked by hand.
        SurfaceHolder.Callback callback = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder().getCallbacks().iterator().next();
        callback.surfaceCreated(surface.getHolder());
        ProgressBar loading = player.findViewById(R.id.pb);
        // The loading bar goes INVISIBLE once playback is under way.
        await(() -> loading.getVisibility() == View.INVISIBLE);
        player.getTitleBar().performClick(null, 0);
        ShadowDialog.getLatestDialog().findViewById(res.MenuIds.confirmButton).performClick();
        await(() -> "已下载完成".equals(toast()));
        // The download folder is found by suffix under storage, and get() throws if the file is
        // absent.
        Path got = Files.walk(Environment.getExternalStorageDirectory().toPath()).filter(p -> p.endsWith("论坛下载/欢迎.wav")).findFirst().get();
        // The downloaded copy must match the served bytes exactly.
        assertArrayEquals(served, Files.readAllBytes(got));
        callback.surfaceDestroyed(surface.getHolder()); // still playing: stops the player and its progress timer
    }
}
