/*
 * Converts between JSON and objects, using a new Gson instance for each call. Every fromJson
 * overload prints a parse or type failure and returns null instead of throwing.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

public class JsonUtils2 {
	/**
	 * The TypeToken overloads keep generic type arguments, such as a list's element type, that a
	 * Class cannot carry.
	 */
	public static <T> T fromJson(JsonElement json, TypeToken<T> typeToken) {
		try {
			return new Gson().fromJson(json, typeToken.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static <T> T fromJson(JsonElement json, Class<T> t) {
		try {
			return new Gson().fromJson(json, t);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static <T> T fromJson(String json, TypeToken<T> typeToken) {
		try {
			return new Gson().fromJson(json, typeToken.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
    public static <T> T fromJson(String json, Class<T> t) {
        try {
            return new Gson().fromJson(json, t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the readers, this does not catch failures, so they reach the caller.
     */
    public static String toJson(Object src) {
        return new Gson().toJson(src);
    }
    
}
