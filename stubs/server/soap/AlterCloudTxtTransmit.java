// Part of the stand-in server (see StubServer): stores the Content as the account's text for other apps.
package stubserver.soap;

import java.util.Map;

import stubserver.Accounts;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class AlterCloudTxtTransmit implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Accounts.use(p, SoapAnswer.fail("请先登录"), user -> {
            user.addProperty("Text", p.get("Content") == null ? "" : p.get("Content"));
            return SoapAnswer.ok();
        });
    }
}
