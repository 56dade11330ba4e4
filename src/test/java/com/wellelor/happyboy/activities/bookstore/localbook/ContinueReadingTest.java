/*
 * Opens the reader through the 晨光读书 entry in the main menu and the first row of the local-book
 * hub, then waits until LocalBookReadActivity.readerContext is set. One test stores a last book
 * and turns shaking on. It feeds accelerometer samples through the shadow SensorManager to start
 * and stop speech on the ReaderBookView. It then sends a home-key broadcast and checks where the
 * posted notification leads. The other test stores no last book and looks for the spoken message
 * in the BoyTTSManager log.
 */
package com.wellelor.happyboy.activities.bookstore.localbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.happyboy.activities.MainActivityTest;
import com.wellelor.happyboy.activities.bookstore.localbook.view.ReaderBookView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import app.notification.NotificationHelper;

/** 晨光读书 → 继续阅读: the last book, started and stopped by shaking the phone; Home posts the reading notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContinueReadingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadowed manager that continueReading adds the accelerometer to and that sample sends
     * events through.
     */
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

    private LocalBookReadActivity continueReading() throws InterruptedException {
        LocalBookReadActivity.readerContext = null; // the book a reader of an earlier test left open
        // Added before any activity is built, so the sensor exists when the reader sets up;
        // sample's getDefaultSensor call also returns this sensor.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalBookMainActivity hub = Robolectric.buildActivity(LocalBookMainActivity.class,
                main.intentFor(MainActivityTest.rows(main).indexOf("晨光读书"))).setup().get();
        ((ListView) hub.findViewById(R.id.include_listview)).performItemClick(null, 0, 0);
        // Robolectric records the intent from the row click but starts nothing, so the reader is
        // built from that recorded intent.
        LocalBookReadActivity reader = Robolectric.buildActivity(LocalBookReadActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the book opens 500 ms after the start
        // Polls for up to 100 rounds of a 20 ms real sleep (about 2 s), idling the main looper
        // each round so work posted from other threads runs. It stops early once readerContext is
        // set and asserts nothing, so callers check the result.
        for (int i = 0; i < 100 && LocalBookReadActivity.readerContext == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reader;
    }

    /** One accelerometer sample, more than the detector's 100 ms after the previous one. */
    private void sample(float value) throws InterruptedException {
        // A real sleep, so 150 ms of wall-clock time pass between consecutive samples rather than
        // just looper time.
        Thread.sleep(150);
        // The same value goes on all three axes of one event.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{value, value, value}).build());
    }

    @Test
    public void shakingStartsAndStopsReadingTheLastBookAndHomeShowsTheReadingNotification() throws Exception {
        NotificationHelper.getInstance(app).release(); // a helper kept from an earlier test's process
        File book = new File(Environment.getExternalStorageDirectory(), "春晓.txt");
        Files.write(book.toPath(), "第一章\n春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。\n".getBytes("UTF-8"));
        // The "auto_data" file's bookPath and bookName name the last book that the hub's first row
        // reopens.
        app.getSharedPreferences("auto_data", 0).edit().putString("bookPath", book.getPath()).putString("bookName", "春晓.txt").commit();
        app.getSharedPreferences("local_book", 0).edit().putBoolean("book_shake", true).commit();
        LocalBookReadActivity reader = continueReading();
        assertNotNull(LocalBookReadActivity.readerContext);
        ReaderBookView view = reader.findViewById(R.id.book_view);

        // Going from 0 to 0.5 is too small a change to count as a shake, but 0.5 to 200 starts
        // speech and 200 back to 0 stops it, so each large jump toggles speaking.
        sample(0);
        sample(0.5f); // a small movement is no shake
        assertFalse(view.isSpeaking());
        sample(200);
        assertTrue(view.isSpeaking());
        sample(0);
        assertFalse(view.isSpeaking());

        // An ACTION_CLOSE_SYSTEM_DIALOGS broadcast with reason "homekey" stands in for pressing
        // Home.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification reading = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4387);
        // The notification's content intent is a PendingIntent, and its saved intent must target
        // the reader activity.
        assertEquals(LocalBookReadActivity.class.getName(),
                shadowOf(reading.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withNoLastBookTheReaderSaysThereIsNothingToRead() throws Exception {
        // No last book is stored here, so the reader speaks its nothing-to-read message instead of
        // opening a book.
        continueReading();
        boolean said = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BoyTTSManager")) {
            // ORs over every BoyTTSManager log line, so a match anywhere in the log passes.
            said |= item.msg.equals("text = 没有可朗读书籍");
        }
        assertTrue(said);
    }
}
