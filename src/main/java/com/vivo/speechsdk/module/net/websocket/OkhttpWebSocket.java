/*
 * Wraps an OkHttp WebSocket as a connection that a WebSocketPool can hold and hand out again,
 * tracking its life through bit flags set with setState and tested with checkState. doConnect
 * either opens a new socket, reattaches a listener to an already open one, or waits on a handshake
 * in progress. The OkHttp callbacks in socketListener then move the state and forward each event
 * to both the WebSocketEventListener and the EventDispatcher. The dispatcher only hears onOpen
 * once start has been called. close with WS_PROTOCOL_CANCEL parks a pooled socket as idle for
 * reuse, while the other paths end in destroy, which removes it from the pool.
 */
package com.vivo.speechsdk.module.net.websocket;

import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.speechsdk.common.utils.ILog;
import com.vivo.speechsdk.common.utils.LoggerManager;
import com.vivo.speechsdk.common.utils.StringUtils;
import com.vivo.speechsdk.module.api.net.IConnectionPolicy;
import com.vivo.speechsdk.module.api.net.IHostSelector;
import com.vivo.speechsdk.module.api.net.WebSocketEventListener;
import com.vivo.speechsdk.module.api.net.WebSocketListener;
import com.vivo.speechsdk.module.net.utils.HttpHelper;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;

/**
 * 对OkHttp WebSocket的封装
 * 加入连接池
 */
public class OkhttpWebSocket extends AbstractWebSocket implements WebSocketPool.PoolConnection {
    private static final String TAG = "OkhttpWebSocket";
    private final static String ALI_SUFFIX = "-ali";
    private int socketId;
    private Request request;
    private OkHttpClient client;
    /**
     * Epoch milliseconds at which the socket last became idle, or Long.MAX_VALUE while in use, so
     * idleAtTime gives no idle start for a busy socket. It is volatile because idleAtTime reads it
     * without the lock.
     */
    private volatile long idleSince;
    private WebSocket webSocket;
    private WebSocketPool connectionPool;
    private ILog logger;
    private int pingIntervalMs;
    private WebSocketEventListener eventListener = WebSocketEventListener.EMPTY;
    /**
     * Holds the current session's WebSocketListener: doConnect installs it and the close paths
     * clear it.
     */
    private EventDispatcher dispatcher;
    //是否加入连接池
    private boolean inPool = true;
    //连接是否可以加入连接池复用
    private boolean reusable = true;
    /**
     * Trace tag plus socketId, built in doConnect and appended to log lines; it stays empty until
     * then.
     */
    private String description = "";
    /**
     * Set by start and cleared by cancel and close; onOpen notifies the dispatcher only while it
     * is true.
     */
    private volatile boolean started = false;
    private IConnectionPolicy connectionPolicy;
    /**
     * 1000 is the code sent on every real close; close treats 1001 as a session end and 1002 as a
     * client stop, which cancel also sends.
     */
    public static final int WS_PROTOCOL_CLOSE = 1000;

    public static final int WS_PROTOCOL_CANCEL = 1001;

    public static final int USER_STOP = 1002;

