// Part of the stand-in server (see StubServer): the news types of the source NewsSource, List =
// the table of Name, from data/news/soap.json.
package stubserver.soap;

import java.util.Map;

import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetNewsTypeV1 implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> params) throws Exception {
        return GetNewsSourceV1.names("types", params.get("NewsSource"));
    }
}
