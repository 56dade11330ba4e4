// Part of the stand-in server (see StubServer, Catalogue): 散文精选: the titles matching Content, one page.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class SearchSanWenJingXuan implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.search(Catalogue.rows("SanWenJingXuan"), p.get("Content")), p, "序号", "id", "标题");
    }
}
