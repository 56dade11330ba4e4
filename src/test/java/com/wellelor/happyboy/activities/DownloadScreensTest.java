/*
 * Exercises the download screens against files served by StoreTesting.Server. It covers the
 * FileDownloader-based lists reached from a screen's function menu, the older DownloadManager and
 * DownloadDao lists reached from the main menu, and downloads started from the book store and the
 * audio catalogue. Tasks are queued through DownloadHelper, and each recorded DownloadService
 * start is run by hand with Robolectric.buildService. The tests poll FileDownloader's status for
 * each URL before opening the screens: 5 once complete, 7 once failed, and 0 when there is no
 * record. A failed task is made by placing a plain file where the task's folder would be created.
 */
package com.wellelor.happyboy.activities;

import static com.wellelor.happyboy.activities.bookstore.StoreTesting.await;
import static com.wellelor.happyboy.activities.bookstore.StoreTesting.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.BookChapterActivity;
import com.wellelor.happyboy.activities.bookstore.BookDetailsActivity;
import com.wellelor.happyboy.activities.bookstore.BookStoreActivity;
import com.wellelor.happyboy.activities.bookstore.OnlineBookListActivity;
import com.wellelor.happyboy.activities.bookstore.OnlineBookSourceActivity;
import com.wellelor.happyboy.activities.bookstore.OnlineBookTypeActivity;
import com.wellelor.happyboy.activities.bookstore.StoreTesting;
import com.wellelor.happyboy.activities.bookstore.localbook.LocalBookReadActivity;
import com.wellelor.happyboy.activities.music.AudioPlayerActivity;
import com.wellelor.happyboy.activities.download.DownloadSelectActivity;
import com.wellelor.happyboy.activities.music.online.MusicSectionActivity;
import com.wellelor.happyboy.activities.music.online.MusicTypeActivity;
import com.wellelor.happyboy.activities.music.online.VoiceWorldActivity;
import com.wellelor.happyboy.activities.user.UserLoginActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.beans.DownloadBean;
import com.wellelor.happyboy.service.DownloadService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.wlf.filedownloader.FileDownloader;

import app.data.PreferenceIdentity;
import app.download.DownloadDao;
import app.util.AppUtils2;
import app.util.DownloadHelper;
import stubserver.Data;

