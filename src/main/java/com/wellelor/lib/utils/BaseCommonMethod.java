/*
 * Static startup helpers: a license check that runs only when validation is false, and a forced
 * update whose download callback closes the update and finishes the caller.
 */
package com.wellelor.lib.utils;

import app.license.LicenseChecker;

import android.app.Activity;
import android.content.Context;

import support.UpdateHelper;

public class BaseCommonMethod {
    public static void validation(Context context, boolean validation){
        if(!validation){
            // The context must be an Activity; any other Context fails this cast with a
            // ClassCastException.
            LicenseChecker licenseChecker = new LicenseChecker((Activity) context);
            licenseChecker.checkLicense();
        }
    }

    /**
     * 强制升级
     */
    public static void forcedToUpdate(final Activity activity) {
        new UpdateHelper(activity, 1,new UpdateHelper.ResultListener() {
            @Override
            public void onResult(boolean isDownload) {
                if (isDownload) {
                    UpdateHelper.closeUpdate(activity);
                    //关闭当前的Activity
                    activity.finish();
                }
            }
        });
    }
}
