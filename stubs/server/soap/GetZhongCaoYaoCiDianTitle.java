// Part of the stand-in server (see StubServer, Catalogue): 中草药词典: the entries matching Content, one page (CurrPage, PageSize).
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetZhongCaoYaoCiDianTitle implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.search(Catalogue.rows("ZhongCaoYaoCiDian"), p.get("Content")), p, "序号", "id", "名称");
    }
}
