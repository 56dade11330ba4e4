/*
 * Speaks through ControlKeyBroadcaster.speak and checks what the TtsManager singleton hands to the
 * shadowed TextToSpeech. A prompt is trimmed before speaking. With a second argument of 1, symbols
 * such as ， and ？ are replaced by their names. Long text is split into pieces that are queued one
 * after another.
 */
package app.tts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import app.util.ControlKeyBroadcaster;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TtsManagerTest {

    @Before
    public void setUp() {
        // Clearing the singleton makes each test build a new manager and TextToSpeech, which the
        // shadow then reports as the last instance.
        ReflectionHelpers.setStaticField(TtsManager.class, "instance", null);
    }

    private ShadowTextToSpeech say(String text, int resId) {
        ControlKeyBroadcaster.speak(RuntimeEnvironment.getApplication(), text, resId);
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void promptIsSpokenTrimmedAndPurgesTheQueue() {
        ShadowTextToSpeech tts = say("  已经是最后一页了 ", 0);
        assertEquals("已经是最后一页了", tts.getLastSpokenText());
        assertEquals(2, tts.getQueueMode());
    }

    @Test
    public void selectedSymbolsAreSpokenByName() {
        // A symbol is named whether it stands alone or follows other text; text without symbols is
        // spoken unchanged.
        assertEquals("逗号", say("，", 1).getLastSpokenText());
        assertEquals("a问号", say("a？", 1).getLastSpokenText());
        assertEquals("好", say("好", 1).getLastSpokenText());
        assertEquals("你好", say("你好", 1).getLastSpokenText());
    }

    @Test
    public void longTextIsSpokenInChunksCutAtSpaces() {
        // 60 copies of "abcdefghi " make 600 characters, and trimming leaves 599. The pieces are
        // 509, 80 and 10 long, summing to 599. Each cut falls before a space that begins the next
        // piece, and joining the pieces gives the trimmed text back.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            text.append("abcdefghi ");
        }
        ShadowTextToSpeech tts = say(text.toString(), 0);
        assertEquals(Arrays.asList(509, 80, 10), Arrays.asList(tts.getSpokenTextList().get(0).length(),
                tts.getSpokenTextList().get(1).length(), tts.getSpokenTextList().get(2).length()));
        assertEquals(text.toString().trim(), String.join("", tts.getSpokenTextList()));
        // The pieces use QUEUE_ADD, so each one follows the piece before instead of replacing it.
        assertEquals(TextToSpeech.QUEUE_ADD, tts.getQueueMode());
    }
}
