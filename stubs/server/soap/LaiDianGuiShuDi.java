// Part of the stand-in server (see StubServer): phone-number attribution by the first 7 digits
// (Content), from data/phone.json; List = the matching row as table XML.
package stubserver.soap;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import stubserver.Data;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class LaiDianGuiShuDi implements SoapMethod {
    /** The app's str_nope_data: the app shows "no result" for exactly this message. */
    public static final String NO_DATA = "没有查询到相关数据";

    @Override
    public SoapAnswer answer(Map<String, String> params) throws Exception {
        List<Map<String, String>> rows = Data.json("phone.json", new TypeToken<List<Map<String, String>>>() {
        }.getType());
        for (Map<String, String> row : rows) {
            if (row.get("号码").equals(params.get("Content"))) {
                return SoapAnswer.ok().put("List", SoapAnswer.table(List.of(row)));
            }
        }
        return SoapAnswer.fail(NO_DATA);
    }
}
