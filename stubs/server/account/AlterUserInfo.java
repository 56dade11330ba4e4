// Part of the stand-in server (see StubServer): account API mode AlterUserInfo: sets NickName and Sex of the account.
package stubserver.account;

import java.util.Map;

import stubserver.Accounts;
import stubserver.Json;
import stubserver.JsonMethod;

public class AlterUserInfo implements JsonMethod {
    @Override
    public String answer(Map<String, String> p) throws Exception {
        return Accounts.use(p, Json.state(false, null, "请先登录"), user -> {
            user.addProperty("NickName", p.get("NickName"));
            if (p.get("Sex") != null) {
                user.addProperty("Sex", p.get("Sex"));
            }
            return Json.state(true, null, "保存成功");
        });
    }
}