/**
 * The download screens from the main menu: the function menu's 下载管理 with the finished
 * and unfinished lists of the download service, and the legacy 下载管理(旧) lists of
 * the in-house book downloader. Files come from the stand-in file host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final StoreTesting.Server server = new StoreTesting.Server();

    @Before
    public void setUp() {
        // External storage must report mounted, because the download folders and the blocker files
        // sit under the external storage directory.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(app.getFilesDir(), "file_downloader.txt").delete(); // no task list left by an earlier test
        // Runs after the delete, so the downloader starts from an empty task list. "示例应用" is the
        // folder under external storage, as the paths checked later show.
        DownloadHelper.initFileDownloader(app, "示例应用");
    }

    @After
    public void tearDown() {
        UserSettings.userInfo = null;
    }

    /**
     * Writes "content of " plus path into the server's files directory at that path, creating
     * parent folders as needed. It returns the bytes so the tests can compare them with what gets
     * downloaded.
     */
    private static byte[] serve(String path) throws Exception {
        byte[] bytes = ("content of " + path).getBytes(StandardCharsets.UTF_8);
        File file = Data.file("files/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    /** Queues url as the app does (DownloadHelper → DownloadService) and returns the running service. */
    private DownloadService queue(String name, String url, String dir) {
        DownloadBean bean = new DownloadBean();
        bean.setFileName(name);
        bean.setFileDir(dir);
        bean.setUrl(url);
        // startDownloadTasks only records a service start. The service is then built from that
        // intent and given one start command, which begins the download.
        DownloadHelper.startDownloadTasks(app, new ArrayList<>(Collections.singletonList(bean)));
        return Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
    }

    /**
     * Looks up the downloader's record for url and returns its status. The result is 0 when no
     * record exists, which the tests read as deleted or never queued.
     */
    private static int status(String url) {
        return FileDownloader.getDownloadFiles().stream().filter(f -> f.getUrl().equals(url))
                .map(f -> f.getStatus()).findFirst().orElse(0);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks the intent's target before launching, so a wrong screen fails here and not at a
        // later step.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T next(Class<T> type, Activity from) {
        return open(type, shadowOf(from).getNextStartedActivity());
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Any screen's function menu → 下载管理 → the download manager. */
    private static com.wellelor.happyboy.activities.download.DownloadManagerActivity manager() {
        MainActivity main = main();
        VoiceWorldActivity screen = open(VoiceWorldActivity.class, main.intentFor(MainActivityTest.rows(main).indexOf("有声世界")));
        screen.showMenu();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(res.MenuIds.listView);
        // Item 3 of the function menu is 下载管理, and clicking it starts the download manager.
        menu.performItemClick(null, 3, 3);
        return next(com.wellelor.happyboy.activities.download.DownloadManagerActivity.class, screen);
    }

    /** Clicks view id of the latest dialog. */
    private static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A plain file where the task's folder would go. */
    private static File blocker(String name) {
        return new File(Environment.getExternalStorageDirectory(), "示例应用/" + name);
    }

    /** A task of the download service that failed: its folder can not be made. */
    private void failedTask(String name) throws Exception {
        String url = "http://files.example/media/" + name + ".mp3";
        serve("media/" + name + ".mp3");
        // Creates the parent folder first, so the blocker file can occupy the very path the
        // downloader would need to create as a directory.
        blocker(name).getParentFile().mkdirs();
        assertTrue(blocker(name).createNewFile());
        queue(name, url, "/" + name + "/");
        // Status 7 is reached because the folder cannot be created.
        await(() -> status(url) == 7);
    }

    /**
     * Finds a row by file name, since the tests do not rely on list order. Returns -1 when no row
     * matches.
     */
    private static int row(ListView list, String fileName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((DownloadBean) list.getAdapter().getItem(i)).getFileName().equals(fileName)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void finishedDownloadsOpenByTypeAndAreDeletedInManageMode() throws Exception {
        serve("media/story.mp3");
        serve("books/tale.txt");
        serve("media/lost.mp3");
        queue("第一集", "http://files.example/media/story.mp3", "/有声/");
        queue("童话", "http://files.example/books/tale.txt", "/有声/");
        queue("丢失", "http://files.example/media/lost.mp3", "/有声/");
        // All three files must be complete before one of them is removed.
        await(() -> status("http://files.example/media/story.mp3") == 5 && status("http://files.example/books/tale.txt") == 5
                && status("http://files.example/media/lost.mp3") == 5);
        // The folder the downloader recorded (its storage root is fixed by the first test that set it up).
        File dir = new File(FileDownloader.getDownloadFiles().stream()
                .filter(f -> f.getUrl().equals("http://files.example/media/lost.mp3")).findFirst().get().getFileDir());
        // The path check makes sure the file deleted below is in the folder the list points at.
        assertTrue(dir.getPath(), dir.getPath().endsWith("示例应用/有声"));
        // The downloader sets the status before it tells the service, which downloads a completed
        // file that is gone again: delete it only once the service has announced it.
        await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.wellelor.libdownload.completed".equals(i.getAction())
                && "丢失.mp3".equals(((DownloadBean) i.getSerializableExtra("data")).getFileName())));
        new File(dir, "丢失.mp3").delete();

        com.wellelor.happyboy.activities.download.DownloadManagerActivity manager = manager();
        manager.findViewById(R.id.downloaded).performClick();
        com.wellelor.happyboy.activities.download.DownloadedActivity done =
                next(com.wellelor.happyboy.activities.download.DownloadedActivity.class, manager);
        ListView list = done.findViewById(R.id.common_list_view);
        // The lost file is still listed: it only fails when it is opened.
        assertEquals(3, list.getAdapter().getCount());

        // A file gone from storage is reported, not opened.
        list.performItemClick(null, row(list, "丢失.mp3"), 0);
        assertEquals("本地文件没有找到。", toast());
        assertEquals(null, shadowOf(done).getNextStartedActivity());

        // Audio: handed to the player, whose screen opens a second later; text: the book reader.
        list.performItemClick(null, row(list, "第一集.mp3"), 0);
        // Moves the main looper a second ahead, so the delayed start of the player screen runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent player = shadowOf(done).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("第一集.mp3", player.getStringExtra("d_title"));
        list.performItemClick(null, row(list, "童话.txt"), 0);
        Intent reader = shadowOf(done).getNextStartedActivity();
        assertEquals(LocalBookReadActivity.class.getName(), reader.getComponent().getClassName());
        // Compared as File objects, so the check holds however the path string is formed.
        assertEquals(new File(dir, "童话.txt"), new File(reader.getStringExtra("txtPath")));

        // 管理 → 全选 → 删除, with the files.
        StoreTesting.tapBar(done.getTitleBar(), "管理");
        // Manage mode shows the bottom bar with select-all and delete.
        assertEquals(View.VISIBLE, done.findViewById(R.id.bottom_layout).getVisibility());
        done.findViewById(R.id.check_all).performClick();
        // The count goes in an array cell so the anonymous observer can write to it. -1 means the
        // observer was never called.
        int[] told = {-1};
        list.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = list.getAdapter().getCount();
            }
        });
        done.findViewById(R.id.delete).performClick();
        // The dialog's checkbox asks for the files to be deleted too, which the two exists checks
        // at the end confirm.
        clickInDialog(res.MenuIds.checkBox);
        clickInDialog(res.MenuIds.confirmButton);
        await(() -> list.getAdapter().getCount() == 0);
        assertEquals("删除完成", toast());
        assertEquals(0, told[0]); // the list was told of its new contents
        assertFalse(new File(dir, "第一集.mp3").exists());
        assertFalse(new File(dir, "童话.txt").exists());
    }

    /** Long press on row 0, then the menu's choice. */
    private static void longPress(ListView list, int choice) {
        // Calls the long-click listener directly for row 0, passing a null view and id 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(res.MenuIds.listView)).performItemClick(null, choice, choice);
    }

    @Test
    public void unfinishedDownloadsAreDeletedRestartedAndDeletedAll() throws Exception {
        for (String name : new String[] { "two", "three", "four", "five" }) {
            failedTask(name);
        }
        com.wellelor.happyboy.activities.download.DownloadManagerActivity manager = manager();
        manager.findViewById(R.id.downloading).performClick();
        com.wellelor.happyboy.activities.download.DownloadingActivity running =
                next(com.wellelor.happyboy.activities.download.DownloadingActivity.class, manager);
        ListView list = running.findViewById(R.id.common_list_view);
        // Four failed tasks give four rows.
        assertEquals(4, list.getAdapter().getCount());
        // The service's status 7 shows up as the bean's state.
        assertEquals(7, ((DownloadBean) list.getAdapter().getItem(0)).getState());

        longPress(list, 0); // 删除当前选项 → confirm
        clickInDialog(res.MenuIds.confirmButton);
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("删除成功", toast());
        // Status 0 means the task has left the downloader itself, not only the list.
        assertEquals(0, status("http://files.example/media/two.mp3"));

        // A tap restarts a failed task; with its folder free it completes and leaves the list.
        blocker("three").delete();
        // After the first row was deleted, row 0 is the "three" task.
        list.performItemClick(null, 0, 0);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(5, status("http://files.example/media/three.mp3"));

        blocker("four").delete();
        // Choice 2 is 重新下载, and "four" is now at row 0 after "three" has left the list.
        longPress(list, 2); // 重新下载: the list is read again a second later
        await(() -> status("http://files.example/media/four.mp3") == 5);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After "four" completes and the list is read again, only "five" remains.
        assertEquals(1, list.getAdapter().getCount());

        longPress(list, 1); // 删除所有选项 → confirm
        clickInDialog(res.MenuIds.confirmButton);
        await(() -> list.getAdapter().getCount() == 0);
        assertEquals("删除完成", toast());
        assertEquals(0, status("http://files.example/media/five.mp3"));
    }

    /** Both lists give a size in MB to two places: 1,102,000 bytes are 1.05MB. */
    @Test
    public void bothListsGiveSizesInMegabytes() throws Exception {
        for (String name : new String[] { "big", "stuck" }) {
            Data.file("files/media").mkdirs();
            // 1,102,000 bytes ÷ 1,048,576 is about 1.051, which shows as 1.05 to two places.
            Files.write(Data.file("files/media/" + name + ".mp3").toPath(), new byte[1102000]);
        }
        queue("大", "http://files.example/media/big.mp3", "/有声/");
        blocker("stuck").getParentFile().mkdirs();
        assertTrue(blocker("stuck").createNewFile());
        // "stuck" fails on its folder, yet its row still shows the same size as the finished file.
        queue("stuck", "http://files.example/media/stuck.mp3", "/stuck/");
        await(() -> status("http://files.example/media/big.mp3") == 5 && status("http://files.example/media/stuck.mp3") == 7);
        com.wellelor.happyboy.activities.download.DownloadManagerActivity manager = manager();
        manager.findViewById(R.id.downloaded).performClick();
        ListView done = next(com.wellelor.happyboy.activities.download.DownloadedActivity.class, manager).findViewById(R.id.common_list_view);
        manager.findViewById(R.id.downloading).performClick();
        ListView running = next(com.wellelor.happyboy.activities.download.DownloadingActivity.class, manager).findViewById(R.id.common_list_view);
        // Each list holds just its one task, so row 0 is the one to check.
        for (ListView list : new ListView[] { done, running }) {
            TextView size = list.getAdapter().getView(0, null, list).findViewById(R.id.tvTotalSize);
            assertEquals("大小：1.05MB", size.getText().toString());
        }
    }

    /** The list a legacy screen sets as its content. */
    private static ListView listIn(View view) {
        // A depth-first search that returns the first ListView it meets, or null when the tree
        // holds none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The legacy downloader keeps the first caller's context for good: an earlier test's is gone. */
    private static void forgetDownloadManager() throws Exception {
        // Sets the static instance to null by reflection, so the next caller builds a new
        // downloader with the live context.
        java.lang.reflect.Field instance = app.download.DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Waits for the row showing text in the list listId of from, taps it and opens the screen it starts. */
    private static <T extends Activity> T tapRow(Activity from, int listId, String text, Class<T> type) throws Exception {
        ListView list = from.findViewById(listId);
        // The lists load over the network, so the wait is for the row text. Idling after the click
        // runs the work it posted before the started intent is read.
        await(() -> StoreTesting.rows(list).contains(text));
        list.performItemClick(null, StoreTesting.rows(list).indexOf(text), 0);
        shadowOf(Looper.getMainLooper()).idle();
        return next(type, from);
    }

    /**
     * 网络书城 → 经典文库 → 散文 → 随笔选 → its chapters → 下载图书: the reader hands the file its page
     * offers to the legacy downloader, which names the book after the file; it then shows as finished and opens.
     */
    @Test
    public void storeBookDownloadIsNamedAfterItsFileAndOpensWhenFinished() throws Exception {
        byte[] bytes = serve("books/随笔选.txt");
        // Done before any screen reaches the downloader, so it gets this test's context.
        forgetDownloadManager();
        MainActivity main = main();
        BookStoreActivity store = open(BookStoreActivity.class, main.intentFor(MainActivityTest.rows(main).indexOf("网络书城")));
        ((ListView) store.findViewById(R.id.include_listview)).performItemClick(null, 0, 0);
        Activity sources = next(OnlineBookSourceActivity.class, store);
        Activity types = tapRow(sources, R.id.include_listview, "经典文库", OnlineBookTypeActivity.class);
        Activity books = tapRow(types, R.id.include_listview, "散文", OnlineBookListActivity.class);
        Activity details = tapRow(books, R.id.include_listview, "随笔选", BookDetailsActivity.class);
        // The details layout is made visible once the book's data has loaded.
        await(() -> details.findViewById(R.id.linearLayout).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.btn_enter_chapter).performClick();
        Activity chapters = next(BookChapterActivity.class, details);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0)); // the reader's silent clip
        ReaderActivity reader = tapRow(chapters, R.id.list_view, "下载图书", ReaderActivity.class);
        // Calls the reader's WebView download listener directly with the URL-encoded file name,
        // and with a length that matches the served bytes.
        shadowOf((WebView) reader.findViewById(R.id.web_view)).getDownloadListener().onDownloadStart(
                "http://files.example/books/%E9%9A%8F%E7%AC%94%E9%80%89.txt", "", "", "text/plain", bytes.length);
        // Waits on the downloader's database state for the book name.
        await(() -> "downloaded".equals(new DownloadDao(app).queryState("随笔选")));

        DownloadManagerActivity manager = open(DownloadManagerActivity.class, main.intentFor(MainActivityTest.rows(main).indexOf("下载管理(旧)")));
        // Position 1 of the old manager's list opens the finished list, and position 0 the
        // unfinished one.
        listIn(manager.getWindow().getDecorView()).performItemClick(null, 1, 1);
        DownloadedActivity finished = next(DownloadedActivity.class, manager);
        ListView rows = listIn(finished.getWindow().getDecorView());
        // Each row is a single TextView holding the name, two spaces and the state.
        assertEquals("随笔选  已下载", ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
        rows.performItemClick(null, 0, 0);
        File saved = new File(shadowOf(finished).getNextStartedActivity().getStringExtra("txtPath"));
        // The file is saved in the app's download folder, named after the book with ".txt".
        assertEquals(new File(AppUtils2.getDownloadDir(app), "随笔选.txt"), saved);
        // The saved bytes match what the server sent.
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void legacyBookDownloadResumesFromTheListAndOpensInTheReader() throws Exception {
        byte[] bytes = serve("books/tale.txt");
        forgetDownloadManager();
        PreferenceIdentity task = new PreferenceIdentity();
        task.setName("童话");
        task.setUri("http://files.example/books/tale.txt");
        // Inserts a paused record for the whole file, with a single-entry thread map.
        new DownloadDao(app).insertThreads(task, bytes.length, task.getUri(), Collections.singletonMap(1, 0), "pause");

        MainActivity main = main();
        DownloadManagerActivity manager = open(DownloadManagerActivity.class, main.intentFor(MainActivityTest.rows(main).indexOf("下载管理(旧)")));
        ListView rows = listIn(manager.getWindow().getDecorView());
        rows.performItemClick(null, 0, 0);
        DownloadingActivity unfinished = next(DownloadingActivity.class, manager);
        ListView tasks = listIn(unfinished.getWindow().getDecorView());
        assertEquals("童话  已暂停", ((TextView) tasks.getAdapter().getView(0, null, tasks)).getText().toString());
        // Tapping a paused task resumes it.
        tasks.performItemClick(null, 0, 0);
        // The list is read again on the downloader's last progress broadcast, which follows the
        // book's completion: the task has left it.
        await(() -> tasks.getAdapter().getCount() == 0);
        // The database now reports the task as downloaded.
        assertEquals("downloaded", new DownloadDao(app).queryState("童话"));

        rows.performItemClick(null, 1, 1);
        DownloadedActivity finished = next(DownloadedActivity.class, manager);
        ListView books = listIn(finished.getWindow().getDecorView());
        assertEquals("童话  已下载", ((TextView) books.getAdapter().getView(0, null, books)).getText().toString());
        books.performItemClick(null, 0, 0);
        Intent reader = shadowOf(finished).getNextStartedActivity();
        assertEquals(LocalBookReadActivity.class.getName(), reader.getComponent().getClassName());
        File saved = new File(AppUtils2.getDownloadDir(app), "童话.txt");
        assertEquals(saved, new File(reader.getStringExtra("txtPath")));
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));

        // A long press asks, then deletes the task and its file.
        books.getOnItemLongClickListener().onItemLongClick(books, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, books.getAdapter().getCount());
        assertFalse(saved.exists());
    }

    /** A finished flac book-downloader file (stored as "歌.fla") plays, and a long press deletes that file. */
    @Test
    public void legacyFlacDownloadPlaysAndIsDeletedWithItsFile() throws Exception {
        PreferenceIdentity task = new PreferenceIdentity();
        task.setName("歌");
        task.setUri("http://files.example/media/song.flac");
        // Inserts a record that is already "downloaded", so the old lists show it without any
        // transfer.
        new DownloadDao(app).insertThreads(task, 1, task.getUri(), Collections.singletonMap(1, 1), "downloaded");
        File saved = new File(AppUtils2.getDownloadDir(app), "歌.fla");
        saved.getParentFile().mkdirs();
        // An empty file under the ".fla" name is enough for the list to find it.
        assertTrue(saved.createNewFile());
        MainActivity main = main();
        DownloadManagerActivity manager = open(DownloadManagerActivity.class, main.intentFor(MainActivityTest.rows(main).indexOf("下载管理(旧)")));
        listIn(manager.getWindow().getDecorView()).performItemClick(null, 1, 1);
        DownloadedActivity finished = next(DownloadedActivity.class, manager);
        ListView rows = listIn(finished.getWindow().getDecorView());
        rows.performItemClick(null, 0, 0);
        // The player screen is started after a one-second delay, the same as for the service's
        // list.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(AudioPlayerActivity.class.getName(), shadowOf(finished).getNextStartedActivity().getComponent().getClassName());
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved.exists());
    }

    /** Runs the main looper until the screen's list shows rows, then returns it. */
    private static ListView listed(Activity screen) throws Exception {
        ListView list = screen.findViewById(R.id.include_listview);
        // Unlike the list helper of the catalogue tests, this waits for at least one row, not just
        // an adapter.
        await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** Signed in, 有声世界 → 在线 → 评书 → 单田芳 → the album 隋唐演义: its tracks. */
    private MusicTypeActivity tracks() throws Exception {
        // Signs in with a JSON user record, which tearDown clears after the test.
        StoreTesting.signIn("{\"UserId\":\"u1\",\"Passwd\":\"p1\"}");
        MainActivity main = main();
        VoiceWorldActivity world = open(VoiceWorldActivity.class, main.intentFor(MainActivityTest.rows(main).indexOf("有声世界")));
        listed(world).performItemClick(null, 0, 0);
        MusicSectionActivity stations = next(MusicSectionActivity.class, world);
        listed(stations).performItemClick(null, 0, 0);
        MusicSectionActivity types = next(MusicSectionActivity.class, stations);
        listed(types).performItemClick(null, 0, 0);
        MusicTypeActivity albums = next(MusicTypeActivity.class, types);
        listed(albums).performItemClick(null, 0, 0); // 隋唐演义
        MusicTypeActivity tracks = next(MusicTypeActivity.class, albums);
        listed(tracks);
        return tracks;
    }

    /** Long press on a track, then the menu's choice (收藏专辑, 收藏歌曲, 批量下载, 单曲下载). */
    private static void trackMenu(MusicTypeActivity tracks, int row, int choice) {
        ListView list = tracks.findViewById(R.id.include_listview);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        // Clicks the chosen entry in the long-press AlertDialog's list.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(choice);
    }

    /** Runs the download service for each start the app has made. */
    private void runDownloadService() {
        // Drains every recorded service start, since each queued track may have started the
        // service separately.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
            Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        }
    }

    @Test
    public void batchDownloadQueuesThePickedTracksIntoTheAlbumFolder() throws Exception {
        byte[] first = serve("audio/suitang-1.mp3");
        byte[] third = serve("audio/suitang-3.mp3");
        MusicTypeActivity tracks = tracks();
        trackMenu(tracks, 0, 2); // 批量下载
        DownloadSelectActivity picker = next(DownloadSelectActivity.class, tracks);

        // All, less the second: a direct link (93) and one the server resolves (94).
        ListView rows = picker.findViewById(R.id.common_list_view);
        picker.findViewById(R.id.check_all).performClick();
        // Unchecks the second row after select-all, leaving tracks one and three.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.cbSelect).performClick();
        picker.findViewById(R.id.sure).performClick();
        // The picker finishes once it has handed the picks on.
        await(() -> picker.isFinishing());
        runDownloadService();
        String url = "http://media.example:9009/audio/suitang-";
        await(() -> status(url + "1.mp3") == 5 && status(url + "3.mp3") == 5);
        // The unchecked track never reached the downloader.
        assertEquals(0, status(url + "2.mp3"));
        for (org.wlf.filedownloader.DownloadFileInfo done : FileDownloader.getDownloadFiles()) {
            if (done.getUrl().startsWith(url)) {
                // The batch folder holds a subfolder per type and then per album.
                assertTrue(done.getFileDir().endsWith("/有声世界批量下载/评书/隋唐演义"));
                assertArrayEquals(done.getUrl().endsWith("1.mp3") ? first : third, Files.readAllBytes(new File(done.getFilePath()).toPath()));
            }
        }
    }

    @Test
    public void singleTrackDownloadsIntoTheSingleTrackFolderAndNeedsASignIn() throws Exception {
        byte[] first = serve("audio/suitang-1.mp3");
        byte[] third = serve("audio/suitang-3.mp3");
        MusicTypeActivity tracks = tracks();
        trackMenu(tracks, 0, 3); // 单曲下载 of a direct link (93)
        trackMenu(tracks, 2, 3); // and of one whose link the server resolves (94)
        String url = "http://media.example:9009/audio/suitang-";
        // Running the service inside the poll picks up starts recorded later, such as the one made
        // after the server resolves a link.
        await(() -> {
            runDownloadService();
            return status(url + "1.mp3") == 5 && status(url + "3.mp3") == 5;
        });
        for (org.wlf.filedownloader.DownloadFileInfo done : FileDownloader.getDownloadFiles()) {
            assertTrue(done.getFileDir(), done.getFileDir().endsWith("/有声世界单曲下载/"));
            // Single-track files are named from the album and the track title.
            assertEquals(done.getUrl().endsWith("1.mp3") ? "隋唐演义 第一回.mp3" : "隋唐演义 第三回.mp3", done.getFileName());
            assertArrayEquals(done.getUrl().endsWith("1.mp3") ? first : third, Files.readAllBytes(new File(done.getFilePath()).toPath()));
        }

        // Signed out, the choice opens the sign-in screen and queues nothing.
        UserSettings.userInfo = null;
        trackMenu(tracks, 1, 3);
        assertEquals(UserLoginActivity.class.getName(), shadowOf(tracks).getNextStartedActivity().getComponent().getClassName());
        // No service start was recorded, so nothing was queued.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
