// Part of the stand-in server (see StubServer): page CurrPage of the books of a Source whose name
// holds BookName; no match answers false with an empty Msg.
package stubserver.soap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Bookstore;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class SearchNetworkBookV1 implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> params) throws Exception {
        JsonObject source = Bookstore.source(params.get("Source"));
        String keyword = params.get("BookName");
        List<String> uris = new ArrayList<>();
        if (source != null && keyword != null && !keyword.isEmpty()) {
            for (JsonElement t : source.getAsJsonArray("types")) {
                for (JsonElement b : t.getAsJsonObject().getAsJsonArray("books")) {
                    if (Bookstore.book(b.getAsString()).get("name").getAsString().contains(keyword)) {
                        uris.add(b.getAsString());
                    }
                }
            }
        }
        return Bookstore.page(uris, params.get("CurrPage"));
    }
}
