// Part of the stand-in server (see StubServer): account API mode AlterUserInfo: sets NickName and Sex of the account.
package stubserver.account;

import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.Accounts;
import stubserver.Json;
import stubserver.JsonMethod;

public class AlterUserInfo implements JsonMethod {
    @Override
    public String answer(Map<String, String> p) throws Exception {
        JsonObject users = Accounts.all();
        JsonObject user = Accounts.user(users, p);
        if (user == null) {
            return Json.state(false, null, "请先登录");
        }
        user.addProperty("NickName", p.get("NickName"));
        if (p.get("Sex") != null) {
            user.addProperty("Sex", p.get("Sex"));
        }
        Accounts.save(users);
        return Json.state(true, null, "保存成功");
    }
}
