// Part of the stand-in server (see StubServer): what the cloud memo methods share.
package stubserver.soap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import stubserver.Accounts;
import stubserver.SoapAnswer;

final class CloudNotes {
    private CloudNotes() {
    }

    /** What a memo method does with the StrJson memo and the memos of the account it names. */
    interface Use {
        SoapAnswer with(JsonArray memos, JsonObject memo) throws Exception;
    }

    /** use on the memos of the account named by the StrJson memo's UserId and Passwd, saved after it. */
    static SoapAnswer use(Map<String, String> p, Use use) throws Exception {
        JsonObject memo = JsonParser.parseString(p.get("StrJson")).getAsJsonObject();
        return Accounts.use(memo.get("UserId").getAsString(), memo.get("Passwd").getAsString(), SoapAnswer.fail("请先登录"),
                user -> use.with(Accounts.list(user, "Memos"), memo));
    }

    static int indexOf(JsonArray memos, int id) {
        for (int i = 0; i < memos.size(); i++) {
            if (memos.get(i).getAsJsonObject().get("Id").getAsInt() == id) {
                return i;
            }
        }
        return -1;
    }

    /** Stores the memo's title and contents as entry Id (at index at, or appended when at < 0), dated now. */
    static SoapAnswer save(JsonArray memos, int at, JsonObject memo, int id) {
        if (!memo.has("Title") || memo.get("Title").getAsString().trim().isEmpty()) {
            return SoapAnswer.fail("标题不能为空");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("Id", id);
        entry.addProperty("Title", memo.get("Title").getAsString().trim());
        entry.addProperty("Contents", memo.has("Contents") ? memo.get("Contents").getAsString() : "");
        entry.addProperty("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        if (at < 0) {
            memos.add(entry);
        } else {
            memos.set(at, entry);
        }
        return SoapAnswer.ok();
    }
}
