// Part of the stand-in server (see StubServer): the text the account last stored for other apps, as Content.
package stubserver.soap;

import java.util.Map;

import stubserver.Accounts;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetCloudTxtTransmit implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Accounts.use(p, SoapAnswer.fail("请先登录"),
                user -> SoapAnswer.ok().put("Content", user.has("Text") ? user.get("Text").getAsString() : ""));
    }
}
