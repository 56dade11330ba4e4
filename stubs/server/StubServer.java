// Stand-in server for every remote service the app calls (the *.example hosts and the two outside
// APIs), reached through the JVM's proxy settings. One port serves as an HTTP proxy: a plain
// request (absolute URI) is answered by the inner HTTP server, a CONNECT is answered by the inner
// HTTPS server, which ends TLS with a self-signed certificate made by keytool on first start.
// The inner servers route by the request's Host to the class stubserver.host.<Host>, named from
// the host's words and port ("soap.example:9003" -> SoapExample9003).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {
    static final String KEYSTORE = System.getProperty("stubserver.keystore", "target/stubserver.p12");
    static final char[] PASSWORD = "stubserver".toCharArray();
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();
    private final ServerSocket front;
    private final HttpServer http;
    private final HttpsServer https;

    private StubServer(int port, SSLContext tls) throws IOException {
        http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 50);
        https = HttpsServer.create(new InetSocketAddress(LOOPBACK, 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[] { http, https }) {
            server.createContext("/", this::route);
            server.setExecutor(pool);
            server.start();
        }
        front = new ServerSocket(port, 50, LOOPBACK);
        pool.execute(this::accept);
    }

    /**
     * Copies the data folder into scratchDir, starts on a free port, points the JVM's http and
     * https proxies at it and makes the JVM trust its certificate.
     */
    public static StubServer launch(File scratchDir) throws Exception {
        copy(new File(System.getProperty("stubserver.data", "stubs/server/data")).toPath(), scratchDir.toPath());
        Data.dir = scratchDir;
        KeyStore keys = keyStore();
        StubServer server = new StubServer(0, serverContext(keys));
        String port = String.valueOf(server.port());
        for (String scheme : new String[] { "http", "https" }) {
            System.setProperty(scheme + ".proxyHost", LOOPBACK.getHostAddress());
            System.setProperty(scheme + ".proxyPort", port);
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(trusting);
        HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", new File(KEYSTORE).getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return server;
    }

    /** Runs the server on the given port (default 8099) over a copy of the data in target/stubserver-data. */
    public static void main(String[] args) throws Exception {
        copy(new File(System.getProperty("stubserver.data", "stubs/server/data")).toPath(),
                Path.of("target", "stubserver-data"));
        Data.dir = new File("target", "stubserver-data");
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099,
                serverContext(keyStore()));
        System.out.println("stub server: proxy on " + LOOPBACK.getHostAddress() + ":" + server.port());
        Thread.currentThread().join();
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
        for (String key : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" }) {
            System.clearProperty(key);
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        try (exchange) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            HttpHandler handler = host == null ? null : hosts.computeIfAbsent(host.toLowerCase(), StubServer::handlerFor);
            if (handler == null) {
                Http.send(exchange, 404, "text/plain", "no stand-in for host " + host);
                return;
            }
            handler.handle(exchange);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /** The handler class of a host: its words and port, each capitalised ("bbs.forum.example" -> BbsForumExample). */
    static HttpHandler handlerFor(String host) {
        StringBuilder name = new StringBuilder("stubserver.host.");
        for (String word : host.replaceAll(":(80|443)$", "").split("[^a-z0-9]+")) {
            if (!word.isEmpty()) {
                name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        try {
            return (HttpHandler) Class.forName(name.toString()).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> relay(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Hands one proxy connection to the inner HTTP server, or after CONNECT to the inner HTTPS server. */
    private void relay(Socket client) {
        try (client) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            String line = readLine(in);
            Socket inner;
            if (line.startsWith("CONNECT ")) {
                while (!readLine(in).isEmpty()) {
                    // the proxy headers are not needed
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                inner = new Socket(LOOPBACK, https.getAddress().getPort());
            } else {
                // One request per connection (but an Upgrade), so that each request line passes through escapeTarget.
                inner = new Socket(LOOPBACK, http.getAddress().getPort());
                StringBuilder head = new StringBuilder(escapeTarget(line)).append("\r\n");
                String connection = "Connection: close\r\n";
                for (String h; !(h = readLine(in)).isEmpty(); ) {
                    if (h.toLowerCase().matches("connection:.*upgrade.*")) {
                        connection = h + "\r\n";
                    } else if (!h.toLowerCase().matches("(proxy-)?connection:.*")) {
                        head.append(h).append("\r\n");
                    }
                }
                inner.getOutputStream().write(head.append(connection).append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            }
            try (inner) {
                pool.execute(() -> pipe(in, inner));
                inner.getInputStream().transferTo(client.getOutputStream());
            }
        } catch (IOException ignored) {
            // the client or the inner server closed the connection
        }
    }

    /**
     * The request line with the characters a URI may not hold %-escaped, as a device's HTTP client
     * sends them (the JDK's client sends them raw, which the inner server refuses).
     */
    static String escapeTarget(String line) {
        StringBuilder sb = new StringBuilder();
        for (char c : line.toCharArray()) {
            if (c > 0x7e || "\"{}|\\^`<>".indexOf(c) >= 0) {
                sb.append(String.format("%%%02X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            in.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // the connection is closed on the other side
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** The server's key and self-signed certificate, made with the JDK's keytool when missing. */
    private static synchronized KeyStore keyStore() throws Exception {
        File file = new File(KEYSTORE);
        if (!file.exists()) {
            file.getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stubserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=forum.example", "-ext", "SAN=dns:forum.example,dns:bbs.forum.example",
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD))
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, PASSWORD);
        }
        return keys;
    }

    private static SSLContext serverContext(KeyStore keys) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
