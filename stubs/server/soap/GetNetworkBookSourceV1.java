// Part of the stand-in server (see StubServer): the bookstore's sources, one <Name> row each.
package stubserver.soap;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Bookstore;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetNetworkBookSourceV1 implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> params) throws Exception {
        List<Map<String, String>> rows = new ArrayList<>();
        for (JsonElement s : Bookstore.store().getAsJsonArray("sources")) {
            rows.add(Map.of("Name", s.getAsJsonObject().get("name").getAsString()));
        }
        return SoapAnswer.ok().put("List", SoapAnswer.table(rows));
    }
}
