// Part of the stand-in server (see StubServer): case histories, see stubserver.Medical.
package stubserver.soap;

import java.util.Map;

import stubserver.Medical;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class AlterCaseHistory implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> params) throws Exception {
        return Medical.answer("AlterCaseHistory", params);
    }
}
