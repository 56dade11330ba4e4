/*
 * Fetches the subcategories of one top-level category through SOAP and reads the parent category
 * from the Intent given to the constructor. Each load starts a new task that reports to the
 * caller's callback, and cancel stops only the latest one.
 */
package app.soap;

import android.content.Context;
import android.content.Intent;

import app.notification.PagedLoader;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import org.ksoap2.serialization.SoapObject;

public class SmallClassLoader extends PagedLoader {
    private SoapRetryTask task;
    private Intent intent;
    private SoapCallback listener;
    private Context context;

    public SmallClassLoader(Context context, SoapCallback listener, Intent intent){
        this.intent = intent;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void load() {
        // getStringExtra returns null when the "intent_id" extra is missing, and that null is
        // still added as LargeClass.
        String largeClass = intent.getStringExtra("intent_id");
        task = new SoapRetryTask(context, listener);
        SoapObject request = task.newRequest("GetFanWenWangSmallClass");
        request.addProperty("License", "YOUR_LICENSE_KEY");
        request.addProperty("LargeClass", largeClass);
        task.execute(request);
    }

    @Override
    public void cancel() {
        // task is null before the first load, and this check keeps cancel from throwing in that
        // case.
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
