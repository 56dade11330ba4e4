/*
 * Wraps ksoap2: newRequest makes a body in the service namespace, and the caller adds properties
 * to it. call sends it with an action derived from the method name and returns the parsed reply
 * body.
 */
package app.remote;

import android.content.Context;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds requests for the app's SOAP service and sends them: SOAP 1.1, .NET style, action
 * http://tempuri.org/IService/&lt;method&gt;.
 */
public class SoapClient {
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String URL = "http://soap.example:9003";

    public SoapClient(Context context) {
    }

    public SoapObject newRequest(String method) {
        return new SoapObject(NAMESPACE, method);
    }

    public SoapObject call(SoapObject request) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.bodyOut = request;
        // Makes ksoap2 serialize the request the way .NET services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // The timeout is 10000 ms, and the action is the namespace, then "IService/", then the
        // request's method name.
        new HttpTransportSE(URL, 10000).call(NAMESPACE + "IService/" + request.getName(), envelope);
        Object body = envelope.bodyIn;
        // A body that is not a SoapObject, such as a fault, comes back as null.
        return body instanceof SoapObject ? (SoapObject) body : null;
    }
}
