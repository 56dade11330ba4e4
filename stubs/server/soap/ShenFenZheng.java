// Part of the stand-in server (see StubServer, Catalogue): ID-card region by the first 6 digits
// (Content); List = the region as table XML, NO_DATA for an unknown code.
package stubserver.soap;

import java.util.List;
import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class ShenFenZheng implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        for (Map<String, String> row : Catalogue.where(Catalogue.rows("ShenFenZheng"), "id", p.get("Content"))) {
            return SoapAnswer.ok().put("List", SoapAnswer.table(List.of(Map.of("AddName", row.get("title")))));
        }
        return SoapAnswer.fail(Catalogue.NO_DATA);
    }
}
