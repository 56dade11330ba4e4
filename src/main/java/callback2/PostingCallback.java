/*
 * Wraps a LoadCallback so that success is delivered through a View when one is given. The view is
 * asked to redraw, and the wrapped onSuccess is posted to run later on the view's message queue.
 * Failures, and successes without a view, are forwarded at once on the calling thread. A null
 * wrapped callback is ignored.
 */
package callback2;

import android.view.View;

import app.reader2.LoadCallback;

public class PostingCallback implements LoadCallback {

    private LoadCallback callback;

    private View view;

    public PostingCallback(View view, LoadCallback callback) {
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void onFailure(final String failString) {
        if (this.callback == null) {
            return;
        }
        this.callback.onFailure(failString);
    }

    @Override
    public void onSuccess() {
        if (this.view == null) {
            if (this.callback == null) {
                return;
            }
            this.callback.onSuccess();
            return;
        }
        this.view.postInvalidate();
        this.view.post(new Runnable() {

            @Override
            public void run() {
                if (PostingCallback.this.callback != null) {
                    PostingCallback.this.callback.onSuccess();
                }
            }
        });
    }
}
