// Part of the stand-in server (see StubServer): the SOAP 1.1 service (namespace
// http://tempuri.org/). Reads the request envelope, runs stubserver.soap.<method> and answers
// <method>Response; an unknown method or a failing handler gets a SOAP fault with HTTP 500.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapEndpoint implements HttpHandler {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = "?";
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(ENV, "Body").item(0);
            Element call = firstElement(body.getFirstChild());
            method = call.getLocalName().trim();
            Map<String, String> params = new LinkedHashMap<>();
            for (Element p = firstElement(call.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
                params.put(p.getLocalName(), "true".equals(p.getAttributeNS(XSI, "nil")) ? null : p.getTextContent());
            }
            SoapMethod handler = (SoapMethod) Class.forName("stubserver.soap." + method).getDeclaredConstructor().newInstance();
            Http.send(exchange, 200, "text/xml", envelope(method, handler.answer(params)));
        } catch (ClassNotFoundException e) {
            fault(exchange, "no such method: " + method);
        } catch (Exception e) {
            e.printStackTrace();
            fault(exchange, method + ": " + e);
        }
    }

    private static Element firstElement(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    static String envelope(String method, SoapAnswer answer) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"")
                .append(ENV).append("\"><s:Body><").append(method).append("Response xmlns=\"http://tempuri.org/\">");
        for (int i = 0; i < answer.values.size(); i++) {
            String name = i == 0 ? method + "Result" : answer.names.get(i);
            String value = answer.values.get(i);
            if (value == null || value.isEmpty()) {
                sb.append('<').append(name).append("/>");
            } else {
                sb.append('<').append(name).append('>');
                escape(sb, value);
                sb.append("</").append(name).append('>');
            }
        }
        return sb.append("</").append(method).append("Response></s:Body></s:Envelope>").toString();
    }

    private static void fault(HttpExchange exchange, String text) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"")
                .append(ENV).append("\"><s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>");
        escape(sb, text);
        Http.send(exchange, 500, "text/xml", sb.append("</faultstring></s:Fault></s:Body></s:Envelope>").toString());
    }

    static void escape(StringBuilder sb, String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                default: sb.append(c);
            }
        }
    }
}
