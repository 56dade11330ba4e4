// Part of the stand-in server (see StubServer, Catalogue): 中华人物故事: the text of the title named by Title.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetZhongHuaRenWuGuShiContent implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.content("ZhongHuaRenWuGuShi", p.get("Title"));
    }
}
