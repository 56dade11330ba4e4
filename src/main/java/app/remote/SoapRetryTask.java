/*
 * Sends a caller-built SoapObject through a SoapClient off the UI thread and passes the raw SOAP
 * reply to a SoapCallback. Property 0 is read as a boolean success flag; when it is true, the
 * result goes to onSuccess. When it is false, the text of "Msg" or else "Results" goes to
 * onFailure. If neither is present, the same request is re-sent by a new task after 3 seconds,
 * counted in a static counter shared by all instances.
 */
package app.remote;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.wellelor.boyinfo.R;

import app.util.AppUtils2;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpResponseException;
import org.xmlpull.v1.XmlPullParserException;

public class SoapRetryTask extends AsyncTask<SoapObject, Void, SoapObject> {
    private Context context;
    private ProgressDialog dialog;
    private SoapCallback callback;
    private boolean showDialog = true;
    /**
     * Shared through static storage by each task and the retries it spawns; reset to 0 whenever an
     * outcome is delivered.
     */
    private static int retryCount;
    private final long timeout = 3000;
    private SoapClient client;
    /**
     * Holds the request so a retry can resend it unchanged.
     */
    private SoapObject lastRequest;

    public SoapRetryTask(Context context, SoapCallback callback) {
        this(context, callback, true);
    }

    public SoapRetryTask(Context context, SoapCallback callback,
            boolean showDialog) {
        this.context = context;
        this.callback = callback;
        client = new SoapClient(context);
        this.showDialog = showDialog;
        if (showDialog) {
            dialog = new ProgressDialog(this.context);
            dialog.setMessage(this.context.getString(R.string.loading));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Build the request with this method, fill it in, then pass it to execute.
     */
    public SoapObject newRequest(String methodName) {
        return client.newRequest(methodName);
    }

    @Override
    protected SoapObject doInBackground(SoapObject... params) {
        try {
            // A task cancelled before it runs returns null without contacting the service.
            if (isCancelled()) {
                return null;
            }
            lastRequest = params[0];
            return client.call(params[0]);
        } catch (HttpResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // Transport and parse failures give null, reported below as no content and never retried.
        return null;
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        if (isCancelled()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no callback, the method returns right after dismissing the dialog, and the retry
        // counter is left unchanged.
        if (callback == null) {
            return;
        }
        if (result != null && result.getPropertyCount() > 0) {

            AppUtils2.logWarning("result", result.toString());

            // Only the text "true" in any letter case counts as success.
            if (Boolean.parseBoolean(result.getProperty(0).toString())) {
                callback.onSuccess(result);
                retryCount = 0;
            } else {
                // Unlike the other tasks here, Msg and Results are forwarded as-is, even if their
                // text contains "anyType".
                if (result.hasProperty("Msg")) {
                    callback.onFailure(result.getProperty("Msg").toString());
                    retryCount = 0;
                } else {
                    if (result.hasProperty("Results")) {
                        callback.onFailure(result.getProperty("Results").toString());
                        retryCount = 0;
                    } else {
                        // Starting from 0, three retries are scheduled before the counter reaches
                        // 3 and the fourth failure is reported, giving at most four attempts.
                        if (retryCount < 3) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The retry reuses this task's context, callback and dialog
                                    // setting, and the identical request object.
                                    new SoapRetryTask(context, callback,
                                            showDialog)
                                            .execute(new SoapObject[] { lastRequest });
                                }
                            }, timeout);
                            retryCount++;
                            return;
                        } else {
                            retryCount = 0;
                            callback.onFailure("请求失败，请重试");
                        }
                    }
                }
            }
        } else {
            // A null or property-less reply counts as no content, whether it came from an
            // exception or from the service.
            callback.onFailure(context.getString(R.string.err_no_content));
            retryCount = 0;
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        // Reports only when cancellation coincides with the device being offline.
        if (callback != null&&!AppUtils2.isNetworkConnected(context)) {
            callback.onFailure(context.getString(R.string.err_no_network));
        }
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        // When offline, the task cancels before any request is made, so the framework calls
        // onCancelled rather than onPostExecute.
        if (AppUtils2.isNetworkConnected(context)) {
            if (dialog != null && !dialog.isShowing()) {
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            cancel(true);
        }
        super.onPreExecute();
    }
}
