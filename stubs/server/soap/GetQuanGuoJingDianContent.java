// Part of the stand-in server (see StubServer, Catalogue): 全国景点: the text of one sight (Title: its id or name).
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetQuanGuoJingDianContent implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.content("QuanGuoJingDian", p.get("Title"));
    }
}
