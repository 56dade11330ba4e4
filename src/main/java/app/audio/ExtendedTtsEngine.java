package app.audio;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;

import app.tts3.TtsEngineConfig;
import app.tts3.TtsSettings;

/**
 * The built-in voice libraries: an Android TextToSpeech on the engine that TtsEngineConfig names
 * for the chosen library, with the library's settings bundle sent along with every utterance.
 */
public class ExtendedTtsEngine extends app.tts2.TtsEngine {
    private Context context;
    private InitListener initListener;
    private TextToSpeech tts;
    private Bundle engineBundle;
    private TextToSpeech.OnUtteranceCompletedListener completedListener;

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
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                initListener.onInit(status);
            }
        }, engineBundle.getString("tts_engine"));
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                if (completedListener != null) {
                    completedListener.onUtteranceCompleted(utteranceId);
                }
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
    }

    @Override
    public void reset() {
        engineBundle = TtsEngineConfig.buildEngineBundle(TtsSettings.load(context));
    }

    @Override
    public void stop() {
        tts.shutdown();
    }

    @Override
    public int speak(String text, int queueMode, HashMap<String, String> param) {
        String utteranceId = param == null ? null : param.get(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID);
        Bundle params = new Bundle(engineBundle);
        params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        tts.speak(text, queueMode, params, utteranceId);
        return queueMode;
    }

    @Override
    public int getStatus() {
        tts.stop();
        return 0;
    }

    @Override
    public int setCompletionListener(TextToSpeech.OnUtteranceCompletedListener listener) {
        completedListener = listener;
        return 0;
    }
}
