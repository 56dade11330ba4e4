package tts.engine;

import android.speech.tts.TextToSpeech;

import java.lang.reflect.Method;

@SuppressWarnings("WeakerAccess")
public class TtsEngineHelper {

    // not part of the public API, so it is looked up via reflection
    private static final Method getCurrentEngineMethod =
            ReflectUtils.findMethod(TextToSpeech.class, "getCurrentEngine");

    /**
     * Returns null when the method was not found or the call fails, so callers must handle a null
     * engine name.
     */
    public static String getCurrentEngine(TextToSpeech engine) {
        return (String) ReflectUtils.invokeMethod(engine, null, getCurrentEngineMethod);
    }

}
