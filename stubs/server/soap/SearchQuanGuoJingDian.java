// Part of the stand-in server (see StubServer, Catalogue): 全国景点: the sights matching Content, one page.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class SearchQuanGuoJingDian implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.search(Catalogue.rows("QuanGuoJingDian"), p.get("Content")), p, "序号", "id", "名称");
    }
}
