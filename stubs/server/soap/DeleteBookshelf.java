// Part of the stand-in server (see StubServer): takes the book with Url off the user's shelf.
package stubserver.soap;

import java.util.Map;

import stubserver.Bookstore;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class DeleteBookshelf implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> params) throws Exception {
        return Bookstore.delete(params, "shelf", "书架上没有这本书");
    }
}
