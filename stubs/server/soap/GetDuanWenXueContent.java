// Part of the stand-in server (see StubServer, Catalogue): 短文学: the text of the entry Id.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetDuanWenXueContent implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.content("DuanWenXue", p.get("Id"));
    }
}
