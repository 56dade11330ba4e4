package runner.internal;

/** Decides how the children of a runner are run. */
public interface Scheduler {

    void schedule(Runnable childStatement);

    /** Called once after every child has been scheduled. */
    void finished();
}
