/*
 * Reads two values from the boyhood_setting shared preferences of whichever package the Context
 * belongs to; LicenseChecker passes a companion package context. MODE_MULTI_PROCESS makes writes
 * from other processes visible. Missing values give -1 and null.
 */
package app.license;

import android.content.Context;
import android.content.SharedPreferences;

public class VoiceBackSettings {
    public static int getJniStatus(Context context) {
        SharedPreferences sharePreference = context
                .getSharedPreferences("boyhood_setting",
                        Context.MODE_MULTI_PROCESS);
        if (sharePreference == null) {
            return -1;
        }
        return sharePreference.getInt("jni_status", -1);
    }

    public static String getLastTime(Context context) {
        SharedPreferences sharePreference = context
                .getSharedPreferences("boyhood_setting",
                        Context.MODE_MULTI_PROCESS);
        if (sharePreference == null) {
            return null;
        }
        return sharePreference.getString("lst_time", null);
    }


}
