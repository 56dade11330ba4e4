// Part of the stand-in server (see StubServer): the chapters of the book at Address as
// ChapterName/ChapterUri rows, and its description as Des. A download entry (a chapter with a
// file) is the file's address on the file host (FilesExample, data/files).
package stubserver.soap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Bookstore;
import stubserver.SoapAnswer;
import stubserver.SoapMethod;

public class GetNetworkBookChapterV1 implements SoapMethod {
    @Override
    public SoapAnswer answer(Map<String, String> params) throws Exception {
        JsonObject book = Bookstore.book(params.get("Address"));
        if (book == null) {
            return SoapAnswer.fail("没有找到该书籍");
        }
        JsonArray chapters = book.getAsJsonArray("chapters");
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < chapters.size(); i++) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("ChapterName", chapters.get(i).getAsJsonObject().get("name").getAsString());
            JsonElement file = chapters.get(i).getAsJsonObject().get("file");
            row.put("ChapterUri", file != null ? "http://files.example/" + file.getAsString() : Bookstore.chapterUri(params.get("Address"), i));
            rows.add(row);
        }
        return SoapAnswer.ok().put("List", SoapAnswer.table(rows)).put("Des", book.get("description").getAsString());
    }
}
