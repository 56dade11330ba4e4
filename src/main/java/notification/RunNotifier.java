package notification;

import meta.BomInfo;

/**
 * Receives the progress of a run: each test is started, may fail (once per error) and is finished.
 */
public interface RunNotifier {

    void notifyStarted(BomInfo description);

    void notifyFailure(Failure failure);

    void notifyFinished(BomInfo description);
}
