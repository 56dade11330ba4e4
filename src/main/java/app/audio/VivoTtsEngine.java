package app.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;

import app.tts3.TtsSettings;

/**
 * The online vendor voice. Its SDK is not in the tree, so it speaks through the default Android
 * TextToSpeech with the vendor voice's speed, pitch and volume settings (0..100, 50 = normal speed
 * and pitch).
 */
public class VivoTtsEngine extends AndroidTtsEngine {
    private SharedPreferences prefs;
    private float volume;

    public VivoTtsEngine(Context context, InitListener listener) {
        prefs = TtsSettings.getPreferences(context);
        bind(context, listener, null);
    }

    @Override
    public void reset() {
        tts.setSpeechRate(prefs.getInt("pref_key_vivo_tts_speed", 50) / 50f);
        tts.setPitch(prefs.getInt("pref_key_vivo_tts_pitch", 50) / 50f);
        volume = prefs.getInt("pref_key_vivo_tts_volume", 100) / 100f;
    }

    @Override
    public int speak(String text, int queueMode, HashMap<String, String> param) {
        String utteranceId = param == null ? null : param.get(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID);
        // The settings are read for every utterance: TtsManager resets engines on other keys only.
        reset();
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
        tts.speak(text, queueMode, params, utteranceId);
        return queueMode;
    }
}
