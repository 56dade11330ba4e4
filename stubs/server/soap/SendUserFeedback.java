// Part of the stand-in server (see StubServer): keeps the Content as new feedback of the account, sent now, not yet answered.
package stubserver.soap;

import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.Accounts;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class SendUserFeedback implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Accounts.use(p, SoapAnswer.fail("请先登录"), user -> {
            if (p.get("Content") == null || p.get("Content").trim().isEmpty()) {
                return SoapAnswer.fail("反馈内容不能为空");
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("UserId", p.get("UserId"));
            entry.addProperty("SendTime", Accounts.jsonDate(System.currentTimeMillis()));
            entry.addProperty("SendMsg", p.get("Content"));
            Accounts.list(user, "Feedback").add(entry);
            return SoapAnswer.ok();
        });
    }
}
