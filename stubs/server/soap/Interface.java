// Part of the stand-in server (see StubServer): the SOAP method Interface of SoapInterfaceTask.
// JsonStr = {"Mode": <mode>, "Param": "<JSON text>"} -> stubserver.iface.<mode> (a JsonMethod over
// the keys of Param); its answer, {State, Data, Msg}, is InterfaceResult.
package stubserver.soap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import stubserver.Http;
import stubserver.Json;
import stubserver.JsonMethod;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class Interface implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> params) throws Exception {
        JsonObject request = JsonParser.parseString(params.get("JsonStr")).getAsJsonObject();
        String mode = request.get("Mode").getAsString();
        JsonMethod handler;
        try {
            handler = (JsonMethod) Class.forName("stubserver.iface." + mode).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return new SoapAnswer(Json.state(false, null, "no such mode: " + mode));
        }
        return new SoapAnswer(handler.answer(Http.fields(request.get("Param"))));
    }
}
