/*
 * Checked exception that carries a numeric code; the text passed to Exception reads "[code]
 * message", while the message field holds the raw text.
 */
package app.exception;

public class OcrException extends Exception {

    protected long timestamp;

    protected Throwable cause;
    protected int code;
    protected String message;


    public OcrException(int code, String message) {
        super(formatMessage(code, message));
        this.code = code;
        this.message = message;
    }


    /**
     * For example, code -1001 with "x" gives "[-1001] x".
     */
    private static String formatMessage(int code, String message) {
        return "[" + code + "] " + message;
    }


    public int getCode() {
        return code;
    }

    public long getTimestamp() {

        return timestamp;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }
}
