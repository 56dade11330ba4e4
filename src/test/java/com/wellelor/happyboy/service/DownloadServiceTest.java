package com.wellelor.happyboy.service;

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

import com.sun.net.httpserver.HttpServer;
import com.wellelor.happyboy.beans.DownloadBean;

import app.util.DownloadHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadServiceTest {

    private final byte[] audio = "ID3 a short story, read aloud".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/media/story.mp3", exchange -> {
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(audio);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void queuedDownloadIsSavedUnderItsNameAndAnnounced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadHelper.initFileDownloader(app, "示例应用");
        final DownloadBean[] completed = new DownloadBean[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed[0] = (DownloadBean) intent.getSerializableExtra("data");
            }
        }, new IntentFilter("com.wellelor.libdownload.completed"));

        DownloadBean bean = new DownloadBean();
        bean.setFileName("第一集");
        bean.setFileDir("/有声/");
        bean.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/media/story.mp3");
        ArrayList<DownloadBean> list = new ArrayList<>();
        list.add(bean);
        DownloadHelper.startDownloadTasks(app, list);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);

        for (int i = 0; i < 200 && completed[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(completed[0]);
        assertEquals("第一集.mp3", completed[0].getFileName());
        File saved = new File(Environment.getExternalStorageDirectory(), "示例应用/有声/第一集.mp3");
        assertArrayEquals(audio, Files.readAllBytes(saved.toPath()));
    }
}
