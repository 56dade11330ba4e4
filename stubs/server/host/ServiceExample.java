// Part of the stand-in server (see StubServer): the appApi JSON service of HttpJsonTask,
// /ServiceApi/Api/appApi/<method> -> stubserver.appapi.<method> (a JsonMethod).
package stubserver.host;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

import stubserver.Http;
import stubserver.Json;
import stubserver.JsonMethod;

public class ServiceExample implements HttpHandler {
    private static final String PREFIX = "/ServiceApi/Api/appApi/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
        String answer;
        try {
            Map<String, String> params = Http.query(exchange);
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(Http.fields(JsonParser.parseString(Http.body(exchange)).getAsJsonObject().get("Param")));
            }
            JsonMethod handler = (JsonMethod) Class.forName("stubserver.appapi." + method)
                    .getDeclaredConstructor().newInstance();
            answer = handler.answer(params);
        } catch (ClassNotFoundException e) {
            answer = Json.status(0, "no such method: " + method, null);
        } catch (Exception e) {
            e.printStackTrace();
            answer = Json.status(0, e.toString(), null);
        }
        Http.send(exchange, 200, "application/json", answer);
    }
}