    /**
     * OkHttp calls these on its own thread; each event that is forwarded goes to eventListener
     * before dispatcher.
     */
    private final okhttp3.WebSocketListener socketListener = new okhttp3.WebSocketListener() {
        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            logger.d(TAG, "onClosed " + description);
            setState(STATE_CLOSED);
            eventListener.onClosed(code, reason);
            dispatcher.onClosed(code, reason);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            logger.d(TAG, "onClosing " + description);
            setState(STATE_CLOSING);
            eventListener.onClosing(code, reason);
            dispatcher.onClosing(code, reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            logger.w(TAG, "onFailure | " + ((t == null) ? "null" : t.getMessage()) + " " + description);
            String body = readBody(response);
            // The status is 0 when OkHttp reports the failure without an HTTP response.
            eventListener.onFailure(t, response == null ? 0 : response.code(), body);
            int retriable = CONNECT_FAILED_DEFAULT;
            try {
                retriable = onConnectFailed(t);
            } catch (Throwable throwable) {
                logger.w("OkhttpWebSocket", "onConnectFailed | " + throwable.getMessage() + " " + description);
            }
            // Teardown and the listener failure report happen only when onConnectFailed returns 0
            // and the socket is not already in STATE_CLOSED. An exception from onConnectFailed counts
            // as 0.
            if (retriable == CONNECT_FAILED_DEFAULT && state != STATE_CLOSED) {
                setState(STATE_ERROR);
                // destroy sets STATE_CLOSED, so a second failure callback for the same socket
                // skips this block.
                destroy();
                dispatcher.onFailure(t, response != null ? response.code() : 0, body);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (!reportDisabled) {
                logger.d(TAG, "onMessage String " + description);
            }
            eventListener.onMessage(text);
            dispatcher.onMessage(text);
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // Takes the same lock as close, start and doConnect, so the handshake check and the
            // transition cannot interleave with them.
            synchronized (OkhttpWebSocket.this) {
                if (checkState(STATE_HAND_SHAKE)) {
                    eventListener.onOpen(false);
                    // Without start, the socket opens straight into idle with idleSince set to
                    // now, so the pool can reuse or expire it while the caller is never told.
                    if (started) {
                        idleSince = Long.MAX_VALUE;
                        setState(10);
                        logger.i(TAG, "onOpen " + description + " " + Integer.toBinaryString(state));
                        dispatcher.onOpen(0);
                    } else {
                        idleSince = System.currentTimeMillis();
                        setState(6);
                        logger.w(TAG, "onOpen but user not started, don't notify " + description + " " + Integer.toBinaryString(state));
                    }
                } else if (isIdle()) {
                    logger.i(TAG, "onOpen but already idle" + description);
                } else {
                    // Neither handshaking nor idle means the socket was closed or failed
                    // meanwhile, so the late connection is torn down.
                    destroy();
                }
            }
            // Runs for every open, including one just destroyed above.
            onConnectSuccess();
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            if (!reportDisabled) {
                logger.d(TAG, "onMessage bytes " + description);
            }
            if (bytes != null) {
                eventListener.onMessage(bytes.toByteArray());
                // Each toByteArray call makes its own array, so the two listeners never share one
                // buffer.
                dispatcher.onMessage(bytes.toByteArray());
            }
        }
    };


    /**
     * Only records collaborators; no network work happens until doConnect. idleSince starts at
     * construction time.
     */
    public OkhttpWebSocket(WebSocketPool connectionPool, OkHttpClient client,
                              IConnectionPolicy connectionPolicy,
                              IHostSelector hostSelector, Looper looper,
                              boolean enablePool,
                              boolean reusable,
                              int pingIntervalMs,
                              int socketId) {
        super(reusable, hostSelector);
        this.connectionPolicy = connectionPolicy;
        this.connectionPool = connectionPool;
        this.socketId = socketId;
        this.logger = LoggerManager.getLogger(socketId);
        this.client = client;
        this.inPool = enablePool;
        this.reusable = reusable;
        this.idleSince = System.currentTimeMillis();
        this.pingIntervalMs = pingIntervalMs;
        dispatcher = new EventDispatcher();
    }

    /**
     * Clears started first so a later open is not reported. Does nothing unless the socket is
     * open, and it changes neither the state nor the pool entry here.
     */
    public void cancel() {
        started = false;
        if (webSocket == null) {
            return;
        }
        if (!checkState(STATE_OPEN)) {
            return;
        }
        webSocket.cancel();
        webSocket.close(USER_STOP, null);
        logger.d(TAG, "OkhttpWebSocket cancel");
    }

    /**
     * Returns false when there is no socket, when it is not yet connected, or when a handshake is
     * parked for reuse; every other path returns true.
     */
    public synchronized boolean close(final int code, final String reason) {
        started = false;
        if (webSocket == null) {
            return false;
        }
        if (state == STATE_NOT_YET_CONNECTED) {
            return false;
        }
        // With pooling on, a reusable socket that is still connecting is handed to setIntoIdle and
        // close returns false with no callbacks. setIntoIdle changes state only when checkState(STATE_OPEN)
        // holds.
        if (inPool && code == WS_PROTOCOL_CANCEL) {
            if (checkState(STATE_HAND_SHAKE) && reusable) {
                setIntoIdle();
                return false;
            }
        }

        // A handshake in progress, or a socket failing isHealthy, is destroyed whatever the code.
        if (checkState(STATE_HAND_SHAKE) || !isHealthy()) {
            logger.i(TAG, "unHealthy state " + state + " code " + code + " " + description);
            destroy();
            return true;
        }


        if (code == WS_PROTOCOL_CANCEL) {
            if (inPool) {
                // Clearing the listener after the close callbacks keeps events from the idle
                // pooled socket away from the finished session; the next doConnect installs a new
                // one.
                dispatcher.onClosed(code, "session end");
                eventListener.onClosed(code, "session end");
                dispatcher.setListener(null);
                setIntoIdle();

            } else {
                dispatcher.onClosed(code, "not in pool");
                eventListener.onClosed(code, "not in pool");
                dispatcher.setListener(null);
                logger.i(TAG, "not in pool | destroy " + description);
                destroy();
            }
        }

        if (code == USER_STOP) {
            logger.i(TAG, "client call | destroy " + description);
            dispatcher.onClosed(code, "client call");
            eventListener.onClosed(code, "client call");
            dispatcher.setListener(null);
            destroy();
        }
        // Any other code on a healthy open socket changes nothing and still returns true.
        return true;
    }

    /**
     * Sends a normal 1000 close without changing state or the pool entry.
     */
    public synchronized void realClose() {
        webSocket.close(WS_PROTOCOL_CLOSE, null);
    }

    @Override
    public synchronized void destroy() {
        int oldState = state;
        // Captured before setState overwrites the flags.
        boolean connecting = ((oldState & STATE_HAND_SHAKE) != 0);
        setState(STATE_CLOSED);
        logger.e(TAG, "destroy | state " + Integer.toBinaryString(oldState) + " " + description + " " + webSocket.hashCode());
        if (connecting) {
            logger.i(TAG, "socket --cancel-- " + description);
            webSocket.cancel();
            // A cancelled handshake gets a 1003 close reported to both listeners here.
            dispatcher.onClosed(1003, "cancel ");
            eventListener.onClosed(1003, "cancel ");
        }
        // Removal happens only on the first destroy, so repeated calls do not remove the
        // connection twice.
        if (oldState != STATE_CLOSED) {
            connectionPool.removeConnection(this);
        }
        if (webSocket != null) {
            logger.i(TAG, "socket close(1000, null) ");
            webSocket.close(WS_PROTOCOL_CLOSE, null);
        }
    }

    @Override
    public synchronized void doConnect(Request request, WebSocketListener listener) {
        // The listener is set first in every branch, so even a reused or still-connecting socket
        // reports to the new caller.
        this.dispatcher.setListener(listener);
        if (state == STATE_NOT_YET_CONNECTED) {
            this.request = request;
            //生成日志描述信息
            String traceTag = HttpHelper.buildTraceTag(this.request.url().toString());
            description = traceTag + " " + socketId;

            StringBuilder builder = new StringBuilder(getRetryCount() > 0 ? "reconnect " : "connect ");
            builder.append("建立握手连接")
                    .append(" retry=").append(getRetryCount())
                    .append(" host=").append(request.url().host())
                    .append(" ").append(description);
            logger.i(TAG, builder.toString());

            webSocket = openWebSocket(request, socketListener);
            return;
        }

        // A reused open socket reports onOpen(1), while a fresh open reports onOpen(0) from the
        // callback.
        if (checkState(STATE_OPEN)) {
            logger.i(TAG, "connect 复用已经打开的连接，回调onOpen " + description);
            setIntoUse();
            eventListener.onStart();
            eventListener.onOpen(true);
            dispatcher.onOpen(1);
            return;
        }
        // The open event arrives later through socketListener, and only if start is called.
        if (checkState(STATE_HAND_SHAKE)) {
            logger.i(TAG, "正在连接... " + description);
            eventListener.onStart();
            return;
        }
        // Closed, failed or closing sockets are only logged; the listener is set but receives no
        // open.
        logger.w(TAG, "not healthy conn ... " + description + " " + Integer.toBinaryString(state));
    }

    @Override
    public boolean isAvailable(Uri newAdd) {
        try {
            Uri oldAdd = Uri.parse(request.url().toString());
            String newStr = newAdd.getScheme() + newAdd.getAuthority() + newAdd.getPath();
            String oldStr = oldAdd.getScheme() + oldAdd.getAuthority() + oldAdd.getPath();
            logger.i(TAG,
                    StringUtils.concat("state ", Integer.toBinaryString(state),
                            " new | ", newStr, " old | ", oldStr, " ", description));
            boolean available = true;
            if (connectionPolicy != null) {
                available = connectionPolicy.isAvailable(newAdd, oldAdd);
            }
            return newStr.replace(ALI_SUFFIX, "").equals(oldStr.replace(ALI_SUFFIX, ""))
                    && (isIdle() || checkState(STATE_HAND_SHAKE))
                    && available;
        } catch (Exception e) {
            logger.w(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * Not synchronized: the state is read once, and OkHttp's send itself returns false if the
     * socket is closing or its queue is full.
     */
    public boolean send(String text) {
        if (webSocket == null) {
            return false;
        }
        if (text == null) {
            return false;
        }
        // Frames are sent only when checkState(STATE_OPEN) holds; otherwise send returns false and nothing
        // is queued.
        if (!checkState(STATE_OPEN)) {
            return false;
        }
        return webSocket.send(text);
    }

    public synchronized void ping(String pingStr) {
    }

    @Override
    public synchronized void setIntoUse() {
        if (isIdle()) {
            idleSince = Long.MAX_VALUE;
            setState(10);
            logger.i(TAG, "setIntoUse " + description);
        }
    }

    /**
     * A null listener becomes EMPTY, so the callbacks never need a null check.
     */
    public void setWebSocketEventListener(WebSocketEventListener listener) {
        if (listener == null) {
            this.eventListener = WebSocketEventListener.EMPTY;
        } else {
            this.eventListener = listener;
        }
    }

    /**
     * Must follow doConnect: on a socket that is not yet connected or is closed, started stays
     * false and a later open is not reported.
     */
    public synchronized void start() {
        if (checkState(STATE_HAND_SHAKE) || checkState(STATE_OPEN)) {
            started = true;
            return;
        }
    }

    /**
     * Only an open socket is parked: the in-use flag is swapped for idle, and idleSince restarts
     * at now.
     */
    private synchronized void setIntoIdle() {
        if (checkState(STATE_OPEN)) {
            long now = System.currentTimeMillis();
            logger.i(TAG, "setIntoIdle " + now + " " + description);
            idleSince = now;
            int oldState = state;
            // 清除使用中标志位(8)，置为空闲(4)
            int withoutUseBit = oldState & (~STATE_ACTIVE);
            setState(withoutUseBit | STATE_IDLE);
        }
    }

    /**
     * The handshake flag is set before newWebSocket, so callbacks find it. onOpen also waits for
     * doConnect's lock, since doConnect holds it around this call.
     */
    private WebSocket openWebSocket(final Request request, okhttp3.WebSocketListener listener) {
        // A ping interval of 0 keeps the client as given. Otherwise the rebuilt client replaces the
        // field and is used from then on.
        if (pingIntervalMs != 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            builder.pingInterval(pingIntervalMs, TimeUnit.MILLISECONDS);
            client = builder.build();
        }
        setState(STATE_HAND_SHAKE);
        eventListener.onStart();
        return client.newWebSocket(request, listener);
    }

    public boolean send(byte[] data) {
        if (webSocket == null) {
            return false;
        }
        if (data == null) {
            return false;
        }
        if (!checkState(STATE_OPEN)) {
            return false;
        }
        return webSocket.send(ByteString.of(data));
    }

    /**
     * Masks a non-empty data.audio field as "xxxx" before logging; text that is not JSON is logged
     * as it is.
     */
    private void logResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject json = jsonObject.optJSONObject("data");
            if (json != null) {
                if (!TextUtils.isEmpty(json.optString("audio"))) {
                    json.put("audio", "xxxx");
                }
            }
            logger.d(TAG, "onMessage string text " + jsonObject.toString());
        } catch (JSONException ignore) {
            logger.d(TAG, "onResult | " + result);
        }
    }

    /**
     * Reads from the possibly rebuilt client; newBuilder keeps its timeout settings.
     */
    @Override
    public long connectTimeout() {
        return client.connectTimeoutMillis();
    }

    @Override
    public int getId() {
        return socketId;
    }

    @Override
    public long idleAtTime() {
        return idleSince;
    }

    @Override
    public boolean isIdle() {
        return checkState(STATE_IDLE);
    }

    @Override
    public Request request() {
        return request;
    }

}
