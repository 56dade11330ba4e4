/*
 * Starts HappyApplication under Robolectric and checks what its start-up leaves behind: the Bugly
 * app id, the screens allowed to show upgrade prompts, hotfix turned off, the default
 * uncaught-exception handler and the application that xUtils holds.
 */
package com.wellelor.happyboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.lib.utils.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
@Config(application = HappyApplication.class)
public class HappyApplicationTest {

    @Test
    public void startUpConfiguresCrashReportUpgradeAndHttp() {
        assertEquals("YOUR_BUGLY_APP_ID", Bugly.appId);
        assertTrue(Beta.canShowUpgradeActs.contains(MainActivity.class));
        assertFalse(Beta.enableHotfix);
        // assertSame passes only if getInstance returns the very object that start-up installed as
        // the thread-wide default handler.
        assertSame(CrashHandler.getInstance("示例应用"), Thread.getDefaultUncaughtExceptionHandler());
        assertSame(RuntimeEnvironment.getApplication(), x.app());
    }
}
