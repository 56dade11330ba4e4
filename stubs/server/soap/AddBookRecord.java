// Part of the stand-in server (see StubServer): records the strJson book as the user's newest
// reading record, replacing the record of the same Url.
package stubserver.soap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.Bookstore;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class AddBookRecord implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> params) throws Exception {
        SoapAnswer noUser = Bookstore.checkUser(params);
        if (noUser != null) {
            return noUser;
        }
        JsonArray records = Bookstore.saved(params.get("UserId"), "records");
        int old = Bookstore.indexOf(records, params.get("Url"));
        if (old >= 0) {
            records.remove(old);
        }
        JsonObject record = Bookstore.newEntry(params, records);
        JsonArray updated = new JsonArray();
        updated.add(record);
        updated.addAll(records);
        Bookstore.save(params.get("UserId"), "records", updated);
        return SoapAnswer.ok();
    }
}
