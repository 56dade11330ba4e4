// Part of the stand-in server (see StubServer): the user's audio history.
package stubserver.appapi;

import java.util.Map;

import stubserver.JsonMethod;
import stubserver.Music;

public class GetZhrsAudioHistoryRecord implements JsonMethod {
    @Override
    public String answer(Map<String, String> params) throws Exception {
        return Music.list(params, -1);
    }
}
