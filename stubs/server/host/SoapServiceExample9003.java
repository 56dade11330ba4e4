// Part of the stand-in server (see StubServer): the SOAP host of SoapInterfaceTask (same service).
package stubserver.host;

import stubserver.SoapEndpoint;

public class SoapServiceExample9003 extends SoapEndpoint {
}
