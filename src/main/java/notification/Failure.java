/*
 * Pairs a test's BomInfo with the Throwable it raised, both fixed at construction. toString joins
 * the description's display name and the exception text around a colon.
 */
package notification;

import meta.BomInfo;

/** An error raised by the test that the description names. */
public class Failure {
    private final BomInfo description;
    private final Throwable exception;

    public Failure(BomInfo description, Throwable exception) {
        this.description = description;
        this.exception = exception;
    }

    public BomInfo getDescription() {
        return description;
    }

    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {
        return description + ": " + exception;
    }
}
