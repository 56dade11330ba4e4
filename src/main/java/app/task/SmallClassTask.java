/*
 * Loads the subcategories of one category through a SOAP call as a PagedLoader. The category id
 * comes from the launching Intent, read on each load(), and the result goes to the SoapCallback
 * given to the constructor. cancel() stops the last started request, and search() does nothing.
 */
package app.task;

import android.content.Context;
import android.content.Intent;

import app.notification.PagedLoader;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import org.ksoap2.serialization.SoapObject;

public class SmallClassTask extends PagedLoader {

    private SoapRetryTask task;
    private Context context;
    private SoapCallback request;
    private Intent intent;

    public SmallClassTask(Context context,SoapCallback request,Intent intent) {
        this.intent = intent;
        this.context = context;
        this.request = request;
    }

    @Override
    public void load() {
        // A missing "intent_id" extra yields null, which is still sent as the LargeClass property.
        String itemId = intent.getStringExtra("intent_id");
        task = new SoapRetryTask(context,request);
        SoapObject soapObject = task.newRequest("GetDuanWenXueSmallClass");
        soapObject.addProperty("License","YOUR_LICENSE");
        soapObject.addProperty("LargeClass",itemId);
        task.execute(soapObject);
    }

    @Override
    public void cancel() {
        // Does nothing when load() has not run yet.
        if(task!=null)task.cancel(true);
    }

    @Override
    public void search(String keyword) {

    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean canLoadNext() {
        return false;
    }
}
