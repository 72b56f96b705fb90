// Stand-in for the app's servers, for tests: HTTPS on 127.0.0.1 for every host, with recording and control endpoints.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private final Api api;
    private final List<Map<String, Object>> records = new ArrayList<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private volatile boolean down;

    private StubServer(Api api) {
        this.api = api;
    }

    /** Arguments: the folder holding catalogue.json and stub.p12, and optionally the port (default 443). */
    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length > 0 ? args[0] : "stubs/server");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("stub.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        StubServer stub = new StubServer(new Api(dir.resolve("catalogue.json")));
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("stub server on https://127.0.0.1:" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/_stub/")) {
            control(ex, path);
            return;
        }
        if (down) {
            // Throwing makes the HTTP server drop the connection without an answer, as if stopped.
            System.out.println("DOWN " + ex.getRequestMethod() + " " + path);
            throw new IOException("stub is down");
        }
        Req r = new Req(ex);
        synchronized (records) {
            records.add(r.record());
        }
        Api.Reply reply = failing.contains(path)
                ? Api.Reply.json(500, Json.obj("ret", 500L, "msg", "refused by /_stub/fail"))
                : api.handle(r);
        System.out.println(reply.status() + " " + r.method + " " + r.host + " " + ex.getRequestURI());
        send(ex, reply);
    }

    private void control(HttpExchange ex, String path) throws IOException {
        Req r = new Req(ex);
        String p = r.p("path", null);
        Object answer;
        switch (path) {
            case "/_stub/requests":
                List<Object> found = new ArrayList<>();
                synchronized (records) {
                    records.stream().filter(x -> p == null || p.equals(x.get("path"))).forEach(found::add);
                }
                answer = found;
                break;
            case "/_stub/reset":
                synchronized (records) {
                    records.clear();
                }
                answer = Json.obj("reset", true);
                break;
            case "/_stub/down":
                down = true;
                answer = Json.obj("down", true);
                break;
            case "/_stub/up":
                down = false;
                failing.clear();
                answer = Json.obj("down", false);
                break;
            case "/_stub/fail":
                if (p != null) {
                    failing.add(p);
                }
                answer = Json.obj("failing", new ArrayList<Object>(failing));
                break;
            default:
                send(ex, Api.Reply.json(404, Json.obj("msg", "unknown control " + path)));
                return;
        }
        send(ex, Api.Reply.json(200, answer));
    }

    private static void send(HttpExchange ex, Api.Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }
}
