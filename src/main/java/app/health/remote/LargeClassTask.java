/*
 * Requests the list of large classes from the SOAP service. load builds a request carrying the
 * license property and runs it on a fresh SoapRetryTask that reports to the listener, and cancel
 * stops the most recently started task. Searching is handed to ContentNavigator with the search
 * operation name, and isReady and canLoadNext return fixed answers.
 */
package app.health.remote;

import android.content.Context;

import app.notification.ContentNavigator;
import app.notification.PagedLoader;

import org.ksoap2.serialization.SoapObject;

import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

public class LargeClassTask extends PagedLoader {
    private Context context;
    private SoapCallback listener;
    private SoapRetryTask task;
    private String errorMessage = null;

    public LargeClassTask(Context context, SoapCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void load() {
        task = new SoapRetryTask(context, listener);
        SoapObject req = task.newRequest("GetJianKangShiWanGeWeiShenMeLargeClass");
        req.addProperty("License", "YOUR_LICENSE_KEY");
        task.execute(req);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean canLoadNext() {
        return true;
    }

    @Override
    public void cancel() {
        // task stays null until load runs, so a cancel before any load does nothing.
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void search(String keyword) {
        ContentNavigator.openSearch("SearchJianKangShiWanGeWeiShenMe ", keyword, context);
    }
}
