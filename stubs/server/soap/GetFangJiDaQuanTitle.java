// Part of the stand-in server (see StubServer, Catalogue): 方剂大全: the entries matching Content, one page (CurrPage, PageSize).
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetFangJiDaQuanTitle implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.search(Catalogue.rows("FangJiDaQuan"), p.get("Content")), p, null, null, "药方名称");
    }
}
