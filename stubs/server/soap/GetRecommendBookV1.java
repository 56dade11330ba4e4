// Part of the stand-in server (see StubServer): the recommended books as BookSource/Name/Uri rows.
package stubserver.soap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Bookstore;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetRecommendBookV1 implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> params) throws Exception {
        List<Map<String, String>> rows = new ArrayList<>();
        for (JsonElement r : Bookstore.store().getAsJsonArray("recommend")) {
            JsonObject pick = r.getAsJsonObject();
            String uri = pick.get("uri").getAsString();
            Map<String, String> row = new LinkedHashMap<>();
            row.put("BookSource", pick.get("source").getAsString());
            row.put("Name", Bookstore.book(uri).get("name").getAsString());
            row.put("Uri", uri);
            rows.add(row);
        }
        return SoapAnswer.ok().put("List", SoapAnswer.table(rows));
    }
}
