/*
 * Keeps a singleton text cache of book types, stored as "id##title" strings. addType gathers
 * entries into a pending list, and saveTypes writes that list through TextCache. loadTypes turns
 * them into parallel id and title lists: it reads the cache entry named by currentType and falls
 * back to the pending list when that entry is empty.
 */
package app.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.cache.TextCache;

public class OnlineBookTypeCache extends TextCache {
    /**
     * Created on the first getInstance call; only the context passed then is kept.
     */
    private static OnlineBookTypeCache instance;

    private List<String> pendingTypes = new ArrayList<String>();

    private List<String> titles = new ArrayList<String>();
    private List<String> ids = new ArrayList<String>();
    private String currentType;

    private OnlineBookTypeCache(Context context) {
        super(context, "OnlineBookType");

    }

    public static OnlineBookTypeCache getInstance(Context context) {
        if (instance == null) {
            instance = new OnlineBookTypeCache(context);
        }
        return instance;
    }

    /**
     * Clears both lists together, so ids and titles stay the same length.
     */
    public void clearParsedItems() {
        if (!(ids.isEmpty() && titles.isEmpty())) {
            ids.clear();
            titles.clear();
        }
    }


    public void clearAll() {
        if (!(pendingTypes.isEmpty() && ids.isEmpty() && titles.isEmpty())) {
            pendingTypes.clear();
            ids.clear();
            titles.clear();
        }
    }

    /**
     * Set currentType first, because it names the cache entry read here. The parsed lists are
     * cleared on every call, so repeated loads do not pile up duplicates.
     */
    public void loadTypes() {
        clearParsedItems();
        List<String> types = new ArrayList<String>();

        // Try loading from cache.
        types = this.get(getCurrentType());
        // If unsuccessful, load types in memory
        if (types.size() == 0) {
            types = getPendingTypes();
        }

        String[] parts = null;
        for (String type : types) {
            // Every entry needs "##", or parts[1] throws. For example, "7##Novel" gives id "7" and
            // title "Novel", and anything after a second "##" is dropped.
            parts = type.split("##");
            ids.add(parts[0]);
            titles.add(parts[1]);
        }
    }

    public void addType(String type) {
        pendingTypes.add(type);
    }

    public String getCurrentType() {
        return currentType;
    }

    public List<String> getPendingTypes() {
        return pendingTypes;
    }

    public List<String> getIds() {
        return ids;
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setCurrentType(String currentType) {
        this.currentType = currentType;
    }

    /**
     * Writes the whole pending list under fileName and passes 30L through to TextCache.put.
     * loadTypes reads it back once currentType matches fileName.
     */
    public void saveTypes(String fileName) {
        super.put(fileName, getPendingTypes(), 30L);
    }

}
