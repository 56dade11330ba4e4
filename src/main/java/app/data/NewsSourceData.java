package app.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.cache.TextCache;

/**
 * Singleton list of the news sources, entries "name|subclass", filled by SourceXmlPullParser; the
 * TextCache underneath keeps lists by key.
 */
public class NewsSourceData extends TextCache {
    private static NewsSourceData instance;

    private final List<String> items = new ArrayList<String>();

    NewsSourceData(Context context, String dir) {
        super(context, dir);
    }

    public static NewsSourceData getInstance(Context context) {
        if (instance == null) {
            instance = new NewsSourceData(context, "NewsSource");
        }
        return instance;
    }

    public void clear() {
        items.clear();
    }

    public void add(String item) {
        items.add(item);
    }

    public List<String> getList() {
        return items;
    }

    /** True when the list stored under key is due for a refresh. */
    public boolean isExpired(String key, long days) {
        return isRefreshDue(key, days);
    }

    /** Stores the in-memory list under key. */
    public void refresh(String key) {
        put(key, items, 0L);
    }
}
