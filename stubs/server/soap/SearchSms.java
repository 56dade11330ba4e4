// Part of the stand-in server (see StubServer, Catalogue): 短信: the texts matching Content, one page.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class SearchSms implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.search(Catalogue.rows("Sms"), p.get("Content")), p, "编号", "id", "内容");
    }
}
