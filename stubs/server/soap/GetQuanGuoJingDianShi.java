// Part of the stand-in server (see StubServer, Catalogue): 全国景点: the cities of Province.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetQuanGuoJingDianShi implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.classes(Catalogue.where(Catalogue.rows("QuanGuoJingDian"), "type", p.get("Province")), "small", "城市名称", null, null);
    }
}
