// Stand-in for the vivo speech SDK's device helper: a device counts as an overseas one when its
// locale's country is not China.
package com.vivo.speechsdk.common.utils;

import java.util.Locale;

public class DeviceUtils {
    public static boolean isOversea() {
        return !"CN".equals(Locale.getDefault().getCountry());
    }
}
