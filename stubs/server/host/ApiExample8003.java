// Part of the stand-in server (see StubServer): the account API, POST http://api.example:8003/Api
// with {"Mode": <method>, "Param": "<JSON>"} -> stubserver.account.<Mode> (a JsonMethod whose
// answer is usually Json.state(...)).
package stubserver.host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import stubserver.Http;
import stubserver.Json;
import stubserver.JsonMethod;

public class ApiExample8003 implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String mode = "?";
        String answer;
        try {
            JsonObject request = JsonParser.parseString(Http.body(exchange)).getAsJsonObject();
            mode = request.get("Mode").getAsString();
            JsonMethod handler = (JsonMethod) Class.forName("stubserver.account." + mode)
                    .getDeclaredConstructor().newInstance();
            answer = handler.answer(Http.fields(request.get("Param")));
        } catch (ClassNotFoundException e) {
            answer = Json.state(false, null, "no such method: " + mode);
        } catch (Exception e) {
            e.printStackTrace();
            answer = Json.state(false, null, e.toString());
        }
        Http.send(exchange, 200, "application/json", answer);
    }
}
