package com.wellelor.happyboy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The catalogue and reference screens against the stand-in server, each from its
 * menu to the reader it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CatalogueScreensTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.launch(Files.createTempDirectory("stubserver").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static ListView list(Activity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.include_listview);
        await(() -> list.getAdapter() != null);
        return list;
    }

    static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(adapter.getItem(i)).append('|');
        }
        return sb.toString();
    }

    static Intent tap(Activity activity, ListView list, int position) {
        list.performItemClick(null, position, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    @Test
    public void shortLiteratureFromClassesToTheReader() throws Exception {
        FatherActivity large = open(FatherActivity.class, new Intent().putExtra("intent_from", "GetDuanWenXueLargeClass "));
        ListView classes = list(large);
        assertEquals("小小说|散文诗|", rows(classes));
        Intent next = tap(large, classes, 0);
        assertEquals("GetDuanWenXueSmallClass ", next.getStringExtra("intent_from"));

        FatherActivity small = open(FatherActivity.class, next);
        ListView smalls = list(small);
        assertEquals("爱情|亲情|", rows(smalls));
        next = tap(small, smalls, 1);

        FatherActivity titles = open(FatherActivity.class, next);
        ListView entries = list(titles);
        assertEquals("母亲的信|", rows(entries));
        assertEquals("第1页/共1页", ((TextView) titles.findViewById(R.id.page)).getText().toString());
        Intent read = tap(titles, entries, 0);
        assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("GetDuanWenXueContent", read.getStringExtra("intent_from"));
        assertEquals("2", read.getStringExtra("intent_id"));

        // An empty search field does nothing; a keyword opens the search list, where a keyword
        // that matches nothing is reported.
        Button find = large.findViewById(R.id.include_search_btn);
        find.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(large).getNextStartedActivity());
        ((EditText) large.findViewById(R.id.include_search_edit)).setText("不存在");
        find.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent search = shadowOf(large).getNextStartedActivity();
        assertEquals("SearchDuanWenXue", search.getStringExtra("intent_from"));
        open(FatherActivity.class, search);
        await(() -> "没有查询到相关数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void referenceSourceFromTheMenuToTheReader() throws Exception {
        OtherActivity menu = open(OtherActivity.class, new Intent().putExtra("Type", 11));
        ListView rows = menu.findViewById(R.id.include_listview);
        Intent next = tap(menu, rows, 0);
        assertEquals(0, next.getIntExtra("class_type", -1));

        PublicActivity words = open(PublicActivity.class, next);
        ListView entries = list(words);
        assertEquals("春风|春雨|秋月|", rows(entries));
        Intent read = tap(words, entries, 2);
        assertEquals("GetHanYuCiHaiContent", read.getStringExtra("intent_from"));
        assertEquals("3", read.getStringExtra("intent_id"));
    }
}
