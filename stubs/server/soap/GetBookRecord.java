// Part of the stand-in server (see StubServer): the user's reading records as strJson, newest first.
package stubserver.soap;

import java.util.Map;

import stubserver.Bookstore;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetBookRecord implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> params) throws Exception {
        return Bookstore.list(params, "records");
    }
}
