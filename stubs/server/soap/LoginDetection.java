// Part of the stand-in server (see StubServer): answers whether UserId and Passwd still sign in.
package stubserver.soap;

import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.Accounts;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class LoginDetection implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        JsonObject users = Accounts.all();
        return Accounts.user(users, p) == null ? SoapAnswer.fail("请先登录") : SoapAnswer.ok();
    }
}
