// Part of the stand-in server (see StubServer, Catalogue): 性格测试: the questions matching Content, one list.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class SearchGeXingCeShi implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.search(Catalogue.rows("GeXingCeShi"), p.get("Content")), p, null, null, "问题");
    }
}
