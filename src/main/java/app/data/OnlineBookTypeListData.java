package app.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.cache.TextCache;

/**
 * Singleton list of the categories of an online book source, filled by SourceXmlPullParser; the
 * TextCache underneath keeps lists by key.
 */
public class OnlineBookTypeListData extends TextCache {
    private static OnlineBookTypeListData instance;

    private final List<String> items = new ArrayList<String>();

    private OnlineBookTypeListData(Context context) {
        super(context, "OnlineBookTypeList");
    }

    public static OnlineBookTypeListData getInstance(Context context) {
        if (instance == null) {
            instance = new OnlineBookTypeListData(context);
        }
        return instance;
    }

    public void clear() {
        items.clear();
    }

    public void add(String item) {
        items.add(item);
    }

    public List<String> getTypes() {
        return items;
    }

    /** Saves the current types in the cache under key. */
    public void refresh(String key) {
        put(key, getTypes(), 30L);
    }
}
