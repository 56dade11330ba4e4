/*
 * Sends rendered pages through OcrPresenter to the OCR API on a per-test local server, and checks
 * what reaches the view: text, or an error with its code, with loading cleared afterwards. On the
 * first request a 16-character session code is stored under "random" in the "keyFile" preferences,
 * and later requests reuse it. Two failure codes appear here: -1004 when no bitmap is given and
 * -1001 when the network call fails.
 */
package app.pdf;

import static com.wellelor.happyboy.activities.bookstore.StoreTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.wellelor.happyboy.activities.bookstore.StoreTesting;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

/** A rendered page goes through OcrPresenter and VivoOcrClient to the OCR API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OcrPresenterTest {

    @Rule
    public final StoreTesting.Server server = new StoreTesting.Server();

    /**
     * Keeps the last text, error and code, and the loading flag; tests poll until text or error is
     * set.
     */
    static class View implements OcrView {
        String text;
        String error;
        long code;
        boolean loading;

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public void setLoading(boolean b) {
            loading = b;
        }

        @Override
        public void showError(String error, long code) {
            this.error = error;
            this.code = code;
        }

        @Override
        public void showText(String string) {
            text = string;
        }
    }

    /**
     * A blank white 60x40 bitmap, so recognition finds no text in it.
     */
    private static Bitmap page() {
        Bitmap page = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        return page;
    }

    @Test
    public void pageWithNoTextGivesEmptyTextAndKeepsTheSessionCode() throws Exception {
        View view = new View();
        new OcrPresenter(view).recognize(page());
        await(() -> view.text != null || view.error != null);
        assertEquals(null, view.error);
        // A page without text comes back as an empty string, not as an error.
        assertEquals("", view.text);
        assertFalse(view.loading);
        String sessid = view.getContext().getSharedPreferences("keyFile", Context.MODE_PRIVATE).getString("random", "");
        assertEquals(16, sessid.length());
        View second = new View();
        new OcrPresenter(second).recognize(page());
        await(() -> second.text != null || second.error != null);
        // A second presenter reads the stored code instead of creating one, so the preference is
        // unchanged.
        assertEquals(sessid, view.getContext().getSharedPreferences("keyFile", Context.MODE_PRIVATE).getString("random", ""));
    }

    @Test
    public void errorsReachTheViewWithTheirCodes() throws Exception {
        // No page at all: the request is never built.
        View view = new View();
        new OcrPresenter(view).recognize(null);
        await(() -> view.text != null || view.error != null);
        // A null page fails before any request is built, and is reported with -1004.
        assertEquals(-1004, view.code);
        assertFalse(view.loading);

        // No server answers: a network failure.
        int closed;
        // Binding port 0 and closing the socket yields a port where nothing listens. Routing HTTP
        // through a proxy on that port makes the connection fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            View offline = new View();
            new OcrPresenter(offline).recognize(page());
            await(() -> offline.text != null || offline.error != null);
            assertEquals(-1001, offline.code);
            // The network failure is shown as the app's "identity failure or no data" string
            // together with code -1001.
            assertEquals(offline.getContext().getString(com.wellelor.boyinfo.R.string.identity_failure_or_no_data), offline.error);
        } finally {
            // The proxy properties are JVM-wide, so finally clears them even when an assertion
            // fails; this keeps later tests off the dead port.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
