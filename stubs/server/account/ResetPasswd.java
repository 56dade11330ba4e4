// Part of the stand-in server (see StubServer): account API mode ResetPasswd: sets NewPasswd on the account of a phone that holds the code sent to it.
package stubserver.account;

import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.Accounts;
import stubserver.Json;
import stubserver.JsonMethod;

public class ResetPasswd implements JsonMethod {
    @Override
    public String answer(Map<String, String> p) throws Exception {
        JsonObject users = Accounts.all();
        String id = p.get("UserId");
        if (!users.has(id)) {
            return Json.state(false, null, "该手机号未注册");
        }
        if (!Accounts.useCode(id, p.get("Code"))) {
            return Json.state(false, null, "验证码错误");
        }
        users.getAsJsonObject(id).addProperty("Passwd", p.get("NewPasswd"));
        Accounts.save(users);
        return Json.state(true, null, "密码已重置");
    }
}
