/*
 * Loads one page of titles within a subcategory through SOAP. It sends the inherited keyword as
 * SmallClass together with currentPage and pageSize, and runs each request on a new SoapRetryTask.
 */
package app.soap;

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
        // Unlike SearchLoader, this method does not check the inherited fields first. The request
        // is always built from whatever values they currently hold, including -1 or null.
        task = new SoapRetryTask(context, listener);
        SoapObject request = task.newRequest("GetFanWenWangTitle");
        request.addProperty("License", "YOUR_LICENSE_KEY");
        request.addProperty("SmallClass", keyword);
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
        // Returns true, while scenic TitleLoader returns false for the same method.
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
