// Part of the stand-in server (see StubServer, Catalogue): 世界之最: the entries matching Content, one page (CurrPage, PageSize).
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetShiJieZhiZuiTitle implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.search(Catalogue.rows("ShiJieZhiZui"), p.get("Content")), p, "序号", "id", "标题");
    }
}
