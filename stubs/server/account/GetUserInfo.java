// Part of the stand-in server (see StubServer): account API mode GetUserInfo: the NickName and Sex of the signed-in account (Param is the stored user).
package stubserver.account;

import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.Accounts;
import stubserver.Json;
import stubserver.JsonMethod;

public class GetUserInfo implements JsonMethod {
    @Override
    public String answer(Map<String, String> p) throws Exception {
        return Accounts.use(p, Json.state(false, null, "请先登录"), user -> {
            JsonObject info = new JsonObject();
            info.add("NickName", user.get("NickName"));
            info.add("Sex", user.get("Sex"));
            return Json.state(true, info.toString(), "获取成功");
        });
    }
}
