// Stand-in for the vivo speech SDK's string helper.
package com.vivo.speechsdk.common.utils;

public class StringUtils {
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
