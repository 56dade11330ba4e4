/*
 * Runs a paged keyword search through a SOAP call as a PagedLoader. load() reads the keyword,
 * currentPage and pageSize fields inherited from PagedLoader, so these must be set before it is
 * called; the SoapCallback from the constructor receives the result. search() does nothing in this
 * class.
 */
package app.task;

import android.content.Context;
import android.content.Intent;

import app.notification.PagedLoader;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import org.ksoap2.serialization.SoapObject;

public class SearchTask extends PagedLoader {

    private SoapRetryTask task;
    private Context context;
    private SoapCallback request;
    private Intent intent;

    public SearchTask(Context context,SoapCallback request,Intent intent) {
        this.intent = intent;
        this.context = context;
        this.request = request;
    }

    @Override
    public void load() {
        // -1 marks unset paging; if any value is missing no request starts and task keeps its
        // previous value.
        if(this.keyword != null && currentPage != -1 && pageSize != -1) {
            task = new SoapRetryTask(context, request);
            SoapObject soapObject = task.newRequest("SearchDuanWenXue");
            soapObject.addProperty("License", "YOUR_LICENSE");
            soapObject.addProperty("Content", keyword);
            soapObject.addProperty("CurrPage", currentPage);
            soapObject.addProperty("PageSize", pageSize);
            task.execute(soapObject);
        }
    }

    @Override
    public void cancel() {
        // Stops the most recently started request, if any.
        if(task!=null)task.cancel(true);
    }

    @Override
    public void search(String keyword) {

    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean canLoadNext() {
        return false;
    }
}
