// Part of the stand-in server (see StubServer): a plain stand-in for the online OCR API
// (POST /ocr/general_recognition, a form with the page as Base64 JPEG in "image"). No OCR engine
// runs here: a page that decodes is answered "no text found" (errorCode 0, empty OCR and words);
// a form without an image, or one that is not Base64, is answered with a non-zero errorCode.
package stubserver.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubserver.Http;

public class ApiAiVivoComCn implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"/ocr/general_recognition".equals(exchange.getRequestURI().getPath())
                || !"POST".equals(exchange.getRequestMethod())) {
            Http.send(exchange, 404, "text/plain", "not found");
            return;
        }
        String image = "";
        for (String pair : Http.body(exchange).split("&")) {
            if (pair.startsWith("image=")) {
                image = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
            }
        }
        String answer;
        try {
            if (Base64.getMimeDecoder().decode(image).length == 0) {
                throw new IllegalArgumentException("no image");
            }
            answer = "{\"errorCode\":0,\"errorMsg\":\"\",\"result\":{\"angle\":0,\"OCR\":[],\"words\":[]}}";
        } catch (IllegalArgumentException e) {
            answer = "{\"errorCode\":10001,\"errorMsg\":\"image is empty or not Base64\"}";
        }
        Http.send(exchange, 200, "application/json", answer);
    }
}
