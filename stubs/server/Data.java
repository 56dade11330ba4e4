// Part of the stand-in server (see StubServer): the data folder (a copy of stubs/server/data)
// that handlers read and write.
package stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
}
