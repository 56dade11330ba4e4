/*
 * Runs the book-record service against the store test server. A signed-in user adds a record twice
 * for the same URL, and the server keeps only the latest. The record is then deleted twice; the
 * second delete fails with the server's message. After the user is cleared, a delete produces no
 * callback at all. Results arrive asynchronously through a callback that logs "ok" or the failure
 * text, and the test waits on the size of that log.
 */
package bookshelf;

import static com.wellelor.happyboy.activities.bookstore.StoreTesting.await;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.wellelor.happyboy.activities.bookstore.BookInfoBean;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.parser.BookInfoParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.remote.SoapCallback;
import app.remote.SoapClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudBooksTest {
    /**
     * A ClassRule, so the server is started once for the whole class rather than for each test.
     */
    @ClassRule
    public static final StoreTesting.Server server = new StoreTesting.Server();
    /**
     * One entry per callback; each await waits for the count to grow by one before the next step.
     */
    private final List<String> answers = new ArrayList<>();
    private final SoapCallback callback = new SoapCallback() {
        @Override
        public void onSuccess(SoapObject result) {
            answers.add("ok");
        }

        @Override
        public void onFailure(String msg) {
            answers.add(msg);
        }
    };

    /** The signed-in user's record of a book is replaced by the next one, then deleted; with no user a delete sends nothing. */
    @Test
    public void readingRecordsAreKeptPerUser() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        signIn(activity, "reader2");
        BookRecordService records = new BookRecordService(activity);
        BookInfoBean book = new BookInfoBean();
        book.setBookName("剑客行");
        book.setSource("示例书库");
        book.setUrl("/book/jianke");
        book.setChapterName("第一章 下山");
        records.addRecordWithCallback(book, callback);
        await(() -> answers.size() == 1);
        book.setChapterName("第二章 客栈");
        records.addRecordWithCallback(book, callback);
        await(() -> answers.size() == 2);
        // Read straight from the server, so a count of 1 shows the second add replaced the first
        // rather than adding another record.
        List<BookInfoBean> saved = saved(activity, "GetBookRecord");
        assertEquals(1, saved.size());
        assertEquals("第二章 客栈", saved.get(0).getChapterName());
        assertEquals("reader2", saved.get(0).getUserId());

        records.deleteRecordWithCallback("/book/jianke", callback);
        await(() -> answers.size() == 3);
        assertEquals(0, saved(activity, "GetBookRecord").size());
        records.deleteRecordWithCallback("/book/jianke", callback);
        await(() -> answers.size() == 4);
        // Deleting a record that no longer exists reaches onFailure with the server's message as
        // its text.
        assertEquals("没有这本书的阅读记录", answers.get(3));

        // With no user, delete sends nothing. The sleep and the main-looper idle give any late
        // callback time to land, so a count still at 4 shows that none came.
        UserSettings.userInfo = null;
        records.deleteRecordWithCallback("/book/jianke", callback);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, answers.size());
    }

    /**
     * Queries the server directly with a new SOAP request carrying the test user's credentials and
     * parses the strJson property into book beans.
     */
    private static List<BookInfoBean> saved(Activity activity, String method) throws Exception {
        SoapClient client = new SoapClient(activity);
        SoapObject request = client.newRequest(method);
        request.addProperty("UserId", "reader2");
        request.addProperty("Passwd", "secret");
        return new BookInfoParser().getUserInfo(client.call(request).getProperty("strJson").toString());
    }
}
