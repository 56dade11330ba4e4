// Part of the stand-in server (see StubServer, Catalogue): 全国景点: the sights of City, one page.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetQuanGuoJingDianTitle implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.where(Catalogue.rows("QuanGuoJingDian"), "small", p.get("City")), p, "序号", "id", "名称");
    }
}
