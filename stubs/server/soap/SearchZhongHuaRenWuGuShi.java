// Part of the stand-in server (see StubServer, Catalogue): 中华人物故事: the titles matching Content.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class SearchZhongHuaRenWuGuShi implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.search(Catalogue.rows("ZhongHuaRenWuGuShi"), p.get("Content")), p, null, null, "标题");
    }
}
