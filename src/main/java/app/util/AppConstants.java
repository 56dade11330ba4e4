package app.util;

/**
 * Class containing constants used throughout the application, such as channel
 * types and numeric values.
 */
public class AppConstants {
    public static int firstNumber = 45;
    public static int secondNumber = 52;
    public static int thirdNumber = 36;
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
