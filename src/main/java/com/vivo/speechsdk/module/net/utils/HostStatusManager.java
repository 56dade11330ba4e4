package com.vivo.speechsdk.module.net.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.vivo.speechsdk.module.api.net.IHostSelector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers, per network, the host (default or backup) that last connected, so that later connects
 * on that network go straight to it. A Wi-Fi network is told apart by its SSID unless reading the
 * SSID is disabled; other networks by their type.
 */
public class HostStatusManager {
    private static final HostStatusManager INSTANCE = new HostStatusManager();

    private final Map<String, String> availableHosts = new ConcurrentHashMap<>();
    private volatile Context context;
    private volatile boolean disableGetSsid = false;

    public static HostStatusManager getInstance() {
        return INSTANCE;
    }

    /** Takes the context that tells networks apart; until then every connect counts as one network. */
    public void optimizeHosts(Context context) {
        this.context = context;
    }

    public void setDisableGetSsid(boolean disable) {
        disableGetSsid = disable;
    }

    public void release() {
        availableHosts.clear();
        context = null;
    }

    /** The host that last connected on this network, if it is one of the selector's; else null. */
    public String getAvailableHost(IHostSelector hostSelector) {
        String host = availableHosts.get(networkKey());
        if (hostSelector == null || host == null) {
            return null;
        }
        return host.equals(hostSelector.defaultHost()) || host.equals(hostSelector.backupHost()) ? host : null;
    }

    public void markHostAvailable(String host) {
        if (host != null) {
            availableHosts.put(networkKey(), host);
        }
    }

    private String networkKey() {
        Context ctx = context;
        int type = NetUtils2.getNetworkType(ctx);
        if (type == ConnectivityManager.TYPE_WIFI && !disableGetSsid) {
            WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            if (info != null) {
                return "wifi " + info.getSSID();
            }
        }
        return "net " + type;
    }
}
