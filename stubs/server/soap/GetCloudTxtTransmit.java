// Part of the stand-in server (see StubServer): the text the account last stored for other apps, as Content.
package stubserver.soap;

import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.Accounts;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetCloudTxtTransmit implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        JsonObject users = Accounts.all();
        JsonObject user = Accounts.user(users, p);
        if (user == null) {
            return SoapAnswer.fail("请先登录");
        }
        return SoapAnswer.ok().put("Content", user.has("Text") ? user.get("Text").getAsString() : "");
    }
}
