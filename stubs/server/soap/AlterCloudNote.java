// Part of the stand-in server (see StubServer): replaces the title and contents of the account's memo with the StrJson memo's Id.
package stubserver.soap;

import java.util.Map;

import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class AlterCloudNote implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return CloudNotes.use(p, (memos, memo) -> {
            int at = CloudNotes.indexOf(memos, memo.get("Id").getAsInt());
            return at < 0 ? SoapAnswer.fail("便签不存在") : CloudNotes.save(memos, at, memo, memo.get("Id").getAsInt());
        });
    }
}
