// Part of the stand-in server (see StubServer): the forum API (https://forum.example/api),
// answers in the forum's form {code,errMsg,data}. Users, sections, posts, replies and messages
// live in data/forum/*.json; the caller is the user whose token (issued by /user/login) comes in
// the Authorization header. /user/login takes the forum's own users and the accounts of
// data/account/users.json (an account's first login makes its forum member). Code -100 asks the
// app to log in. Uploaded files (multipart POST /file, /file/video, /file/image) are kept in
// data/forum/files.json with their bytes in data/forum/files/<id>; GET /download/<id> (the
// attachment's address, which the player plays) serves those bytes, as does /download/<id>?token=
// with the file's token.
package stubserver.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import stubserver.Accounts;
import stubserver.Data;
import stubserver.Http;
import stubserver.Json;

public class ForumExample implements HttpHandler {
    static final String USERS = "forum/users.json", POSTS = "forum/posts.json", REPLIES = "forum/replies.json",
            MESSAGES = "forum/messages.json", FILES = "forum/files.json";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/api", "");
        String route = exchange.getRequestMethod() + " " + path.replaceAll("/\\d+", "/{id}");
        Map<String, String> q = Http.query(exchange);
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        String[] parts = path.split("/");
        int id = parts.length > 2 && parts[2].matches("\\d+") ? Integer.parseInt(parts[2]) : 0;
        if (route.equals("GET /download/{id}")) {
            download(exchange, id, q.get("token"));
            return;
        }
        String answer;
        synchronized (Data.class) {
            try {
                JsonObject me = user(exchange.getRequestHeaders().getFirst("Authorization"));
                answer = route.startsWith("POST /file") ? upload(exchange.getRequestHeaders().getFirst("Content-Type"), raw, login(me))
                        : answer(route, id, q, body, me);
            } catch (NeedLogin e) {
                answer = Json.code(-100, "未登录", null);
            }
        }
        Http.send(exchange, 200, "application/json", answer);
    }

    private String answer(String route, int id, Map<String, String> q, String body, JsonObject me) throws IOException {
        JsonArray posts = array(POSTS);
        switch (route) {
            case "GET /section":
                return ok(array("forum/sections.json"));
            case "GET /section/{id}": {
                JsonObject section = find(array("forum/sections.json"), id);
                if (section == null) {
                    return Json.code(1, "版块不存在", null);
                }
                List<JsonObject> list = where(posts, p -> num(p, "sectionId") == id);
                JsonObject out = section.deepCopy();
                out.addProperty("postCount", list.size());
                out.add("postPage", page(list, q));
                return ok(out);
            }
            case "GET /post/new":
                return ok(page(sorted(where(posts, p -> true), "id"), q));
            case "GET /post/new-reply":
                return ok(page(sorted(where(posts, p -> num(p, "replyCount") > 0), "lastReplyId"), q));
            case "GET /post/essence":
                return ok(page(sorted(where(posts, p -> num(p, "essence") == 1), "id"), q));
            case "GET /post/hot":
                return ok(page(sorted(where(posts, p -> true), "replyCount"), q));
            case "GET /post/search": {
                String key = q.getOrDefault("keyword", "");
                return ok(page(sorted(where(posts, p -> !key.isEmpty() && (text(p, "title").contains(key)
                        || text(p, "body").contains(key))), "id"), q));
            }
            case "GET /post/my":
                return ok(page(sorted(where(posts, p -> num(p, "userId") == num(login(me), "id")), "id"), q));
            case "GET /post/my-reply":
                return ok(page(asPostRows(replies(where(array(REPLIES), r -> num(r, "userId") == num(login(me), "id")), me)), q));
            case "GET /post/follow-post": {
                JsonArray follows = login(me).getAsJsonArray("follows");
                return ok(page(asPostRows(replies(where(array(REPLIES), r -> follows.contains(r.get("userId"))), me)), q));
            }
            case "GET /post/{id}": {
                JsonObject post = find(posts, id);
                if (post == null) {
                    return Json.code(1, "帖子不存在", null);
                }
                post.addProperty("viewCount", num(post, "viewCount") + 1);
                Data.write(POSTS, posts);
                JsonObject out = post.deepCopy();
                JsonObject author = find(array(USERS), num(post, "userId"));
                out.addProperty("level", text(author, "level"));
                out.addProperty("point", num(author, "point"));
                JsonArray paidBy = post.has("paidBy") ? post.getAsJsonArray("paidBy") : new JsonArray();
                out.remove("paidBy");
                out.addProperty("resourcePaidCount", paidBy.size());
                out.addProperty("resourcePaid", me != null && paidBy.contains(me.get("id")));
                out.addProperty("isOwner", me != null && num(me, "id") == num(post, "userId"));
                out.addProperty("followed", me != null && me.getAsJsonArray("follows").contains(post.get("userId")));
                return ok(out);
            }
            case "POST /post/{id}/resource/buy":
                login(me);
                return Json.code(1, "余额不足", null);
            case "POST /post":
            case "PUT /post": {
                JsonObject in = JsonParser.parseString(body).getAsJsonObject();
                JsonObject post = route.startsWith("PUT") ? find(posts, num(in, "id")) : null;
                if (route.startsWith("PUT") && (post == null || num(post, "userId") != num(login(me), "id"))) {
                    return Json.code(1, "只能修改自己的帖子", null);
                }
                if (post == null) {
                    post = new JsonObject();
                    post.addProperty("id", nextId(posts));
                    post.addProperty("userId", num(login(me), "id"));
                    post.addProperty("userName", text(me, "name"));
                    post.addProperty("createTime", now());
                    posts.add(post);
                }
                for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                    post.add(e.getKey(), e.getValue());
                }
                // a new post sends richBody as a flag, an edit sends back the number
                JsonElement rich = post.get("richBody");
                post.addProperty("richBody", rich != null && rich.getAsJsonPrimitive().isBoolean() ? (rich.getAsBoolean() ? 1 : 0) : num(post, "richBody"));
                post.addProperty("isResource", num(find(array("forum/sections.json"), num(post, "sectionId")), "resource"));
                Data.write(POSTS, posts);
                return ok(num(post, "id"));
            }
            case "GET /reply": {
                int postId = Integer.parseInt(q.getOrDefault("postId", "0"));
                return ok(page(replies(where(array(REPLIES), r -> num(r, "postId") == postId), me), q));
            }
            case "POST /reply":
            case "PUT /reply": {
                JsonObject in = JsonParser.parseString(body).getAsJsonObject();
                JsonArray replies = array(REPLIES);
                String text = text(in, "body").replace("\n", "<br/>");
                if (text.isEmpty()) {
                    return Json.code(1, "回复内容不能为空", null);
                }
                if (route.startsWith("PUT")) {
                    JsonObject reply = find(replies, num(in, "id"));
                    if (reply == null || num(reply, "userId") != num(login(me), "id")) {
                        return Json.code(1, "只能修改自己的回复", null);
                    }
                    reply.addProperty("body", text);
                    Data.write(REPLIES, replies);
                    return ok(null);
                }
                JsonObject post = find(posts, num(in, "postId"));
                if (post == null) {
                    return Json.code(1, "帖子不存在", null);
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("id", nextId(replies));
                reply.addProperty("postId", num(post, "id"));
                reply.addProperty("userId", num(login(me), "id"));
                reply.addProperty("userName", text(me, "name"));
                reply.addProperty("floor", where(replies, r -> num(r, "postId") == num(post, "id")).size() + 1);
                JsonObject parent = in.has("parentId") ? find(replies, num(in, "parentId")) : null;
                reply.addProperty("parentId", num(parent, "id"));
                reply.addProperty("parentFloor", num(parent, "floor"));
                reply.addProperty("title", text(post, "title"));
                reply.addProperty("body", text);
                reply.addProperty("createTime", now());
                replies.add(reply);
                post.addProperty("replyCount", num(post, "replyCount") + 1);
                post.addProperty("lastReplyId", num(reply, "id"));
                Data.write(REPLIES, replies);
                Data.write(POSTS, posts);
                return ok(null);
            }
            case "POST /user/login": {
                JsonObject in = JsonParser.parseString(body).getAsJsonObject();
                JsonArray users = array(USERS);
                JsonObject account = Accounts.user(Data.json(Accounts.USERS, JsonObject.class), text(in, "mobile"), text(in, "password"));
                List<JsonObject> found = where(users, u -> text(u, "mobile").equals(text(in, "mobile"))
                        && (account != null || text(u, "password").equals(text(in, "password"))));
                if (found.isEmpty() && account != null) {
                    found.add(member(users, text(in, "mobile"), account));
                }
                if (found.isEmpty()) {
                    return Json.code(1, "手机号或密码错误", null);
                }
                String token = UUID.randomUUID().toString();
                found.get(0).addProperty("token", token);
                Data.write(USERS, users);
                return ok(token);
            }
            case "GET /user":
                return ok(profile(login(me)));
            case "PUT /user": {
                JsonObject in = JsonParser.parseString(body).getAsJsonObject();
                JsonArray users = array(USERS);
                JsonObject user = find(users, num(login(me), "id"));
                user.addProperty("name", text(in, "name"));
                user.addProperty("gender", num(in, "gender"));
                Data.write(USERS, users);
                return ok(null);
            }
            case "GET /user/property": {
                JsonObject out = new JsonObject();
                for (String key : new String[] { "balance", "yueting", "zuanshi", "point" }) {
                    out.add(key, login(me).get(key));
                }
                return ok(out);
            }
            case "GET /msg/count":
                return ok(where(array(MESSAGES), m -> num(m, "rUserId") == num(login(me), "id") && !m.get("read").getAsBoolean()).size());
            case "GET /msg/my": {
                JsonArray messages = array(MESSAGES);
                List<JsonObject> mine = where(messages, m -> num(m, "rUserId") == num(login(me), "id"));
                mine.forEach(m -> m.addProperty("read", true));
                Data.write(MESSAGES, messages);
                return ok(mine);
            }
            case "POST /msg": {
                JsonObject in = JsonParser.parseString(body).getAsJsonObject();
                if (find(array(USERS), num(in, "rUserId")) == null || text(in, "content").isEmpty()) {
                    return Json.code(1, "收信人或内容无效", null);
                }
                JsonArray messages = array(MESSAGES);
                JsonObject m = new JsonObject();
                m.addProperty("id", nextId(messages));
                m.addProperty("sUserId", num(login(me), "id"));
                m.addProperty("sUserName", text(me, "name"));
                m.addProperty("rUserId", num(in, "rUserId"));
                m.addProperty("content", text(in, "content"));
                m.addProperty("createTime", now());
                m.addProperty("read", false);
                messages.add(m);
                Data.write(MESSAGES, messages);
                return ok(null);
            }
            case "POST /follow":
            case "DELETE /follow":
            case "GET /follow/followed": {
                JsonArray users = array(USERS);
                JsonObject user = find(users, num(login(me), "id"));
                JsonArray follows = user.getAsJsonArray("follows");
                JsonElement other = JsonParser.parseString(route.startsWith("POST") ? body.trim() : q.getOrDefault("userId", "0"));
                if (route.startsWith("POST") && find(users, other.getAsInt()) != null && !follows.contains(other)) {
                    follows.add(other);
                } else if (route.startsWith("DELETE")) {
                    follows.remove(other);
                }
                Data.write(USERS, users);
                List<JsonObject> out = new ArrayList<>();
                for (JsonElement f : follows) {
                    out.add(profile(find(users, f.getAsInt())));
                }
                return ok(out);
            }
            case "GET /download/{id}/token":
                login(me);
                return find(array(FILES), id) == null ? Json.code(1, "文件不存在", null) : ok(token(id));
            default:
                return Json.code(404, "no such method: " + route, null);
        }
    }

    /** Stores the multipart part "file" (its name and bytes) as a new file record, answered as the attachment. */
    private static String upload(String contentType, byte[] raw, JsonObject me) throws IOException {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + contentType.replaceFirst(".*boundary=", "")))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"file\"")) {
                continue;
            }
            String headers = new String(part.substring(0, head).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] bytes = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            JsonArray files = array(FILES);
            JsonObject file = new JsonObject();
            file.addProperty("id", nextId(files));
            file.addProperty("fileName", headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"));
            file.addProperty("size", bytes.length);
            file.addProperty("userId", num(me, "id"));
            file.addProperty("url", "http://bbs.forum.example/api/download/" + num(file, "id"));
            files.add(file);
            Data.file("forum/files").mkdirs();
            Files.write(Data.file("forum/files/" + num(file, "id")).toPath(), bytes);
            Data.write(FILES, files);
            return ok(file);
        }
        return Json.code(1, "没有上传文件", null);
    }

    /** The stored bytes of file id, with their length and name: at its plain address, or for the token that /download/{id}/token gave. */
    private static void download(HttpExchange exchange, int id, String token) throws IOException {
        JsonObject file;
        synchronized (Data.class) {
            file = find(array(FILES), id);
        }
        if (file == null || token != null && !token(id).equals(token)) {
            Http.send(exchange, 403, "text/plain", "no such file or token");
            return;
        }
        byte[] bytes = Files.readAllBytes(Data.file("forum/files/" + id).toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Content-Disposition",
                "attachment; filename=\"" + URLEncoder.encode(text(file, "fileName"), StandardCharsets.UTF_8) + "\"");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String token(int fileId) {
        return Integer.toHexString(("file" + fileId).hashCode());
    }

    static String ok(Object data) {
        return Json.code(0, "", data);
    }

    static JsonArray array(String path) throws IOException {
        return Data.file(path).exists() ? Data.json(path, JsonArray.class) : new JsonArray();
    }

    static JsonObject find(JsonArray items, int id) {
        List<JsonObject> found = where(items, o -> num(o, "id") == id);
        return found.isEmpty() ? null : found.get(0);
    }

    static List<JsonObject> where(JsonArray items, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : items) {
            if (test.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Newest (largest key) first. */
    static List<JsonObject> sorted(List<JsonObject> items, String key) {
        items.sort(Comparator.comparingInt((JsonObject o) -> num(o, key)).reversed());
        return items;
    }

    static int num(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? 0 : o.get(key).getAsInt();
    }

    static String text(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    static int nextId(JsonArray items) {
        int max = 0;
        for (JsonElement e : items) {
            max = Math.max(max, num(e.getAsJsonObject(), "id"));
        }
        return max + 1;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** One page {total,pages,pageNum,pageSize,list} of pageNum (from 1) and pageSize (default 20). */
    static JsonObject page(List<JsonObject> items, Map<String, String> q) {
        int size = Integer.parseInt(q.getOrDefault("pageSize", "20"));
        int pages = (items.size() + size - 1) / size;
        int num = Math.max(1, Math.min(Integer.parseInt(q.getOrDefault("pageNum", "1")), Math.max(pages, 1)));
        JsonObject page = new JsonObject();
        page.addProperty("total", items.size());
        page.addProperty("pages", pages);
        page.addProperty("pageNum", num);
        page.addProperty("pageSize", size);
        page.add("list", Data.GSON.toJsonTree(items.subList(Math.min((num - 1) * size, items.size()),
                Math.min(num * size, items.size()))));
        return page;
    }

    /** Replies in floor order, each marked as the caller's own or not. */
    private static List<JsonObject> replies(List<JsonObject> replies, JsonObject me) {
        replies.sort(Comparator.comparingInt((JsonObject r) -> num(r, "id")));
        for (JsonObject r : replies) {
            r.addProperty("isOwner", me != null && num(r, "userId") == num(me, "id"));
        }
        return replies;
    }

    /** Reply rows of a feed: id is the replied post's (the row opens the post), type 2 marks a reply. */
    private static List<JsonObject> asPostRows(List<JsonObject> replies) {
        for (JsonObject r : replies) {
            r.addProperty("id", num(r, "postId"));
            r.addProperty("type", 2);
        }
        return replies;
    }

    private static JsonObject profile(JsonObject user) throws IOException {
        JsonObject out = user.deepCopy();
        for (String secret : new String[] { "password", "token", "follows" }) {
            out.remove(secret);
        }
        out.addProperty("postCount", where(array(POSTS), p -> num(p, "userId") == num(user, "id")).size());
        out.addProperty("replyCount", where(array(REPLIES), r -> num(r, "userId") == num(user, "id")).size());
        return out;
    }

    /** The new forum member of an account (data/account/users.json) that logs in for the first time. */
    private static JsonObject member(JsonArray users, String mobile, JsonObject account) {
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId(users));
        user.addProperty("userName", mobile);
        user.addProperty("name", text(account, "NickName").isEmpty() ? mobile : text(account, "NickName"));
        user.addProperty("mobile", mobile);
        user.addProperty("level", "初级会员");
        user.addProperty("gender", "女".equals(text(account, "Sex")) ? 2 : 1);
        for (String key : new String[] { "point", "balance", "yueting", "zuanshi" }) {
            user.addProperty(key, 0);
        }
        user.add("follows", new JsonArray());
        users.add(user);
        return user;
    }

    private static JsonObject user(String token) throws IOException {
        return token == null || token.isEmpty() ? null
                : where(array(USERS), u -> token.equals(text(u, "token"))).stream().findFirst().orElse(null);
    }

    private static JsonObject login(JsonObject me) {
        if (me == null) {
            throw new NeedLogin();
        }
        return me;
    }

    private static class NeedLogin extends RuntimeException {
    }
}
