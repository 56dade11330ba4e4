// Part of the stand-in server (see StubServer): the three radio catalogues and the radio favourites,
// from data/radio/catalogue.json: "types"/"stations" (appApi GetRadioStationType, GetRadioStationList,
// SearchRadioStationList; answers encrypted with Crypto), "live" (the NBS site 151: class data the
// categories, 203 the channels of category k, 205 the channels whose title holds k, 204 the day's
// programmes of k = <tid>/programs/date/<yyyyMMdd>), "genres" (GetRadioV2, GetRadioListV2?title=),
// "streams" (the addresses the stream hosts serve, besides the replays of the programmes).
// Server favourites (SOAP Interface RadioStation2): data/radio/collections.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class Radio {
    private static final String COLLECTIONS = "radio/collections.json";

    private Radio() {
    }

    private static JsonObject catalogue() throws IOException {
        return JsonParser.parseString(Data.read("radio/catalogue.json")).getAsJsonObject();
    }

    /** The appApi station lists: the types (Id 0), the stations of TypeId, or those whose name holds Name. */
    public static String stations(Map<String, String> p) throws Exception {
        JsonArray list = new JsonArray();
        String name = p.get("Name");
        for (JsonElement e : catalogue().getAsJsonArray(p.containsKey("Id") ? "types" : "stations")) {
            JsonObject s = e.getAsJsonObject();
            if (p.containsKey("Id") || (name == null ? s.get("TypeId").getAsString().equals(p.get("TypeId"))
                    : !name.isEmpty() && s.get("Name").getAsString().contains(name))) {
                list.add(s);
            }
        }
        return list.size() == 0 ? Json.status(0, "没有找到电台", null) : Json.status(1, "", Crypto.encrypt(list.toString()));
    }

    /** The NBS reply {status, error, msg, data} of a site 151 request. */
    public static JsonObject live(Map<String, String> q) throws Exception {
        JsonObject live = catalogue().getAsJsonObject("live");
        String k = q.getOrDefault("k", "");
        JsonArray list = new JsonArray();
        switch (q.getOrDefault("class", "")) {
            case "data":
                return Json.nbs(1, "", live.get("types"));
            case "203":
            case "205":
                for (JsonElement e : live.getAsJsonArray("channels")) {
                    JsonObject c = e.getAsJsonObject();
                    if ("203".equals(q.get("class")) ? c.get("type").getAsString().equals(k)
                            : !k.isEmpty() && c.get("title").getAsString().contains(k)) {
                        list.add(c);
                    }
                }
                break;
            case "204":
                String[] parts = k.split("/");
                JsonArray day = parts.length == 4 ? live.getAsJsonObject("programs").getAsJsonArray(parts[0]) : null;
                if (day == null || !parts[3].matches("\\d{8}")) {
                    return Json.nbs(0, "没有该日的节目单", null);
                }
                for (JsonElement e : day) {
                    JsonObject show = e.getAsJsonObject().deepCopy();
                    show.addProperty("tid", replay(parts[0], parts[3], show));
                    list.add(show);
                }
                break;
            default:
                return Json.nbs(0, "未知的接口", null);
        }
        if (list.size() == 0) {
            return Json.nbs(0, "没有找到电台", null);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Json.nbs(1, "", data);
    }

    /** The replay address of the show of the channel tid on the day yyyyMMdd. */
    private static String replay(String tid, String day, JsonObject show) {
        return "http://radio.example/replay/" + tid + "/" + day + "/" + show.get("data").getAsString().substring(0, 5).replace(":", "") + ".m4a";
    }

    /** Whether the stream hosts hold url: one of "streams", or the replay of a show of "live" on any day. */
    public static boolean streamed(String url) throws IOException {
        JsonObject catalogue = catalogue();
        if (catalogue.getAsJsonArray("streams").contains(new JsonPrimitive(url))) {
            return true;
        }
        String[] parts = url.split("/");
        JsonArray day = parts.length == 7 && parts[5].matches("\\d{8}")
                ? catalogue.getAsJsonObject("live").getAsJsonObject("programs").getAsJsonArray(parts[4]) : null;
        for (JsonElement e : day == null ? new JsonArray() : day) {
            if (replay(parts[4], parts[5], e.getAsJsonObject()).equals(url)) {
                return true;
            }
        }
        return false;
    }

    /** GetRadioV2 (no title: the genres with their station counts) or GetRadioListV2 (the stations of the genre title). */
    public static String genres(String title) throws Exception {
        JsonArray list = new JsonArray();
        for (JsonElement e : catalogue().getAsJsonArray("genres")) {
            JsonObject genre = e.getAsJsonObject().deepCopy();
            genre.addProperty("stationCount", genre.getAsJsonArray("stations").size());
            if (title == null) {
                list.add(genre);
            } else if (genre.get("title").getAsString().equals(title)) {
                list = genre.getAsJsonArray("stations");
            }
        }
        return (list.size() == 0 ? Json.nbs(0, "没有找到电台", null) : Json.nbs(1, "", list)).toString();
    }

    /** RadioStation2: AddCollection, GetCollection, DeleteCollection of the user UserId; {State, Msg, Data}. */
    public static synchronized String collection(String mode, Map<String, String> p) throws Exception {
        String user = p.getOrDefault("UserId", "");
        if (user.isEmpty()) {
            return Json.state(false, null, "请先登录");
        }
        JsonArray saved = JsonParser.parseString(Data.read(COLLECTIONS)).getAsJsonArray();
        JsonArray mine = new JsonArray();
        int next = 1;
        for (JsonElement e : saved) {
            next = Math.max(next, e.getAsJsonObject().get("Id").getAsInt() + 1);
            if (user.equals(e.getAsJsonObject().get("UserId").getAsString())) {
                mine.add(e);
            }
        }
        switch (mode) {
            case "GetCollection":
                return Json.state(true, mine, "");
            case "AddCollection":
                for (JsonElement e : mine) {
                    if (e.getAsJsonObject().get("Tid").getAsString().equals(p.get("Tid"))) {
                        return Json.state(false, null, "该电台已收藏");
                    }
                }
                JsonObject c = new JsonObject();
                c.addProperty("Id", next);
                for (String key : new String[] { "UserId", "Window", "Class", "Site", "Data", "Title", "Tid", "Desc", "Url", "Json" }) {
                    c.addProperty(key, p.getOrDefault(key, ""));
                }
                saved.add(c);
                Data.write(COLLECTIONS, saved);
                return Json.state(true, null, "收藏成功");
            case "DeleteCollection":
                List<String> ids = Arrays.asList(p.getOrDefault("Id", "").split(","));
                return Data.delete(COLLECTIONS, saved, user, ids);
            default:
                return Json.state(false, null, "未知的接口");
        }
    }
}
