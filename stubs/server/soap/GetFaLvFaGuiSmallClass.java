// Part of the stand-in server (see StubServer, Catalogue): 法律法规: the small classes of LargeClass with their ids.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetFaLvFaGuiSmallClass implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.classes(Catalogue.where(Catalogue.rows("FaLvFaGui"), "type", p.get("LargeClass")), "small", "小类", "smallId", "小类编号");
    }
}
