// Part of the stand-in server (see StubServer, Catalogue): 法律法规: the large classes.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetFaLvFaGuiLargeClass implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.classes(Catalogue.rows("FaLvFaGui"), "type", "大类", null, null);
    }
}
