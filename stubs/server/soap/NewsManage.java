// Part of the stand-in server (see StubServer, Catalogue): the news service of the 盲友地盘 screens.
// Parameters = {"Mode": m, "Parameters": "<json>"}: GetNewsType lists the categories of the
// section Mode (0-2), GetNewsList the articles of the category TypeId; Results = JSON array.
package stubserver.soap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Catalogue;
import stubserver.Data;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class NewsManage implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        JsonObject call = JsonParser.parseString(p.get("Parameters")).getAsJsonObject();
        String mode = call.get("Mode").getAsString();
        JsonObject args = JsonParser.parseString(call.get("Parameters").getAsString()).getAsJsonObject();
        List<Map<String, String>> out = new ArrayList<>();
        if ("GetNewsType".equals(mode)) {
            for (Map<String, String> row : Catalogue.where(Catalogue.rows("BlindNewsType"), "type", args.get("Mode").getAsString())) {
                out.add(Map.of("Id", row.get("id"), "TypeName", row.get("title")));
            }
        } else if ("GetNewsList".equals(mode)) {
            for (Map<String, String> row : Catalogue.where(Catalogue.rows("BlindNews"), "typeId", args.get("TypeId").getAsString())) {
                Map<String, String> article = new LinkedHashMap<>();
                article.put("Title", row.get("title"));
                article.put("Creater", row.get("small"));
                article.put("NewsContent", row.get("text"));
                out.add(article);
            }
        } else {
            return SoapAnswer.fail("未知的操作: " + mode).put("Results", "");
        }
        // Results and Msg are always present: the app reads both before the flag.
        return out.isEmpty() ? SoapAnswer.fail(Catalogue.NO_DATA).put("Results", "")
                : SoapAnswer.ok().put("Results", Data.GSON.toJson(out)).put("Msg", "");
    }
}
