/*
 * Converts a legacy string map of speech options into a Bundle, parsing each known key to its int,
 * float or string type and passing through keys that start with the engine name. Missing keys are
 * skipped, so the Bundle holds only what the map supplies.
 */
package tts.engine;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TtsParamsBuilder {

    private static final String NETWORK_TTS = "networkTts";
    private static final String EMBEDDED_TTS = "embeddedTts";

    // Builds Bundle from Map object
    public static Bundle buildParams(HashMap<String, String> paramsMap, String engine) {
        // A null or empty map gives null, not an empty Bundle.
        if (paramsMap == null || paramsMap.isEmpty()) {
            return null;
        }
        Bundle params = new Bundle();

        putIntParam(params, paramsMap, TextToSpeech.Engine.KEY_PARAM_STREAM);

        putIntParam(params, paramsMap, TextToSpeech.Engine.KEY_PARAM_SESSION_ID);

        putStringParam(params, paramsMap, TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID);

        putFloatParam(params, paramsMap, TextToSpeech.Engine.KEY_PARAM_VOLUME);

        putFloatParam(params, paramsMap, TextToSpeech.Engine.KEY_PARAM_PAN);

        putStringParam(params, paramsMap, NETWORK_TTS);

        putStringParam(params, paramsMap, EMBEDDED_TTS);

        putIntParam(params, paramsMap, "networkTimeoutMs");

        putIntParam(params, paramsMap, "networkRetriesCount");

        // Add engine-specific parameters (keys prefixed with the engine name)
        if (!TextUtils.isEmpty(engine)) {
            // E.g. with engine abc, a key abc_voice is copied as a string; these copies run last,
            // so they replace any earlier typed entry under the same key.
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                String key = entry.getKey();
                if (key != null && key.startsWith(engine)) {
                    params.putString(key, entry.getValue());
                }
            }
        }

        return params;
    }

    private static void putFloatParam(Bundle params, HashMap<String, String> paramsMap, String param) {
        String value = paramsMap.get(param);
        // Empty or unparseable values such as "loud" are dropped; "0.5" becomes 0.5f.
        if (!TextUtils.isEmpty(value)) {
            try {
                params.putFloat(param, Float.parseFloat(value));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    private static void putIntParam(Bundle params, HashMap<String, String> paramsMap, String param) {
        String value = paramsMap.get(param);
        // Same rules for ints; "3.5" fails Integer.parseInt and is dropped.
        if (!TextUtils.isEmpty(value)) {
            try {
                params.putInt(param, Integer.parseInt(value));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    private static void putStringParam(Bundle params, HashMap<String, String> paramsMap, String param) {
        String value = paramsMap.get(param);
        if (value != null) { // allow empty value!
            params.putString(param, value);
        }
    }

}
