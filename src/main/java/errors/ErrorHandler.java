/*
 * Reports the lifecycle and errors of one described run to a RunNotifier: start and stop send
 * started and finished notices, and handleError turns errors into failures. Composite errors are
 * unpacked, so one call can produce several failure notices.
 */
package errors;

import notification.Failure;
import notification.RunNotifier;
import meta.BomInfo;
import exceptions.CompositeException;

/**
 * 错误处理器
 */
public class ErrorHandler {
    private final RunNotifier notifier;
    private final BomInfo description;

    public ErrorHandler(RunNotifier notifier, BomInfo description) {
        this.notifier = notifier;
        this.description = description;
    }

    /**
     * Goes through handleError rather than notifying directly, so a composite nested inside
     * another is unpacked in turn, depth first and in list order.
     */
    private void handleCompositeException(CompositeException error) {
        for (Throwable inner : error.getErrors()) {
            handleError(inner);
        }
    }

    /**
     * Each leaf error becomes its own failure, all tied to the same description.
     */
    public void handleError(Throwable error) {
        if (error instanceof CompositeException) {
            handleCompositeException((CompositeException) error);
            return;
        }
        this.notifier.notifyFailure(new Failure(this.description, error));
    }

    public void start() {
        this.notifier.notifyStarted(this.description);
    }

    public void stop() {
        this.notifier.notifyFinished(this.description);
    }
}
