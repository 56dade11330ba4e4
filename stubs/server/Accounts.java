// Part of the stand-in server (see StubServer): the accounts of the account API and of the SOAP
// user methods, one JSON object per UserId in data/account/users.json ({Passwd, NickName, Sex,
// Integral, Amount, Memos, Feedback, Text}). The SMS service is a stand-in: a code "sent" to a
// phone is only written to data/account/sms.json, where a run reads it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.Map;

public final class Accounts {
    public static final String USERS = "account/users.json";
    private static final String SMS = "account/sms.json";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Accounts() {
    }

    public static synchronized JsonObject all() throws Exception {
        return Data.file(USERS).exists() ? JsonParser.parseString(Data.read(USERS)).getAsJsonObject() : new JsonObject();
    }

    public static synchronized void save(JsonObject users) throws Exception {
        Data.write(USERS, users.toString());
    }

    /** The account of that id when the password matches, else null. */
    public static JsonObject user(JsonObject users, String userId, String passwd) {
        JsonObject user = userId == null || !users.has(userId) ? null : users.getAsJsonObject(userId);
        return user != null && user.get("Passwd").getAsString().equals(passwd) ? user : null;
    }

    /** The account named by the UserId and Passwd params, else null. */
    public static JsonObject user(JsonObject users, Map<String, String> params) {
        return user(users, params.get("UserId"), params.get("Passwd"));
    }

    /** What a method does with the signed-in account; its changes are saved after it. */
    public interface Use<T> {
        T with(JsonObject user) throws Exception;
    }

    /**
     * The answer of use on the account of that id when the password matches, with all accounts
     * saved after it when it changed them; signedOut, with nothing saved, when there is no such account.
     */
    public static synchronized <T> T use(String userId, String passwd, T signedOut, Use<T> use) throws Exception {
        JsonObject users = all();
        JsonObject user = user(users, userId, passwd);
        if (user == null) {
            return signedOut;
        }
        String before = users.toString();
        T answer = use.with(user);
        if (!users.toString().equals(before)) {
            save(users);
        }
        return answer;
    }

    /** use on the account named by the UserId and Passwd params. */
    public static <T> T use(Map<String, String> params, T signedOut, Use<T> use) throws Exception {
        return use(params.get("UserId"), params.get("Passwd"), signedOut, use);
    }

    /** A list of the account (Memos, Feedback), made when missing. */
    public static JsonArray list(JsonObject user, String name) {
        if (!user.has(name)) {
            user.add(name, new JsonArray());
        }
        return user.getAsJsonArray(name);
    }

    /** Numbers the memos 1, 2, ... again (after memos of another account joined them). */
    public static void renumber(JsonArray memos) {
        for (int i = 0; i < memos.size(); i++) {
            memos.get(i).getAsJsonObject().addProperty("Id", i + 1);
        }
    }

    /** Makes a six-digit code for the phone and keeps it as the one the SMS carried. */
    public static synchronized String sendCode(String phone) throws Exception {
        JsonObject codes = Data.file(SMS).exists() ? JsonParser.parseString(Data.read(SMS)).getAsJsonObject() : new JsonObject();
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.addProperty(phone, code);
        Data.write(SMS, codes.toString());
        return code;
    }

    /** True when the code is the one sent to the phone; a code is used once. */
    public static synchronized boolean useCode(String phone, String code) throws Exception {
        JsonObject codes = Data.file(SMS).exists() ? JsonParser.parseString(Data.read(SMS)).getAsJsonObject() : new JsonObject();
        if (phone == null || !codes.has(phone) || !codes.get(phone).getAsString().equals(code)) {
            return false;
        }
        codes.remove(phone);
        Data.write(SMS, codes.toString());
        return true;
    }

    /** The .NET JSON date form that DateUtils2.formatJsonDate reads. */
    public static String jsonDate(long millis) {
        return "/Date(" + millis + "+0800)/";
    }
}
