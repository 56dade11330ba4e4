// Part of the stand-in server (see StubServer, Catalogue): 周公解梦: the titles matching Content.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class SearchZhouGongJieMeng implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.search(Catalogue.rows("ZhouGongJieMeng"), p.get("Content")), p, null, null, "标题");
    }
}
