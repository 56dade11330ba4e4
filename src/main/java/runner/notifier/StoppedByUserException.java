package runner.notifier;

/** Ends a run that its user asked to stop; runners pass it on instead of reporting it. */
public class StoppedByUserException extends RuntimeException {
}
