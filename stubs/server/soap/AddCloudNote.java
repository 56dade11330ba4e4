// Part of the stand-in server (see StubServer): adds the StrJson memo (CloudMemoBean) to its account, dated now, with a new Id.
package stubserver.soap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import stubserver.Accounts;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class AddCloudNote implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        JsonObject users = Accounts.all();
        JsonObject memo = JsonParser.parseString(p.get("StrJson")).getAsJsonObject();
        JsonObject user = Accounts.user(users, memo.get("UserId").getAsString(), memo.get("Passwd").getAsString());
        if (user == null) {
            return SoapAnswer.fail("请先登录");
        }
        JsonArray memos = Accounts.list(user, "Memos");
        int id = 0;
        for (JsonElement e : memos) {
            id = Math.max(id, e.getAsJsonObject().get("Id").getAsInt());
        }
        return CloudNotes.save(users, memos, -1, memo, id + 1);
    }
}
