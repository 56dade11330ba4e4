package app.cache;

import android.content.Context;

import app.util.StringListCache;

import java.util.List;

/**
 * 文本缓存类
 * @see app.util.StringListCache
 */
public class TextCache {
    private StringListCache store;

    public TextCache(Context context, String dir) {
        store = new StringListCache(context, dir);
    }

    /**
     * 把文本列表存储到缓存中
     *
     * @param name 缓存名称
     * @param list 文本列表
     * @param interval 缓存刷新时间间隔
     */
    public void put(String name, List<String> list, long interval) {
        // A null list is ignored, and the list is written only when store.isRefreshDue reports
        // true for this name and interval.
        if (list != null && isRefreshDue(name, interval)) {
            store.saveStatusList(name, list);
        }
    }

    /**
     * 通过缓存名称从缓存中获取文本列表
     *
     * @param name 缓存名称
     * @return 文本列表
     */
    public List<String> get(String name) {
        return store.loadStatusList(name);
    }

    /**
     * 判断缓存是否需要刷新
     *
     * @param name 缓存名称
     * @param interval 缓存刷新时间间隔
     * @return 是否需要刷新
     */
    public boolean isRefreshDue(String name, long interval) {
        return store.isRefreshDue(name, interval);
    }
}
