/*
 * Receives a parsed JSON object on success, or a failure message.
 */
package app.remote;

import org.json.JSONObject;

public interface JsonCallback {
    public void onSuccess(JSONObject jo);

    public void onFailure(String msg);
}
