// Part of the stand-in server (see StubServer): updates where the user stands in a saved favourite.
package stubserver.appapi;

import java.util.Map;

import stubserver.JsonMethod;
import stubserver.Music;

public class AlterZhrsAudioFavorite implements JsonMethod {
    @Override
    public String answer(Map<String, String> params) throws Exception {
        return Music.alter(params);
    }
}
