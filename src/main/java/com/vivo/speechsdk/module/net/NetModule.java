/*
 * Builds and owns the SDK's shared network objects: one OkHttpClient, a WebSocket pool and a timed
 * DNS resolver. All three are configured from SdkContext values in init and handed out through the
 * INetFactory that getFactory returns. Factory methods read the client and pool fields at the
 * moment they are called, so sockets and HTTP clients must be created after init and before
 * release. Unless the SDK init mode flag is set, init also starts background domain and host
 * selection on the thread pool, and release starts the matching cleanup there. The network monitor
 * field is read and written under a lock on NetworkMonitor.class.
 */
package com.vivo.speechsdk.module.net;

import android.os.Handler;
import android.os.Looper;

import com.vivo.speechsdk.common.module.IModule;
import com.vivo.speechsdk.common.module.ModuleAnno;
import com.vivo.speechsdk.common.thread.ThreadPool;
import com.vivo.speechsdk.common.utils.DeviceUtils;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.core.IFactory;
import com.vivo.speechsdk.core.SdkContext;
import com.vivo.speechsdk.module.api.net.IConnectionPolicy;
import com.vivo.speechsdk.module.api.net.IDnsFinder;
import com.vivo.speechsdk.module.api.net.IHostSelector;
import com.vivo.speechsdk.module.api.net.IHttp;
import com.vivo.speechsdk.module.api.net.INetFactory;
import com.vivo.speechsdk.module.api.net.INetMonitor;
import com.vivo.speechsdk.module.api.net.INetworkState;
import com.vivo.speechsdk.module.api.net.IWebSocket;
import com.vivo.speechsdk.module.net.http.HttpClient;
import com.vivo.speechsdk.module.net.utils.DomainManager;
import com.vivo.speechsdk.module.net.utils.HostStatusManager;
import com.vivo.speechsdk.module.net.utils.NetUtils2;
import com.vivo.speechsdk.module.net.utils.NetworkState;
import com.vivo.speechsdk.module.net.websocket.WebSocketCompatible;
import com.vivo.speechsdk.module.net.websocket.WebSocketHttp2;
import com.vivo.speechsdk.module.net.websocket.WebSocketPool;
import com.vivo.speechsdk.module.net.websocket.monitor.NetworkMonitor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@ModuleAnno(lazyLoad = false)
public class NetModule implements IModule {
    private static final String TAG = "NetModule";

    private SdkContext sdkContext;
    private OkHttpClient okHttpClient;
    private WebSocketPool webSocketPool;
    private OkHttpDns dnsFinder;
    private Handler handler;
    /**
     * True when key_sdk_init_mode is 1. In that case init skips the background network preparation
     * and release skips its matching cleanup.
     */
    private boolean sdkInitMode = false;

    // 监视网络状态
    private NetworkMonitor netMonitor;

    /**
     * Connect timeout in milliseconds, used when key_connect_time_out is 0 or unset. The same
     * value also bounds each DNS lookup done through OkHttpDns.
     */
    public static final long DEFAULT_CONNECT_TIMEOUT = 5 * 1000;
    public static final long DEFAULT_READ_TIMEOUT = 60 * 1000;
    public static final long DEFAULT_WRITE_TIMEOUT = 60 * 1000;
    /**
     * A zero interval turns off OkHttp's automatic WebSocket ping frames.
     */
    public static final long DEFAULT_PING_INTERVAL = 0; // default 0

