// Part of the stand-in server (see StubServer): account API mode VerificationCode: sends a new code to the Phone (kept in the SMS stand-in's data).
package stubserver.account;

import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.Accounts;
import stubserver.Json;
import stubserver.JsonMethod;

public class VerificationCode implements JsonMethod {
    @Override
    public String answer(Map<String, String> p) throws Exception {
        JsonObject users = Accounts.all();
        String phone = p.get("Phone");
        if (phone == null || !phone.matches("\\d{11}")) {
            return Json.state(false, null, "手机号码不正确");
        }
        Accounts.sendCode(phone);
        return Json.state(true, null, "验证码已发送");
    }
}
