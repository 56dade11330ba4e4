// Part of the stand-in server (see StubServer): the JSON news sources [{Name, Id}] from
// data/jhnews/sources.json, encrypted for the app's CipherUtils.
package stubserver.appapi;

import java.util.Map;

import stubserver.Crypto;
import stubserver.Data;
import stubserver.Json;
import stubserver.JsonMethod;

public class GetJHNewsSource implements JsonMethod {
    @Override
    public String answer(Map<String, String> params) throws Exception {
        return Json.status(1, "", Crypto.encrypt(Data.read("jhnews/sources.json").trim()));
    }
}
