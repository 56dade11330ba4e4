// Part of the stand-in server (see StubServer): the SOAP host of SoapClient and the SOAP tasks.
package stubserver.host;

import stubserver.SoapEndpoint;

public class SoapExample9003 extends SoapEndpoint {
}
