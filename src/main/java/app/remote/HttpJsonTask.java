/*
 * Sends a JSON request to a fixed API base URL off the UI thread and reports the decoded outcome
 * to an HttpJsonListener. Callers pass params[0] as the JSON parameter string and params[1] as the
 * path appended to the base URL. requestMode 0 (the default) sends it with postJson, and any other
 * value sends it with getJson. onPreExecute shows the optional progress dialog, or cancels the
 * task when the device is offline. onPostExecute dismisses the dialog and parses the body as an
 * NbsBaseBean, calling onSuccess for a positive status and onError otherwise.
 */
package app.remote;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean.NbsBaseBean;
import com.wellelor.happyboy.util.JsonUtils;

import app.util.JsonUtils2;
import app.util.AppUtils2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonTask extends AsyncTask<String, Void, String> {
    private Context context;
    private ProgressDialog dialog;
    private HttpJsonListener callback;
    /**
     * Defaults to true; the constructors assign it before calling init, because init reads it to
     * decide whether to build the dialog at all.
     */
    private boolean showDialog = true;
    private String[] params;
    private int retryCount = 0;
    /**
     * 0 selects POST; every other value selects GET.
     */
    private int requestMode=0;
    public HttpJsonTask(Context context, HttpJsonListener callback,
            boolean showDialog,int mode) {
        this.showDialog=showDialog;
        this.requestMode=mode;
        // init must run after showDialog and requestMode are assigned, since it builds the dialog
        // only when showDialog is already true.
        init(context, callback);
    }

    public HttpJsonTask(Context context, HttpJsonListener callback,
            boolean showDialog) {
        this.showDialog = showDialog;
        init(context, callback);
    }

    /**
     * Keeps both defaults: the dialog is shown and the request is sent as POST.
     */
    public HttpJsonTask(Context context, HttpJsonListener callback) {
        init(context, callback);
    }

    private void init(Context context, HttpJsonListener callback) {
        this.context = context;
        this.callback = callback;
        // When the flag is false, dialog stays null, which is why every later use checks dialog !=
        // null first.
        if (showDialog) {
            dialog = new ProgressDialog(this.context);
            dialog.setMessage(this.context.getString(R.string.loading));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCanceledOnTouchOutside(false);
        }
    }
    
    /**
     * Converts the param JSON into a query string and appends it to url, so a param of {"a":1} on
     * ".../x" requests ".../x?a=1". Sends GET with 30-second connect and read timeouts. Returns
     * the first response line as bytes only on HTTP 200; any other status, an IOException or an
     * empty body returns null.
     */
    public static byte[] getJson(String url, String param) {
        HttpURLConnection conn;
        try {
            if (!TextUtils.isEmpty(param)) {
                url += buildQuery(JsonUtils.jsonToHashMap(param));
            }
            URL address = new URL(url);
            conn = (HttpURLConnection) address.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type",
                    "application/json; charset=UTF-8");
            conn.setRequestProperty("accept", "application/json");
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));

                try {
                    String temp = br.readLine();
                    // Only the first line is read, so the server's JSON reply has to arrive on a
                    // single line to be returned whole.
                    return temp == null ? null : temp.getBytes();
                } finally {
                    br.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Posts the param string wrapped as the string value of key "Param", so "{\"id\":3}" is sent
     * as {"Param":"{\"id\":3}"} rather than as a nested object. Returns the first response line on
     * HTTP 200 and null on any other status or error.
     */
    public static byte[] postJson(String url, String param) {
        HttpURLConnection conn;
        try {
            
            URL address = new URL(url);
            conn = (HttpURLConnection) address.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            
            conn.setRequestProperty("Content-Type",
                    "application/json; charset=UTF-8");
            conn.setRequestProperty("accept", "application/json");
            JSONObject jo = new JSONObject();
            jo.put("Param", param);
            
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(jo.toString().getBytes());
            outputStream.flush();
            outputStream.close();
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is));

                String temp = br.readLine();
                br.close();
                return temp == null ? null : temp.getBytes();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Produces "?k1=v1&k2=v2" by writing each entry followed by "&" and then deleting the last
     * character. Entries follow HashMap iteration order, and values go in through their toString
     * without encoding. For an empty map, the deletion removes the "?" itself and the result is
     * "". A null map throws inside the try, so the result is just "?".
     */
    public static String buildQuery(HashMap<String,Object> hm) {
        StringBuilder query=new StringBuilder();
        query.append("?");
        try{
            for (Map.Entry<String, Object> entry : hm.entrySet()) {
                query.append(entry.getKey());
                query.append("=");
                query.append(entry.getValue());
                query.append("&");
            }
            query.deleteCharAt(query.length() - 1);
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return query.toString();
    }
    
    @Override
    protected String doInBackground(String... params) {
        this.params = params;
        byte[] temp = null;
        // The same params[0] and params[1] layout serves both modes; only the HTTP method and the
        // way the parameter travels differ.
        if(requestMode==0){
            temp=postJson("http://service.example/ServiceApi/Api/appApi/" + params[1],params[0]);
        }else{
            temp=getJson("http://service.example/ServiceApi/Api/appApi/" + params[1],params[0]);
        }
        
        // A null from either request method (non-200 status, I/O failure, empty body) becomes a
        // null result, which onPostExecute reports through onError(-1, ...).
        if (temp != null) {
            return new String(temp);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String value) {
        if (isCancelled()) {
            return;
        }
        
        try{
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if(callback!=null){
                // A null or empty body yields status -1 with a fixed retry-prompt message.
                if(TextUtils.isEmpty(value)){
                    callback.onError(-1, "请求失败，请重试");
                }else{
                    retryCount = 0;
                    // getData is cast to String, so a response whose data is not a string throws
                    // ClassCastException, which the catch below turns into onError(-1, ...).
                    NbsBaseBean nbsBaseBean= JsonUtils2.fromJson(value, NbsBaseBean.class);
                    if(nbsBaseBean!=null){
                        if(nbsBaseBean.getStatus()>0){
                            callback.onSuccess((String) nbsBaseBean.getData(),nbsBaseBean.getMsg());
                        }else{
                            // A status of zero or below goes to onError with the server's Msg, or
                            // with a fixed failure text when Msg is empty.
                            callback.onError(nbsBaseBean.getStatus(), TextUtils.isEmpty(nbsBaseBean.getMsg())?"请求失败":nbsBaseBean.getMsg());
                        }
                    }else{
                        callback.onError(-1, "请求失败，请重试");
                    }
                }
            }
        }catch(Exception e){
            // This also fires when onSuccess itself throws, so a listener can see onSuccess
            // followed by onError for the same response.
            if (callback != null) {
                callback.onError(-1, "请求失败");
            }
            e.printStackTrace();
        }
        
        super.onPostExecute(value);
    }

    @Override
    protected void onCancelled() {
        // Cancellation reaches the listener only when the device is offline, as status 0 with the
        // no-network string; any other cancellation is silent.
        retryCount = 0;
        if (callback != null && !AppUtils2.isNetworkConnected(context)) {
            callback.onError(0,context.getString(R.string.err_no_network));
        }
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Cancelling here, before the background work starts, makes AsyncTask deliver onCancelled
        // instead of onPostExecute.
        if (AppUtils2.isNetworkConnected(context)) {
            if (dialog != null && !dialog.isShowing()) {
            	// An exception from show is only logged, so the request still proceeds without the
            	// dialog.
            	try{
            		dialog.show();	
            	}catch(Exception e){
            		e.printStackTrace();
            	}
                
            }
        } else {
            cancel(true);
        }
    }

    /**
     * onError receives -1 for transport or parse failures, 0 for no network, or the server's own
     * non-positive status.
     */
    public interface HttpJsonListener {
        public void onSuccess(String data,String msg);

        public void onError(int status,String msg);
    }

}
