// Part of the stand-in server (see StubServer, Catalogue): 范文网: the small classes of LargeClass.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetFanWenWangSmallClass implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.classes(Catalogue.where(Catalogue.rows("FanWenWang"), "type", p.get("LargeClass")), "small", "小类", null, null);
    }
}
