// Part of the stand-in server (see StubServer): the user's audio favourites of one Mode.
package stubserver.appapi;

import java.util.Map;

import stubserver.JsonMethod;
import stubserver.Music;

public class GetZhrsAudioFavorite implements JsonMethod {
    @Override
    public String answer(Map<String, String> params) throws Exception {
        return Music.list(params, Integer.parseInt(params.getOrDefault("Mode", "1")));
    }
}
