/*
 * Reads and writes single values in named private SharedPreferences files, picking the typed
 * getter or putter from the runtime class of the default or the value. The Context overloads only
 * open the file by name and pass it on to the SharedPreferences overloads. Any other type goes
 * through the String calls as its toString text, and null stays null.
 */
package com.wellelor.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to private SharedPreferences files. get returns the stored value in the type of
 * the default (String, Integer, Boolean, Float, Long); put stores by the value's type.
 */
public class SPUtils {

    public static SharedPreferences getSharedPerf(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String file, String key, Object def) {
        return get(getSharedPerf(context, file), key, def);
    }

    public static void put(Context context, String file, String key, Object value) {
        put(getSharedPerf(context, file), key, value);
    }

    /**
     * The type comes from def alone, so a null default reads the key as a String, and a default of
     * the wrong type for a stored key makes the getter throw ClassCastException.
     */
    public static Object get(SharedPreferences sp, String key, Object def) {
        if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        }
        return sp.getString(key, def == null ? null : def.toString());
    }

    public static void put(SharedPreferences sp, String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply() updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        editor.apply();
    }

    public static void clear(Context context, String file) {
        getSharedPerf(context, file).edit().clear().apply();
    }
}
