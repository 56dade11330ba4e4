// Part of the stand-in server (see StubServer, Catalogue): 法律法规: the text of the law Id.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetFaLvFaGuiContent implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.content("FaLvFaGui", p.get("Id"));
    }
}
