package app.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.cache.TextCache;

/**
 * Singleton list of the sub-sources of a news source, filled by SourceXmlPullParser; the
 * TextCache underneath keeps lists by key.
 */
public class NewsSubChannelData extends TextCache {
    private static NewsSubChannelData instance;

    private final List<String> items = new ArrayList<String>();

    private NewsSubChannelData(Context context) {
        super(context, "NewsSubChannel");
    }

    public static NewsSubChannelData getInstance(Context context) {
        if (instance == null) {
            instance = new NewsSubChannelData(context);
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
        return isFresh(key, days);
    }

    /** Stores the in-memory list under key. */
    public void refresh(String key) {
        put(key, items, 0L);
    }
}
