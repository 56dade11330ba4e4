// Part of the stand-in server (see StubServer, Catalogue): 历史上的今天: the events of the day Content (month and two-digit day, "305"), each with its text.
package stubserver.soap;

import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class LiShiJinTian implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        return Catalogue.page(Catalogue.where(Catalogue.rows("LiShiJinTian"), "type", p.get("Content")), p, "内容", "text", "标题");
    }
}
