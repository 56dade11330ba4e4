// Stand-in for ksoap2-android's SoapSerializationEnvelope (outside code): writes the SoapObject
// request as a SOAP 1.1 envelope and reads the response body back into SoapObject/SoapPrimitive.
// An empty element reads as an empty SoapObject named "anyType" (toString "anyType{}").
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** Properties in the method's namespace, as a .NET service expects. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public String write() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:v=\"").append(ENV)
                .append("\"><v:Header /><v:Body>");
        SoapObject body = (SoapObject) bodyOut;
        if (dotNet) {
            sb.append('<').append(body.getName()).append(" xmlns=\"").append(body.getNamespace()).append("\">");
            writeProperties(sb, body);
            sb.append("</").append(body.getName()).append('>');
        } else {
            sb.append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(body.getNamespace()).append("\">");
            writeProperties(sb, body);
            sb.append("</n0:").append(body.getName()).append('>');
        }
        return sb.append("</v:Body></v:Envelope>").toString();
    }

    private static void writeProperties(StringBuilder sb, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            if (value == null) {
                sb.append('<').append(name).append(" i:nil=\"true\" />");
                continue;
            }
            sb.append('<').append(name).append('>');
            if (value instanceof SoapObject) {
                writeProperties(sb, (SoapObject) value);
            } else {
                escape(sb, value.toString());
            }
            sb.append("</").append(name).append('>');
        }
    }

    private static void escape(StringBuilder sb, String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
    }

    /** Reads a response envelope: bodyIn becomes the first element of the Body. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName())
                    && ENV.equals(parser.getNamespace())) {
                parser.nextTag();
                // A Fault element throws an IOException in this stub, unlike ksoap2, which keeps
                // the fault as a SoapFault in bodyIn and throws it only when getResponse is
                // called.
                if ("Fault".equals(parser.getName())) {
                    throw new IOException("SOAP fault: " + read(parser));
                }
                bodyIn = read(parser);
                return;
            }
        }
        throw new XmlPullParserException("no SOAP body");
    }

    /** Reads the element at the parser's START_TAG up to its END_TAG. */
    private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        StringBuilder text = new StringBuilder();
        SoapObject object = null;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                String child = parser.getName();
                object.addProperty(child, read(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (object != null) {
            return object;
        }
        if (text.length() == 0) {
            // An element marked i:nil="true" has no text and no children, so it reads as an empty
            // SoapObject named "anyType" in this stub, unlike ksoap2, which reads it as null.
            return new SoapObject(namespace, "anyType");
        }
        return new SoapPrimitive(namespace, name, text.toString());
    }
}
