// Part of the stand-in server (see StubServer, Catalogue): 范文网: the text of the entry Id.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetFanWenWangContent implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.content("FanWenWang", p.get("Id"));
    }
}
