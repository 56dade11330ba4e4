// Part of the stand-in server (see StubServer, Catalogue): 范文网: the large classes.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetFanWenWangLargeClass implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.classes(Catalogue.rows("FanWenWang"), "type", "大类", null, null);
    }
}
