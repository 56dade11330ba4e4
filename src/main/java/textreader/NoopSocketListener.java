package textreader;

/**
 * Judges whether decoded text is mojibake: text decoded with the wrong charset turns into
 * replacement characters (U+FFFD) and stray control characters. NULs (the unread tail of a
 * buffer) are left out of the count.
 */
public class NoopSocketListener {

    public static boolean isGarbled(String text) {
        int total = 0;
        int bad = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == 0) {
                continue;
            }
            total++;
            if (c == '\uFFFD' || (Character.isISOControl(c) && c != '\n' && c != '\r' && c != '\t')) {
                bad++;
            }
        }
        // A cut character at the end of a sample is tolerated; a single character is judged alone.
        return bad * 10 > total;
    }
}
