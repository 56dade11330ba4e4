// Part of the stand-in server (see StubServer, Catalogue): 五万笑话: the text of one entry (TypeId: its id or title).
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetWuWanXiaoHuaContent implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.content("WuWanXiaoHua", p.get("TypeId"));
    }
}
