// Part of the stand-in server (see StubServer): the reference catalogues of the SOAP service, read
// from data/catalogues.json (catalogue name -> rows with the fields type, typeId, small, smallId,
// id, title, text). Lists are filtered by the request, paged by CurrPage/PageSize (PageSize 0 or
// absent: one page) and written as table XML under the tags the app parses, with 总页数 last.
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Catalogue {
    /** The message of an empty answer (the app's str_nope_data). */
    public static final String NO_DATA = "没有查询到相关数据";

    private Catalogue() {
    }

    public static List<Map<String, String>> rows(String catalogue) throws Exception {
        Map<String, List<Map<String, String>>> all = Data.json("catalogues.json",
                new TypeToken<Map<String, List<Map<String, String>>>>() {
                }.getType());
        List<Map<String, String>> rows = all.get(catalogue);
        return rows == null ? new ArrayList<>() : rows;
    }

    /** The rows whose field equals value. */
    public static List<Map<String, String>> where(List<Map<String, String>> rows, String field, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            if (value != null && value.equals(row.get(field))) {
                out.add(row);
            }
        }
        return out;
    }

    /** The rows whose title or text contains the keyword (an empty keyword matches all). */
    public static List<Map<String, String>> search(List<Map<String, String>> rows, String keyword) {
        List<Map<String, String>> out = new ArrayList<>();
        String k = keyword == null ? "" : keyword.trim();
        for (Map<String, String> row : rows) {
            if (row.getOrDefault("title", "").contains(k) || row.getOrDefault("text", "").contains(k)) {
                out.add(row);
            }
        }
        return out;
    }

    /**
     * One page of rows: each row gives idField under idTag (none when idTag is null) and the title
     * under titleTag; the page count follows as 总页数. No row: a failure with NO_DATA.
     */
    public static SoapAnswer page(List<Map<String, String>> rows, Map<String, String> params,
            String idTag, String idField, String titleTag) {
        int size = number(params.get("PageSize"));
        int pages = size <= 0 ? 1 : Math.max(1, (rows.size() + size - 1) / size);
        int page = Math.min(Math.max(number(params.get("CurrPage")), 1), pages);
        int from = size <= 0 ? 0 : (page - 1) * size;
        int to = size <= 0 ? rows.size() : Math.min(rows.size(), from + size);
        List<Map<String, String>> table = new ArrayList<>();
        for (Map<String, String> row : rows.subList(Math.min(from, to), to)) {
            Map<String, String> out = new LinkedHashMap<>();
            if (idTag != null) {
                out.put(idTag, row.get(idField));
            }
            out.put(titleTag, row.get("title"));
            table.add(out);
        }
        if (table.isEmpty()) {
            return SoapAnswer.fail(NO_DATA);
        }
        Map<String, String> count = new LinkedHashMap<>();
        count.put("总页数", String.valueOf(pages));
        table.add(count);
        return SoapAnswer.ok().put("List", SoapAnswer.table(table));
    }

    /** The distinct values of a field (with their ids under idTag when it is not null). */
    public static SoapAnswer classes(List<Map<String, String>> rows, String field, String tag,
            String idField, String idTag) {
        Set<String> seen = new LinkedHashSet<>();
        List<Map<String, String>> table = new ArrayList<>();
        for (Map<String, String> row : rows) {
            if (seen.add(row.get(field))) {
                Map<String, String> out = new LinkedHashMap<>();
                if (idTag != null) {
                    out.put(idTag, row.get(idField));
                }
                out.put(tag, row.get(field));
                table.add(out);
            }
        }
        return table.isEmpty() ? SoapAnswer.fail(NO_DATA) : SoapAnswer.ok().put("List", SoapAnswer.table(table));
    }

    /** The text of the row whose id or title is the value; an empty List when none is. */
    public static SoapAnswer content(String catalogue, String value) throws Exception {
        for (Map<String, String> row : rows(catalogue)) {
            if (value != null && (value.equals(row.get("id")) || value.equals(row.get("title")))) {
                return SoapAnswer.ok().put("List", row.get("text"));
            }
        }
        return SoapAnswer.ok().put("List", "");
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
