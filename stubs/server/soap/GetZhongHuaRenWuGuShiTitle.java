// Part of the stand-in server (see StubServer, Catalogue): 中华人物故事: the titles of the category named by Type.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetZhongHuaRenWuGuShiTitle implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.where(Catalogue.rows("ZhongHuaRenWuGuShi"), "type", p.get("Type")), p, null, null, "标题");
    }
}
