// Part of the stand-in server (see StubServer, Catalogue): the web search of the search screens.
// Parameters = {"Mode": m, "Param": p}. The *Search modes take {"Content","Page"} and list the
// top-level entries of that kind whose title contains Content (10 a page); BaiKeAnswerTitle and
// WenKuList list the parts of the entry Url; ZhiDaoAnswer, JingYanAnswer and WenKuContent give the
// text of Url, BaiKeAnswer {"Content": text}. Answer: flag, Results, Msg.
package stubserver.soap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Catalogue;
import stubserver.Data;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class BaiDuSearch implements SoapMethod {
    private static final int PAGE = 10;

    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        JsonObject call = JsonParser.parseString(p.get("Parameters")).getAsJsonObject();
        String mode = call.get("Mode").getAsString();
        String param = call.get("Param").getAsString();
        List<Map<String, String>> rows = Catalogue.rows("Baidu");
        List<Map<String, String>> list = new ArrayList<>();
        if (mode.endsWith("Search")) {
            JsonObject query = JsonParser.parseString(param).getAsJsonObject();
            List<Map<String, String>> found = Catalogue.search(
                    Catalogue.where(rows, "type", mode.substring(0, mode.length() - 6)), query.get("Content").getAsString());
            int from = (Math.max(query.get("Page").getAsInt(), 1) - 1) * PAGE;
            for (Map<String, String> row : found.subList(Math.min(from, found.size()), Math.min(from + PAGE, found.size()))) {
                list.add(Map.of("Title", row.get("title"), "Url", row.get("id")));
            }
        } else if ("BaiKeAnswerTitle".equals(mode) || "WenKuList".equals(mode)) {
            for (Map<String, String> row : Catalogue.where(rows, "small", param)) {
                list.add(Map.of("Title", row.get("title"), "Url", row.get("id")));
            }
        } else {
            for (Map<String, String> row : Catalogue.where(rows, "id", param)) {
                String text = "BaiKeAnswer".equals(mode) ? Data.GSON.toJson(Map.of("Content", row.get("text"))) : row.get("text");
                return SoapAnswer.ok().put("Results", text).put("Msg", "");
            }
            return SoapAnswer.fail(Catalogue.NO_DATA).put("Results", "");
        }
        return list.isEmpty() ? SoapAnswer.fail(Catalogue.NO_DATA).put("Results", "")
                : SoapAnswer.ok().put("Results", Data.GSON.toJson(list)).put("Msg", "");
    }
}
