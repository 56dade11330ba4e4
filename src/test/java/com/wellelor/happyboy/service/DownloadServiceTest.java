/*
 * Tests DownloadService end to end against the stub server. queue writes audio bytes into the
 * served data, queues a download of them through DownloadHelper, and starts the service with the
 * intent DownloadHelper sent. A receiver catches the DownloadBean from the completed or failed
 * broadcast into answer. Tests wait for that bean, then check its name, the saved bytes or its
 * error message.
 */
package com.wellelor.happyboy.service;

import static com.wellelor.happyboy.activities.bookstore.StoreTesting.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.wellelor.happyboy.activities.bookstore.StoreTesting;
import com.wellelor.happyboy.beans.DownloadBean;

import app.util.DownloadHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import stubserver.Data;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadServiceTest {
    @ClassRule
    public static final StoreTesting.Server server = new StoreTesting.Server();
    /**
     * The served bytes, compared byte for byte with the saved file.
     */
    private final byte[] audio = "ID3 a short story, read aloud".getBytes(StandardCharsets.UTF_8);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A one-element array lets the anonymous receiver store the bean it gets.
     */
    private final DownloadBean[] answer = new DownloadBean[1];

    /** Serves the audio at files.example/media/name, listens for action, queues it through DownloadHelper. */
    private File queue(String name, String action) throws Exception {
        File served = Data.file("files/media/" + name);
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), audio);
        // The app name given here becomes the top folder under external storage, as the first
        // test's path shows.
        DownloadHelper.initFileDownloader(app, "示例应用");
        // Registered before queuing, so no completed or failed broadcast is missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer[0] = (DownloadBean) intent.getSerializableExtra("data");
            }
        }, new IntentFilter(action));
        DownloadBean bean = new DownloadBean();
        bean.setFileName("第一集");
        // The saved path is external storage, then the app name, the file dir and the file name
        // with its extension.
        bean.setFileDir("/有声/");
        bean.setUrl("http://files.example/media/" + name);
        ArrayList<DownloadBean> list = new ArrayList<>();
        list.add(bean);
        DownloadHelper.startDownloadTasks(app, list);
        // Robolectric records the start intent without running the service, so the service is
        // built from that intent and started here.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        return served;
    }

    @Test
    public void queuedDownloadIsSavedUnderItsNameAndAnnounced() throws Exception {
        queue("story.mp3", "com.wellelor.libdownload.completed");
        await(() -> answer[0] != null);
        // The extension comes from the URL and is added to the bean's name.
        assertEquals("第一集.mp3", answer[0].getFileName());
        File saved = new File(Environment.getExternalStorageDirectory(), "示例应用/有声/第一集.mp3");
        assertArrayEquals(audio, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void urlWithoutExtensionKeepsTheServedNameAndWarns() throws Exception {
        queue("story", "com.wellelor.libdownload.completed");
        await(() -> answer[0] != null);
        // A URL with no extension produces a warning toast and keeps the served name.
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals("story", answer[0].getFileName());
    }

    @Test
    public void fileGoneAfterDetectionIsReportedWithItsReason() throws Exception {
        File served = queue("gone.mp3", "com.wellelor.libdownload.failed");
        // Bounded to 200 tries of 25 ms, about 5 seconds.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(25); // until the detection's answer waits on the main looper
        }
        // Removing the file now makes the download fail after the check found it.
        served.delete();
        await(() -> answer[0] != null);
        // The failure reason is the app's file-not-exist string.
        assertEquals(app.getString(com.wellelor.boyinfo.R.string.main__http_file_not_exist), answer[0].getErrorMsg());
    }
}
