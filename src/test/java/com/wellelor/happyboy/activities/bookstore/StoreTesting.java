package com.wellelor.happyboy.activities.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.user.UserSettings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import menu.ActionMenuHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Helpers of the bookstore tests: waiting for the app's tasks, reading rows and toasts, signing in, the stand-in server. */
public final class StoreTesting {
    private StoreTesting() {
    }

    /** The stand-in server on a fresh copy of its data (in dir), around a test class (@ClassRule) or each test (@Rule). */
    public static class Server extends ExternalResource {
        public File dir;
        private StubServer server;

        @Override
        protected void before() throws Exception {
            dir = Files.createTempDirectory("stubserver").toFile();
            server = StubServer.launch(dir);
        }

        @Override
        protected void after() {
            server.stop();
        }

        /** The test's own input: every from in the data file path of this copy becomes to. */
        public void edit(String path, String from, String to) throws IOException {
            File file = new File(dir, path);
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            assertTrue(from, text.contains(from));
            Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper until the condition holds (the app's tasks answer from other threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    /** Taps the title bar's one item with that title (or spoken description), as a user sees it: it must be shown. */
    public static void tapBar(ActionMenuHelper bar, String title) {
        ViewGroup items = (ViewGroup) bar.getRightView();
        List<View> found = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (title.contentEquals(item instanceof TextView ? ((TextView) item).getText() : item.getContentDescription())) {
                found.add(item);
            }
        }
        assertEquals(title, 1, found.size());
        assertTrue(title + " is not shown", found.get(0).isShown());
        found.get(0).performClick();
    }

    /** The text of the latest toast (the app's toasts carry their own view), or null. */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(R.id.toast_text)).getText().toString();
    }

    /** Signs in as userId, password "secret" (context: any of the app's). */
    public static void signIn(Context context, String userId) {
        signIn("{\"UserId\":\"" + userId + "\",\"Passwd\":\"secret\"}");
    }

    /** Signs in as the app keeps a user: the account JSON in the "user" preferences. */
    public static void signIn(String json) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(UserSettings.SHARED_USER, Context.MODE_PRIVATE).edit()
                .putString(UserSettings.USER_INFO, json).commit();
        UserSettings.getUserInfo(context);
    }
}
