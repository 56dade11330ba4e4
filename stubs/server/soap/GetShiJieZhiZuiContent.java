// Part of the stand-in server (see StubServer, Catalogue): 世界之最: the text of one entry (Id, or Name for 方剂大全).
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetShiJieZhiZuiContent implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.content("ShiJieZhiZui", p.containsKey("Name") ? p.get("Name") : p.get("Id"));
    }
}
