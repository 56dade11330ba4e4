// Part of the stand-in server (see StubServer): the text of the chapter at Address ("<book uri>/<n>");
// a download entry (a file on the file host) has none.
package stubserver.soap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.Bookstore;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetNetworkBookV1 implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> params) throws Exception {
        String address = params.get("Address");
        int slash = address == null ? -1 : address.lastIndexOf('/');
        JsonObject book = slash < 0 ? null : Bookstore.book(address.substring(0, slash));
        if (book != null && address.substring(slash + 1).matches("[1-9][0-9]*")) {
            JsonArray chapters = book.getAsJsonArray("chapters");
            int index = Integer.parseInt(address.substring(slash + 1)) - 1;
            if (index < chapters.size() && chapters.get(index).getAsJsonObject().has("text")) {
                return SoapAnswer.ok().put("List", chapters.get(index).getAsJsonObject().get("text").getAsString());
            }
        }
        return SoapAnswer.fail("没有找到该章节");
    }
}
