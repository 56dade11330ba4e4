// Part of the stand-in server (see StubServer): the video play page, GET /TV/Play?Url=<programme
// url>&Title=<source>: an HTML page whose <video> plays the first line of that programme of the
// source (stubserver.Film); an unknown programme gets a 404 page. GET /audio/<name> answers the
// file data/files/audio/<name> as FilesExample does.
package stubserver.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import stubserver.Film;
import stubserver.Http;

public class MediaExample9009 implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/audio/")) {
            new FilesExample().handle(exchange);
            return;
        }
        Map<String, String> q = Http.query(exchange);
        String title = q.getOrDefault("Title", "");
        try {
            Map<String, String> lines = new HashMap<>(Map.of("Source", title, "Url", q.getOrDefault("Url", "")));
            JsonObject answer = JsonParser.parseString(Film.answer("线路", lines)).getAsJsonObject();
            if ("/TV/Play".equals(exchange.getRequestURI().getPath()) && answer.get("State").getAsBoolean()) {
                JsonArray found = JsonParser.parseString(answer.get("Data").getAsString()).getAsJsonArray();
                String src = found.get(0).getAsJsonObject().get("Url").getAsString();
                Http.send(exchange, 200, "text/html", "<html><head><title>" + title + "</title></head><body>"
                        + "<video controls src=\"" + src + "\"></video></body></html>");
                return;
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        Http.send(exchange, 404, "text/html", "<html><body>没有找到该视频</body></html>");
    }
}
