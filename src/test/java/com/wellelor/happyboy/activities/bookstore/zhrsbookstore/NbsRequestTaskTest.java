/*
 * Robolectric tests for NbsRequestTask against a StoreTesting.Server that lives for the whole
 * class. A single callback records every outcome in answers, as the message on success or "status
 * message" on failure. The tasks finish asynchronously, so each test waits with await until the
 * list holds the expected number of answers before checking it.
 */
package com.wellelor.happyboy.activities.bookstore.zhrsbookstore;

import static com.wellelor.happyboy.activities.bookstore.StoreTesting.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util.JsonUtils2;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NbsRequestTaskTest {
    @ClassRule
    public static final StoreTesting.Server server = new StoreTesting.Server();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test object for each test method, so this list starts empty in every test.
     */
    private final List<String> answers = new ArrayList<>();
    private final NbsRequestTask.NbsRequestCallback callback = new NbsRequestTask.NbsRequestCallback() {
        @Override
        public void onSuccess(String msg, String tip) {
            answers.add(msg);
        }

        @Override
        public void onFailure(int status, String msg) {
            answers.add(status + " " + msg);
        }
    };

    /** Class "data" replies come encrypted; the expiry goes as the encrypted "limit". */
    @Test
    public void dataRepliesAreDecrypted() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // The same expiry feeds both fields: "limit" carries it encoded, and "time" is that expiry
        // moved back by a day.
        long expiry = NbsRequestTask.expireSeconds();
        params.put("window", "zhyd");
        params.put("class", "data");
        params.put("site", "site-b");
        params.put("limit", NbsRequestTask.encodeTimestamp(expiry));
        params.put("time", NbsRequestTask.subtractDay(expiry));
        // The query string, the class name and the JSON of the same parameters are passed as
        // separate arguments to execute.
        new NbsRequestTask(context, callback, false).execute(NbsRequestTask.buildQuery(params), "data", JsonUtils2.toJson(params));
        await(() -> answers.size() == 1);
        assertEquals("[{\"title\":\"玄幻\",\"site\":\"site-b\",\"url\":\"b-xuanhuan\"}]", answers.get(0));
    }

    /** A failed reply hands its status and message on; without a network the task is cancelled. */
    @Test
    public void failuresReachTheCallback() throws Exception {
        // The link is URL-encoded so its slashes and colon survive inside the query; the server
        // has no such chapter and answers with status 0.
        new NbsRequestTask(context, callback, false).execute("class=5&k=" + NbsRequestTask.urlEncode("http://a.bookstore.example/book/1/9.html"), "5");
        await(() -> answers.size() == 1);
        assertEquals("0 没有找到该章节", answers.get(0));

        // Marks every known network as disconnected, so the next task fails before it sends
        // anything.
        for (NetworkInfo network : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        new NbsRequestTask(context, callback, false).execute("class=5", "5");
        // The first failure is still in the list, so the second answer lands at index 1.
        await(() -> answers.size() == 2);
        assertEquals("0 " + context.getString(R.string.err_no_network), answers.get(1));
    }
}
