// Part of the stand-in server (see StubServer): the SOAP method Interface. JsonStr is {"Mode": <mode>,
// "Param": "<JSON text>"}. The services 电视直播 (stubserver.Film) and RadioStation2 (stubserver.Radio)
// carry a call {"Mode":<call>,"Param":...} in Param; any other mode goes to stubserver.iface.<mode>
// (a JsonMethod over the keys of Param). The answer is the JSON text {State, Msg, Data}.
package stubserver.soap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import stubserver.Film;
import stubserver.Http;
import stubserver.Json;
import stubserver.JsonMethod;
import stubserver.Radio;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class Interface implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        JsonObject outer = JsonParser.parseString(p.getOrDefault("JsonStr", "{}")).getAsJsonObject();
        String service = outer.has("Mode") ? outer.get("Mode").getAsString() : "";
        if (service.equals("电视直播") || service.equals("RadioStation2")) {
            JsonObject call = outer.has("Param")
                    ? JsonParser.parseString(outer.get("Param").getAsString()).getAsJsonObject() : new JsonObject();
            String mode = call.has("Mode") ? call.get("Mode").getAsString() : "";
            Map<String, String> fields = Http.fields(call.get("Param"));
            return new SoapAnswer(service.equals("电视直播") ? Film.answer(mode, fields) : Radio.collection(mode, fields));
        }
        JsonMethod handler;
        try {
            handler = (JsonMethod) Class.forName("stubserver.iface." + service).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return new SoapAnswer(Json.state(false, null, "no such mode: " + service));
        }
        return new SoapAnswer(handler.answer(Http.fields(outer.get("Param"))));
    }
}
