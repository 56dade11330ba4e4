// Part of the stand-in server (see StubServer): the sub-sources of the news source Source, List =
// the table of Name, from data/news/soap.json.
package stubserver.soap;

import java.util.Map;

import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetNewsSubSourceV1 implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> params) throws Exception {
        return GetNewsSourceV1.names("subSources", params.get("Source"));
    }
}
