/*
 * Wraps an OkHttp-based VivoWebSocket so that a WebSocketPool can hand the connection out, park it
 * as idle and hand it out again. Callers connect through doConnect, mark the session started with
 * start, send frames, and end it with close. A close with WS_PROTOCOL_CANCEL on a pooled
 * connection parks it idle instead of tearing it down. Every socket callback is checked against
 * the current socket before it reaches both the WebSocketEventListener and the EventDispatcher.
 * Reuse of an idle connection is confirmed by a ping/pong round trip on the Looper's Handler: a
 * pong replays onOpen to the new user, while a 300 ms timeout replaces the socket with a fresh
 * handshake.
 */
package com.vivo.speechsdk.module.net.websocket;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.speechsdk.common.utils.ILog;
import com.vivo.speechsdk.common.utils.LoggerManager;
import com.vivo.speechsdk.common.utils.StringUtils;
import com.vivo.speechsdk.module.api.net.IConnectionPolicy;
import com.vivo.speechsdk.module.api.net.IHostSelector;
import com.vivo.speechsdk.module.api.net.WebSocketEventListener;
import com.vivo.speechsdk.module.api.net.WebSocketListener;
import com.vivo.speechsdk.module.net.utils.HttpHelper;

import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.ByteString;

/**
 * 可放入连接池复用的WebSocket连接
 */
public class WebSocket extends AbstractWebSocket implements WebSocketPool.PoolConnection {

    private static final String TAG="WebSocket";

    /**
     * Close codes passed to close(): WS_PROTOCOL_CLOSE is also what destroy() and realClose() send
     * on the wire, and WS_PROTOCOL_CANCEL ends a session while letting a pooled connection survive
     * as idle.
     */
    public static final int WS_PROTOCOL_CLOSE = 1000;
    public static final int WS_PROTOCOL_CANCEL = 1001;

    /**
     * Makes close() notify listeners with "client call" and destroy the connection, whether or not
     * it is pooled.
     */
    public static final int USER_STOP = 1002;

    /**
     * Values of mode, and also the arg1 of MSG_PING/MSG_PONG; the pong payload is the decimal text
     * of this number, so MODE_IN_USE (11) travels as "11" and is parsed back in onPong.
     */
    private static final int MODE_NORMAL = 10;
    private static final int MODE_IN_USE = 11; // 使用中

    private static final int MSG_PING = 100;
    private static final int MSG_PONG = 102;
    private static final int MSG_PING_TIMEOUT = 103;

    /**
     * How long MSG_PING_TIMEOUT is delayed after a reuse probe; if no pong removes it first, the
     * socket is rebuilt.
     */
    private static final int PING_TIMEOUT_MS = 300;

    private Handler handler;
    private VivoWebSocket socket;
    private WebSocketPool pool;
    private OkHttpClient clientConfig;
    private IConnectionPolicy connectionPolicy;
    private WebSocketEventListener eventListener = WebSocketEventListener.EMPTY;
    /**
     * Installed on the socket by close(WS_PROTOCOL_CANCEL) so frames arriving while the connection
     * sits idle in the pool never reach socketListener and its listeners.
     */
    private okhttp3.WebSocketListener detachedListener = new OkhttpWebSocket2(); // pool归还connection之后使用的空实现
    private int connectionId;
    private ILog log;
    private EventDispatcher dispatcher;
    /**
     * MODE_IN_USE only between setIntoUse posting a probe ping and the pong or timeout that resets
     * it to MODE_NORMAL; volatile because it is read on socket callback threads.
     */
    private volatile int mode = MODE_NORMAL;
    /**
     * pooled decides whether a cancel close parks the connection or destroys it; reusable must
     * also hold for a still-handshaking connection to be parked.
     */
    private boolean pooled = true;
    private boolean reusable = true;
    private String description = "";                                  // 标识此socket
    /**
     * Timestamp when the connection became idle, or Long.MAX_VALUE while it is in use so that
     * idleAtTime() never reports an in-use connection as long idle.
     */
    private volatile long idleSince;                                  // 空闲时间点
    private int heartbeatInterval;
    /**
     * Set by start() and cleared by cancel()/close(); onOpen reports the open to the dispatcher
     * only when it is true.
     */
    private volatile boolean started=false;
    /**
     * Set when the probe ping is sent so MSG_PONG can log the round-trip time.
     */
    private volatile long latencyStartTime;
    /**
     * Removed from both URLs in isAvailable so endpoints that differ only by this suffix count as
     * the same.
     */
    private static final String SUFFIX_TO_STRIP = "-ali";

