// Part of the stand-in server (see StubServer): GetRadioStationType, answered by stubserver.Radio.stations (encrypted).
package stubserver.appapi;

import java.util.Map;

import stubserver.JsonMethod;
import stubserver.Radio;

public class GetRadioStationType implements JsonMethod {
    @Override
    public String answer(Map<String, String> params) throws Exception {
        return Radio.stations(params);
    }
}
