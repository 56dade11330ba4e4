package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short audible cues: a download finished, a forum post published or edited, new forum messages,
 * a reply sent. One tone per event, on the notification stream.
 */
public class MessageNotifier {
    private static MessageNotifier instance;
    private ToneGenerator toneGenerator;

    private MessageNotifier() {
        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
        } catch (RuntimeException e) {
            // No tone without an audio device; every cue is then silent.
            toneGenerator = null;
        }
    }

    public static synchronized MessageNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new MessageNotifier();
        }
        return instance;
    }

    private void tone(int tone) {
        if (toneGenerator != null) {
            toneGenerator.startTone(tone, 200);
        }
    }

    /** A download has finished. */
    public void notifyDownloadFinished() {
        tone(ToneGenerator.TONE_PROP_ACK);
    }

    public void notifyPublished() {
        tone(ToneGenerator.TONE_PROP_BEEP2);
    }

    public void notifyUpdated() {
        tone(ToneGenerator.TONE_PROP_BEEP);
    }

    public void notifyNewMessage() {
        tone(ToneGenerator.TONE_PROP_PROMPT);
    }

    /** A reply was sent. */
    public void notifyReplySent() {
        tone(ToneGenerator.TONE_PROP_ACK);
    }

    /** An edited reply was sent. */
    public void notifyEditSent() {
        tone(ToneGenerator.TONE_PROP_ACK);
    }

    public synchronized void release() {
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        instance = null;
    }
}
