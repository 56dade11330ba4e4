// Part of the stand-in server (see StubServer): a plain file host for the downloaders. GET /<path>
// answers the bytes of data/files/<path> with their length; "Range: bytes=s-e" answers that part
// (206, the end cut to the file). A missing file is a 404 with no body.
package stubserver.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.Data;

public class FilesExample implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        java.io.File file = Data.file("files" + exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            int start = Integer.parseInt(ends[0].trim());
            int end = ends[1].trim().isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(ends[1].trim()), bytes.length - 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
            bytes = Arrays.copyOfRange(bytes, start, Math.max(start, end + 1));
            status = 206;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
