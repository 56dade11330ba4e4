// Stand-in for AndroidX AudioAttributesCompat (androidx.media.AudioAttributesCompat): holds the
// framework android.media.AudioAttributes.
package androidx.media;

import android.media.AudioAttributes;

/**
 * Always wraps a framework AudioAttributes (API 21+), unlike AndroidX, which has its own form
 * below API 21.
 */
public class AudioAttributesCompat {

    public static final int USAGE_MEDIA = AudioAttributes.USAGE_MEDIA;
    public static final int CONTENT_TYPE_MUSIC = AudioAttributes.CONTENT_TYPE_MUSIC;

    final AudioAttributes attributes;

    AudioAttributesCompat(AudioAttributes attributes) {
        this.attributes = attributes;
    }

    public static class Builder {
        private final AudioAttributes.Builder builder = new AudioAttributes.Builder();

        public Builder setUsage(int usage) {
            builder.setUsage(usage);
            return this;
        }

        public Builder setContentType(int contentType) {
            builder.setContentType(contentType);
            return this;
        }

        public AudioAttributesCompat build() {
            return new AudioAttributesCompat(builder.build());
        }
    }
}
