// Part of the stand-in server (see StubServer, Catalogue): 范文网: the titles of SmallClass, one page.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetFanWenWangTitle implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.where(Catalogue.rows("FanWenWang"), "small", p.get("SmallClass")), p, "序号", "id", "标题");
    }
}
