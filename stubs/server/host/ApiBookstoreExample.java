// Part of the stand-in server (see StubServer): the NBS bookstore API of NbsRequestTask, a form
// POST to http://api.bookstore.example/?<query>, answered from data/bookstore/nbs.json by the
// query's "class": "data" (window "window": the roots; else the categories of site), 1 (books of
// the category fid), "search" (keyword in name 0 / author 1 / introduction 2 / any 3 = method),
// "key" (the book key k on every site), 6 (chapters of the book url k), 5 (text of the chapter url
// k); window "xwzx" is the 新闻资讯 title lists and their texts; window "yssj" is the audio catalogue (stubserver.Music), but site 151 the live radio (stubserver.Radio). Replies are {status, error, msg,
// data}; class "data" replies to a request with a "limit" are sent encrypted as the app's
// net.SymmetricCipher decrypts them (AES/ECB/PKCS5Padding, key "YOUR_CIPHER_KEY" zero-padded to 16
// bytes). A "limit" must decrypt to a time still to come.
package stubserver.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubserver.Data;
import stubserver.Http;
import stubserver.Json;
import stubserver.Music;
import stubserver.Radio;

public class ApiBookstoreExample implements HttpHandler {
    /** Books per page of a list or a search. */
    static final int PAGE_SIZE = 2;
    private static final byte[] KEY = Arrays.copyOf("YOUR_CIPHER_KEY".getBytes(StandardCharsets.UTF_8), 16);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = Http.query(exchange);
        Http.body(exchange);
        String reply;
        try {
            reply = answer(q).toString();
        } catch (Exception e) {
            e.printStackTrace();
            reply = Json.nbs(0, e.toString(), null).toString();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        if ("data".equals(q.get("class")) && q.containsKey("limit")) {
            bytes = cipher(Cipher.ENCRYPT_MODE, bytes);
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject answer(Map<String, String> q) throws Exception {
        if (q.containsKey("limit")) {
            long limit = Long.parseLong(new String(cipher(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(q.get("limit")))));
            if (limit < System.currentTimeMillis() / 1000) {
                return Json.nbs(0, "请求已过期", null);
            }
        }
        if ("151".equals(q.get("site"))) {
            return Radio.live(q);
        }
        if ("yssj".equals(q.get("window"))) {
            return Music.answer(q);
        }
        if ("xwzx".equals(q.get("window"))) {
            // 新闻资讯: the titles of list level "interaction" of the tid (data/bookstore/xwzx.json),
            // or for a search those of the tid post_typeid1 whose title holds the keyword; class
            // "text" the text of the title whose tid is asked, in any list
            JsonObject news = JsonParser.parseString(Data.read("bookstore/xwzx.json")).getAsJsonObject();
            if ("text".equals(q.get("class"))) {
                for (Map.Entry<String, JsonElement> lists : news.entrySet()) {
                    for (Map.Entry<String, JsonElement> level : lists.getValue().getAsJsonObject().entrySet()) {
                        for (JsonElement t : level.getValue().getAsJsonArray()) {
                            if (t.getAsJsonObject().get("tid").getAsString().equals(q.get("tid")) && t.getAsJsonObject().has("text")) {
                                JsonObject data = new JsonObject();
                                data.add("text", t.getAsJsonObject().get("text"));
                                return Json.nbs(1, "", data);
                            }
                        }
                    }
                }
                return Json.nbs(0, "没有找到该文章", null);
            }
            boolean search = "search".equals(q.get("class"));
            JsonElement levels = news.get(q.getOrDefault(search ? "post_typeid1" : "tid", ""));
            JsonArray titles = new JsonArray();
            for (Map.Entry<String, JsonElement> level : levels == null ? new JsonObject().entrySet() : levels.getAsJsonObject().entrySet()) {
                for (JsonElement t : level.getValue().getAsJsonArray()) {
                    if (search ? t.getAsJsonObject().get("title").getAsString().contains(q.getOrDefault("keyword", "\n"))
                            : level.getKey().equals(q.get("interaction"))) {
                        titles.add(t);
                    }
                }
            }
            return page(titles, q);
        }
        JsonObject store = JsonParser.parseString(Data.read("bookstore/nbs.json")).getAsJsonObject();
        String k = q.getOrDefault("k", "");
        switch (q.getOrDefault("class", "")) {
            case "data":
                if ("window".equals(q.get("window"))) {
                    return Json.nbs(1, "", store.get("roots"));
                }
                return Json.nbs(1, "", select(store.getAsJsonArray("categories"), "site", q.get("site")));
            case "1":
                return page(select(select(store.getAsJsonArray("books"), "fid", q.get("fid")), "site", q.get("site")), q);
            case "search":
                return search(store.getAsJsonArray("books"), q);
            case "key":
                return page(select(store.getAsJsonArray("books"), "key", k), q);
            case "6":
                for (JsonElement b : store.getAsJsonArray("books")) {
                    JsonObject book = b.getAsJsonObject();
                    if (book.get("url").getAsString().equals(k)) {
                        JsonArray list = new JsonArray();
                        JsonArray chapters = book.getAsJsonArray("chapters");
                        for (int i = 0; i < chapters.size(); i++) {
                            JsonObject chapter = new JsonObject();
                            chapter.add("title", chapters.get(i).getAsJsonObject().get("title"));
                            chapter.addProperty("url", k + "/" + (i + 1) + ".html");
                            list.add(chapter);
                        }
                        JsonObject data = new JsonObject();
                        data.add("list", list);
                        data.addProperty("max_page", 1);
                        return Json.nbs(1, "", data);
                    }
                }
                return Json.nbs(0, "没有找到该书籍", null);
            case "5":
                int slash = k.lastIndexOf('/');
                for (JsonElement b : store.getAsJsonArray("books")) {
                    JsonObject book = b.getAsJsonObject();
                    JsonArray chapters = book.getAsJsonArray("chapters");
                    if (slash > 0 && book.get("url").getAsString().equals(k.substring(0, slash))
                            && k.substring(slash + 1).matches("[1-9][0-9]*\\.html")) {
                        int index = Integer.parseInt(k.substring(slash + 1, k.length() - 5)) - 1;
                        if (index < chapters.size()) {
                            JsonObject data = new JsonObject();
                            data.add("text", chapters.get(index).getAsJsonObject().get("text"));
                            return Json.nbs(1, "", data);
                        }
                    }
                }
                return Json.nbs(0, "没有找到该章节", null);
            default:
                return Json.nbs(0, "未知的接口", null);
        }
    }

    private static JsonObject search(JsonArray books, Map<String, String> q) {
        String keyword = q.getOrDefault("keyword", "");
        String[] fields = { "title", "author", "introduction" };
        int method = Integer.parseInt(q.getOrDefault("method", "0"));
        JsonArray found = new JsonArray();
        for (JsonElement b : select(books, "site", q.get("site"))) {
            for (int f = 0; f < fields.length && !keyword.isEmpty(); f++) {
                if ((method == 3 || method == f) && b.getAsJsonObject().get(fields[f]).getAsString().contains(keyword)) {
                    found.add(b);
                    break;
                }
            }
        }
        return page(found, q);
    }

    /** The entries whose field equals value. */
    private static JsonArray select(JsonArray entries, String field, String value) {
        JsonArray selected = new JsonArray();
        for (JsonElement e : entries) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                selected.add(e);
            }
        }
        return selected;
    }

    /** Page "page" (from 1; "key" lists all) of the books as {list, max_page}, without their chapters. */
    private static JsonObject page(JsonArray books, Map<String, String> q) {
        boolean all = !q.containsKey("page");
        int page = all ? 1 : Integer.parseInt(q.get("page"));
        JsonArray list = new JsonArray();
        for (int i = all ? 0 : (page - 1) * PAGE_SIZE; i < books.size() && (all || i < page * PAGE_SIZE); i++) {
            JsonObject book = books.get(i).getAsJsonObject().deepCopy();
            book.remove("chapters");
            book.remove("fid");
            book.remove("text");
            list.add(book);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("max_page", all ? 1 : (books.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        data.addProperty("page", page);
        return Json.nbs(1, "", data);
    }

    private static byte[] cipher(int mode, byte[] input) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
