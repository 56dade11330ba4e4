/*
 * Requests the scenic sites of one province through a SOAP call and reads the province from the
 * Intent the loader was built with. Each load builds a new request and runs it on a new
 * SoapRetryTask that reports to the caller's callback. cancel only reaches the task from the
 * latest load.
 */
package app.scenic;

import android.content.Context;
import android.content.Intent;

import app.notification.PagedLoader;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import org.ksoap2.serialization.SoapObject;

public class CityLoader extends PagedLoader {
    private SoapRetryTask task;
    private Intent intent;
    private SoapCallback listener;
    private Context context;

    public CityLoader(Context context, SoapCallback listener, Intent intent){
        this.intent = intent;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void load() {
        // getStringExtra returns null when the "intent_id" extra is absent, and that value is
        // still passed as Province.
        String province = intent.getStringExtra("intent_id");
        task = new SoapRetryTask(context, listener);
        SoapObject request = task.newRequest("GetQuanGuoJingDianShi");
        request.addProperty("License", "YOUR_LICENSE_KEY");
        request.addProperty("Province", province);
        task.execute(request);
    }

    @Override
    public void cancel() {
        // task stays null until load runs, so this check lets cancel be called first without a
        // NullPointerException.
        if (task != null) task.cancel(true);
    }

    @Override
    public boolean isReady() {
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
