package app.audio;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

/**
 * An engine that speaks through an Android TextToSpeech: finished utterances go to the completion
 * listener, stop shuts the TextToSpeech down and getStatus stops the speech.
 */
abstract class AndroidTtsEngine extends app.tts2.TtsEngine {
    protected TextToSpeech tts;
    private TextToSpeech.OnUtteranceCompletedListener completedListener;

    /** Binds a new TextToSpeech on the named engine (null: the default one) and reports its init status to listener. */
    protected void bind(Context context, final InitListener listener, String engine) {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                listener.onInit(status);
            }
        }, engine);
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
    public void stop() {
        tts.shutdown();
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
