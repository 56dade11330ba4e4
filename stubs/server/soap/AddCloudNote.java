// Part of the stand-in server (see StubServer): adds the StrJson memo (CloudMemoBean) to its account, dated now, with a new Id.
package stubserver.soap;

import com.google.gson.JsonElement;

import java.util.Map;

import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class AddCloudNote implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return CloudNotes.use(p, (memos, memo) -> {
            int id = 0;
            for (JsonElement e : memos) {
                id = Math.max(id, e.getAsJsonObject().get("Id").getAsInt());
            }
            return CloudNotes.save(memos, -1, memo, id + 1);
        });
    }
}