    private VivoWebSocket.PingListener pingListener = new VivoWebSocket.PingListener() {
        @Override
        public void onPing(boolean success, String message) {
            if (mode != MODE_IN_USE) {
                eventListener.onPing(success, message);
            }
        }

        @Override
        public void onPong(String playload) {
            // A payload that is not a number is treated as MODE_NORMAL, so it can never trigger
            // the reuse replay in MSG_PONG unless mode is already MODE_IN_USE.
            int connectId;
            try {
                connectId = Integer.parseInt(playload);
            }catch (NumberFormatException e){
                connectId = MODE_NORMAL;
                log.w(TAG,"playload=" + playload + " " + description);
            }
            eventListener.onPong(playload);
            // The pong is handed to the Handler thread and the pending timeout is cancelled, so a
            // pong within 300 ms prevents the reconnect branch.
            handler.obtainMessage(MSG_PONG, connectId, 0).sendToTarget();
            handler.removeMessages(MSG_PING_TIMEOUT);
        }
    };
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PING:
                    // Probe step: records the start time, sends arg1 as the ping payload so the
                    // pong echoes it back, and arms the timeout with the same arg1.
                    latencyStartTime = System.currentTimeMillis();
                    socket.detectLatency(String.valueOf(msg.arg1));
                    Message pingTimeout = Message.obtain(handler, MSG_PING_TIMEOUT,
                            msg.arg1, 0);
                    handler.sendMessageDelayed(pingTimeout, PING_TIMEOUT_MS);
                    break;
                case MSG_PING_TIMEOUT:
                    log.w(TAG,"connect ping time out | reconnect");
                    // No pong arrived in time: a new socket is built from the same request before
                    // the old one is closed, so socketListener already points at the new socket
                    // and the old socket's close callbacks are dropped as "not same".
                    mode = MODE_NORMAL;
                    VivoWebSocket oldSocket = socket;
                    socket = createSocket(request(), socketListener);
                    if (oldSocket != null) {
                        log.i(TAG,"socket.close()");
                        oldSocket.close(WS_PROTOCOL_CLOSE, null);
                    }
                    break;
                case MSG_PONG:
                    synchronized (WebSocket.this) {
                        int newConnectId = msg.arg1;
                        // The probe succeeded, either because the echoed payload is MODE_IN_USE or
                        // because this connection is still in use mode.
                        if (newConnectId == MODE_IN_USE
                                || mode == MODE_IN_USE) {
                            // A connection that went back into handshake meanwhile is left to its
                            // own onOpen and gets no replayed open.
                            if (checkState(STATE_HAND_SHAKE)) {
                                log.w(TAG,"open by reuse 0 | "
                                        + Integer.toBinaryString(state ) +" " + description);
                                break;
                            } else {
                                long dur = System.currentTimeMillis() - latencyStartTime;
                                log.i(TAG,"open by reuse 1 | "
                                        + Integer.toBinaryString(state ) + " dur=" + dur + " " + description);
                            }

                            // Reattaches the real listener, which close(WS_PROTOCOL_CANCEL) had
                            // swapped for detachedListener, then replays start/open to the new
                            // user; dispatcher.onOpen(1) marks a reused connection, onOpen(0) in
                            // socketListener a fresh one.
                            socket.setListener(socketListener);
                            eventListener.onStart();
                            eventListener.onOpen(true);
                            dispatcher.onOpen(1);
                        }
                        // Reset even when the replay was skipped, so later pings reach the event
                        // listener again.
                        mode = MODE_NORMAL;
                    }

