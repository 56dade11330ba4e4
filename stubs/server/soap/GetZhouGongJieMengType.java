// Part of the stand-in server (see StubServer, Catalogue): 周公解梦: the categories.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetZhouGongJieMengType implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.classes(Catalogue.rows("ZhouGongJieMeng"), "type", "分类名称", null, null);
    }
}
