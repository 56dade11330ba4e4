// Part of the stand-in server (see StubServer): the online audio catalogue ("有声世界", window
// yssj) of the NBS API and the users' audio favourites and history of the appApi service.
// Catalogue: data/music/catalogue.json ("top" = the station list; "albums" = the items under a tid,
// value 0 a folder, 93 a direct stream, 94/95 a link the "jx" class resolves from "links", the
// address of each link id; "lyrics" by desc_tid).
// Records: data/music/records.json, one entry a MusicCollectionBean with its user and mode (1 one
// track, 2 an album page, -1 history).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public final class Music {
    /** Items per page of a listing or a search. */
    static final int PAGE_SIZE = 3;

    private Music() {
    }

    /** The NBS reply {status, error, msg, data} to a window=yssj request. */
    public static JsonObject answer(Map<String, String> q) throws Exception {
        JsonObject catalogue = JsonParser.parseString(Data.read("music/catalogue.json")).getAsJsonObject();
        String tid = q.getOrDefault("tid", "");
        switch (q.getOrDefault("class", "")) {
            case "search":
                // a folder opened from the results comes with its tid and no keyword: its items
                if (q.containsKey("keyword") || tid.isEmpty()) {
                    return search(catalogue.getAsJsonObject("albums"), q);
                }
            case "data":
                if (tid.isEmpty()) {
                    return Json.nbs(1, "", catalogue.get("top"));
                }
                JsonArray items = catalogue.getAsJsonObject("albums").getAsJsonArray(tid);
                return items == null ? Json.nbs(0, "没有找到该分类", null) : page(items, q);
            case "desc":
                JsonElement lyric = catalogue.getAsJsonObject("lyrics").get(tid);
                return lyric == null ? Json.nbs(0, "暂无简介", null) : Json.nbs(1, "", lyric);
            case "jx":
                JsonElement address = catalogue.getAsJsonObject("links").get(tid);
                if (address == null) {
                    return Json.nbs(0, "解析失败", null);
                }
                JsonObject link = new JsonObject();
                link.add("tid", address);
                return Json.nbs(1, "", link);
            default:
                return Json.nbs(0, "未知的接口", null);
        }
    }

    /** Items of the station site whose title holds the keyword; post_typeid1 "album" keeps folders, "track" the rest. */
    private static JsonObject search(JsonObject albums, Map<String, String> q) {
        String keyword = q.getOrDefault("keyword", "");
        String type = q.getOrDefault("post_typeid1", "");
        String site = q.get("site");
        JsonArray found = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : albums.entrySet()) {
            for (JsonElement e : entry.getValue().getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                boolean folder = item.get("value").getAsInt() == 0;
                if (!keyword.isEmpty() && item.get("title").getAsString().contains(keyword)
                        && (site == null || site.equals(item.get("site").getAsString()))
                        && !("album".equals(type) && !folder) && !("track".equals(type) && folder)) {
                    found.add(item);
                }
            }
        }
        if (found.size() == 0) {
            return Json.nbs(0, "没有找到相关内容", null);
        }
        return page(found, q);
    }

    /** Page "page" (from 1, kept within the pages there are) as MusicAlbumBaseBean. */
    private static JsonObject page(JsonArray items, Map<String, String> q) {
        int maxPage = Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page = Math.min(Math.max(1, Integer.parseInt(q.getOrDefault("page", "1"))), maxPage);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < items.size() && i < page * PAGE_SIZE; i++) {
            list.add(items.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("page", page);
        data.addProperty("max_page", maxPage);
        data.addProperty("position", q.getOrDefault("position", ""));
        data.add("list", list);
        return Json.nbs(1, "", data);
    }

    // ---- favourites and history (appApi) ----

    private static final String RECORDS = "music/records.json";

    /** Adds a record of mode; a favourite already saved (same user, mode and sign) is refused, a history entry is renewed. */
    public static synchronized String add(Map<String, String> p, int mode) throws Exception {
        String user = p.get("userid");
        if (user == null || user.isEmpty()) {
            return Json.status(0, "请先登录", null);
        }
        JsonArray records = records();
        int next = 1;
        for (int i = records.size() - 1; i >= 0; i--) {
            JsonObject r = records.get(i).getAsJsonObject();
            next = Math.max(next, r.get("id").getAsInt() + 1);
            if (user.equals(text(r, "userid")) && r.get("mode").getAsInt() == mode && text(r, "sign").equals(p.getOrDefault("sign", ""))) {
                if (mode > 0) {
                    return Json.status(0, "已经收藏过了", null);
                }
                records.remove(i);
            }
        }
        JsonObject record = new JsonObject();
        for (String key : new String[] { "name", "desc", "userid", "source", "sign", "title", "data" }) {
            record.addProperty(key, p.getOrDefault(key, ""));
        }
        record.addProperty("id", next);
        record.addProperty("mode", mode);
        record.addProperty("position", Integer.parseInt(p.getOrDefault("position", "0")));
        record.addProperty("seek", Long.parseLong(p.getOrDefault("seek", "0")));
        records.add(record);
        Data.write(RECORDS, records);
        return Json.status(1, mode > 0 ? "收藏成功" : "已记录", null);
    }

    /** Updates the saved place (position, seek, title) of the user's favourite with that id, or else that sign. */
    public static synchronized String alter(Map<String, String> p) throws Exception {
        JsonArray records = records();
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            boolean same = p.getOrDefault("id", "0").equals("0")
                    ? r.get("mode").getAsInt() > 0 && text(r, "sign").equals(p.getOrDefault("sign", ""))
                    : r.get("id").getAsString().equals(p.get("id"));
            if (same && text(r, "userid").equals(p.getOrDefault("userid", ""))) {
                r.addProperty("position", Integer.parseInt(p.getOrDefault("position", "0")));
                r.addProperty("seek", Long.parseLong(p.getOrDefault("seek", "0")));
                r.addProperty("title", p.getOrDefault("title", ""));
                Data.write(RECORDS, records);
                return Json.status(1, "已更新", null);
            }
        }
        return Json.status(0, "没有找到该收藏", null);
    }

    /** {list:[...]} of the user's records of mode, newest first, page Page of Qty. */
    public static synchronized String list(Map<String, String> p, int mode) throws Exception {
        String user = p.getOrDefault("UserId", "");
        int qty = Integer.parseInt(p.getOrDefault("Qty", "10"));
        int skip = (Integer.parseInt(p.getOrDefault("Page", "1")) - 1) * qty;
        JsonArray list = new JsonArray();
        JsonArray records = records();
        for (int i = records.size() - 1; i >= 0 && list.size() < qty; i--) {
            JsonObject r = records.get(i).getAsJsonObject();
            if (!user.isEmpty() && user.equals(text(r, "userid")) && r.get("mode").getAsInt() == mode && skip-- <= 0) {
                list.add(r);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Json.status(1, "", data.toString());
    }

    /** Deletes the user's records whose ids are in the comma list id, of the favourites (mode > 0) or the history. */
    public static synchronized String delete(Map<String, String> p, boolean favourites) throws Exception {
        String user = p.getOrDefault("UserId", "");
        java.util.List<String> ids = java.util.Arrays.asList(p.getOrDefault("id", "").split(","));
        JsonArray records = records();
        int removed = 0;
        for (int i = records.size() - 1; i >= 0; i--) {
            JsonObject r = records.get(i).getAsJsonObject();
            if (user.equals(text(r, "userid")) && ids.contains(r.get("id").getAsString()) && (r.get("mode").getAsInt() > 0) == favourites) {
                records.remove(i);
                removed++;
            }
        }
        if (removed == 0) {
            return Json.status(0, "没有可删除的记录", null);
        }
        Data.write(RECORDS, records);
        return Json.status(1, "删除成功", null);
    }

    private static JsonArray records() throws Exception {
        return JsonParser.parseString(Data.read(RECORDS)).getAsJsonArray();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
