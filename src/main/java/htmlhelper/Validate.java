package htmlhelper;

public class Validate {

    /** Throws IllegalArgumentException with the message when obj is null. */
    public static void requireNotNull(Object obj, String message) {
        org.jsoup.helper.Validate.notNull(obj, message);
    }
}
