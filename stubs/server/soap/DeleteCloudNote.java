// Part of the stand-in server (see StubServer): removes the account's memo with the StrJson memo's Id.
package stubserver.soap;

import java.util.Map;

import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class DeleteCloudNote implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return CloudNotes.use(p, (memos, memo) -> {
            int at = CloudNotes.indexOf(memos, memo.get("Id").getAsInt());
            if (at < 0) {
                return SoapAnswer.fail("便签不存在");
            }
            memos.remove(at);
            return SoapAnswer.ok();
        });
    }
}
