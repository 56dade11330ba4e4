// Stand-in for the Umeng online-config SDK (com.umeng.onlineconfig.OnlineConfigAgent): the
// remote configuration service is not rebuilt. Parameters come from the local SharedPreferences
// file "online_config" (empty unless something puts them there), so a missing value is null.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public String getConfigParams(Context context, String key) {
        return context.getSharedPreferences("online_config", Context.MODE_PRIVATE).getString(key, null);
    }
}
