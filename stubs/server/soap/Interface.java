// Part of the stand-in server (see StubServer): the service's Interface method. JsonStr is
// {"Mode":<service>,"Param":"{\"Mode\":<call>,\"Param\":\"<JSON text>\"}"}; the answer is the JSON
// text {State, Msg, Data} of that service: 电视直播 (stubserver.Film), RadioStation2 (stubserver.Radio),
// CloudSeneschaln (stubserver.Housekeeper).
package stubserver.soap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import stubserver.Film;
import stubserver.Housekeeper;
import stubserver.Http;
import stubserver.Json;
import stubserver.Radio;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class Interface implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        JsonObject outer = JsonParser.parseString(p.getOrDefault("JsonStr", "{}")).getAsJsonObject();
        String service = outer.has("Mode") ? outer.get("Mode").getAsString() : "";
        JsonObject call = outer.has("Param")
                ? JsonParser.parseString(outer.get("Param").getAsString()).getAsJsonObject() : new JsonObject();
        String mode = call.has("Mode") ? call.get("Mode").getAsString() : "";
        Map<String, String> fields = Http.fields(call.get("Param"));
        switch (service) {
            case "电视直播":
                return new SoapAnswer(Film.answer(mode, fields));
            case "RadioStation2":
                return new SoapAnswer(Radio.collection(mode, fields));
            case "CloudSeneschaln":
                return new SoapAnswer(Housekeeper.answer(mode, fields));
            default:
                return new SoapAnswer(Json.state(false, null, "未知的服务"));
        }
    }
}
