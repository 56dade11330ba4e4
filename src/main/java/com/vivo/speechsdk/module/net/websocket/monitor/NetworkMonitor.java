package com.vivo.speechsdk.module.net.websocket.monitor;

import com.vivo.speechsdk.module.api.net.INetMonitor;

/**
 * The one network monitor handed out by the module; release drops it, and the next getInstance
 * makes a new one.
 */
public class NetworkMonitor implements INetMonitor {
    private static NetworkMonitor instance;

    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    public void release() {
        synchronized (NetworkMonitor.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
