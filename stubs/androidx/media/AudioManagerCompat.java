// Stand-in for AndroidX AudioManagerCompat (androidx.media.AudioManagerCompat): requests audio
// focus from the framework AudioManager, with an AudioFocusRequest from Android 8 on.
package androidx.media;

import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

public class AudioManagerCompat {

    public static int requestAudioFocus(AudioManager audioManager, AudioFocusRequestCompat request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return audioManager.requestAudioFocus(new AudioFocusRequest.Builder(request.focusGain)
                    .setAudioAttributes(request.audioAttributes.attributes)
                    .setOnAudioFocusChangeListener(request.listener)
                    .build());
        }
        return audioManager.requestAudioFocus(request.listener, AudioManager.STREAM_MUSIC, request.focusGain);
    }
}
