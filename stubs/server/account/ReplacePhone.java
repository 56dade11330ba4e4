// Part of the stand-in server (see StubServer): account API mode ReplacePhone: moves the account to NewPhone, which must hold the code sent to it.
package stubserver.account;

import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.Accounts;
import stubserver.Json;
import stubserver.JsonMethod;

public class ReplacePhone implements JsonMethod {
    @Override
    public String answer(Map<String, String> p) throws Exception {
        JsonObject users = Accounts.all();
        JsonObject user = Accounts.user(users, p);
        String phone = p.get("NewPhone");
        if (user == null) {
            return Json.state(false, null, "密码错误");
        }
        if (users.has(phone)) {
            return Json.state(false, null, "该手机号已注册");
        }
        if (!Accounts.useCode(phone, p.get("Code"))) {
            return Json.state(false, null, "验证码错误");
        }
        users.remove(p.get("UserId"));
        users.add(phone, user);
        Accounts.save(users);
        return Json.state(true, null, "手机号已更换，请重新登录");
    }
}
