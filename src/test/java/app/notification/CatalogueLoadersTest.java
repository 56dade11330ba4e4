/*
 * Drives four paged loaders against a local server shared by every test in the class. Each
 * answer's "List" property or failure text is collected in order. A loader sends nothing until its
 * query is set. Page moves stay between page 1 and the last page set; a refused move sends no
 * request. Answers are delivered through the main looper, so await idles it while polling.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.wellelor.happyboy.activities.bookstore.StoreTesting;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.remote.SoapCallback;
import app.search.DictionarySearchTask;

/** The paged loaders of the reference and catalogue screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CatalogueLoadersTest {
    /**
     * As a class rule the server starts once and serves all tests in the class.
     */
    @ClassRule
    public static final StoreTesting.Server server = new StoreTesting.Server();

    /** Records the answers; await waits for the next one. */
    static class Answers implements SoapCallback {
        final List<String> got = new ArrayList<>();

        @Override
        public void onSuccess(SoapObject result) {
            // Keeps the "List" property as text, so tests can look for tags such as <总页数> inside
            // it.
            got.add(result.getProperty("List").toString());
        }

        @Override
        public void onFailure(String msg) {
            got.add("failure:" + msg);
        }

        /**
         * Polls up to 200 times at 25 ms, about five seconds, idling the main looper each round so
         * posted callbacks run. It returns the count-th answer, or null if fewer arrived; a null
         * proves no further request was sent.
         */
        String await(int count) throws InterruptedException {
            for (int i = 0; i < 200 && got.size() < count; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return got.size() < count ? null : got.get(count - 1);
        }
    }

    @Test
    public void keywordSearchPagesWithinTheLastPage() throws Exception {
        Answers answers = new Answers();
        HanYuCiHaiLoader loader = new HanYuCiHaiLoader(RuntimeEnvironment.getApplication(), answers);
        loader.search(); // nothing set yet: no request
        loader.setQuery(1, 2, "春");
        loader.search();
        String first = answers.await(1);
        // The keyword "春" matches only a few entries, and the answer reports a total of one page.
        assertTrue(first, first.contains("春风") && first.contains("春雨") && first.contains("<总页数>1<"));
        loader.setQuery(1, 2, "");
        loader.search();
        // An empty keyword matches more entries, and the total becomes two pages.
        assertTrue(answers.await(2).contains("<总页数>2<"));
        // With the last page set to 2, previousPage on page 1 is refused, while next moves to page
        // 2 and requests it.
        loader.setLastPage(2);
        loader.previousPage(); // page 1: stays
        loader.next();
        assertEquals(2, loader.getCurrentPage());
        String second = answers.await(3);
        // The third answer is page 2 of the empty-keyword list, which no longer holds the first
        // page's entries.
        assertTrue(second, second.contains("秋月") && !second.contains("春风"));
        loader.next(); // the last page: stays
        assertEquals(2, loader.getCurrentPage());
        // Because next was refused at the last page, no fourth answer comes, and await gives up
        // with null.
        assertNull(answers.await(4));
    }

    @Test
    public void unknownKeywordReportsNoData() throws Exception {
        Answers answers = new Answers();
        ShiJieZhiZuiSearch loader = new ShiJieZhiZuiSearch(RuntimeEnvironment.getApplication(), answers);
        loader.setQuery(1, 50, "不存在的词");
        loader.search();
        // An unknown keyword reaches onFailure with the server's no-data message, rather than an
        // empty list.
        assertEquals("failure:没有查询到相关数据", answers.await(1));
    }

    @Test
    public void pagedLoaderRules() throws Exception {
        Answers answers = new Answers();
        DictionarySearchTask sayings = new DictionarySearchTask(RuntimeEnvironment.getApplication(), answers, null);
        sayings.setParams(1, 2, "");
        // setPage treats 0 as page 1, and previous from page 1 is refused, so load fetches the
        // first page of sayings.
        sayings.setPage(0); // page 0 is page 1
        sayings.previous(); // no page before 1
        sayings.load();
        assertTrue(answers.await(1).contains("<名言>学而时习之，不亦说乎。</名言><出自>论语</出自>"));
        // Once the page count is 2, next moves to page 2 and loads it; its saying comes from a
        // different source.
        sayings.setPageCount(2);
        sayings.next();
        assertTrue(answers.await(2).contains("孟子"));

        // The scenic title loader is not ready, so the base setters do nothing, but its own
        // setParams keeps the city it loads.
        app.scenic.TitleLoader sights = new app.scenic.TitleLoader(RuntimeEnvironment.getApplication(), answers, null);
        sights.setParams(1, 0, "杭州");
        sights.setPage(5);
        // -1 shows that the base setPage was ignored; load still requests the list, filtered to
        // the city given to setParams.
        assertEquals(-1, sights.getCurrentPage());
        sights.load();
        String list = answers.await(3);
        assertTrue(list, list.contains("<名称>西湖</名称>") && !list.contains("鲁迅故里"));
    }
}