                    break;
            }
            return false;
        }
    };
    private okhttp3.WebSocketListener socketListener = new okhttp3.WebSocketListener() {

        @Override
        public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
            // Each callback checks identity against the current socket because a timed-out probe
            // replaces the socket while the old one may still deliver events.
            if (webSocket != socket) {
                log.w(TAG,"drop onClosed websocket object not same");
            } else {
                log.d(TAG,"onClosed " + description);
                setState(STATE_CLOSED);
                eventListener.onClosed(code, reason);
                dispatcher.onClosed(code, reason);
            }
        }

        @Override
        public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
            if (webSocket != socket) {
                log.w(TAG,"drop onClosing websocket object not same");
            } else {
                log.d(TAG,"onClosing " + description);
                setState(STATE_CLOSING);
                eventListener.onClosing(code, reason);
                dispatcher.onClosing(code, reason);
            }
        }

        @Override
        public void onFailure(okhttp3.WebSocket webSocket, Throwable t,
                              Response response) {
            StringBuilder builder = new StringBuilder();
            if (webSocket != socket) {
                builder.append("drop onFailure | ");
            } else {
                builder.append("onFailure | ");
                // The body is read once and the same text goes to both the event listener and the
                // dispatcher.
                String jsonBody = readBody(response);
                eventListener.onFailure(t, response == null ? 0 : response.code(),
                        jsonBody);
                // An exception from onConnectFailed is logged and handled as
                // CONNECT_FAILED_DEFAULT; any other return value means no error state, destroy or
                // dispatcher failure happens here.
                int handle = CONNECT_FAILED_DEFAULT;
                try {
                    handle = onConnectFailed(t);
                } catch (Throwable e) {
                    log.w(TAG,"onConnectFailed | " + e.getMessage() + " " + description);
                }
                // A connection already at STATE_CLOSED has been destroyed, so it is not destroyed or
                // reported a second time.
                if (handle == CONNECT_FAILED_DEFAULT && state != STATE_CLOSED) {
                    setState(STATE_ERROR);
                    destroy();
                    dispatcher.onFailure(t, response == null ? 0 : response.code(),
                            jsonBody);
                }
            }
            builder.append((t == null ? "null" : t.getMessage()) + " " + description);
            log.w(TAG,builder.toString());
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
            if (webSocket != socket) {
                log.w(TAG,"drop onMessage2 websocket object not same");
            } else {
                if (!reportDisabled){
                    log.d(TAG,"onMessage bytes "  + description);
                }
                if (bytes != null) {
                    // toByteArray is called once per listener, so each receives its own array and
                    // changes made by one are not seen by the other.
                    eventListener.onMessage(bytes.toByteArray());
                    dispatcher.onMessage(bytes.toByteArray());
                }
            }
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, String text) {
            if (webSocket != socket) {
                log.w(TAG,"drop onMessage1 websocket object not same");
            } else {
                if (!reportDisabled){
                    log.d(TAG,"onMessage string text " + description);
                }

                eventListener.onMessage(text);
                dispatcher.onMessage(text);
            }
        }

        @Override
        public void onOpen(okhttp3.WebSocket webSocket, Response response) {
            if (webSocket != socket) {
                log.w(TAG,"drop onOpen websocket object not same");
            } else {
                synchronized (WebSocket.this) {
                    if (checkState(STATE_HAND_SHAKE)) { // socket处于连接过程
                        // The event listener hears every completed handshake; the dispatcher hears
                        // it only if the user already called start(), otherwise the connection
                        // waits marked idle with idleSince set to now.
                        eventListener.onOpen(false);
                        if (started){
                            idleSince = Long.MAX_VALUE;
                            setState(10);
                            log.i(TAG,"onOpen " + description + " "
                                    + Integer.toBinaryString(state));
                            dispatcher.onOpen(0);
                        }else {
                            idleSince = System.currentTimeMillis();
                            setState(6);
                            log.w(TAG,"onOpen but user not started, don't notify " + description + " "
                                    + Integer.toBinaryString(state));
                        }

                    } else {
                        // An open arriving when the connection is neither handshaking nor idle
                        // belongs to a connection already in an unexpected state, so it is torn
                        // down.
                        if (isIdle()) { // socket处于空闲状态
                            log.i(TAG,"onOpen but already idle" + description);
                        } else {
                            // 异常状态
                            destroy();
                        }
                    }
                }

                // Runs in every branch for the current socket, including after destroy().
                onConnectSuccess();
            }
        }

    };

    public WebSocket(WebSocketPool pool,
                     OkHttpClient client,
                     IConnectionPolicy connectionPolicy,
                     IHostSelector hostSelector,
                     Looper looper,
                     boolean enablePool,boolean canBeShare,
                     int heartbeatGap,
                     int connectionId) {
        super(canBeShare, hostSelector);

        this.handler = new Handler(looper, handlerCallback);
        this.connectionPolicy = connectionPolicy;
        this.pool = pool;
        this.clientConfig = client;
        this.pooled = enablePool;
        this.reusable = canBeShare;
        this.idleSince = System.currentTimeMillis();
        this.heartbeatInterval = heartbeatGap;
        this.connectionId = connectionId;
        log = LoggerManager.getLogger(connectionId);
        dispatcher = new EventDispatcher();

    }

    /**
     * Takes effect only on an open connection; the socket is cancelled and then asked to close
     * with USER_STOP, without listener notification or pool removal.
     */
    public void cancel() {
        started=false;
        if (socket == null) {
            return;
        }
        if (!checkState(STATE_OPEN)) {
            return;
        }
        socket.cancel();
        socket.close(USER_STOP, null);
        log.d(TAG,"WebSocket cancel");
    }

    /**
     * Returns false when nothing was closed or the connection was parked while still handshaking,
     * and true when it was destroyed or otherwise handled. Order matters: the
     * cancel-while-handshaking check must come before the unhealthy check, which would otherwise
     * destroy a reusable connection that is still connecting.
     */
    public synchronized boolean close(int code, String reason) {
        started=false;
        if (socket == null) {
            return false;
        }

        if (state == STATE_NOT_YET_CONNECTED) {
            return false;
        }

        if (pooled) { // 在连接池才需要关心此逻辑
            if (code == WS_PROTOCOL_CANCEL) {
                if (checkState(STATE_HAND_SHAKE) && reusable) { // 当前处于连接中，且支持复用才会进行下面的处理
                    setIntoIdle();
                    return false;
                }
            }
        }

        if (checkState(STATE_HAND_SHAKE) || !isHealthy()) { // 处于异常状态直接走销毁逻辑
            log.i(TAG,"unHealthy state " + state
                    + " code " + code + " " + description);
            destroy();
            return true;
        }

        if (code == WS_PROTOCOL_CANCEL) {
            if (pooled) {
                // Detaches first so no frame reaches the listeners after they have been told the
                // session ended, then clears the dispatcher listener so the next user of the
                // pooled connection starts clean.
                socket.setListener(detachedListener);
                dispatcher.onClosed(code, "session end");
                eventListener.onClosed(code, "session end");
                dispatcher.setListener(null);

                setIntoIdle();
            } else {
                dispatcher.onClosed(code, "not in pool");
                eventListener.onClosed(code, "not in pool");
                dispatcher.setListener(null);
                log.i(TAG,"not in pool | destroy " + description);
                destroy();
            }

        }

        if (code==USER_STOP){
            log.i(TAG,"client call | destroy " + description);
            dispatcher.onClosed(code, "client call");
            eventListener.onClosed(code, "client call");
            dispatcher.setListener(null);

            destroy();
            return true;
        }

        return true;
    }

    @Override
    public synchronized void destroy() {
        // This must be read before setState(STATE_CLOSED) overwrites the state.
        boolean connecting = (state & STATE_HAND_SHAKE) != 0; // 通过掩码运算，判断是否处于连接状态

        final int oldState = this.state;
        setState(STATE_CLOSED);

        log.i(TAG,"destroy | state " + Integer.toBinaryString(oldState) + " " + description);

        if (connecting) { // 处于连接状态，才执行cancel方法
            log.i(TAG,"socket --cancel-- " + description);
            socket.cancel();
            dispatcher.onClosed(1003, "cancel ");
            eventListener.onClosed(1003, "cancel ");
        }

        // Unless the previous state was 64, the pool drops this connection so it is never handed
        // out again.
        if (oldState != 64) {
            pool.removeConnection(this);
        }

        if (socket != null) {
            log.i(TAG,"socket close(1000, null) ");
            socket.close(WS_PROTOCOL_CLOSE, null);
        }
    }

    @Override
    public synchronized void doConnect(Request request, WebSocketListener listener) {
        dispatcher.setListener(listener);
        // Three outcomes: a never-connected instance starts a handshake, an open one is handed
        // over through setIntoUse and the ping probe, and one still handshaking just reattaches
        // the ping listener and reports onStart; anything else is logged and left alone.
        if (state == STATE_NOT_YET_CONNECTED) { // 没有执行过connect
            description = HttpHelper.buildTraceTag(request.url().toString())
                    + " " + connectionId;
            StringBuilder report = new StringBuilder();

            // Retry count above zero labels the log line as a reconnect.
            if (getRetryCount() > 0) {
                report.append("reconnect ");
            } else {
                report.append("connect ");
            }
            report.append("建立握手连接");
            report.append(" retry=").append(getRetryCount());
            report.append(" host=").append(request.url().host()).append(" ")
                    .append(description);
            log.i(TAG,report.toString());
            socket = createSocket(request, socketListener);
        } else if (checkState(STATE_OPEN)) { // 已经打开的连接，直接复用
            log.i(TAG,"connect 复用已经打开的连接，回调onOpen "
                    + description);
            setIntoUse();
        } else if (checkState(STATE_HAND_SHAKE)) { // 已经在连接中，不再继续连接
            log.i(TAG,"正在连接... "
                    + description);
            if (socket != null) {
                eventListener.onStart();
                socket.setPingListener(pingListener);
            }
        } else {
            log.w(TAG,"not healthy conn ... "
                    + description + " " + Integer.toBinaryString(state));
        }
    }

    @Override
    public boolean isAvailable(Uri url) {
        boolean ret = false;
        try {
            Uri urlOld = Uri.parse(request().url().toString());
            String urlNew = url.getScheme() + url.getAuthority() +  url.getPath();
            String checkOld = urlOld.getScheme() + urlOld.getAuthority() + urlOld.getPath();
            log.i(TAG,StringUtils.concat("state ", Integer.toBinaryString(state), " new | " , urlNew,
                    " old | ", checkOld, " " , description));
            boolean canShare = true;
            if (connectionPolicy != null){
                canShare = connectionPolicy.isAvailable(url, urlOld);
            }
            if (urlNew.replace(SUFFIX_TO_STRIP, "").equals(checkOld.replace(SUFFIX_TO_STRIP, ""))) {
                if (isIdle() || checkState(STATE_HAND_SHAKE)) {
                    ret = canShare;
                }
            }
        } catch (Exception e) {
            ret = false;
            log.w(TAG,e.getMessage());
        }

        return ret;
    }

    /**
     * Sends the caller's payload only on an open, active connection; it does not arm the reuse
     * timeout.
     */
    public synchronized void ping(String playload) {
        if (socket == null) {
            return;
        }
        if (!checkState(STATE_OPEN)) {
            return;
        }
        if (!checkState(STATE_ACTIVE)) {
            return;
        }
        socket.detectLatency(playload);
    }

    /**
     * Returns false without sending for a null socket, null text or a connection that is not open;
     * otherwise returns the socket's result.
     */
    public boolean send(String text) {
        if (socket == null) {
            return false;
        }
        if (text == null) {
            return false;
        }
        if (!checkState(STATE_OPEN)) {
            return false;
        }
        return socket.send(text);
    }

    @Override
    public synchronized void setIntoUse() {
        if (isIdle()) {
            idleSince = Long.MAX_VALUE;
            setState(10);
            log.i(TAG,"setIntoUse " + description);
            mode = MODE_IN_USE;
            handler.obtainMessage(MSG_PING, MODE_IN_USE, 0).sendToTarget();
        }
    }

    public void setWebSocketEventListener(WebSocketEventListener listener) {
        // A null listener becomes the EMPTY instance, so callbacks call eventListener without null
        // checks.
        if (listener == null){
            eventListener = WebSocketEventListener.EMPTY;
        }else {
            eventListener = listener;
        }

    }

    public synchronized void start() {
        // Only a connecting or open connection can be started; on an unconnected or closed one the
        // call is ignored.
        if (checkState(STATE_HAND_SHAKE) || checkState(STATE_OPEN)) {
            started = true;
        }
    }

    private synchronized void setIntoIdle() {
        // Only an open connection is parked: the XOR with (state & STATE_ACTIVE) clears exactly
        // the active bits that are set, leaving the others, and STATE_IDLE is then set.
        if (checkState(STATE_OPEN)) {
            long idleTime = System.currentTimeMillis();
            log.i(TAG,"setIntoIdle " + idleTime
                    + " " + description);
            idleSince = idleTime;
            setState((state ^ (state & STATE_ACTIVE)) | STATE_IDLE);
        }
    }

    public boolean send(byte[] bytes) {
        if (socket == null) {
            return false;
        }
        if (bytes == null) {
            return false;
        }
        if (!checkState(STATE_OPEN)) {
            return false;
        }
        return socket.send(ByteString.of(bytes));
    }

    private VivoWebSocket createSocket(Request request, okhttp3.WebSocketListener socketListener) {
        // A heartbeat of 0 falls back to the OkHttpClient's ping interval.
        VivoWebSocket wsk = new VivoWebSocket(request, socketListener,
                new Random(),
                heartbeatInterval == 0 ? clientConfig.pingIntervalMillis()
                        : heartbeatInterval);
        // The state becomes STATE_HAND_SHAKE before connect() so a callback arriving quickly finds
        // the connection marked as handshaking, which onOpen relies on.
        setState(STATE_HAND_SHAKE);
        eventListener.onStart();
        wsk.setPingListener(pingListener);
        wsk.connect(clientConfig);
        return wsk;
    }

    @Override
    public long connectTimeout() {
        return clientConfig.connectTimeoutMillis();
    }

    @Override
    public int getId() {
        return connectionId;
    }

    @Override
    public long idleAtTime() {
        return idleSince;
    }

    @Override
    public boolean isIdle() {
        return checkState(STATE_IDLE);
    }

    /**
     * Sends a normal close on the socket without changing state, notifying listeners or touching
     * the pool.
     */
    public synchronized void realClose() {
        socket.close(WS_PROTOCOL_CLOSE, null);
    }

}
