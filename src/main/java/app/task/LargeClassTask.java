/*
 * Loads the top-level category list through a SOAP call as one kind of PagedLoader. load() starts
 * a new SoapRetryTask, which reports its result to the SoapCallback given to the constructor, and
 * cancel() stops the task last started. search() opens the search screen instead of querying here.
 */
package app.task;

import android.content.Context;

import app.notification.ContentNavigator;
import app.notification.PagedLoader;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import org.ksoap2.serialization.SoapObject;

public class LargeClassTask extends PagedLoader {

    private SoapRetryTask task;
    private Context context;
    private SoapCallback request;
    private String text = null;

    public LargeClassTask(Context context,SoapCallback request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public void load() {
        // A new task per load; the field keeps only the latest, which is the one cancel() stops.
        task = new SoapRetryTask(context,request);
        SoapObject soapObject = task.newRequest("GetDuanWenXueLargeClass");
        soapObject.addProperty("License","YOUR_LICENSE");
        task.execute(soapObject);
    }

    @Override
    public void cancel() {
        // Does nothing before the first load().
        if(task!=null)task.cancel(true);
    }

    @Override
    public void search(String keyword) {
        ContentNavigator.openSearch("SearchDuanWenXue",keyword,context);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean canLoadNext() {
        return true;
    }
}
