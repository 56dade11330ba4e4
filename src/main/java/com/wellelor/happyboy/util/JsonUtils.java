package com.wellelor.happyboy.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON to maps and lists of maps, and objects to JSON. Every scalar comes back as a String
 * (integral numbers without ".0"); a nested object or array as its JSON text; JSON null as null.
 * Text that does not parse gives null (an empty list for a list).
 */
public class JsonUtils {

    public static String toJson(Object src) {
        return new Gson().toJson(src);
    }

    public static Map<String, String> jsonToMap(String json) {
        try {
            return toStringMap(JsonParser.parseString(json).getAsJsonObject());
        } catch (Exception e) {
            return null;
        }
    }

    public static HashMap<String, Object> jsonToHashMap(String json) {
        try {
            return new HashMap<String, Object>(toStringMap(JsonParser.parseString(json).getAsJsonObject()));
        } catch (Exception e) {
            return null;
        }
    }

    public static List<Map<String, String>> jsonToListMap(String json) {
        try {
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            for (JsonElement element : array) {
                list.add(toStringMap(element.getAsJsonObject()));
            }
            return list;
        } catch (Exception e) {
            return new ArrayList<Map<String, String>>();
        }
    }

    private static HashMap<String, String> toStringMap(JsonObject object) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                map.put(entry.getKey(), null);
            } else if (value.isJsonPrimitive()) {
                map.put(entry.getKey(), value.getAsString());
            } else {
                map.put(entry.getKey(), value.toString());
            }
        }
        return map;
    }
}
