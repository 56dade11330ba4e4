// Part of the stand-in server (see StubServer): exchanges Integral points of the account for coins, 10 points a coin.
package stubserver.soap;

import java.util.Map;

import stubserver.Accounts;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class UserIntegralToMoney implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Accounts.use(p, SoapAnswer.fail("请先登录"), user -> {
            long points = Long.parseLong(p.get("Integral"));
            if (points <= 0 || points % 10 != 0) {
                return SoapAnswer.fail("兑换的积分须为10的正整数倍");
            }
            if (points > user.get("Integral").getAsDouble()) {
                return SoapAnswer.fail("帐户积分不足");
            }
            user.addProperty("Integral", user.get("Integral").getAsDouble() - points);
            user.addProperty("Amount", user.get("Amount").getAsDouble() + points / 10);
            return SoapAnswer.ok().put("Integral", user.get("Integral").getAsLong()).put("Amount", user.get("Amount").getAsLong());
        });
    }
}
