// Part of the stand-in server (see StubServer): removes the account's memo with the StrJson memo's Id.
package stubserver.soap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import stubserver.Accounts;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class DeleteCloudNote implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        JsonObject users = Accounts.all();
        JsonObject memo = JsonParser.parseString(p.get("StrJson")).getAsJsonObject();
        JsonObject user = Accounts.user(users, memo.get("UserId").getAsString(), memo.get("Passwd").getAsString());
        if (user == null) {
            return SoapAnswer.fail("请先登录");
        }
        JsonArray memos = Accounts.list(user, "Memos");
        int at = CloudNotes.indexOf(memos, memo.get("Id").getAsInt());
        if (at < 0) {
            return SoapAnswer.fail("便签不存在");
        }
        memos.remove(at);
        Accounts.save(users);
        return SoapAnswer.ok();
    }
}
