// Part of the stand-in server (see StubServer, Catalogue): 中草药词典: the text of one entry (Id, or Name for 方剂大全).
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetZhongCaoYaoCiDianContent implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.content("ZhongCaoYaoCiDian", p.containsKey("Name") ? p.get("Name") : p.get("Id"));
    }
}
