// Part of the stand-in server (see StubServer): the account's feedback and the staff's replies as Results.
package stubserver.soap;

import com.google.gson.JsonArray;

import java.util.Map;

import stubserver.Accounts;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetUserFeedback implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Accounts.use(p, SoapAnswer.fail("请先登录"), user -> {
            JsonArray list = Accounts.list(user, "Feedback");
            return list.size() == 0 ? SoapAnswer.fail("暂无相关记录") : SoapAnswer.ok().put("Results", list.toString());
        });
    }
}
