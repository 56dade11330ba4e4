// Part of the stand-in server (see StubServer): replaces the title and contents of the account's memo with the StrJson memo's Id.
package stubserver.soap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import stubserver.Accounts;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class AlterCloudNote implements SoapMethod {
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
        return at < 0 ? SoapAnswer.fail("便签不存在") : CloudNotes.save(users, memos, at, memo, memo.get("Id").getAsInt());
    }
}
