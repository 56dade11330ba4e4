package bookreader;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellelor.lib.utils.SPUtils;

/**
 * SharedPreferences 辅助类，用于获取和保存阅读器相关设置，
 * 包括缓存的章节列表和阅读器配置值。
 */
public class ReaderPrefs {

    /**
     * 从缓存的 SharedPreferences 中获取章节列表 JSON。
     *
     * @param context Android 上下文
     * @return 缓存的章节列表（JSON 字符串），不存在则返回空字符串
     */
    public static String getChapterList(Context context) {
        SharedPreferences prefs = SPUtils.getSharedPerf(context, "zhrs");
        // The chapter list lives in the zhrs preference file. ChapterReader reads it only in its
        // constructor, so it must be saved before a reader is created. A missing entry returns an
        // empty string.
        return (String) SPUtils.get(prefs, "chapter_list", "");
    }

    /**
     * 保存章节列表 JSON 字符串到缓存的 SharedPreferences 中。
     *
     * @param context     Android 上下文
     * @param chapterList 章节列表 JSON 字符串
     */
    public static void saveChapterList(Context context, String chapterList) {
        SharedPreferences prefs = SPUtils.getSharedPerf(context, "zhrs");
        SPUtils.put(prefs, "chapter_list", chapterList);
    }

    /**
     * 从配置 SharedPreferences 中获取单个配置值。
     *
     * @param context Android 上下文
     * @param key     配置键
     * @return 配置值，不存在则返回空字符串
     */
    public static String getConfig(Context context, String key) {
        // Config values live in a separate zhrs_config file, so they never collide with the
        // chapter_list key.
        SharedPreferences prefs = SPUtils.getSharedPerf(context, "zhrs_config");
        return (String) SPUtils.get(prefs, key, "");
    }

    /**
     * 保存单个配置值到配置 SharedPreferences 中。
     *
     * @param context Android 上下文
     * @param key     配置键
     * @param value   要设置的值
     */
    public static void saveConfig(Context context, String key, String value) {
        SharedPreferences prefs = SPUtils.getSharedPerf(context, "zhrs_config");
        SPUtils.put(prefs, key, value);
    }
}
