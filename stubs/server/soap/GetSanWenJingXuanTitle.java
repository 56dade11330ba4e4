// Part of the stand-in server (see StubServer, Catalogue): 散文精选: the titles of the category id TypeId, one page.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetSanWenJingXuanTitle implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.where(Catalogue.rows("SanWenJingXuan"), "typeId", p.get("TypeId")), p, "序号", "id", "标题");
    }
}
