package util;

import com.google.gson.reflect.TypeToken;

import app.util.JsonUtils2;

/** Gson helpers under the names the location and housekeeper code call; they hand on to JsonUtils2. */
public class JsonUtils {

    public static String toJson(Object src) {
        return JsonUtils2.toJson(src);
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return JsonUtils2.fromJson(json, typeToken);
    }
}
