// Part of the stand-in server (see StubServer, Catalogue): 中华百科: the text of one entry (Id, or Name for 方剂大全).
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetChinaEncyclopediaContent implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.content("ChinaEncyclopedia", p.containsKey("Name") ? p.get("Name") : p.get("Id"));
    }
}
