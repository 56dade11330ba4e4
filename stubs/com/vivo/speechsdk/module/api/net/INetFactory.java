// Stand-in for the vivo speech SDK's network factory interface (what the network module hands out).
package com.vivo.speechsdk.module.api.net;

import android.os.Looper;

import com.vivo.speechsdk.core.IFactory;

public interface INetFactory extends IFactory {
    IWebSocket createWebSocket(IConnectionPolicy connPolicy, IHostSelector hostSelector, Looper looper,
            int protocolType, int id);

    INetMonitor getNetMonitor();

    String getDomain(int index);

    IHttp createHttpClient();

    INetworkState createNetworkState();

    IDnsFinder getDnsFinder();
}
