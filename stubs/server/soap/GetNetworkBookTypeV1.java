// Part of the stand-in server (see StubServer): the categories of one Source as Name/Uri rows.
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

public class GetNetworkBookTypeV1 implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> params) throws Exception {
        JsonObject source = Bookstore.source(params.get("Source"));
        if (source == null) {
            return SoapAnswer.fail("没有该书源");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (JsonElement t : source.getAsJsonArray("types")) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("Name", t.getAsJsonObject().get("name").getAsString());
            row.put("Uri", t.getAsJsonObject().get("uri").getAsString());
            rows.add(row);
        }
        return SoapAnswer.ok().put("List", SoapAnswer.table(rows));
    }
}
