package app.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.cache.TextCache;

/**
 * Singleton list of the news categories of a source, filled by SourceXmlPullParser; the
 * TextCache underneath keeps lists by key.
 */
public class NewsTypeData extends TextCache {
    private static NewsTypeData instance;

    private final List<String> items = new ArrayList<String>();

    private NewsTypeData(Context context) {
        super(context, "NewsType");
    }

    public static NewsTypeData getInstance(Context context) {
        if (instance == null) {
            instance = new NewsTypeData(context);
        }
        return instance;
    }

    public void clear() {
        items.clear();
    }

    public void add(String item) {
        items.add(item);
    }

    public List<String> getTypeList() {
        return items;
    }

    public static NewsTypeData load(Context context) {
        return getInstance(context);
    }

    /** The types stored under the source's name. */
    public List<String> getTypesBySource(String source) {
        return get(source);
    }
}
