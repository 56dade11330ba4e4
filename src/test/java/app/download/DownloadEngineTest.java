/*
 * Tests the book downloader against a local file server run by the StoreTesting.Server class rule,
 * which serves files written through Data.file. serve writes seeded random bytes, and task builds
 * a PreferenceIdentity with a name, uri and url. Each test then drives DownloadManager or
 * FileDownloader2 and checks the saved file, the broadcast and the state DownloadDao records.
 * downloadWithin runs a blocking download on its own thread, so a hang fails at a timeout instead
 * of stalling the run.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.data.PreferenceIdentity;
import app.util.AppUtils2;

import com.wellelor.happyboy.activities.bookstore.StoreTesting;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.Data;

/** The in-house book downloader (app.download) against the stand-in file host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadEngineTest {
    /**
     * As a ClassRule, one server starts before the first test and stops after the last.
     */
    @ClassRule
    public static final StoreTesting.Server server = new StoreTesting.Server();
    private final Application app = RuntimeEnvironment.getApplication();

    private static byte[] serve(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding Random with the size makes the content repeatable, so two files of equal size
        // hold the same bytes; failedBlockIsRetried compares its download against length.txt on
        // that basis.
        new Random(size).nextBytes(bytes);
        File file = Data.file("files/books/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    /**
     * Both paths share the host prefix, so a test can point uri and url at different files.
     */
    private static PreferenceIdentity task(String name, String uri, String url) {
        PreferenceIdentity task = new PreferenceIdentity();
        task.setName(name);
        task.setUri("http://files.example/books/" + uri);
        task.setUrl("http://files.example/books/" + url);
        return task;
    }

    @Test
    public void bookIsDownloadedStoredAndAnnounced() throws Exception {
        byte[] bytes = serve("tale.txt", 30000);
        // The anonymous receiver can only reach effectively final locals, so a one-element array
        // carries the book name back to the test.
        final String[] done = new String[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] = intent.getStringExtra("broadcast_bookname");
            }
        }, new IntentFilter("com.wellelor.happy.downloaded"));

        DownloadManager.getInstance(app).startDownload(task("童话", "tale.txt", "tale.txt"));
        StoreTesting.await(() -> done[0] != null);
        assertEquals("童话", done[0]);
        // The file is stored in the app's download directory, named after the task with a .txt
        // suffix.
        File saved = new File(AppUtils2.getDownloadDir(app), "童话.txt");
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        DownloadDao dao = new DownloadDao(app);
        assertEquals("downloaded", dao.queryState("童话"));
        // queryTasks takes a where clause and its argument; exactly one task must be in the
        // downloaded state.
        assertEquals(1, dao.queryTasks("download_state = ? ", "downloaded").size());
    }

    @Test
    public void fileWithoutLengthIsRefused() {
        try {
            // missing.txt is never served; the constructor is expected to throw and to leave no
            // task row behind.
            new FileDownloader2(task("无", "missing.txt", "missing.txt"), app, app.getCacheDir(), 1);
            fail();
        } catch (RuntimeException expected) {
            assertFalse(new DownloadDao(app).taskExists("无"));
        }
    }

    private static int downloadWithin(FileDownloader2 loader, int seconds) throws Exception {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        // loader::download fits both submit overloads, so the cast selects the Callable one and
        // the Integer result comes back.
        Future<Integer> result = pool.submit((Callable<Integer>) loader::download);
        try {
            return result.get(seconds, TimeUnit.SECONDS);
        } finally {
            // shutdownNow interrupts the download thread when get timed out.
            pool.shutdownNow();
        }
    }

    @Test
    public void failedBlockIsRetried() throws Exception {
        byte[] bytes = serve("length.txt", 5000);
        File dir = new File(app.getCacheDir(), "books");
        // length.txt exists from the start, but late.txt only appears after 500 ms, so the loader
        // must retry until it can fetch all 5000 bytes within 10 seconds.
        FileDownloader2 loader = new FileDownloader2(task("后来", "length.txt", "late.txt"), app, dir, 1);
        new Thread(() -> {
            try {
                Thread.sleep(500);
                serve("late.txt", 5000);
            } catch (Exception ignored) {
            }
        }).start();
        assertEquals(5000, downloadWithin(loader, 10));
        assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "后来.txt").toPath()));
    }

    @Test
    public void pausedBlockEndsTheLoop() throws Exception {
        serve("long.txt", 100000);
        PreferenceIdentity task = task("暂停", "long.txt", "long.txt");
        // A thread record already marked pause is stored before the downloader starts.
        new DownloadDao(app).insertThreads(task, 100000, task.getUri(), Collections.singletonMap(1, 0), "pause");
        int downloaded = downloadWithin(new FileDownloader2(task, app, app.getCacheDir(), 1), 6);
        // Only part of the 100000 bytes arrives before the loop ends, and the task's state remains
        // pause.
        assertTrue(downloaded > 0 && downloaded < 100000);
        assertEquals("pause", new DownloadDao(app).queryState("暂停"));
    }
}
