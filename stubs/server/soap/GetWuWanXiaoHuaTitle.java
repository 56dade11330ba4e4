// Part of the stand-in server (see StubServer, Catalogue): 五万笑话: the titles of the category id TypeId, one page.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetWuWanXiaoHuaTitle implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.where(Catalogue.rows("WuWanXiaoHua"), "typeId", p.get("TypeId")), p, "序号", "id", "标题");
    }
}
