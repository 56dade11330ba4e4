// Part of the stand-in server (see StubServer): deletes entries of the user's audio history by id.
package stubserver.appapi;

import java.util.Map;

import stubserver.JsonMethod;
import stubserver.Music;

public class DeleteZhrsAudioHistoryRecord implements JsonMethod {
    @Override
    public String answer(Map<String, String> params) throws Exception {
        return Music.delete(params, false);
    }
}
