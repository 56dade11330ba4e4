// Part of the stand-in server (see StubServer): account API mode AlterPasswd: sets NewPasswd when OldPasswd is the account's password.
package stubserver.account;

import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.Accounts;
import stubserver.Json;
import stubserver.JsonMethod;

public class AlterPasswd implements JsonMethod {
    @Override
    public String answer(Map<String, String> p) throws Exception {
        JsonObject users = Accounts.all();
        JsonObject user = Accounts.user(users, p.get("UserId"), p.get("OldPasswd"));
        if (user == null) {
            return Json.state(false, null, "原密码错误");
        }
        user.addProperty("Passwd", p.get("NewPasswd"));
        Accounts.save(users);
        return Json.state(true, null, "密码修改成功");
    }
}
