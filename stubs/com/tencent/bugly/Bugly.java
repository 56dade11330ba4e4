// Stand-in for the Tencent Bugly crash-report SDK (com.tencent.bugly.Bugly): the crash-report
// service is not rebuilt. init only records that it was called; nothing is sent.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static String appId;

    public static void init(Context context, String appId, boolean debug) {
        Bugly.appId = appId;
    }
}
