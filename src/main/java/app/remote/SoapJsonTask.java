/*
 * Sends a caller-built SoapObject through a SoapClient off the UI thread and decodes property 0 of
 * the reply as JSON for a JsonCallback. Callers obtain the request from newRequest, fill it in,
 * and pass it to execute. When "State" is true, the JSON goes to onSuccess; when it is false with
 * a "Msg", that text goes to onFailure. When it is false without a "Msg", the same request is
 * re-sent by a fresh task after 3 seconds, with the attempts counted in a static counter shared by
 * every instance.
 */
package app.remote;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.wellelor.boyinfo.R;

import app.util.AppUtils2;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpResponseException;
import org.xmlpull.v1.XmlPullParserException;

public class SoapJsonTask extends AsyncTask<SoapObject, Void, SoapObject> {
    /**
     * The context is held weakly so a pending task or scheduled retry does not keep it reachable.
     */
    private WeakReference<Context> contextRef;
    private ProgressDialog dialog;
    private JsonCallback callback;
    private boolean showDialog = true;
    /**
     * Static, so the count carries over from a task to the retry task it spawns; every final
     * outcome resets it to 0.
     */
    private static int retryCount;
    /**
     * Delay before a retry, in milliseconds.
     */
    private final long timeout = 3000;
    private SoapClient client;
    /**
     * Remembered so a retry can re-send exactly the same request object.
     */
    private SoapObject lastRequest;

    public SoapJsonTask(Context context, JsonCallback callback) {
        this(context, callback, true);
    }

    public SoapJsonTask(Context context, JsonCallback callback,
            boolean showDialog) {
        contextRef = new WeakReference<Context>(context);
        this.callback = callback;
        client = new SoapClient(context);
        this.showDialog = showDialog;
        if (showDialog) {
            dialog = new ProgressDialog(contextRef.get());
            dialog.setMessage(contextRef.get().getString(R.string.loading));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Delegates to the SoapClient so the request is shaped for the same client that sends it.
     */
    public SoapObject newRequest(String methodName) {
        return client.newRequest(methodName);
    }

    @Override
    protected SoapObject doInBackground(SoapObject... params) {
        try {
            // A task cancelled before it starts returns null without calling the service.
            if (isCancelled()) {
                return null;
            }
            lastRequest = params[0];
            // Only the first request is sent; any further arguments are ignored.
            return client.call(params[0]);
        } catch (HttpResponseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // Any of these failures gives null, which onPostExecute reports as no content without
        // retrying.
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
        if (result != null && result.getPropertyCount() > 0) {
            try {
                // Property 0 must be JSON text such as {"State":true,...}; non-JSON text or a
                // missing "State" throws JSONException and ends in the bad-data failure below.
                JSONObject json = new JSONObject(result.getProperty(0)
                        .toString());
                if (json.getBoolean("State")) {
                    callback.onSuccess(json);
                    retryCount = 0;
                } else {
                    if (json.has("Msg")) {
                        callback.onFailure(json.getString("Msg"));
                        retryCount = 0;
                    } else {
                        // With the counter at 0, a failed attempt schedules a retry and sets it to
                        // 1; the same happens at 1 and 2. At 3 the fourth failure gives up, so
                        // there are at most four attempts in all.
                        if (retryCount < 3) {
                            AppUtils2.logWarning("result", "开始重连");
                            // onPostExecute runs on the UI thread, so this Handler posts the retry
                            // there. A new task is built because an AsyncTask instance can execute
                            // only once.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new SoapJsonTask(contextRef.get(), callback,
                                            showDialog)
                                            .execute(new SoapObject[] { lastRequest });
                                }
                            }, timeout);
                            retryCount++;
                            // The callback stays uncalled for now; a result reaches it only when a
                            // later attempt finishes.
                            return;
                        } else {
                            retryCount = 0;
                            callback.onFailure("请求失败，请重试");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onFailure("错误数据");
                retryCount = 0;
            }
        } else {
            callback.onFailure(contextRef.get().getString(R.string.err_no_content));
            retryCount = 0;
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        // Failure is reported on cancellation only when the device is offline.
        if (!AppUtils2.isNetworkConnected(contextRef.get())) {
            callback.onFailure(contextRef.get().getString(R.string.err_no_network));
        }
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        // Offline devices cancel before any request is sent, so onCancelled runs instead of
        // onPostExecute.
        if (AppUtils2.isNetworkConnected(contextRef.get())) {
            if (dialog != null && !dialog.isShowing()) {
                try {
                    dialog.show();
                } catch (Exception e) {
                    Log.w("WebAsyncTask", "mDialog at close time" + " of Exception : " + e.getMessage());
                }
            }
        } else {
            cancel(true);
        }
        super.onPreExecute();
    }
}
