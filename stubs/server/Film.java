// Part of the stand-in server (see StubServer): the video service (Interface mode 电视直播).
// Catalogue: data/film/catalogue.json, source name -> its categories {TypeName, Url, items:
// [{Title, Url, lines:[{Key, Name, Url}]}]}. Favourites: data/film/favourites.json, entries
// {Id, UserId, SourceName, Title, Url}. Answers {State, Msg, Data}, Data the JSON text of a list.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Film {
    private static final String FAVOURITES = "film/favourites.json";

    private Film() {
    }

    public static synchronized String answer(String mode, Map<String, String> p) throws Exception {
        JsonObject catalogue = JsonParser.parseString(Data.read("film/catalogue.json")).getAsJsonObject();
        JsonArray source = catalogue.getAsJsonArray(p.getOrDefault("Source", ""));
        JsonArray list = new JsonArray();
        switch (mode) {
            case "来源":
                for (String name : catalogue.keySet()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("Source", name);
                    list.add(row);
                }
                return Json.state(true, list, "");
            case "分类":
                if (source == null) {
                    return Json.state(false, null, "没有该来源");
                }
                for (JsonElement type : source) {
                    list.add(pick(type.getAsJsonObject(), "TypeName", "Url"));
                }
                return Json.state(true, list, "");
            case "列表":
            case "搜索":
                String content = p.getOrDefault("Content", "");
                for (JsonObject item : items(source)) {
                    if ("列表".equals(mode) ? item.get("Url").getAsString().startsWith(p.getOrDefault("Url", "") + "/")
                            : !content.isEmpty() && item.get("Title").getAsString().contains(content)) {
                        list.add(pick(item, "Title", "Url"));
                    }
                }
                return list.size() == 0 ? Json.state(false, null, "没有找到相关视频") : Json.state(true, list, "");
            case "线路":
                for (JsonObject item : items(source)) {
                    if (item.get("Url").getAsString().equals(p.get("Url"))) {
                        return Json.state(true, item.getAsJsonArray("lines"), "");
                    }
                }
                return Json.state(false, null, "没有可用的线路");
            default:
                return favourites(mode, p);
        }
    }

    /** 添加收藏, 获取收藏, 删除收藏 of the user UserId. */
    private static String favourites(String mode, Map<String, String> p) throws Exception {
        String user = p.getOrDefault("UserId", "");
        if (user.isEmpty()) {
            return Json.state(false, null, "请先登录");
        }
        JsonArray saved = JsonParser.parseString(Data.read(FAVOURITES)).getAsJsonArray();
        JsonArray list = new JsonArray();
        int next = 1;
        for (JsonElement e : saved) {
            JsonObject f = e.getAsJsonObject();
            next = Math.max(next, f.get("Id").getAsInt() + 1);
            if (user.equals(f.get("UserId").getAsString())) {
                list.add(pick(f, "Title", "Url", "SourceName", "Id"));
            }
        }
        switch (mode) {
            case "获取收藏":
                return Json.state(true, list, "");
            case "添加收藏":
                for (JsonElement e : list) {
                    if (e.getAsJsonObject().get("Url").getAsString().equals(p.get("Url"))) {
                        return Json.state(false, null, "已经收藏过了");
                    }
                }
                JsonObject f = pick(Data.GSON.toJsonTree(p).getAsJsonObject(), "SourceName", "Title", "Url");
                f.addProperty("Id", next);
                f.addProperty("UserId", user);
                saved.add(f);
                Data.write(FAVOURITES, saved);
                return Json.state(true, null, "收藏成功");
            case "删除收藏":
                List<String> ids = new ArrayList<>();
                for (JsonElement id : JsonParser.parseString(p.getOrDefault("List", "[]")).getAsJsonArray()) {
                    ids.add(id.getAsJsonObject().get("Id").getAsString());
                }
                return Data.delete(FAVOURITES, saved, user, ids);
            default:
                return Json.state(false, null, "未知的接口");
        }
    }

    private static List<JsonObject> items(JsonArray source) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement type : source == null ? new JsonArray() : source) {
            for (JsonElement item : type.getAsJsonObject().getAsJsonArray("items")) {
                items.add(item.getAsJsonObject());
            }
        }
        return items;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject row = new JsonObject();
        for (String key : keys) {
            row.add(key, from.get(key));
        }
        return row;
    }
}
