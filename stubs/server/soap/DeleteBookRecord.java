// Part of the stand-in server (see StubServer): removes the user's reading record of Url.
package stubserver.soap;

import java.util.Map;

import stubserver.Bookstore;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class DeleteBookRecord implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> params) throws Exception {
        return Bookstore.delete(params, "records", "没有这本书的阅读记录");
    }
}
