package errors;

import notification.Failure;
import notification.RunNotifier;
import meta.BomInfo;
import exceptions.CompositeException;

/**
 * 错误处理器
 */
public class ErrorHandler {
    private final RunNotifier listener;
    private final BomInfo request;

    public ErrorHandler(RunNotifier listener, BomInfo request) {
        this.listener = listener;
        this.request = request;
    }

    /**
     * Recurses, so nested composites are flattened and an empty one reports nothing.
     */
    private void handleCompositeException(CompositeException error) {
        for (Throwable inner : error.getErrors()) {
            handleError(inner);
        }
    }

    /**
     * Each leaf error becomes its own failure, all tied to the same request.
     */
    public void handleError(Throwable error) {
        if (error instanceof CompositeException) {
            handleCompositeException((CompositeException) error);
            return;
        }
        this.listener.notifyFailure(new Failure(this.request, error));
    }

    public void start() {
        this.listener.notifyStarted(this.request);
    }

    public void stop() {
        this.listener.notifyFinished(this.request);
    }
}
