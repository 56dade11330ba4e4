// Part of the stand-in server (see StubServer): the sources of the older news centre, List = the
// table of Name and SubClass (not "0" when the source has sub-sources), from data/news/soap.json.
package stubserver.soap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Data;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetNewsSourceV1 implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> params) throws Exception {
        List<Map<String, String>> rows = new ArrayList<>();
        for (JsonElement e : Data.<JsonObject>json("news/soap.json", JsonObject.class).getAsJsonArray("sources")) {
            JsonObject source = e.getAsJsonObject();
            Map<String, String> row = new LinkedHashMap<>();
            row.put("Name", source.get("Name").getAsString());
            row.put("SubClass", source.get("SubClass").getAsString());
            rows.add(row);
        }
        return SoapAnswer.ok().put("List", SoapAnswer.table(rows));
    }

    /** The names under key (a source or sub-source name) in the group of data/news/soap.json, as List. */
    static SoapAnswer names(String group, String key) throws Exception {
        JsonElement names = Data.<JsonObject>json("news/soap.json", JsonObject.class).getAsJsonObject(group).get(key == null ? "" : key);
        if (names == null) {
            return SoapAnswer.fail("没有这个新闻源");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (JsonElement name : names.getAsJsonArray()) {
            rows.add(Map.of("Name", name.getAsString()));
        }
        return SoapAnswer.ok().put("List", SoapAnswer.table(rows));
    }
}
