/*
 * Tests pooled WebSocket sessions against a MockWebServer bound to 127.0.0.1. The dispatcher holds
 * each handshake answer until the test releases a permit after start(), so no open event is
 * missed. serverSide greets each connection and logs what it receives into serverGot, and Events
 * logs what a session hears. The tests cover a first open with a message exchange, and reuse of a
 * closed session's socket without a new handshake. They also cover protocol 2 reuse after a ping
 * is answered, and host failover after retries.
 */
package com.vivo.speechsdk.module.net.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import com.vivo.speechsdk.core.SdkContext;
import com.vivo.speechsdk.module.api.net.IHostSelector;
import com.vivo.speechsdk.module.api.net.INetFactory;
import com.vivo.speechsdk.module.api.net.IWebSocket;
import com.vivo.speechsdk.module.api.net.WebSocketEventListener;
import com.vivo.speechsdk.module.api.net.WebSocketListener;
import com.vivo.speechsdk.module.net.NetModule;
import com.vivo.speechsdk.module.net.TestReq;
import com.vivo.speechsdk.module.net.utils.HostStatusManager;
import com.vivo.speechsdk.module.net.utils.NetUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PooledWebSocketTest {
    private final MockWebServer server = new MockWebServer();
    private final NetModule module = new NetModule();
    /**
     * Every text frame the server receives, in arrival order; tests poll it to confirm that a send
     * went out over the socket.
     */
    private final BlockingQueue<String> serverGot = new LinkedBlockingQueue<>();
    /** A session hears its open only if start() comes before the handshake answer, so each answer waits for a start. */
    private final Semaphore started = new Semaphore(0);
    /**
     * Taken from the module in setUp; every socket in a test is created through it.
     */
    private INetFactory factory;

    /** The server side of one WebSocket: greets on open, records what it receives, answers a close. */
    private final okhttp3.WebSocketListener serverSide = new okhttp3.WebSocketListener() {
        @Override
        public void onOpen(okhttp3.WebSocket webSocket, Response response) {
            webSocket.send("welcome");
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, String text) {
            serverGot.add(text);
        }

        @Override
        public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
            // Answering the close with the same code completes the close handshake, after which
            // the client reports its closed event.
            webSocket.close(code, null);
        }
    };

    /** Records a session's events as "open 0", "message welcome", "closed 1001 session end" ... */
    static class Events implements WebSocketListener {
        /**
         * Events come from other threads, so a blocking queue hands them over to the test thread.
         */
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        public void onOpen(int reused) { queue.add("open " + reused); }
        public void onMessage(String text) { queue.add("message " + text); }
        public void onMessage(byte[] bytes) { queue.add("bytes " + bytes.length); }
        public void onClosing(int code, String reason) { queue.add("closing " + code); }
        public void onClosed(int code, String reason) { queue.add("closed " + code + " " + reason); }
        public void onFailure(Throwable t, int code, String body) { queue.add("failure " + code); }

        String next() throws InterruptedException {
            // Returns null after 20 seconds, which then fails the equality check against the
            // expected event.
            return queue.poll(20, TimeUnit.SECONDS);
        }
    }

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new QueueDispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Each handshake answer waits for one permit released after start(); tryAcquire
                // gives up after 20 seconds instead of blocking the server, and its result is
                // ignored, so the answer goes out either way.
                started.tryAcquire(20, TimeUnit.SECONDS);
                return super.dispatch(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Bundle settings = new Bundle();
        settings.putInt("key_sdk_init_mode", 1);
        settings.putInt("key_connect_time_out", 20000);
        module.init(new SdkContext(RuntimeEnvironment.getApplication(), Looper.getMainLooper(), settings));
        factory = (INetFactory) module.getFactory();
    }

    @After
    public void tearDown() throws Exception {
        module.release();
        server.shutdown();
    }

    private TestReq req(String host) {
        return new TestReq("ws://" + host + ":" + server.getPort() + "/asr?asr=1");
    }

    /** Opens a session (fresh handshake, greeting received) and returns its socket. */
    private IWebSocket openSession(Looper looper, int protocol, int engineId) throws Exception {
        // One upgrade answer per fresh handshake; a session that reuses a pooled socket consumes
        // none.
        server.enqueue(new MockResponse().withWebSocketUpgrade(serverSide));
        IWebSocket ws = factory.createWebSocket(null, null, looper, protocol, engineId);
        Events events = new Events();
        ws.connect(req("127.0.0.1"), events);
        ws.start();
        started.release();
        // A fresh handshake reports 0 here, while sessions that reuse a socket later report 1.
        assertEquals("open 0", events.next());
        assertEquals("message welcome", events.next());
        // WS_PROTOCOL_CANCEL ends the session, reported as closed with 1001 and "session end"; the
        // tests that follow show the socket itself stays connected for the next session.
        ws.close(OkhttpWebSocket.WS_PROTOCOL_CANCEL, null);
        assertEquals("closed 1001 session end", events.next());
        return ws;
    }

    @Test
    public void socketOpensAndExchangesMessagesWithTheServer() throws Exception {
        server.enqueue(new MockResponse().withWebSocketUpgrade(serverSide));
        // Null looper, protocol 0 and engine id 1; every test uses a different engine id.
        IWebSocket ws = factory.createWebSocket(null, null, null, 0, 1);
        Events events = new Events();

        ws.connect(req("127.0.0.1"), events);
        // start() comes before the permit is released, in the order the dispatcher waits for.
        ws.start();
        started.release();

        assertEquals("open 0", events.next());
        assertEquals("message welcome", events.next());
        ws.send("你好");
        assertEquals("你好", serverGot.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void closedSessionLeavesTheSocketInThePoolForTheNextSession() throws Exception {
        IWebSocket first = openSession(null, 0, 3);

        IWebSocket second = factory.createWebSocket(null, null, null, 0, 3);
        Events secondEvents = new Events();
        second.connect(req("127.0.0.1"), secondEvents);
        // poll without a timeout: the reusing session has already queued "open 1" when connect()
        // returns, and it needs no start().
        assertEquals("open 1", secondEvents.queue.poll());
        second.send("again");
        assertEquals("again", serverGot.poll(20, TimeUnit.SECONDS));
        // Both wrappers hold the same underlying socket, and the server saw a single handshake in
        // total.
        assertSame(((WebSocketCompatible) first).socket, ((WebSocketCompatible) second).socket);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void protocol2SocketIsReusedOnceItAnswersThePing() throws Exception {
        HandlerThread thread = new HandlerThread("ws");
        thread.start();
        // These protocol 2 sessions run on the HandlerThread's looper rather than a null looper.
        openSession(thread.getLooper(), 2, 4);

        final BlockingQueue<String> pongs = new LinkedBlockingQueue<>();
        IWebSocket second = factory.createWebSocket(null, null, thread.getLooper(), 2, 4);
        second.setEventListener(new WebSocketEventListener() {
            public void onPong(String payload) {
                pongs.add(payload);
            }
        });
        Events secondEvents = new Events();
        second.connect(req("127.0.0.1"), secondEvents);

        // Here the open is awaited with a timeout; the reused socket's ping is answered, and the
        // listener receives the pong payload.
        assertEquals("open 1", secondEvents.next());
        assertEquals("11", pongs.poll(20, TimeUnit.SECONDS));
        second.send("again");
        assertEquals("again", serverGot.poll(20, TimeUnit.SECONDS));
        assertEquals(1, server.getRequestCount());
        thread.quit();
    }

    @Test
    public void failedHandshakeIsRetriedTwiceThenTheBackupHostTakesOverAndIsRemembered() throws Exception {
        // Two upgrade answers: one for this socket's handshake on the backup host, one for the
        // next socket's handshake.
        server.enqueue(new MockResponse().withWebSocketUpgrade(serverSide));
        server.enqueue(new MockResponse().withWebSocketUpgrade(serverSide));
        // Nothing listens on 127.0.0.2 (the server is bound to 127.0.0.1), so its connects fail.
        IHostSelector hosts = new IHostSelector() {
            public String defaultHost() { return "127.0.0.2"; }
            public String backupHost() { return "127.0.0.1"; }
        };
        final AtomicInteger failures = new AtomicInteger();
        WebSocketEventListener countFailures = new WebSocketEventListener() {
            public void onFailure(Throwable t, int code, String body) {
                failures.incrementAndGet();
            }
        };
        IWebSocket ws = factory.createWebSocket(null, hosts, null, 0, 5);
        ws.setEventListener(countFailures);
        Events events = new Events();

        // The request names the default host; three failures are expected, the first attempt plus
        // two retries, before the backup host is used.
        ws.connect(req("127.0.0.2"), events);
        ws.start();
        started.release();

        assertEquals("open 0", events.next());
        assertEquals(3, failures.get());
        // The live socket's request URL names the backup host, not the host the request was made
        // with.
        assertEquals("127.0.0.1", ((WebSocketCompatible) ws).socket.request().url().host());
        // The socket marks its host as available on OkHttp's thread right after the open event.
        for (int i = 0; i < 1000 && HostStatusManager.getInstance().getAvailableHost(hosts) == null; i++) {
            Thread.sleep(20);
        }

        // With host switching on (the module's background start-up), the next socket goes
        // straight to the host that connected last.
        NetUtils2.init();
        try {
            IWebSocket next = factory.createWebSocket(null, hosts, null, 0, 6);
            next.setEventListener(countFailures);
            Events nextEvents = new Events();
            next.connect(req("127.0.0.2"), nextEvents);
            next.start();
            // A fresh handshake on the backup host, so it takes the second upgrade answer and
            // needs its own permit.
            started.release();
            assertEquals("open 0", nextEvents.next());
            // Still 3, so the new socket made no failed attempt on 127.0.0.2.
            assertEquals(3, failures.get());
        } finally {
            // HostStatusManager is a shared singleton, so its state is released here rather than
            // carried into later tests.
            NetUtils2.release();
            HostStatusManager.getInstance().release();
        }
    }
}
