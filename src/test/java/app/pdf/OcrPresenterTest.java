package app.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import stubserver.StubServer;

/** E-10: a rendered page goes through OcrPresenter and VivoOcrClient to the OCR API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OcrPresenterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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

    private static void await(View view) throws InterruptedException {
        for (int i = 0; i < 200 && view.text == null && view.error == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Bitmap page() {
        Bitmap page = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        return page;
    }

    @Test
    public void pageWithNoTextGivesEmptyTextAndKeepsTheSessionCode() throws Exception {
        StubServer server = StubServer.launch(folder.newFolder("server"));
        try {
            View view = new View();
            new OcrPresenter(view).recognize(page());
            await(view);
            assertEquals(null, view.error);
            assertEquals("", view.text);
            assertFalse(view.loading);
            String sessid = view.getContext().getSharedPreferences("keyFile", Context.MODE_PRIVATE).getString("random", "");
            assertEquals(16, sessid.length());
            View second = new View();
            new OcrPresenter(second).recognize(page());
            await(second);
            assertEquals(sessid, view.getContext().getSharedPreferences("keyFile", Context.MODE_PRIVATE).getString("random", ""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void errorsReachTheViewWithTheirCodes() throws Exception {
        // No page at all: the request is never built.
        View view = new View();
        new OcrPresenter(view).recognize(null);
        await(view);
        assertEquals(-1004, view.code);
        assertFalse(view.loading);

        // No server answers: a network failure.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            View offline = new View();
            new OcrPresenter(offline).recognize(page());
            await(offline);
            assertEquals(-1001, offline.code);
            assertEquals(offline.getContext().getString(com.wellelor.boyinfo.R.string.identity_failure_or_no_data), offline.error);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
