// Part of the stand-in server (see StubServer, Catalogue): 五万笑话: the categories with their ids.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetWuWanXiaoHuaType implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.classes(Catalogue.rows("WuWanXiaoHua"), "type", "分类名称", "typeId", "分类ID");
    }
}
