// Part of the stand-in server (see StubServer, Catalogue): 短信: the texts of the small class named SmallClass, one page.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetSmsContent implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.where(Catalogue.rows("Sms"), "small", p.get("SmallClass")), p, "编号", "id", "内容");
    }
}
