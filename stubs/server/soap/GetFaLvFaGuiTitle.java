// Part of the stand-in server (see StubServer, Catalogue): 法律法规: the titles of the small class SmallClassId, one page.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetFaLvFaGuiTitle implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.where(Catalogue.rows("FaLvFaGui"), "smallId", p.get("SmallClassId")), p, "编号", "id", "标题");
    }
}
