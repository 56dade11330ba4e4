/*
 * Sets up process-wide services once, when the application process starts. These are the file
 * downloader, Bugly crash reporting and upgrade checks, a crash handler and xUtils. It then saves
 * the user info using the stored auto-login flag, which defaults to true when it was never set.
 */
package com.wellelor.happyboy;

import android.app.Application;

import com.wellelor.happyboy.activities.MainActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.lib.utils.CrashHandler;
import com.wellelor.lib.utils.SPUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import app.util.DownloadHelper;

import org.xutils.x;

public class HappyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        DownloadHelper.initFileDownloader(this, "示例应用");

        String appId = "YOUR_BUGLY_APP_ID"; // 注册时申请的APPID
        // 配置Bugly参数
        Bugly.init(getApplicationContext(), appId, false);
        CrashHandler.getInstance("示例应用").init(this);
        // 仅在MainActivity显示升级弹窗
        Beta.canShowUpgradeActs.add(MainActivity.class);
        // 关闭热更新能力
        Beta.enableHotfix = false;
        x.Ext.init(this);
        // 未选自动登录时，启动时清除上次登录的帐号
        UserSettings.saveUserInfo(this, (Boolean) SPUtils.get(this, UserSettings.SHARED_USER,
                UserSettings.USER_LOGIN_IS_AUTOMATIC, true));
    }
}
