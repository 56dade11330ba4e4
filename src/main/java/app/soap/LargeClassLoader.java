/*
 * Fetches the top-level categories with a SOAP request that carries only the license property.
 * Search queries go to ContentNavigator.openSearch with the exact operation string that soap
 * SearchLoader sends.
 */
package app.soap;

import android.content.Context;

import app.notification.ContentNavigator;
import app.notification.PagedLoader;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import org.ksoap2.serialization.SoapObject;

public class LargeClassLoader extends PagedLoader {
    private SoapRetryTask task;
    private String query = null;
    private SoapCallback listener;
    private Context context;

    public LargeClassLoader(Context context, SoapCallback listener){
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void load() {
        // Each call makes a new task. The field keeps only the latest one, and that is the one
        // cancel stops.
        task = new SoapRetryTask(context, listener);
        SoapObject request = task.newRequest("GetFanWenWangLargeClass");
        request.addProperty("License", "YOUR_LICENSE_KEY");
        task.execute(request);
    }

    @Override
    public void cancel() {
        // task is null until load runs, so the check lets cancel run first safely.
        if (task != null) task.cancel(true);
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
    public void search(String query) {
        // This string is character-for-character the same as the one soap SearchLoader passes to
        // newRequest.
        ContentNavigator.openSearch("SearchFanWenWang ", query, context);
    }
}
