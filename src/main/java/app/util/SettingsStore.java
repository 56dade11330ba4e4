package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Simple utility class for reading application preferences from
 * SharedPreferences. Provides a single method to read a string setting.
 */
public class SettingsStore {

    /**
     * Reads a setting value from the application's SharedPreferences.
     *
     * @param context the context used to access SharedPreferences
     * @param key     the preference key to look up
     * @return the stored value, an empty string if the key is missing, or
     *         {@code null} if no preferences could be obtained
     */
    public static String getSetting(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("boyhood_setting", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return null;
        }
        return sharedPreferences.getString(key, "");
    }
}
