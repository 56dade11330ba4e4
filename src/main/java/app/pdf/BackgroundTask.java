/*
 * A unit of work run off the main thread, then released.
 */
package app.pdf;

public interface BackgroundTask<Params, Result> {
    Result run(Params... params);

    void release();
}
