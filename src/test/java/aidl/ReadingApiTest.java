/*
 * Tests the binder interface another app uses to control reading. The first test uses a stub whose
 * methods only record their names; the second runs end to end through the local-book reader and
 * BookReaderService under Robolectric. A shared helper sends a transaction code with an interface
 * token and reads back the int reply, or -1 when the reply carries none.
 */
package aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.os.IBinder;
import android.os.Parcel;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.happyboy.activities.MainActivityTest;
import com.wellelor.happyboy.activities.bookstore.localbook.LocalBookMainActivity;
import com.wellelor.happyboy.activities.bookstore.localbook.LocalBookReadActivity;
import com.wellelor.happyboy.activities.bookstore.localbook.service.BookReaderService;

import java.io.File;
import java.time.Duration;

import localbooks.BookFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadingApiTest {
    private final StringBuilder calls = new StringBuilder();

    /**
     * Each stub method appends its name, so the recorded string shows which transaction code
     * reached which method; isSpeaking returns true and isAvailable false so their replies can be
     * told apart.
     */
    private final IBinder binder = new ReadingApi.ReadingApiStub() {
        public void play() { calls.append("play "); }
        public void stop() { calls.append("stop "); }
        public void pause() { calls.append("pause "); }
        public void resume() { calls.append("resume "); }
        public boolean isSpeaking() { calls.append("speaking "); return true; }
        public boolean isAvailable() { calls.append("available "); return false; }
    };

    private int call(int code, String descriptor) throws Exception {
        return call(binder, code, descriptor);
    }

    private static int call(IBinder binder, int code, String descriptor) throws Exception {
        // Parcels come from Parcel.obtain; the interface token is written first because the
        // receiving stub checks it before dispatching.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        binder.transact(code, data, reply, 0);
        // The reply is rewound before reading; readException rethrows any error the receiver wrote
        // to the reply.
        reply.setDataPosition(0);
        reply.readException();
        // Void methods reply with no int, hence -1; boolean results come back as 1 for true and 0
        // for false.
        return reply.dataAvail() > 0 ? reply.readInt() : -1;
    }

    @Test
    public void clientCodesOneToSixReachTheReader() throws Exception {
        String descriptor = "com.wellelor.service.aidl.IReadingApi";
        assertEquals(descriptor, binder.getInterfaceDescriptor());
        // Codes 1 to 4 reach play, stop, pause and resume in that order, as the recorded string
        // confirms at the end.
        for (int code = 1; code <= 4; code++) {
            assertEquals(-1, call(code, descriptor));
        }
        assertEquals(1, call(5, descriptor));
        assertEquals(0, call(6, descriptor));
        assertEquals("play stop pause resume speaking available ", calls.toString());
        // The same call with a different interface token must be refused rather than dispatched.
        assertThrows(SecurityException.class, () -> call(1, "other.Api"));
    }

    /**
     * The local-book reader hands reading to BookReaderService when the screen goes off; an
     * other app binds it with the action com.wellelor.service.aidl and controls the reading.
     */
    @Test
    public void anOtherAppControlsTheReadingTheReaderHandedToTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives every media source a 100 ms duration and no preparation delay, so any MediaPlayer
        // the app creates has media info under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The book's first line is the first text the service is later expected to speak.
        File book = BookFiles.text(new File(app.getFilesDir(), "books/story.txt"), "第一章 山。\n山上有座庙。庙里有个老和尚。老和尚在讲故事。\n", "UTF-8");
        // Preferences are written before any activity starts, so the activities read them during
        // setup.
        app.getSharedPreferences("auto_data", 0).edit().putString("bookPath", book.getPath()).putString("bookName", "story.txt").commit();
        app.getSharedPreferences("local_book", 0).edit().putBoolean("background_read", true).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main.getApplication()).clearStartedServices(); // leaves out the login ping the menu starts
        // Reaches the book list through the main menu row, then clicks its first book so the
        // reader's intent can be taken from the started activities.
        Intent row = main.intentFor(MainActivityTest.rows(main).indexOf("晨光读书"));
        LocalBookMainActivity books = Robolectric.buildActivity(LocalBookMainActivity.class, row).setup().get();
        ((ListView) books.findViewById(R.id.include_listview)).performItemClick(null, 0, 0);
        LocalBookReadActivity reader = Robolectric.buildActivity(LocalBookReadActivity.class,
                shadowOf(books).getNextStartedActivity()).setup().get();
        // Advances the main looper a simulated second so the reader's posted start-up work runs
        // and its TextToSpeech exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test reports engine success to the listener itself so that speaking can start.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        untilSpoken(tts, 1);
        // Screen-off hands reading over: the reader finishes, and the next started service carries
        // the book's path.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.isFinishing());

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(book.getPath(), start.getStringExtra("filePath"));
        BookReaderService service = Robolectric.buildService(BookReaderService.class, start).create().startCommand(0, 1).get();
        // Only an intent with the aidl action gets a binder; a plain intent gets null.
        assertNull(service.onBind(new Intent()));
        IBinder control = service.onBind(new Intent("com.wellelor.service.aidl"));
        String descriptor = "com.wellelor.service.aidl.IReadingApi";
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The service has its own engine, which again needs the init callback; two spoken texts
        // show it reads on from the start of the book.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        untilSpoken(speech, 2);
        assertEquals("第一章 山。", shadowOf(speech).getSpokenTextList().get(0));
        // isAvailable (6) and isSpeaking (5) both report 1 while reading.
        assertEquals(1, call(control, 6, descriptor));
        assertEquals(1, call(control, 5, descriptor));
        // After stop (2) isSpeaking reports 0, and idling 300 ms shows no further text was spoken.
        call(control, 2, descriptor);
        assertEquals(0, call(control, 5, descriptor));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2, shadowOf(speech).getSpokenTextList().size());
        // play (1) speaks again; the text checked is the first sentence of the book's second line.
        call(control, 1, descriptor);
        assertEquals(1, call(control, 5, descriptor));
        assertEquals("山上有座庙。", shadowOf(speech).getLastSpokenText().trim());
        // pause (3) ends with the service stopping itself.
        call(control, 3, descriptor);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Clears the reader's static context so it does not carry over into other tests.
        LocalBookReadActivity.readerContext = null;
    }

    /** Runs the main looper's tasks one by one until the engine was asked to speak count texts. */
    private static void untilSpoken(TextToSpeech tts, int count) {
        // Bounded at 1000 tasks, so if nothing is spoken the loop ends and the caller's assertions
        // fail instead of hanging.
        for (int i = 0; i < 1000 && shadowOf(tts).getSpokenTextList().size() < count; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
