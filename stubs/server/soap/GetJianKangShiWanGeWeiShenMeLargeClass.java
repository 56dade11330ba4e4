// Part of the stand-in server (see StubServer, Catalogue): 健康十万个为什么: the large classes.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetJianKangShiWanGeWeiShenMeLargeClass implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.classes(Catalogue.rows("JianKangShiWanGeWeiShenMe"), "type", "大类", null, null);
    }
}
