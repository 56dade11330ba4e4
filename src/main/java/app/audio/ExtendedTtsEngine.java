package app.audio;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;

import app.tts3.TtsEngineConfig;
import app.tts3.TtsSettings;

/**
 * The built-in voice libraries: an Android TextToSpeech on the engine that TtsEngineConfig names
 * for the chosen library, with the library's settings bundle sent along with every utterance.
 */
public class ExtendedTtsEngine extends AndroidTtsEngine {
    private Context context;
    private InitListener initListener;
    private Bundle engineBundle;

    public ExtendedTtsEngine(Context context, InitListener listener) {
        this.context = context;
        initListener = listener;
        resetEngine();
    }

    /**
     * Shuts the current engine down and binds a new one on the engine of the stored library.
     */
    public void resetEngine() {
        if (tts != null) {
            tts.shutdown();
        }
        reset();
        bind(context, initListener, engineBundle.getString("tts_engine"));
    }

    @Override
    public void reset() {
        engineBundle = TtsEngineConfig.buildEngineBundle(TtsSettings.load(context));
    }

    @Override
    public int speak(String text, int queueMode, HashMap<String, String> param) {
        String utteranceId = param == null ? null : param.get(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID);
        Bundle params = new Bundle(engineBundle);
        params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        tts.speak(text, queueMode, params, utteranceId);
        return queueMode;
    }
}
