package support;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/** The analytics agent of the lib frames; hands on to MobclickAgent. */
public class StatsAgent {

    public static void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }
}
