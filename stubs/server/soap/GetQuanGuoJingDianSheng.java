// Part of the stand-in server (see StubServer, Catalogue): 全国景点: the provinces.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetQuanGuoJingDianSheng implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.classes(Catalogue.rows("QuanGuoJingDian"), "type", "省份", null, null);
    }
}
