// Part of the stand-in server (see StubServer, Catalogue): 散文精选: the text of one entry (Title: its id or title).
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetSanWenJingXuanContent implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.content("SanWenJingXuan", p.get("Title"));
    }
}
