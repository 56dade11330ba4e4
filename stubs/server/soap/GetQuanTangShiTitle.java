// Part of the stand-in server (see StubServer, Catalogue): 全唐诗: the entries matching Content, one page (CurrPage, PageSize).
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetQuanTangShiTitle implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.search(Catalogue.rows("QuanTangShi"), p.get("Content")), p, "序号", "id", "标题");
    }
}
