// Part of the stand-in server (see StubServer): one method of the SOAP service. Its class is
// stubserver.soap.<method name> (the name trimmed); params are the request's properties by name.
package stubserver;

import java.util.Map;

public interface SoapMethod {
    SoapAnswer answer(Map<String, String> params) throws Exception;
}
