// Part of the stand-in server (see StubServer, Catalogue): 性格测试: the text of the question named by Title.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetGeXingCeShiContent implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.content("GeXingCeShi", p.get("Title"));
    }
}
