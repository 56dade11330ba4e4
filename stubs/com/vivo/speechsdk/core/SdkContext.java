// Stand-in for the vivo speech SDK's context: the app context, the SDK's looper and the settings
// the SDK was started with (a Bundle; a missing key answers the given default).
package com.vivo.speechsdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

public class SdkContext {
    private final Context context;
    private final Looper looper;
    private final Bundle settings;

    public SdkContext(Context context, Looper looper, Bundle settings) {
        this.context = context;
        this.looper = looper;
        this.settings = settings == null ? new Bundle() : settings;
    }

    public Context getContext() {
        return context;
    }

    public Looper getLooper() {
        return looper;
    }

    public int getInt(String key, int defaultValue) {
        return settings.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return settings.getBoolean(key, defaultValue);
    }

    public boolean isLogEnabled() {
        return getBoolean("key_log_enable", false);
    }

    public boolean isTrackerDisabled() {
        return getBoolean("key_disable_tracker", false);
    }
}
