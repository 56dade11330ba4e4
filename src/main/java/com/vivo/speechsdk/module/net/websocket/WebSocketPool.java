/*
 * Keeps reusable websocket connections in one process-wide set and evicts them from a background
 * cleanup task. Every field holding pool state is static, so all WebSocketPool instances share one
 * connection set, limits and enabled flag. addConnection stores a connection only when the pool is
 * enabled, and starts the cleanup task if none is running. The task calls runCleanup repeatedly
 * and sleeps for the time it returns. Each pass destroys unhealthy connections, and evicts the
 * longest-idle one once it exceeds keepTime or idle connections exceed maxConnections. The task
 * stops when no idle or busy connection is left.
 */
package com.vivo.speechsdk.module.net.websocket;

import android.net.Uri;
import android.os.Bundle;

import com.vivo.speechsdk.core.event.EventReporter;
import com.vivo.speechsdk.common.thread.NamedThreadFactory;
import com.vivo.speechsdk.common.thread.WebSocketPoolInfo;
import com.vivo.speechsdk.common.utils.LogUtil;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WebSocketPool {
    private static final String LOG_TAG = "WebSocketPool";

    public static final int DEFAULT_MAX_CONNECTIONS = 5;
    /**
     * In milliseconds, so 30 seconds.
     */
    public static final long DEFAULT_KEEP_TIME = 30 * 1000;

    private static int maxConnections; // 连接池最大值
    private static long keepTime; // 连接池最大保活时间

    /**
     * No core threads and a hand-off queue: each execute uses an idle thread or starts a new one,
     * and threads left idle for 60 seconds end.
     */
    private static final ExecutorService cleanExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new NamedThreadFactory("WebSocket Connection Pool, thread No.", true));
    /**
     * Monitor the cleanup task waits on between passes.
     */
    private static final Object cleanLock = new Object();

    private static final Object PRESENT = new Object();
    /**
     * Used as a concurrent set; PRESENT is the shared placeholder value.
     */
    private static ConcurrentHashMap<PoolConnection, Object> connections = new ConcurrentHashMap<>();

    /**
     * True from when addConnection starts a cleanup task until runCleanup returns -1, so
     * addConnection starts at most one task at a time.
     */
    private static AtomicBoolean cleanRunning = new AtomicBoolean(false);
    private static boolean poolEnabled = false;

    /**
     * Each instance has its own Runnable, but it works on the static set.
     */
    private CleanThread cleanThread;

    public WebSocketPool() {
        this(DEFAULT_MAX_CONNECTIONS, DEFAULT_KEEP_TIME);
    }

    public WebSocketPool(long keepTime) {
        this(DEFAULT_MAX_CONNECTIONS, keepTime);
    }

    /**
     * Writes the shared static limits, so creating a pool changes them for every existing
     * instance.
     */
    public WebSocketPool(int maxConnections, long keepTime) {
        this.maxConnections = maxConnections;
        this.keepTime = keepTime;
        this.cleanThread = new CleanThread();
    }

    public void setMaxConnections(int maxConnections) {
        synchronized (WebSocketPool.class){
            this.maxConnections = maxConnections;
        }
    }

    public void setKeepTime(long keepTime) {
        synchronized (WebSocketPool.class){
            this.keepTime = keepTime;
        }
    }

    public void setPoolEnabled(boolean enable) {
        synchronized (WebSocketPool.class){
            this.poolEnabled = enable;
        }
    }

    /**
     * 尝试在连接池中查找可以复用的连接
     *
     * @param requestUrl 参数中包含了请求的目的地信息
     * @return 可用的连接（在调用前需要连接是否有效）
     */
    public synchronized PoolConnection findConnection(String requestUrl, int engineId) {
        if(requestUrl != null) {
            LogUtil.d(LOG_TAG, "check pool list to find a available connection" +
                    " | count " + connections.size());
            for (PoolConnection poolConnection :  connections.keySet()){
                boolean isAvailable = poolConnection.isAvailable(Uri.parse(requestUrl));
                boolean isHealth = poolConnection.isHealthy();
                if (isAvailable && isHealth) {
                    if (engineId == poolConnection.getId()) {
                        LogUtil.i(LOG_TAG, "has find a available connection");
                        return poolConnection;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 将连接信息加入池中
     *
     * @param connection 连接
     */
    public void addConnection(PoolConnection connection) {

        if (connection == null) {
            return;
        }
        synchronized (WebSocketPool.class) {
            // While the pool is disabled, connections are not stored and no cleanup task starts.
            if (!poolEnabled) {
                LogUtil.i(LOG_TAG, "pool is disable");
                return;
            }
            LogUtil.i(LOG_TAG, "addConnection");
            connections.put(connection, PRESENT);
            // The check and the set run under the class lock, and runCleanup clears the flag under
            // the same lock, so a task that is ending is not missed and none is started twice.
            if (!cleanRunning.get()) {
                cleanRunning.set(true);
                LogUtil.d(LOG_TAG, "execute CleanThread");
                cleanExecutor.execute(cleanThread);
            }
        }
    }

    /**
     * 检查连接是否在池中
     *
     * @param connection 连接
     */
    public boolean containsConnection(PoolConnection connection) {
        // Compares by identity, not by equals.
        LogUtil.i(LOG_TAG, "checkConnection");
        if (connection != null){
            for (PoolConnection poolConnection :  connections.keySet()){
                if (poolConnection == connection) {
                    return true;
                } else {
                    LogUtil.i(LOG_TAG, "this connection in pool");
                }
            }
        }
        LogUtil.i(LOG_TAG, "this connection not in pool");
        return false;
    }

    /**
     * 将连接从池中移除
     *
     * @param connection 连接
     */
    public void removeConnection(PoolConnection connection) {
        LogUtil.i(LOG_TAG, "remove from pool");
        // Only removes the entry; the connection is not destroyed.
        connections.remove(connection);
    }

    /**
     * 关闭并清理所有连接池中的对象
     */
    public void destroyAll() {
        // Destroys each connection first, then empties the shared set.
        destroyConnections();
        connections.clear();
    }

    /**
     * 对连接池进行轮询检查，处理超时并清除不可用的连接对象
     */
    private synchronized long runCleanup(long now) {
        synchronized (WebSocketPool.class) {
        LogUtil.d(LOG_TAG, "clean thread function start now=" + now);
        int idle = 0;
        int communicationNum = 0;
        int unhealthyConnNum = 0;
        long longestIdleDur = 0;
        PoolConnection longestIdleConnection = null;
        for (PoolConnection connection : connections.keySet()){
            // Unhealthy connections are destroyed and left out of the idle and busy counts.
            if (!connection.isHealthy()) {
                LogUtil.i(LOG_TAG, "unhealthy conn destroy");
                unhealthyConnNum++;
                connection.destroy();
                continue;
            }
            if (connection.isIdle()) {
                idle++;
                long idleDur = now - connection.idleAtTime();
                if (idleDur > longestIdleDur) {
                    longestIdleDur = idleDur;
                    longestIdleConnection = connection;
                }
            } else {
                communicationNum++;
            }
        }
        // Posts the counts and limits as event 10008 on every pass.
        WebSocketPoolInfo info = new WebSocketPoolInfo();
        info.setInfo(connections.size(), idle, communicationNum, longestIdleDur, unhealthyConnNum, this.maxConnections, this.keepTime);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_info_content", info);
        EventReporter.getInstance().post(10008, bundle);
        LogUtil.i(LOG_TAG, " idle =" + idle + " communicationNum =" + communicationNum + " longestIdleDur =" + longestIdleDur + " " +
                "unhealthyConnNum =" + unhealthyConnNum + " mConnKeepTime =" + this.keepTime + " mMaxConnNum=" + this.maxConnections + " now =" + now);
        // Nothing needs evicting: the longest idle time is under keepTime and the idle count is
        // within the limit.
        if ((longestIdleDur < this.keepTime) && idle <= this.maxConnections) {
            if (idle > 0) {
                return this.keepTime - longestIdleDur;
            } else if (communicationNum > 0) {
                return this.keepTime;
            } else if (!connections.isEmpty()){
                LogUtil.e(LOG_TAG, "clean pool want to close, but conn list is not empty");
                Iterator<PoolConnection> it =   connections.keySet().iterator();
                while (it.hasNext()) {
                    PoolConnection connection = it.next();
                    if (connection!= null) {
                        LogUtil.e(LOG_TAG, "error conn isHealthy =" + connection.isHealthy() + " isIdle =" + connection.isIdle()
                                + " idleTime =" + connection.idleAtTime() + " now =" + now);
                        connection.destroy();
                        it.remove();
                    }
                }
            }
            // Cleared under the class lock, so the next addConnection starts a new task.
            cleanRunning.set(false);
            return -1;
        }
        // Removed from the set before destroy, so the connection is already out of the pool while
        // it is torn down.
        if ( longestIdleConnection != null) {
            connections.remove(longestIdleConnection);
            LogUtil.i(LOG_TAG, "clear longestNoUseTime conn");
        }
        if (longestIdleConnection != null) {
            longestIdleConnection.destroy();
        }
        LogUtil.d(LOG_TAG, "clean thread function end=" + System.currentTimeMillis());
        return 0;
        }
    }

    /**
     * 关闭并清理所有连接池中的连接对象
     */
    private void destroyConnections() {
        for (PoolConnection connection : connections.keySet()){
            connection.destroy();
        }
    }

    public int getConnectionCount() {
        synchronized (WebSocketPool.class) {
            return connections.size();
        }
    }

    /**
     * 获取 keep time
     *
     * @return keep time
     */
    public long getKeepTime() {
        return keepTime;
    }

    public boolean isPoolEnabled() {
        return poolEnabled;
    }


    /**
     * 连接对象接口类，连接池管理的对象必须实现该接口
     */
    public interface PoolConnection {
        /**
         * 判断是否可以复用
         *
         * @param uri 希望复用的请求路径
         * @return true 可以满足复用要求
         */
        boolean isAvailable(Uri uri);

        /**
         * 是否是空闲状态
         *
         * @return true 标识没有在使用，false 意味着当前正在使用
         */
        boolean isIdle();

        /**
         * 获取该连接的状态是否健康
         *
         * @return true 状态是健康的
         */
        boolean isHealthy();

        /**
         * 返回本次连接空闲的时间
         *
         * @return 返回空闲的时间
         */
        long idleAtTime();

        /**
         * 销毁该连接
         */
        void destroy();

        /**
         * 将连接标记为正在使用
         */
        void setIntoUse();

        /**
         * Compared with the engine id in findConnection, so a connection is only reused by the
         * same engine.
         */
        int getId();
    }


    /**
     * 用于进行连接池轮询的清理操作
     */
    final class CleanThread implements Runnable {

        public CleanThread() {
        }

        /**
         * 线程运行入口
         */
        public void run() {
            //noinspection InfiniteLoopStatement
            for (; ; ) {
                // Loops until runCleanup returns -1; a return of 0 starts the next pass
                // immediately.
                long waitMs = runCleanup(System.currentTimeMillis());
                if (waitMs == -1) { //poll 结束条件，设置为-1
                    return;
                }
                if (waitMs > 0) {
                    synchronized (cleanLock) {
                        try {
                            // Waits up to waitMs; an interrupt is swallowed and just starts the
                            // next pass early.
                            cleanLock.wait(waitMs);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
        }
    }

}
