// Part of the stand-in server (see StubServer): the online bookstore of the SOAP service, read from
// data/bookstore/soap.json (sources -> types -> book uris; books with their chapters), and the
// cloud bookshelf and reading records, one JSON array of BookInfoBean maps per user and kind under
// data/bookstore/users/<UserId>/, for the accounts of data/account/users.json (password checked).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Bookstore {
    /** Books per page of a list or a search. */
    public static final int PAGE_SIZE = 3;

    private Bookstore() {
    }

    public static JsonObject store() throws Exception {
        return JsonParser.parseString(Data.read("bookstore/soap.json")).getAsJsonObject();
    }

    /** The source of that name, or null. */
    public static JsonObject source(String name) throws Exception {
        for (JsonElement s : store().getAsJsonArray("sources")) {
            if (s.getAsJsonObject().get("name").getAsString().equals(name)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    /** The book at that uri, or null. */
    public static JsonObject book(String uri) throws Exception {
        JsonElement book = uri == null ? null : store().getAsJsonObject("books").get(uri);
        return book == null ? null : book.getAsJsonObject();
    }

    /** One page (from 1) of books as BookName/BookUri/Description rows, with PageQty. */
    public static SoapAnswer page(List<String> uris, String currPage) throws Exception {
        int page = Integer.parseInt(currPage);
        int pages = (uris.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        if (page < 1 || page > pages) {
            return SoapAnswer.fail("");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (String uri : uris.subList((page - 1) * PAGE_SIZE, Math.min(uris.size(), page * PAGE_SIZE))) {
            JsonObject book = book(uri);
            Map<String, String> row = new LinkedHashMap<>();
            row.put("BookName", book.get("name").getAsString());
            row.put("BookUri", uri);
            row.put("Description", book.get("description").getAsString());
            rows.add(row);
        }
        return SoapAnswer.ok().put("List", SoapAnswer.table(rows)).put("PageQty", pages);
    }

    /** Chapter uris are the book's uri and the chapter's number: "/book/x/2". */
    public static String chapterUri(String bookUri, int index) {
        return bookUri + "/" + (index + 1);
    }

    // ---- cloud bookshelf ("shelf") and reading records ("records") ----

    public static JsonArray saved(String userId, String kind) throws Exception {
        String path = "bookstore/users/" + userId + "/" + kind + ".json";
        return Data.file(path).exists() ? JsonParser.parseString(Data.read(path)).getAsJsonArray() : new JsonArray();
    }

    public static void save(String userId, String kind, JsonArray books) throws Exception {
        Data.write("bookstore/users/" + userId + "/" + kind + ".json", books.toString());
    }

    /** The index of the entry with that Url, or -1. */
    public static int indexOf(JsonArray books, String url) {
        for (int i = 0; i < books.size(); i++) {
            JsonElement u = books.get(i).getAsJsonObject().get("Url");
            if (u != null && !u.isJsonNull() && u.getAsString().equals(url)) {
                return i;
            }
        }
        return -1;
    }

    /** A signed-in request names a user and its password, as the account login checks them; the answer when it doesn't, else null. */
    public static SoapAnswer checkUser(Map<String, String> params) throws Exception {
        String user = params.get("UserId");
        if (user == null || user.isEmpty() || !user.matches("[A-Za-z0-9_@.-]+")) {
            return SoapAnswer.fail("请先登录");
        }
        return Accounts.user(Accounts.all(), params) == null ? SoapAnswer.fail("账号或密码错误") : null;
    }

    /** The user's saved books as strJson. */
    public static SoapAnswer list(Map<String, String> params, String kind) throws Exception {
        SoapAnswer noUser = checkUser(params);
        return noUser != null ? noUser : SoapAnswer.ok().put("strJson", saved(params.get("UserId"), kind).toString());
    }

    /** Removes the user's saved book with the request's Url. */
    public static SoapAnswer delete(Map<String, String> params, String kind, String missing) throws Exception {
        SoapAnswer noUser = checkUser(params);
        if (noUser != null) {
            return noUser;
        }
        JsonArray books = saved(params.get("UserId"), kind);
        int index = indexOf(books, params.get("Url"));
        if (index < 0) {
            return SoapAnswer.fail(missing);
        }
        books.remove(index);
        save(params.get("UserId"), kind, books);
        return SoapAnswer.ok();
    }

    /** The strJson book, with the next free Id and the request's user. */
    public static JsonObject newEntry(Map<String, String> params, JsonArray books) {
        JsonObject book = JsonParser.parseString(params.get("strJson")).getAsJsonObject();
        int id = 0;
        for (JsonElement b : books) {
            id = Math.max(id, b.getAsJsonObject().get("Id").getAsInt());
        }
        book.addProperty("Id", id + 1);
        book.addProperty("UserId", params.get("UserId"));
        return book;
    }
}
