/*
 * Runs a paged keyword search against the SOAP service, sending the keyword, current page and page
 * size held by PagedLoader plus the license property. load sends nothing until all three are set
 * and creates a new SoapRetryTask for each call, reporting to the listener. cancel stops the
 * latest task, and search is empty here.
 */
package app.health.remote;

import android.content.Context;
import android.content.Intent;

import org.ksoap2.serialization.SoapObject;

import app.notification.PagedLoader;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

public class SearchTask extends PagedLoader {
    private Context context;
    private SoapCallback listener;
    private SoapRetryTask task;
    private Intent intent;

    public SearchTask(Context context, SoapCallback listener, Intent intent) {
        this.intent = intent;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void load() {
        // Returning here sends no request while the keyword is null or the page or page size is
        // still -1, so load can be called early without error.
        if (keyword == null || currentPage == -1 || pageSize == -1) {
            return;
        }

        task = new SoapRetryTask(context, listener);
        SoapObject req = task.newRequest("SearchJianKangShiWanGeWeiShenMe ");
        req.addProperty("License", "YOUR_LICENSE_KEY");
        req.addProperty("Content", keyword);
        req.addProperty("CurrPage", currentPage);
        req.addProperty("PageSize", pageSize);
        task.execute(req);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean canLoadNext() {
        return false;
    }

    @Override
    public void cancel() {
        // A new task replaces the field on every load, so only the most recent request can be
        // cancelled.
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void search(String keyword) {

    }
}
