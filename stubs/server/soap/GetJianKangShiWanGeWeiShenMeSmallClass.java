// Part of the stand-in server (see StubServer, Catalogue): 健康十万个为什么: the small classes of LargeClass.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetJianKangShiWanGeWeiShenMeSmallClass implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.classes(Catalogue.where(Catalogue.rows("JianKangShiWanGeWeiShenMe"), "type", p.get("LargeClass")), "small", "小类", null, null);
    }
}
