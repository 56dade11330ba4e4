/*
 * Drives TtsAudioListener under Robolectric's TextToSpeech and AudioTrack shadows. With neutral
 * settings the text goes straight to the engine's speak. Otherwise a long text is split at its
 * punctuation into pieces, sent one at a time to synthesizeToFile, and the PCM callbacks are
 * played through an AudioTrack. Each finished or failed piece sends the next one. The first piece
 * carries the caller's utterance id and later ones seg_N_id, and the caller's completion listener
 * hears the original id once, after the last piece.
 */
package tts.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioFormat;
import android.speech.tts.TextToSpeech;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TtsAudioListenerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> done = new ArrayList<>();
    /**
     * A one-element array so the lambda below can add to it.
     */
    private final int[] written = new int[1];
    /**
     * Sums the bytes each AudioTrack write receives.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener counter = (track, data, format) -> written[0] += data.length;

    @After
    public void tearDown() {
        // The shadow keeps its listeners statically, so the counter is removed to keep it from
        // counting audio in later tests.
        ShadowAudioTrack.removeAudioDataListener(counter);
    }

    private TtsAudioListener listener(TextToSpeech tts, float speed) {
        TtsAudioListener listener = new TtsAudioListener(app, tts, false, speed, false, 1.0f);
        listener.setOnUtteranceCompletedListener(done::add);
        return listener;
    }

    private static HashMap<String, String> id(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
        return params;
    }

    @Test
    public void slowedTextIsSynthesizedPieceByPieceAndPlayedThroughTheProcessor() {
        TextToSpeech tts = new TextToSpeech(app, null);
        ShadowTextToSpeech shadow = shadowOf(tts);
        // below 1 the processor passes the PCM on unchanged (Sonic, a native, only speeds up)
        TtsAudioListener listener = listener(tts, 0.8f);
        ShadowAudioTrack.addAudioDataListener(counter);

        listener.speakWithParams("今天天气很好，我们一起去公园散步吧。然后去吃饭", TextToSpeech.QUEUE_FLUSH, id("u1"));
        assertEquals("今天天气很好", shadow.getLastSynthesizeToFileText());

        // 16 kHz, 16-bit PCM on one channel, so the 32000 bytes below are one second of sound.
        listener.onBeginSynthesis("u1", 16000, AudioFormat.ENCODING_PCM_16BIT, 1);
        byte[] pcm = new byte[32000];
        for (int i = 0; i < pcm.length / 2; i++) {
            // A 440 Hz sine at amplitude 8000, stored little-endian: low byte first, then high
            // byte.
            short sample = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        listener.onAudioAvailable("u1", pcm);
        // Every input byte reaches the AudioTrack.
        assertEquals(pcm.length, written[0]);

        listener.onDone("u1");
        assertEquals("我们一起去公园散步吧", shadow.getLastSynthesizeToFileText());
        // A failed piece moves on to the next one just as a finished piece does.
        listener.onError("seg_1_u1");
        assertEquals("然后去吃饭", shadow.getLastSynthesizeToFileText());
        // An id that belongs to no piece is ignored and completes nothing.
        listener.onDone("old");
        assertEquals(List.of(), done);
        listener.onDone("seg_2_u1");
        // Only the end of the last piece reports completion, under the caller's id u1.
        assertEquals(List.of("u1"), done);
        // a long text added after the last one finished goes to the engine at once
        listener.speakWithParams("明天如果下雨的话，我们就一起在家里看书吧", TextToSpeech.QUEUE_ADD, id("u5"));
        assertEquals("明天如果下雨的话", shadow.getLastSynthesizeToFileText());
    }

    @Test
    public void neutralSettingsSpeakStraightAndShortTextIsOnePiece() {
        TextToSpeech tts = new TextToSpeech(app, null);
        listener(tts, 1.0f).speakWithParams("你好，世界", TextToSpeech.QUEUE_FLUSH, id("u2"));
        assertEquals("你好，世界", shadowOf(tts).getLastSpokenText());
        // At neutral settings nothing is synthesized to a file.
        assertNull(shadowOf(tts).getLastSynthesizeToFileText());

        TtsAudioListener listener = listener(tts, 0.5f);
        listener.speakWithParams("你好，世界", TextToSpeech.QUEUE_FLUSH, id("u3"));
        // At speed 0.5 the same short text is synthesized, as a single piece.
        assertEquals("你好，世界", shadowOf(tts).getLastSynthesizeToFileText());
        listener.speakWithParams("", TextToSpeech.QUEUE_FLUSH, id("u4"));
        // Empty text completes at once with its id.
        assertEquals(List.of("u4"), done);
    }
}
