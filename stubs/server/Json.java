// Part of the stand-in server (see StubServer): the JSON answer forms of the app's services,
// each on one line. data is written as JSON text; a String stays as it is.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Json {
    private Json() {
    }

    /** service.example appApi: {status,msg,data}, data a JSON string (status > 0 is success). */
    public static String status(int status, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.addProperty("data", data == null || data instanceof String ? (String) data : Data.GSON.toJson(data));
        return o.toString();
    }

    /** api.example:8003/Api: {State,Data,Msg}. */
    public static String state(boolean state, Object data, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("State", state);
        o.addProperty("Data", data == null || data instanceof String ? (String) data : Data.GSON.toJson(data));
        o.addProperty("Msg", msg);
        return o.toString();
    }

    /** The forum API: {code,errMsg,data}, data a JSON value (code 0 is success). */
    public static String code(int code, String errMsg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("errMsg", errMsg);
        o.add("data", Data.GSON.toJsonTree(data));
        return o.toString();
    }

    /** The NBS and music APIs: {status,error,msg,data}, data a JSON value (status 1 is success). */
    public static JsonObject nbs(int status, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("error", 0);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }
}
