/*
 * Loads one page of scenic site titles for a city through SOAP. The city name travels in the
 * inherited keyword field, and the page number and size travel in the inherited paging fields.
 * setParams has to store these three values before load, or the request carries whatever the
 * fields held earlier.
 */
package app.scenic;

import android.content.Context;
import android.content.Intent;

import app.notification.PagedLoader;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import org.ksoap2.serialization.SoapObject;

public class TitleLoader extends PagedLoader {
    private SoapRetryTask task;
    private Intent intent;
    private SoapCallback listener;
    private Context context;

    public TitleLoader(Context context, SoapCallback listener, Intent intent){
        this.intent = intent;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void load() {
        // A new task replaces the previous reference on each call, so cancel reaches only the
        // latest request.
        task = new SoapRetryTask(context, listener);
        SoapObject request = task.newRequest("GetQuanGuoJingDianTitle");
        request.addProperty("License", "YOUR_LICENSE_KEY");
        // Sends whatever setParams last stored; there is no guard like the one in SearchLoader.
        request.addProperty("City", keyword);
        request.addProperty("CurrPage", currentPage);
        request.addProperty("PageSize", pageSize);
        task.execute(request);
    }

    @Override
    public void cancel() {
        if (task != null) task.cancel(true);
    }

    @Override
    public void setParams(int currentPage, int pageSize, String keyword) {
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        this.keyword = keyword;
    }

    @Override
    public boolean isReady() {
        // Returns false, unlike soap TitleLoader, which returns true.
        return false;
    }

    @Override
    public boolean canLoadNext() {
        return false;
    }

    @Override
    public void search(String query) {

    }
}
