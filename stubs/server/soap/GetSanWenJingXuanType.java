// Part of the stand-in server (see StubServer, Catalogue): 散文精选: the categories with their ids.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetSanWenJingXuanType implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.classes(Catalogue.rows("SanWenJingXuan"), "type", "分类名称", "typeId", "分类ID");
    }
}
