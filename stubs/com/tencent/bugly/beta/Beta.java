// Stand-in for the Tencent Bugly upgrade module (com.tencent.bugly.beta.Beta): the upgrade
// service is not rebuilt. It holds the settings the app gives it; no upgrade is ever offered.
package com.tencent.bugly.beta;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Beta {
    /** Activities on which an upgrade dialog may show. */
    public static List<Class<? extends Activity>> canShowUpgradeActs = new ArrayList<Class<? extends Activity>>();
    public static boolean enableHotfix = true;
}
