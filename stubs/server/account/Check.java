// Part of the stand-in server (see StubServer): account API mode Check: logs in when UserId and Passwd match an account.
package stubserver.account;

import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.Accounts;
import stubserver.Json;
import stubserver.JsonMethod;

public class Check implements JsonMethod {
    @Override
    public String answer(Map<String, String> p) throws Exception {
        JsonObject users = Accounts.all();
        return Accounts.user(users, p) == null ? Json.state(false, null, "账号或密码错误") : Json.state(true, null, "登录成功");
    }
}
