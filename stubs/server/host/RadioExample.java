// Part of the stand-in server (see StubServer): radio.example, GET /ServiceApi/Api/AppApi/GetRadioV2,
// the genres of the second radio catalogue (stubserver.Radio.genres); the station streams and
// programme replays that data/radio names (stubserver.Radio.streamed) as a short audio file: one
// second of silence (WAV, 8 kHz mono 16-bit); any other path a 404.
package stubserver.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import stubserver.Http;
import stubserver.Radio;

public class RadioExample implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/GetRadioV2")) {
            try {
                Http.send(exchange, 200, "application/json", Radio.genres(null));
            } catch (Exception e) {
                throw new IOException(e);
            }
        } else if (Radio.streamed("http://" + exchange.getRequestHeaders().getFirst("Host") + path)) {
            int samples = 8000;
            ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                    .putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, wav.capacity());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(wav.array());
            }
        } else {
            Http.send(exchange, 404, "text/plain", "");
        }
    }
}
