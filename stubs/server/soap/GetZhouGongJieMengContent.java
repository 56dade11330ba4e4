// Part of the stand-in server (see StubServer, Catalogue): 周公解梦: the text of the title named by Title.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetZhouGongJieMengContent implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.content("ZhouGongJieMeng", p.get("Title"));
    }
}
