package com.wellelor.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Facts about the installed app. */
public class AppUtils {

    /** The app's versionName, or "" when the package manager does not know it. */
    public static String getVerName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
