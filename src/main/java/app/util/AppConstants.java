package app.util;

/**
 * Class containing constants used throughout the application, such as channel
 * types and numeric values.
 */
public class AppConstants {
    public static int baseTextSize = 45;
    public static int largeTextSize = 52;
    public static int smallTextSize = 36;
    public static String firstText;
    public static String stringBeta;
    public static String stringGamma;
    public static String fourthText;

    /**
     * Enumeration defining the types of channels supported by the
     * application.
     */
    public enum ChannelType {
        NEWS,
        BOOKS,
        LAWS,
        SEARCH_PUBLIC,
        XINHUAZIDIAN,// 新华字典
        GONGGAO,//公告
        UNKNOW,
        ZHYD,
        BYHD_NEWS,
        ZHRS_NEWS
    }
}
