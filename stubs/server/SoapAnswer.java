// Part of the stand-in server (see StubServer): the values of a SOAP answer in order. The first
// is written as <method>Result (the flag "true"/"false", or the JSON text of the Interface
// method); a null or empty value is an empty element, which the app reads as "anyType{}".
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SoapAnswer {
    final List<String> names = new ArrayList<>();
    final List<String> values = new ArrayList<>();

    public SoapAnswer(String result) {
        put(null, result);
    }

    public static SoapAnswer ok() {
        return new SoapAnswer("true");
    }

    public static SoapAnswer fail(String msg) {
        return new SoapAnswer("false").put("Msg", msg);
    }

    public SoapAnswer put(String name, Object value) {
        names.add(name);
        values.add(value == null ? null : value.toString());
        return this;
    }

    /** Rows as the service's table XML: <NewDataSet><Table><field>value</field>…</Table>…</NewDataSet>. */
    public static String table(List<Map<String, String>> rows) {
        StringBuilder sb = new StringBuilder("<NewDataSet>");
        for (Map<String, String> row : rows) {
            sb.append("<Table>");
            for (Map.Entry<String, String> field : row.entrySet()) {
                sb.append('<').append(field.getKey()).append('>');
                SoapEndpoint.escape(sb, field.getValue());
                sb.append("</").append(field.getKey()).append('>');
            }
            sb.append("</Table>");
        }
        return sb.append("</NewDataSet>").toString();
    }
}
