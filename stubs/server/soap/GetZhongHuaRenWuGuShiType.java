// Part of the stand-in server (see StubServer, Catalogue): 中华人物故事: the categories.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetZhongHuaRenWuGuShiType implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.classes(Catalogue.rows("ZhongHuaRenWuGuShi"), "type", "分类名称", null, null);
    }
}
