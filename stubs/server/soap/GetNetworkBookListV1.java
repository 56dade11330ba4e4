// Part of the stand-in server (see StubServer): page CurrPage of the books of one category
// (Address = its uri) of a Source, with PageQty.
package stubserver.soap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Bookstore;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetNetworkBookListV1 implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> params) throws Exception {
        JsonObject source = Bookstore.source(params.get("Source"));
        if (source != null) {
            for (JsonElement t : source.getAsJsonArray("types")) {
                if (t.getAsJsonObject().get("uri").getAsString().equals(params.get("Address"))) {
                    List<String> uris = new ArrayList<>();
                    t.getAsJsonObject().getAsJsonArray("books").forEach(b -> uris.add(b.getAsString()));
                    return Bookstore.page(uris, params.get("CurrPage"));
                }
            }
        }
        return SoapAnswer.fail("没有该分类");
    }
}
