// Part of the stand-in server (see StubServer): radio.example, GET /ServiceApi/Api/AppApi/GetRadioV2,
// the genres of the second radio catalogue (stubserver.Radio.genres).
package stubserver.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import stubserver.Http;
import stubserver.Radio;

public class RadioExample implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("/GetRadioV2")) {
            Http.send(exchange, 404, "text/plain", "");
            return;
        }
        try {
            Http.send(exchange, 200, "application/json", Radio.genres(null));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
