package util;

import com.google.gson.reflect.TypeToken;

import app.util.JsonUtils2;

/** Gson helpers under the names the location and housekeeper code call; they hand on to JsonUtils2. */
public class JsonUtils {

    public static String toJson2(Object src) {
        return JsonUtils2.toJson2(src);
    }

    public static <T> T fromJson3(String json, TypeToken<T> typeToken) {
        return JsonUtils2.fromJson3(json, typeToken);
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return JsonUtils2.fromJson3(json, typeToken);
    }
}
