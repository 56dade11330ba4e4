/*
 * Fetches the small classes under one large class from the SOAP service, taking the large-class id
 * from the intent's "intent_id" extra. Each load builds a fresh SoapRetryTask that reports to the
 * listener; cancel stops the latest one, and search does nothing.
 */
package app.health.remote;

import android.content.Context;
import android.content.Intent;

import org.ksoap2.serialization.SoapObject;

import app.notification.PagedLoader;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

public class SmallClassTask extends PagedLoader {
    private Context context;
    private SoapCallback listener;
    private SoapRetryTask task;
    private Intent intent;

    public SmallClassTask(Context context, SoapCallback listener, Intent intent) {
        this.intent = intent;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void load() {
        // The extra is read on each load rather than in the constructor, so it must be on the
        // intent before load runs; if it is absent, null is sent as LargeClass.
        String id = intent.getStringExtra("intent_id");
        task = new SoapRetryTask(context, listener);
        SoapObject req = task.newRequest("GetJianKangShiWanGeWeiShenMeSmallClass");
        req.addProperty("License", "YOUR_LICENSE_KEY");
        req.addProperty("LargeClass", id);
        task.execute(req);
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
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void search(String keyword) {

    }
}
