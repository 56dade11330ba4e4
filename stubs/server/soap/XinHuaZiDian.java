// Part of the stand-in server (see StubServer, Catalogue): 新华字典, the entry of the character
// Content as table XML (汉字, 拼音, 部首, 笔画数, 五笔, 简解, 详解); an empty List when none.
package stubserver.soap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Catalogue;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class XinHuaZiDian implements SoapMethod {
    private static final String[] FIELDS = {"汉字", "拼音", "部首", "笔画数", "五笔", "简解", "详解"};

    @Override
    public SoapAnswer answer(Map<String, String> p) throws Exception {
        for (Map<String, String> row : Catalogue.where(Catalogue.rows("XinHuaZiDian"), "title", p.get("Content"))) {
            String[] values = row.get("text").split("\\|");
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put(FIELDS[0], row.get("title"));
            for (int i = 1; i < FIELDS.length && i <= values.length; i++) {
                entry.put(FIELDS[i], values[i - 1]);
            }
            return SoapAnswer.ok().put("List", SoapAnswer.table(List.of(entry)));
        }
        return SoapAnswer.ok().put("List", "");
    }
}
