// Part of the stand-in server (see StubServer, Catalogue): 名言大全: the sayings matching Content (empty: all), one page, each with its source.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class MingYanDaQuan implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.search(Catalogue.rows("MingYanDaQuan"), p.get("Content")), p, "名言", "text", "出自");
    }
}
