// Part of the stand-in server (see StubServer): the categories [{Name, Id}] of the JSON news
// source Name, from data/jhnews/categories.json, encrypted for the app's CipherUtils.
package stubserver.appapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.Crypto;
import stubserver.Data;
import stubserver.Json;
import stubserver.JsonMethod;

public class GetJHNewsCategory implements JsonMethod {
    @Override
    public String answer(Map<String, String> params) throws Exception {
        JsonArray types = Data.<JsonObject>json("jhnews/categories.json", JsonObject.class).getAsJsonArray(params.get("Name"));
        return types == null ? Json.status(0, "没有这个新闻源", null) : Json.status(1, "", Crypto.encrypt(types.toString()));
    }
}
