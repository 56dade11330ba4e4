// Part of the stand-in server (see StubServer): the account's cloud memos as StrJson; a title is shown with its creation time.
package stubserver.soap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.Accounts;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetCloudNote implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Accounts.use(p, SoapAnswer.fail("请先登录"), user -> {
            JsonArray memos = new JsonArray();
            for (JsonElement e : Accounts.list(user, "Memos")) {
                JsonObject memo = e.getAsJsonObject().deepCopy();
                memo.addProperty("UserId", p.get("UserId"));
                memo.addProperty("Title", memo.get("Title").getAsString() + " " + memo.get("CreateTime").getAsString());
                memos.add(memo);
            }
            return SoapAnswer.ok().put("StrJson", memos.toString());
        });
    }
}
