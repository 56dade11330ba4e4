// Part of the stand-in server (see StubServer, Catalogue): 健康十万个为什么: the text of the entry Id.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetJianKangShiWanGeWeiShenMeContent implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.content("JianKangShiWanGeWeiShenMe", p.get("Id"));
    }
}
