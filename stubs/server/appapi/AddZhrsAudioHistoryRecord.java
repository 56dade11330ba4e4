// Part of the stand-in server (see StubServer): records a played audio item in the user's history.
package stubserver.appapi;

import java.util.Map;

import stubserver.JsonMethod;
import stubserver.Music;

public class AddZhrsAudioHistoryRecord implements JsonMethod {
    @Override
    public String answer(Map<String, String> params) throws Exception {
        return Music.add(params, -1);
    }
}
