// Part of the stand-in server (see StubServer): api.example, GET /GetRadioListV2?title=<genre>,
// the stations of one genre of the second radio catalogue (stubserver.Radio.genres).
package stubserver.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import stubserver.Http;
import stubserver.Radio;

public class ApiExample implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/GetRadioListV2")) {
            Http.send(exchange, 404, "text/plain", "");
            return;
        }
        try {
            Http.send(exchange, 200, "application/json", Radio.genres(Http.query(exchange).getOrDefault("title", "")));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
