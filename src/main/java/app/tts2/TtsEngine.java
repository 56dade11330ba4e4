package app.tts2;

import android.speech.tts.TextToSpeech;

import java.util.HashMap;

/**
 * Defines the engine contract that TtsManager stores and drives: speak text, stop, reset, report
 * status and take a completion listener.
 */
public abstract class TtsEngine {
    public abstract void reset();

    public abstract void stop();

    public abstract int speak(String text, int queueMode,
                              HashMap<String, String> param);

    public abstract int getStatus();

    public abstract int setCompletionListener(
            TextToSpeech.OnUtteranceCompletedListener listener);

}
