// Part of the stand-in server (see StubServer, Catalogue): 短文学: the small classes of LargeClass.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetDuanWenXueSmallClass implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.classes(Catalogue.where(Catalogue.rows("DuanWenXue"), "type", p.get("LargeClass")), "small", "小类", null, null);
    }
}
