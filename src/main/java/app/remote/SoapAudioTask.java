/*
 * Calls a SOAP operation off the UI thread with a JSON parameter built from the execute arguments,
 * and reports the response to a SoapAudioListener. Callers pass params[0] as Mode and params[1] as
 * Parameters. Passing more than two arguments switches the operation from GetOnlineAudio to
 * NewsManage. onPreExecute shows the optional dialog or cancels the task when offline.
 * onPostExecute reads property 0 as the success flag and picks the success path or a failure
 * message from Msg or Results, treating text containing "anyType" as empty.
 */
package app.remote;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.wellelor.boyinfo.R;

import app.util.AppUtils2;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapAudioTask extends AsyncTask<String, Void, SoapObject> {
    private Context context;
    private ProgressDialog dialog;
    private SoapAudioListener callback;
    private boolean showDialog;
    /**
     * Static and public; within this class it is only ever reset to 0 after a response has been
     * handled.
     */
    public static int requestCount;
    public String[] params;
    /**
     * Names both the SOAP operation and the tail of the SOAP action URL built in doInBackground.
     */
    private String serviceName="GetOnlineAudio";

    public SoapAudioTask(Context context, SoapAudioListener callback, boolean showDialog) {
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
     * With ("1", "x") this returns {"Mode":"1","Parameters":"x"}. Fewer than two arguments throws
     * an index exception rather than JSONException, which escapes here and is caught in
     * doInBackground, leaving the result null.
     */
    private String buildParams(String... params) {
        if (params != null) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("Mode", params[0]);
                jo.put("Parameters", params[1]);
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
        this.params = params;
        try {
             // Only the argument count matters here; arguments past index 1 are never sent.
             if(params.length>2){
                serviceName="NewsManage";
            }
            SoapObject req = new SoapObject("http://tempuri.org/", serviceName);

            req.addProperty("Parameters", buildParams(params));
            
            String URL = "http://tempuri.org/IService/"+serviceName;
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER10);

            soapEnvelope.bodyOut = req;
            // ksoap2's .NET mode, set together with the namespace above, shapes the envelope for a
            // .NET-style service.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(req);

            // 10-second timeout on the HTTP transport.
            HttpTransportSE httpSE = new HttpTransportSE("http://soap.example:9003", 10000);
            httpSE.call(URL, soapEnvelope);
            Object obj = soapEnvelope.bodyIn;

            // bodyIn is accepted only when it is a SoapObject; anything else, including a thrown
            // exception, leaves the result null and ends in the no-content failure.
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
            // Missing properties become "" so the contains checks below never see null.
            String Results = result.hasProperty("Results") ? result.getProperty("Results").toString() : "";
            String Msg = result.hasProperty("Msg") ? result.getProperty("Msg").toString() : "";
            // parseBoolean is true only for the text "true" in any letter case, so any other value
            // of property 0 takes the failure branch.
            if (Boolean.parseBoolean(result.getProperty(0).toString())) {
                // A successful reply whose Results text contains "anyType" is treated as no
                // content. This early return also skips the requestCount reset at the end.
                if (Results.contains("anyType")) {
                    if(callback!=null){
                        callback.onFailure(context.getResources().getString(R.string.err_no_content));
                    }
                    return;
                } else {
                    if(callback!=null){
                        callback.onSuccess(result);
                    }
                }
            } else {
                // Failure text is chosen in order: a real Msg, then a real Results value, then a
                // generic retry message.
                if (result.hasProperty("Msg") && !Msg.contains("anyType")) {
                    if(callback!=null){
                        callback.onFailure(Msg);
                    }
                } else {
                    if (result.hasProperty("Results")
                            && !Results.contains("anyType")) {
                        if(callback!=null){
                            callback.onFailure(Results);
                        }
                        
                    } else {
                            if(callback!=null){
                                callback.onFailure(context
                                        .getString(R.string.str_err_tryagain));
                            }
                    }
                }
            }
        } else {
            if(callback!=null){
                callback.onFailure(context.getString(R.string.err_no_content));
            }
        }

        // Reached on every handled path except the empty-success early return above.
        requestCount=0;
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {

        // Only an offline device produces a callback here; other cancellations stay silent.
        if(!AppUtils2.isNetworkConnected(context)){
            if (callback != null) {
                callback.onFailure(context.getString(R.string.err_no_network));
            }
        }
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        // When offline, the task cancels before any request is sent, so onCancelled follows
        // instead of onPostExecute.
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
     * onSuccess hands over the whole response object, so the caller reads its properties itself.
     */
    public interface SoapAudioListener {

        public void onSuccess(SoapObject result);

        public void onFailure(String Msg);
    }
}
