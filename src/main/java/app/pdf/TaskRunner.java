/*
 * Wraps a BackgroundTask in an AsyncTask. onStart runs on the main thread before the work,
 * task.run runs on a background thread, and deliverResult gets the result back on the main thread.
 * The task is released after delivery or on cancellation. An AsyncTask can only be executed once,
 * so each runner runs once.
 */
package app.pdf;

import android.os.AsyncTask;

public class TaskRunner<Params, Result> {

    private final BackgroundTask<Params, Result> task;
    private final AsyncTask<Params, Void, Result> asyncTask;

    public TaskRunner(final BackgroundTask<Params, Result> task) {
        // A null task is rejected at construction.
        if (task == null)
            throw new IllegalArgumentException();
        this.task = task;
        this.asyncTask = new AsyncTask<Params, Void, Result>() {
            @Override
            protected void onPostExecute(Result result) {
                deliverResult(result);
                // Released after delivery, so the result is handed over before resources such as a
                // CookieTask's Cookie are destroyed.
                task.release();
            }

            @Override
            protected Result doInBackground(Params... params) {
                return task.run(params);
            }

            @Override
            protected void onCancelled(Result result) {
                task.release();
            }

            @Override
            protected void onPreExecute() {
                onStart();
            }
        };
    }

    public void execute(Params... params) {
        asyncTask.execute(params);
    }

    public void deliverResult(Result result) {
        throw null;
    }

    public void onStart() {
        throw null;
    }
}
