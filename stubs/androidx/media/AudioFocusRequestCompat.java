// Stand-in for AndroidX AudioFocusRequestCompat (androidx.media.AudioFocusRequestCompat): the
// focus gain, audio attributes and listener of a request that AudioManagerCompat hands to the
// framework AudioManager.
package androidx.media;

import android.media.AudioManager;

public class AudioFocusRequestCompat {

    final int focusGain;
    final AudioAttributesCompat audioAttributes;
    final AudioManager.OnAudioFocusChangeListener listener;

    AudioFocusRequestCompat(int focusGain, AudioAttributesCompat audioAttributes,
                            AudioManager.OnAudioFocusChangeListener listener) {
        this.focusGain = focusGain;
        this.audioAttributes = audioAttributes;
        this.listener = listener;
    }

    public static class Builder {
        private final int focusGain;
        private AudioAttributesCompat audioAttributes;
        private AudioManager.OnAudioFocusChangeListener listener;

        /**
         * The gain is stored unchecked, unlike AndroidX, which throws IllegalArgumentException for
         * an unknown focus gain.
         */
        public Builder(int focusGain) {
            this.focusGain = focusGain;
        }

        public Builder setAudioAttributes(AudioAttributesCompat attributes) {
            audioAttributes = attributes;
            return this;
        }

        public Builder setOnAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener listener) {
            this.listener = listener;
            return this;
        }

        public AudioFocusRequestCompat build() {
            // Builds even with no listener or attributes, unlike AndroidX, which throws without a
            // listener and uses default media attributes when none are set.
            return new AudioFocusRequestCompat(focusGain, audioAttributes, listener);
        }
    }
}
