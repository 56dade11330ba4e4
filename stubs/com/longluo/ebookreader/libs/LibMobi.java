package com.longluo.ebookreader.libs;

/**
 * Stand-in for the native MOBI/AZW converter library (libmobi). The native converter is not
 * available here, so every conversion reports failure and writes no file.
 */
public class LibMobi {

    /** Would write {@code destBase + name + ".epub"}; here it always fails. */
    public static boolean convertToEpub(String srcPath, String destBase) {
        return false;
    }
}
