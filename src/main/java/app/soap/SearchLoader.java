/*
 * Runs a paged keyword search through SOAP using the inherited keyword, currentPage and pageSize
 * fields. Each load that passes the guard starts a new task that reports to the caller's callback.
 */
package app.soap;

import android.content.Context;
import android.content.Intent;

import app.notification.PagedLoader;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import org.ksoap2.serialization.SoapObject;

public class SearchLoader extends PagedLoader {
    private SoapRetryTask task;
    private Intent intent;
    private SoapCallback listener;
    private Context context;

    public SearchLoader(Context context, SoapCallback listener, Intent intent){
        this.intent = intent;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void load() {
        // Sends nothing while keyword is null or either paging value is -1. In that case task
        // keeps its previous value, which may be null.
        if (keyword == null || currentPage == -1 || pageSize == -1) return;
        task = new SoapRetryTask(context, listener);
        // Matches the operation string that LargeClassLoader hands to openSearch, character for
        // character.
        SoapObject request = task.newRequest("SearchFanWenWang ");
        request.addProperty("License", "YOUR_LICENSE_KEY");
        request.addProperty("Content", keyword);
        request.addProperty("CurrPage", currentPage);
        request.addProperty("PageSize", pageSize);
        task.execute(request);
    }

    @Override
    public void cancel() {
        if (task != null) task.cancel(true);
    }

    @Override
    public boolean isReady() {
        // Returns true, like scenic SearchLoader and soap TitleLoader. SmallClassLoader and
        // LargeClassLoader return false.
        return true;
    }

    @Override
    public boolean canLoadNext() {
        return false;
    }

    @Override
    public void search(String query) {

    }
}
