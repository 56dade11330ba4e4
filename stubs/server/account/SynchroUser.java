// Part of the stand-in server (see StubServer): account API mode SynchroUser: moves an old account's points, coins and memos into the new one and closes the old.
package stubserver.account;

import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.Accounts;
import stubserver.Json;
import stubserver.JsonMethod;

public class SynchroUser implements JsonMethod {
    @Override
    public String answer(Map<String, String> p) throws Exception {
        JsonObject users = Accounts.all();
        JsonObject old = Accounts.user(users, p.get("OldUserId"), p.get("OldPasswd"));
        JsonObject now = Accounts.user(users, p.get("NewUserId"), p.get("NewPasswd"));
        if (old == null || old == now) {
            return Json.state(false, null, "原帐号或密码错误");
        }
        if (now == null) {
            return Json.state(false, null, "请先登录");
        }
        for (String key : new String[] { "Integral", "Amount" }) {
            now.addProperty(key, now.get(key).getAsDouble() + old.get(key).getAsDouble());
        }
        for (String list : new String[] { "Memos", "Feedback" }) {
            Accounts.list(now, list).addAll(Accounts.list(old, list));
        }
        Accounts.renumber(Accounts.list(now, "Memos"));
        users.remove(p.get("OldUserId"));
        Accounts.save(users);
        return Json.state(true, null, "同步成功");
    }
}
