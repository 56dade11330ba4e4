package app.data;

import android.content.Context;

/**
 * Singleton list of the sub-sources of a news source, filled by SourceXmlPullParser; kept like
 * NewsSourceData's list, in a cache of its own.
 */
public class NewsSubChannelData extends NewsSourceData {
    private static NewsSubChannelData instance;

    private NewsSubChannelData(Context context) {
        super(context, "NewsSubChannel");
    }

    public static NewsSubChannelData getInstance(Context context) {
        if (instance == null) {
            instance = new NewsSubChannelData(context);
        }
        return instance;
    }
}
