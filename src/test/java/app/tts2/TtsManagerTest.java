/*
 * Drives TtsManager, which builds a TextToSpeech for the library package stored in the TTS
 * preferences and rebuilds it when that preference changes. Before speaking, it applies
 * CorrectionManager's replacements, and it passes the chosen library's settings as speak
 * parameters or engine defaults. Init results go to the constructor's callback, and finished
 * utterance IDs go to the completion listener. An installed engine speaks nothing before its init
 * succeeds, and after release, preference changes no longer rebuild the engine.
 */
package app.tts2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.correction.CorrectionManager;
import app.tts3.TtsSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TtsManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> done = new ArrayList<>();
    private final List<Integer> inits = new ArrayList<>();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Resetting the correction singleton keeps corrections saved in one test out of the next.
        ReflectionHelpers.setStaticField(CorrectionManager.class, "instance", null);
        prefs = TtsSettings.getPreferences(app);
    }

    private TtsManager manager() {
        // Init statuses collect in inits, and completed utterance IDs in done.
        TtsManager manager = new TtsManager(app, inits::add);
        manager.setCompletionListener(done::add);
        return manager;
    }

    private static TextToSpeech lastTts() {
        return ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    /**
     * Reads the engine package the last TextToSpeech was created with from its private field.
     */
    private static String requestedEngine() {
        return ReflectionHelpers.getField(lastTts(), "mRequestedEngine");
    }

    private static void speak(TtsManager manager, String text, String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
        manager.speak(text, TextToSpeech.QUEUE_FLUSH, params);
        // Idling lets callbacks posted to the main looper, such as completion, run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void correctedTextIsReadByTheBuiltInLibraryWithItsSettings() {
        // One active plain replacement, not a rule, that turns "重庆" into "崇庆".
        CorrectionManager.getInstance(app).saveCorrections(
                "[{\"sourceText\":\"重庆\",\"replaceText\":\"崇庆\",\"isRules\":false,\"sort\":0,\"isUse\":true}]");
        prefs.edit().putInt("rate", 15).putString("role", "male").apply();
        TtsManager manager = manager();
        // Without a library preference, the engine is created for the app's built-in package.
        assertEquals("com.wellelor.voiceback", requestedEngine());
        // The test fires onInit with SUCCESS, and the manager forwards that status unchanged to
        // the constructor's callback.
        shadowOf(lastTts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(List.of(TextToSpeech.SUCCESS), inits);

        speak(manager, "重庆火锅", "u1");
        // The correction is applied before the text reaches the engine.
        assertEquals("崇庆火锅", shadowOf(lastTts()).getLastSpokenText());
        Bundle params = ShadowTextToSpeech.getLastParams();
        // The built-in library receives its engine package, rate and role as speak parameters.
        assertEquals("com.wellelor.voiceback", params.getString("tts_engine"));
        assertEquals(15, params.getInt("rate"));
        assertEquals("male", params.getString("role"));
        assertEquals(List.of("u1"), done);

        // Calling getStatus leaves the engine stopped.
        manager.getStatus();
        assertTrue(shadowOf(lastTts()).isStopped());
    }

    @Test
    public void choosingAnotherLibraryRebuildsTheEngineAndKeepsTheListener() {
        TtsManager manager = manager();
        TextToSpeech first = lastTts();
        // Changing the library preference while the manager is alive shuts the old engine down and
        // creates one for the new package. The stored value and the requested engine package
        // differ here.
        prefs.edit().putString("tts_library_package", "com.wellelor.boyinfo.fake_volc_tts")
                .putString("eq_preset", "2").apply();
        assertTrue(shadowOf(first).isShutdown());
        assertEquals("com.wellelor.fake_volc_tts", requestedEngine());
        speak(manager, "你好", "u2");
        // The preset, stored as the string "2", arrives as the int 2, and completion still reaches
        // the listener set before the rebuild.
        assertEquals(2, ShadowTextToSpeech.getLastParams().getInt("eq_preset"));
        assertEquals(List.of("u2"), done);

        prefs.edit().putString("tts_library_package", "com.wellelor.fake_xunfei_ai_kit_tts").apply();
        assertEquals("com.wellelor.fake_xunfei_ai_kit_tts", requestedEngine());
        TextToSpeech third = lastTts();
        // resetEngine shuts down the current engine and creates another for the same package.
        manager.resetEngine();
        assertTrue(shadowOf(third).isShutdown());
        assertEquals("com.wellelor.fake_xunfei_ai_kit_tts", requestedEngine());
        manager.release();
        prefs.edit().putString("tts_library_package", "com.wellelor.boyinfo").apply();
        // After release, changing the preference no longer rebuilds, so the requested engine stays
        // the previous one.
        assertEquals("com.wellelor.fake_xunfei_ai_kit_tts", requestedEngine());
    }

    @Test
    public void vivoVoiceSpeaksWithItsSpeedPitchAndVolume() {
        // Speed 100, pitch 25 and volume 50 stored for this library.
        prefs.edit().putString("tts_library_package", "com.wellelor.vivo").putInt("pref_key_vivo_tts_speed", 100)
                .putInt("pref_key_vivo_tts_pitch", 25).putInt("pref_key_vivo_tts_volume", 50).apply();
        TtsManager manager = manager();
        speak(manager, "天气", "u3");
        Bundle engineParams = ReflectionHelpers.getField(lastTts(), "mParams");
        // Speed 100 becomes rate 200 and pitch 25 becomes 50 in the engine defaults, both doubled;
        // volume 50 reaches the speak parameters as 0.5.
        assertEquals(200, engineParams.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(50, engineParams.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(0.5f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0);
        assertEquals("天气", shadowOf(lastTts()).getLastSpokenText());
        assertEquals(List.of("u3"), done);
    }

    @Test
    public void installedEngineSpeaksOnlyOnceInitAndWithoutEffectsWhileTheLicenceRefuses() {
        // An engine outside the app's own libraries, with a speed ratio set.
        prefs.edit().putString("tts_library_package", "com.example.tts").putString("speed_ratio", "2.0").apply();
        TtsManager manager = manager();
        assertEquals("com.example.tts", requestedEngine());
        speak(manager, "第一句", "u4");
        // Before init succeeds, speak sends nothing to the engine.
        assertNull(shadowOf(lastTts()).getLastSpokenText());

        shadowOf(lastTts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        manager.setCompletionListener(done::add);
        speak(manager, "第二句", "u5");
        assertEquals("第二句", shadowOf(lastTts()).getLastSpokenText());
        // No synthesis to a file happens; the text is spoken directly, without effects.
        assertNull(shadowOf(lastTts()).getLastSynthesizeToFileText());
        assertEquals(List.of("u5"), done);
    }
}
