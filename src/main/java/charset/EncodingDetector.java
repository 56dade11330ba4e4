package charset;

import android.icu.text.CharsetDetector;
import android.icu.text.CharsetMatch;

import java.util.Arrays;

/**
 * Guesses the charset of a text's first bytes with the platform's ICU detector. Trailing zero
 * bytes (the unread tail of a fixed-size buffer) are left out of the guess.
 */
public class EncodingDetector {
    private byte[] bytes = new byte[0];

    public EncodingDetector setBytes(byte[] bytes) {
        int end = bytes.length;
        while (end > 0 && bytes[end - 1] == 0) {
            end--;
        }
        this.bytes = Arrays.copyOf(bytes, end);
        return this;
    }

    /** The best match, or null when there is nothing to judge. */
    public Match detect() {
        if (bytes.length == 0) {
            return null;
        }
        CharsetMatch match = new CharsetDetector().setText(bytes).detect();
        return match == null ? null : new Match(match.getName(), match.getConfidence());
    }

    public static class Match {
        private final String charsetName;
        private final int confidence;

        Match(String charsetName, int confidence) {
            this.charsetName = charsetName;
            this.confidence = confidence;
        }

        public String getCharsetName() {
            return charsetName;
        }

        public int getConfidence() {
            return confidence;
        }
    }
}
