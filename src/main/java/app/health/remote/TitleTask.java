/*
 * Fetches a page of titles for one small class from the SOAP service. It sends PagedLoader's
 * keyword as the small-class value together with the current page and page size. Each load makes a
 * fresh SoapRetryTask that reports to the listener; cancel stops the latest one, and search does
 * nothing.
 */
package app.health.remote;

import android.content.Context;
import android.content.Intent;

import org.ksoap2.serialization.SoapObject;

import app.notification.PagedLoader;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

public class TitleTask extends PagedLoader {
    private Context context;
    private SoapCallback listener;
    private SoapRetryTask task;
    private Intent intent;


    public TitleTask(Context context, SoapCallback listener, Intent intent) {
        this.intent = intent;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void load() {
        task = new SoapRetryTask(context, listener);
        SoapObject soapObject = task.newRequest("GetJianKangShiWanGeWeiShenMeTitle");
        soapObject.addProperty("License", "YOUR_LICENSE_KEY");
        // No guard runs before this, so whatever the keyword, page and size hold at call time are
        // sent as they are, including null or -1.
        soapObject.addProperty("SmallClass", keyword);
        soapObject.addProperty("CurrPage", currentPage);
        soapObject.addProperty("PageSize", pageSize);
        task.execute(soapObject);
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
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void search(String keyword) {

    }
}
