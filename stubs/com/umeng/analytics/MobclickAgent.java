// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): an analytics service
// is not rebuilt. It only counts the page resumes and pauses it is told about; nothing is sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private static int resumed;

    public static synchronized void onResume(Context context) {
        resumed++;
    }

    public static synchronized void onPause(Context context) {
        if (resumed > 0) {
            resumed--;
        }
    }

    /** Pages resumed and not yet paused. */
    public static synchronized int getResumedCount() {
        return resumed;
    }
}
