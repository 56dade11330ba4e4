package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for caching lists of strings in SharedPreferences.
 * Provides methods to save and load string lists using SharedPreferences.
 */
public class StringListCache {

    public StringListCache(Context context, String listName) {
        mSharedPreferences = context.getSharedPreferences(listName, Context.MODE_PRIVATE);
    }

    private SharedPreferences mSharedPreferences;

    /**
     * Loads list of string using tag
     */
    public List<String> loadStatusList(String tag) {
        List<String> statusList = new ArrayList<>();
        int size = mSharedPreferences.getInt(tag + "_Status_size", 0);
        for (int i = 0; i < size; i++) {
            statusList.add(mSharedPreferences.getString(tag + "_Status_" + i, null));
        }
        return statusList;
    }

    /**
     * Determines if list need to refresh, i.e. whether more than five minutes
     * have passed since it was last saved.
     *
     * @param tag             identify the list caches
     * @param expirationInSec not used
     */
    public boolean isRefreshDue(String tag, long expirationInSec) {
        long last = mSharedPreferences.getLong(tag + "_refresh_time", 0);
        long now = System.currentTimeMillis();
        long seconds = (now - last) / 1000L;
        long minute = seconds / 60L;
        return minute > 5;
    }

    /**
     * Saves list of string using tag.
     */
    public void saveStatusList(String tag, List<String> statusList) {
        int size = statusList.size();
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        // First clear any old data
        editor.remove(tag + "_Status_size");
        editor.putInt(tag + "_Status_size", size);

        for (int i = 0; i < size; i++) {
            editor.remove(tag + "_Status_" + i);
            editor.putString(tag + "_Status_" + i, statusList.get(i));
        }

        editor.remove(tag + "_refresh_time");
        editor.putLong(tag + "_refresh_time", System.currentTimeMillis());

        editor.commit();
    }
}
