// Part of the stand-in server (see StubServer): the content (HTML) of the headline Id, from
// data/jhnews/news.json, encrypted for the app's CipherUtils.
package stubserver.appapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.Crypto;
import stubserver.Data;
import stubserver.Json;
import stubserver.JsonMethod;

public class GetJHNewsContent implements JsonMethod {
    @Override
    public String answer(Map<String, String> params) throws Exception {
        for (JsonElement e : Data.<JsonArray>json("jhnews/news.json", JsonArray.class)) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("Id").getAsString().equals(params.get("Id")) && item.has("Content")) {
                return Json.status(1, "", Crypto.encrypt(item.get("Content").getAsString()));
            }
        }
        return Json.status(0, "没有找到该新闻", null);
    }
}
