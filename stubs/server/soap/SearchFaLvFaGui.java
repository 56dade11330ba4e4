// Part of the stand-in server (see StubServer, Catalogue): 法律法规: the titles matching Content, one page.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class SearchFaLvFaGui implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.search(Catalogue.rows("FaLvFaGui"), p.get("Content")), p, "编号", "id", "标题");
    }
}