    @Override
    public int init(SdkContext sdkContext) {
        this.sdkContext = sdkContext;
        this.handler = new Handler(sdkContext.getLooper());

        // SDK 独立初始化模式下，不执行后台预处理任务
        sdkInitMode = this.sdkContext.getInt("key_sdk_init_mode", 0)
                == 1;

        // This guard means a repeated init keeps the existing client, pool and resolver. Because
        // release sets okHttpClient to null, a later init builds fresh ones.
        if (okHttpClient == null) {
            // A stored value of 0 means unset and falls back to 30000 ms (WebSocketPool.DEFAULT_KEEP_TIME).
            long poolKeepTime = this.sdkContext.getInt("key_pool_keeptime", 0);
            webSocketPool = new WebSocketPool(poolKeepTime == 0 ? WebSocketPool.DEFAULT_KEEP_TIME : poolKeepTime);
            webSocketPool.setPoolEnabled(true);

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            long connectTimeout = this.sdkContext.getInt("key_connect_time_out", 0);
            // The stored value picks the timeout: 0 gives 5000 ms, and 3000 gives 3000 ms. The
            // resolver and the OkHttp connect step each get that same limit.
            dnsFinder = new OkHttpDns(connectTimeout == 0 ? DEFAULT_CONNECT_TIMEOUT : connectTimeout);
            // Connection-failure retries are off and no response cache is set, so a failed connect
            // reaches the caller directly and is not retried by OkHttp.
            clientBuilder.connectTimeout(connectTimeout == 0 ? DEFAULT_CONNECT_TIMEOUT : connectTimeout, TimeUnit.MILLISECONDS).readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                    .dns(dnsFinder)
                    .cache(null)
                    .retryOnConnectionFailure(false)
                    .pingInterval(DEFAULT_PING_INTERVAL, TimeUnit.MILLISECONDS);

            okHttpClient = clientBuilder.build();
            if (!sdkInitMode) {
                // Selection runs on the thread pool so init returns without waiting for these
                // steps to finish.
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // 根据网络环境选择优质检测链接
                        NetUtils2.init();
                        //选择优质域名
                        DomainManager.getInstance().selectDomain(sdkContext.getContext());
                        //通道ip优化
                        HostStatusManager.getInstance().optimizeHosts(sdkContext.getContext());
                    }
                });
            }
            // 是否禁用wifi ssid获取
            boolean disableGetWifiSsid = this.sdkContext.getBoolean("key_disable_get_ssid", DeviceUtils.isOversea());
            // The setter is called only when the flag is true. When the key is absent, the flag
            // defaults to whether the device is overseas.
            if (disableGetWifiSsid) {
                HostStatusManager.getInstance().setDisableGetSsid(disableGetWifiSsid);
                LogUtil.w(TAG, "disable get wifi ssid");
            }
        }


        // Always returns 0; no branch here reports a failure.
        return 0;
    }

    @Override
    public void release() {
        // Background cleanup runs only when init started the background work, with the same flag
        // deciding both.
        if (!sdkInitMode) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    NetUtils2.release();
                    HostStatusManager.getInstance().release();
                }
            });
        }
        if (webSocketPool != null) {
            webSocketPool.destroyAll();
        }
        // Uses the same lock as getNetMonitor, so the field is read and written under one monitor.
        synchronized (NetworkMonitor.class) {
            if (netMonitor != null) netMonitor.release();
        }

        if (okHttpClient != null) {
            // Shuts down the dispatcher's executor and closes pooled connections. Clearing the
            // field lets a later init rebuild the client.
            okHttpClient.dispatcher().executorService().shutdown();
            okHttpClient.connectionPool().evictAll();
            okHttpClient = null;
        }
    }

    private final INetFactory netFactory = new INetFactory() {
        @Override
        public IWebSocket createWebSocket(IConnectionPolicy connPolicy, IHostSelector hostSelector,
                Looper looper, int protocolType, int engineId) {
            IWebSocket webSocket = null;
            // Protocol type 2 selects WebSocketHttp2, the only variant that receives the looper.
            // Every other value, including unknown ones, gets WebSocketCompatible.
            if (2 == protocolType) {
                webSocket = new WebSocketHttp2(webSocketPool, okHttpClient, connPolicy, hostSelector,
                        looper, engineId);
            } else  {
                webSocket = new WebSocketCompatible(webSocketPool, okHttpClient, connPolicy, hostSelector, engineId);
            }
            return webSocket;
        }

        @Override
        public INetMonitor getNetMonitor() {
            synchronized (NetworkMonitor.class) {
                // Each call stores the singleton so release can free it later.
                netMonitor = NetworkMonitor.getInstance();
                return netMonitor;
            }
        }

        @Override
        public String getDomain(int index) {
            // Index 1 asks DomainManager for its selected domain; any other index returns the
            // default domain.
            if (index == 1) {
                return DomainManager.getInstance().getSelectedDomain();
            }
            return DomainManager.getInstance().getDefaultDomain();
        }

        @Override
        public IHttp createHttpClient() {
            // Each call returns a new wrapper around the module's OkHttpClient, so every wrapper
            // shares its timeouts, resolver and connection pool.
            return new HttpClient(okHttpClient);
        }

        @Override
        public INetworkState createNetworkState() {
            return new NetworkState();
        }

        @Override
        public IDnsFinder getDnsFinder() {
            return dnsFinder;
        }
    };


    @Override
    public IFactory getFactory() {
        return netFactory;
    }

    @Override
    public String getVersion() {
        return null;
    }
}
