// Part of the stand-in server (see StubServer): saves an audio favourite (mode 1 one track, 2 an album page) of the user.
package stubserver.appapi;

import java.util.Map;

import stubserver.JsonMethod;
import stubserver.Music;

public class AddZhrsAudioFavorite implements JsonMethod {
    @Override
    public String answer(Map<String, String> params) throws Exception {
        return Music.add(params, Integer.parseInt(params.getOrDefault("mode", "1")));
    }
}
