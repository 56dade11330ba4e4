// Part of the stand-in server (see StubServer): puts the strJson book on the user's shelf; a book
// whose Url is already there is refused.
package stubserver.soap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.Bookstore;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class AddBookshelf implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> params) throws Exception {
        SoapAnswer noUser = Bookstore.checkUser(params);
        if (noUser != null) {
            return noUser;
        }
        JsonArray shelf = Bookstore.saved(params.get("UserId"), "shelf");
        JsonObject book = Bookstore.newEntry(params, shelf);
        if (Bookstore.indexOf(shelf, book.get("Url").getAsString()) >= 0) {
            return SoapAnswer.fail("书架上已有这本书");
        }
        shelf.add(book);
        Bookstore.save(params.get("UserId"), "shelf", shelf);
        return SoapAnswer.ok();
    }
}
