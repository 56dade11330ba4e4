// Part of the stand-in server (see StubServer): account API mode Register: makes the account of a phone (UserId) that holds the code sent to it.
package stubserver.account;

import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.Accounts;
import stubserver.Json;
import stubserver.JsonMethod;

public class Register implements JsonMethod {
    @Override
    public String answer(Map<String, String> p) throws Exception {
        JsonObject users = Accounts.all();
        String id = p.get("UserId");
        if (users.has(id)) {
            return Json.state(false, null, "该手机号已注册");
        }
        if (!Accounts.useCode(id, p.get("Code"))) {
            return Json.state(false, null, "验证码错误");
        }
        JsonObject user = new JsonObject();
        user.addProperty("Passwd", p.get("Passwd"));
        user.addProperty("NickName", "");
        user.addProperty("Sex", "");
        user.addProperty("Integral", 0);
        user.addProperty("Amount", 0);
        users.add(id, user);
        Accounts.save(users);
        return Json.state(true, null, "注册成功");
    }
}
