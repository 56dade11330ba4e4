package com.wellelor.happyboy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bbs.BbsPostDetailActivity;
import com.wellelor.happyboy.activities.bbs.BbsPostListActivity;
import com.wellelor.happyboy.activities.bbs.BbsSectionListActivity;
import com.wellelor.happyboy.activities.bbs.ReplyPostEditActivity;
import com.wellelor.happyboy.activities.user.UserSettings;

import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The forum (D1-1 … D1-18) from the main menu's 论坛 row, against the stand-in server's forum data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForumScreensTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.launch(Files.createTempDirectory("stubserver").toFile());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The screen that the main menu's row starts, with the row's own intent. */
    static <T extends Activity> T fromMenu(String row, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = main.intentFor(MainActivityTest.rows(main).indexOf(row));
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that activity started last, started with that intent. */
    static <T extends Activity> T next(Activity activity, Class<T> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            sb.append(texts(row).trim()).append('|');
        }
        return sb.toString();
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    static void logIn(Activity activity) {
        UserSettings.setBbsUserToken(activity, "token-zhangsan");
    }

    @Test
    public void homeListsTheFixedListingsThenTheServersSectionsAndOpensOne() throws Exception {
        BbsSectionListActivity home = fromMenu("论坛", BbsSectionListActivity.class);
        ListView sections = home.findViewById(R.id.common_list_view);
        await(() -> sections.getAdapter().getCount() == 7);
        assertTrue(text(sections), text(sections).startsWith("最新话题 帮盲社区的最新发表的话题|最新回复"));
        assertTrue(text(sections), text(sections).contains("|综合交流 日常交流|资源分享"));
        sections.performItemClick(null, 4, 4);
        BbsPostListActivity posts = next(home, BbsPostListActivity.class);
        ListView list = posts.findViewById(R.id.common_list_view);
        await(() -> list.getAdapter().getCount() == 1);
        assertTrue(text(list), text(list).startsWith("欢迎来到综合交流 作者：张三"));
    }

    @Test
    public void searchFindsPostsByKeywordAndAnEmptyKeywordSendsNothing() throws Exception {
        BbsSectionListActivity home = fromMenu("论坛", BbsSectionListActivity.class);
        home.getTitleBar().performClick(null, 0);
        BbsPostListActivity search = next(home, BbsPostListActivity.class);
        ListView list = search.findViewById(R.id.common_list_view);
        search.findViewById(R.id.bt_search).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_search_key)).setText("有声");
        search.findViewById(R.id.bt_search).performClick();
        await(() -> list.getAdapter().getCount() == 1);
        assertTrue(text(list), text(list).startsWith("有声小说合集 作者：管理员"));
    }

    @Test
    public void postShowsBodyAndRepliesAndAReplyIsSentAndListed() throws Exception {
        BbsSectionListActivity home = fromMenu("论坛", BbsSectionListActivity.class);
        logIn(home);
        ListView sections = home.findViewById(R.id.common_list_view);
        sections.performItemClick(null, 0, 0);
        BbsPostListActivity posts = next(home, BbsPostListActivity.class);
        ListView list = posts.findViewById(R.id.common_list_view);
        await(() -> list.getAdapter().getCount() == 4);
        list.performItemClick(null, 3, 3);
        BbsPostDetailActivity detail = next(posts, BbsPostDetailActivity.class);
        ListView replies = detail.findViewById(R.id.common_list_view);
        await(() -> replies.getAdapter().getCount() == 1);
        assertEquals("大家好\n这里是综合交流版块。", ((TextView) detail.findViewById(R.id.bbs_easy_content)).getText().toString());
        assertTrue(text(replies), text(replies).startsWith("1楼  (管理员)管理员说："));

        detail.findViewById(R.id.bt_post_detail_reply).performClick();
        Intent replyIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        ReplyPostEditActivity edit = Robolectric.buildActivity(ReplyPostEditActivity.class, replyIntent).setup().get();
        ((EditText) edit.findViewById(R.id.mEtContent)).setText("好");
        edit.findViewById(R.id.mBtCommit).performClick();
        assertEquals("回复内容不能低于5个字", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.mEtContent)).setText("谢谢分享\n收藏了");
        edit.findViewById(R.id.mBtCommit).performClick();
        await(edit::isFinishing);
        shadowOf(detail).receiveResult(replyIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        await(() -> replies.getAdapter().getCount() == 2);
        assertTrue(text(replies), text(replies).contains("|2楼  (楼主)张三说： 回复时间："));
        assertTrue(text(replies), text(replies).contains("谢谢分享\n收藏了\n\n来自：示例应用"));
    }
}
