// Part of the stand-in server (see StubServer): one page (Page from 1, PageSize) of the headlines
// [{Title, Date, Id}] of a category and source, from data/jhnews/news.json, encrypted for the
// app's CipherUtils.
package stubserver.appapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.Crypto;
import stubserver.Data;
import stubserver.Json;
import stubserver.JsonMethod;

public class GetJHNewsList implements JsonMethod {
    @Override
    public String answer(Map<String, String> params) throws Exception {
        int size = Integer.parseInt(params.getOrDefault("PageSize", "30"));
        int first = (Integer.parseInt(params.getOrDefault("Page", "1")) - 1) * size;
        JsonArray page = new JsonArray();
        int i = 0;
        for (JsonElement e : Data.<JsonArray>json("jhnews/news.json", JsonArray.class)) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("category").getAsString().equals(params.get("category"))
                    && item.get("source").getAsString().equals(params.get("source")) && i++ >= first && page.size() < size) {
                page.add(item);
            }
        }
        return Json.status(1, "", Crypto.encrypt(page.toString()));
    }
}
