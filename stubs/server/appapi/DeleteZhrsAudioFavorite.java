// Part of the stand-in server (see StubServer): deletes audio favourites of the user by id.
package stubserver.appapi;

import java.util.Map;

import stubserver.JsonMethod;
import stubserver.Music;

public class DeleteZhrsAudioFavorite implements JsonMethod {
    @Override
    public String answer(Map<String, String> params) throws Exception {
        return Music.delete(params, true);
    }
}
