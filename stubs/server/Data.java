// Part of the stand-in server (see StubServer): the data folder (a copy of stubs/server/data)
// that handlers read and write.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public final class Data {
    static File dir = new File("stubs/server/data");
    public static final Gson GSON = new Gson();

    private Data() {
    }

    public static File file(String path) {
        return new File(dir, path);
    }

    public static String read(String path) throws IOException {
        return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }

    public static <T> T json(String path, Type type) throws IOException {
        return GSON.fromJson(read(path), type);
    }

    public static synchronized void write(String path, Object value) throws IOException {
        File f = file(path);
        f.getParentFile().mkdirs();
        String text = value instanceof String ? (String) value : GSON.toJson(value);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Removes the user's entries with those Ids from saved and writes it to path; the {State,Data,Msg} answer. */
    public static String delete(String path, JsonArray saved, String user, List<String> ids) throws IOException {
        boolean removed = saved.asList().removeIf(e -> user.equals(e.getAsJsonObject().get("UserId").getAsString())
                && ids.contains(e.getAsJsonObject().get("Id").getAsString()));
        write(path, saved);
        return Json.state(removed, null, removed ? "删除成功" : "没有可删除的收藏");
    }
}
