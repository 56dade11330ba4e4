package com.vivo.speechsdk.module.net.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network helpers of the module. Host switching (default and backup host) is on from the module's
 * background start-up until its release.
 */
public class NetUtils2 {
    public static final int TYPE_NONE = -1;

    private static volatile boolean hostSwitchEnabled = false;

    public static void init() {
        hostSwitchEnabled = true;
    }

    public static void release() {
        hostSwitchEnabled = false;
    }

    public static boolean isHostSwitchEnabled() {
        return hostSwitchEnabled;
    }

    /** The ConnectivityManager type of the active network, or TYPE_NONE when there is none. */
    public static int getNetworkType(Context context) {
        if (context == null) {
            return TYPE_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? TYPE_NONE : info.getType();
    }
}
