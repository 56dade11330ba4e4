/*
 * Calls a SOAP search operation off the UI thread, sending the current user's id and password with
 * JSON parameters, and returns the Results text to a SoapSearchListener. Callers pass params[0] as
 * Mode and params[1] as Param. onPostExecute reads property 0 as the success flag and calls
 * onSuccess only when a usable Results value exists. A failed reply without a usable Msg or
 * Results is re-sent with the same arguments after 3 seconds, up to three times. The static
 * counter tracking those retries is shared by all instances.
 */
package app.remote;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.user.UserSettings;

import app.util.AppUtils2;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapSearchTask extends AsyncTask<String, Void, SoapObject> {
    private Context context;
    private ProgressDialog dialog;
    private SoapSearchListener callback;
    private String[] params;
    private boolean showDialog;                
    /**
     * Static and non-final; each new task copies its current value into serviceName at
     * construction.
     */
    private static String DEFAULT_SERVICE = "BaiDuSearch";
    // shared across the retried tasks so the retry limit holds
    private static int retryCount;
    private String serviceName = DEFAULT_SERVICE;

    public SoapSearchTask(Context context, SoapSearchListener callback, boolean showDialog) {
        this.context = context;
        this.callback = callback;
        this.showDialog = showDialog;
        if (showDialog) {
            dialog = new ProgressDialog(this.context);
            dialog.setMessage(this.context.getString(R.string.loading));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * ("2", "abc") yields {"Mode":"2","Param":"abc"}. Note the key "Param" here, where
     * SoapAudioTask uses "Parameters".
     */
    private String buildParams(String... params) {
        if (params != null) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("Mode", params[0]);
                jo.put("Param", params[1]);
                return jo.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected SoapObject doInBackground(String... params) {
        SoapObject result = null;
        try {
            SoapObject req = new SoapObject("http://tempuri.org/", serviceName);

            // UserSettings.userInfo must be set before executing. If it is null, the exception is
            // caught below, the result stays null, and the caller receives the no-content failure.
            req.addProperty("UserId", UserSettings.userInfo.getUserId());
            req.addProperty("Passwd", UserSettings.userInfo.getPasswd());
            req.addProperty("Parameters", buildParams(params));
            // Results and Msg are sent as null-valued properties alongside the inputs.
            req.addProperty("Results", null);
            req.addProperty("Msg", null);

            // Stored for the retry in onPostExecute, which re-executes a new task with these same
            // arguments.
            this.params = params;

            String URL = "http://tempuri.org/IService/" + serviceName;
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);

            soapEnvelope.bodyOut = req;
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(req);
            
            // 10-second timeout; the SOAP action above is the fixed namespace plus "IService/" and
            // the operation name.
            HttpTransportSE httpSE = new HttpTransportSE("http://soap.example:9003", 10000);

            httpSE.call(URL, soapEnvelope);
            Object obj = soapEnvelope.bodyIn;

            // Only a SoapObject body is kept; a fault or other body leaves the result null.
            if (obj != null && obj instanceof SoapObject)
                result = (SoapObject) obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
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
            // Absent properties become "" so the "anyType" checks below cannot hit null.
            String Results = result.hasProperty("Results") ? result.getProperty("Results").toString() : "";
            String Msg = result.hasProperty("Msg") ? result.getProperty("Msg").toString() : "";
            if (Boolean.parseBoolean(result.getProperty(0).toString())) {
                // A success flag with no Results, or Results text containing "anyType", ends as no
                // content. This early return also skips super.onPostExecute.
                if (!result.hasProperty("Results") || Results.contains("anyType")) {
                    retryCount = 0;
                    callback.onFailure(context.getResources().getString(R.string.err_no_content));
                    return;
                } else {
                    // Emptiness is tested on the property at index 1, but the value delivered is
                    // looked up by the name "Results".
                    if(TextUtils.isEmpty(result.getProperty(1).toString())){
                        callback.onFailure(context.getResources().getString(R.string.err_no_content));
                    }else{
                        callback.onSuccess(result.getProperty("Results").toString());
                    }
                }
                retryCount = 0;
            } else {
                // Failure text comes from Msg first, then from Results, each only if its text
                // lacks "anyType"; only when neither is usable does the code retry.
                if (result.hasProperty("Msg") && !Msg.contains("anyType")) {
                    callback.onFailure(Msg);
                    retryCount = 0;
                } else {
                    if (result.hasProperty("Results") && !Results.contains("anyType")) {
                        callback.onFailure(Results);
                        retryCount = 0;
                    } else {
                        // From 0, three failures each schedule a retry and raise the counter to 3;
                        // the fourth failure resets it and reports the generic try-again string,
                        // for at most four attempts.
                        if (retryCount < 3) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable(){
                                public void run() {
                                    // The Runnable reads the params field, so the retry sends
                                    // exactly the arguments the failed attempt stored.
                                    new SoapSearchTask(context,callback,showDialog).execute(params);
                                }
                            }, 3000);
                            retryCount++;
                            return;
                        } else {
                            retryCount = 0;
                            callback.onFailure(context.getString(R.string.str_err_tryagain));
                        }
                    }
                }
            }
        } else {
            // A null or empty reply, including one produced by a caught exception, is reported as
            // no content and never retried.
            callback.onFailure(context.getString(R.string.err_no_content));
            retryCount = 0;
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        // Only an offline device produces a callback on cancellation.
        if (!AppUtils2.isNetworkConnected(context)) {
            callback.onFailure(context.getString(R.string.err_no_network));
        }
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        // Cancelling before any request when offline makes the framework call onCancelled instead
        // of onPostExecute.
        if (AppUtils2.isNetworkConnected(context)) {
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

    /**
     * onSuccess receives only the Results text, not the whole reply.
     */
    public interface SoapSearchListener {

        public void onSuccess(String value);

        public void onFailure(String Msg);
    }
}
