// Part of the stand-in server (see StubServer): the forum API (https://forum.example/api),
// answers in the forum's form {code,errMsg,data}.
package stubserver.host;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import stubserver.Data;
import stubserver.Http;
import stubserver.Json;

public class ForumExample implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        String answer;
        switch (route) {
            case "GET /api/section":
                answer = Json.code(0, "", Data.json("forum/sections.json", JsonElement.class));
                break;
            default:
                answer = Json.code(404, "no such method: " + route, null);
        }
        Http.send(exchange, 200, "application/json", answer);
    }
}
