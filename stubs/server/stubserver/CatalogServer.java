/*
 * Test stand-in for the app's catalog and tune servers (files.example, cdn.example,
 * audio-host.example). It is not the real service: it serves the static files under
 * stubs/server/data/<host>/<path> over HTTPS on 127.0.0.1:443 with its own test certificate
 * (stubs/server/server.p12). A missing file answers 404, which ends the app's download walks.
 *
 * Run by hand from the project root:  java stubs/server/stubserver/CatalogServer.java
 * Tests call CatalogServer.start(). Clients need the JVM settings
 *   -Djdk.net.hosts.file=stubs/server/hosts
 *   -Djavax.net.ssl.trustStore=stubs/server/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CatalogServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 443;
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static HttpsServer server;
    private static boolean started;

    /**
     * Starts the server once per JVM on daemon threads; later calls do nothing. If the port is
     * already taken (say by a server started by hand) it only prints a warning.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            server = create(findServerDir());
            // The JDK's dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(server::start, "stub-catalog-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (BindException e) {
            // Port taken, most likely by a stub server started by hand: use that one.
            System.err.println("CatalogServer: " + HOST + ":" + PORT + " is in use (" + e.getMessage()
                    + "); assuming a stub server is already running there");
        } catch (Exception e) {
            started = false;
            server = null;
            throw new IllegalStateException("Could not start the stub catalog server on " + HOST + ":" + PORT, e);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        if (server == null) {
            System.err.println("CatalogServer: not started, port " + PORT + " is taken");
            System.exit(1);
        }
        System.out.println("Stub catalog server listening on https://" + HOST + ":" + PORT
                + " serving " + findServerDir().resolve("data"));
        Thread.currentThread().join();
    }

    /** stubs/server relative to the working directory (the project root), or the working directory itself. */
    private static Path findServerDir() {
        Path cwd = Path.of("").toAbsolutePath();
        for (Path p : new Path[] {cwd.resolve("stubs/server"), cwd.resolve("server"), cwd}) {
            if (Files.isRegularFile(p.resolve("server.p12")) && Files.isDirectory(p.resolve("data"))) {
                return p;
            }
        }
        throw new IllegalStateException("stubs/server not found from " + cwd);
    }

    private static HttpsServer create(Path dir) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir.resolve("server.p12").toFile())) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        // No provider argument: asking for "SunJSSE" breaks TLS in a JVM where Conscrypt is installed.
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        Path data = dir.resolve("data").toAbsolutePath().normalize();
        https.createContext("/", exchange -> serve(exchange, data));
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-catalog-server");
            t.setDaemon(true);
            return t;
        }));
        return https;
    }

    private static void serve(HttpExchange exchange, Path data) throws IOException {
        try (exchange) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            Path file = data.resolve(host + "/" + exchange.getRequestURI().getPath()).normalize();
            boolean found = host.matches("[a-z0-9-]+(\\.[a-z0-9-]+)*")
                    && file.startsWith(data.resolve(host)) && Files.isRegularFile(file);
            if (!exchange.getRequestMethod().equals("GET")) {
                exchange.sendResponseHeaders(405, -1);
            } else if (!found) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] bytes = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", contentType(file.toString()));
                // Length -1 means an empty body; 0 would mean chunked.
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }
}
