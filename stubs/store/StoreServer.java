// Stand-in for the store's three HTTPS servers (api.example, apps.example, payments.example, port 40431).
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StoreServer {
    // Each Robolectric sandbox loads this class anew: the state every copy shares lives in the system properties.
    private static final String STATE = "store.StoreServer.state";
    private static StoreServer instance;

    // registered payments as "appId\npaymentId"; links "account\nappId" -> paymentId
    private final Set<String> payments;
    private final Map<String, String> links;
    private final Properties data = new Properties();

    @SuppressWarnings("unchecked")
    private StoreServer(Object[] state) {
        payments = (Set<String>) state[0];
        links = (Map<String, String>) state[1];
    }

    public static synchronized StoreServer start() {
        if (instance == null) {
            synchronized (System.getProperties()) {
                Object[] state = (Object[]) System.getProperties().get(STATE);
                if (state == null) {
                    state = new Object[] {ConcurrentHashMap.newKeySet(), new ConcurrentHashMap<String, String>()};
                    try {
                        new StoreServer(state).listen();
                    } catch (Exception e) {
                        throw new IllegalStateException("store server not started", e);
                    }
                    System.getProperties().put(STATE, state);
                }
                instance = new StoreServer(state);
            }
        }
        return instance;
    }

    public final void registerPayment(String appId, String paymentId) {
        payments.add(appId + "\n" + paymentId);
    }

    public final void reset() {
        payments.clear();
        links.clear();
    }

    private void listen() throws Exception {
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/store/apps.properties"),
                StandardCharsets.UTF_8)) {
            data.load(in);
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls;
        try {
            // Robolectric puts Conscrypt first, and the JDK's own TLS fails from then on: Conscrypt where it is
            Class<?> conscrypt = Class.forName("org.conscrypt.OpenSSLProvider");
            tls = SSLContext.getInstance("TLS", (Provider) conscrypt.getConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            tls = SSLContext.getInstance("TLS");
        }
        tls.init(keyManagers.getKeyManagers(), null, null);
        final HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 40431), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "store-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    exchange.sendResponseHeaders(500, -1);
                } finally {
                    exchange.close();
                }
            }
        });
        // started from a daemon thread, so that its dispatcher thread is one too
        executor.submit(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        }).get();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length < 2 ? "" : URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
        }
        String appId = query.getOrDefault("appId", "");
        String paymentId = query.getOrDefault("paymentId", "");
        String account = query.getOrDefault("account", "");
        String link = links.get(account + "\n" + appId);
        String stable = json(appId, "stable");
        String beta = json(appId, "beta");
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        switch (exchange.getRequestMethod() + " " + host + exchange.getRequestURI().getPath()) {
            case "GET api.example/api/v1/app-payments":
            case "GET payments.example/api/v1/app-payments":
                send(exchange, link == null ? 404 : 200, "application/json", "{\"paymentId\":" + quote(link) + "}");
                break;
            case "GET api.example/api/v1/app-order-terms":
                String terms = json(appId, "terms");
                send(exchange, terms == null ? 404 : 200, "application/json", terms);
                break;
            case "GET apps.example/api/v1/versions":
                send(exchange, stable == null || beta == null ? 404 : 200, "application/json",
                        "{\"versions\":{\"stable\":" + stable + ",\"beta\":" + beta + "}}");
                break;
            case "GET apps.example/api/v1/downloads":
                String version = "beta".equals(query.get("channel")) ? beta : stable;
                int code = version == null ? 404 : json(appId, "terms") != null && link == null ? 402 : 200;
                send(exchange, code, "application/vnd.android.package-archive",
                        "{\"package\":" + quote(appId) + ",\"version\":" + version + "}");
                break;
            case "GET payments.example/api/v1/payments":
                send(exchange, payments.contains(appId + "\n" + paymentId) ? 200 : 404, null, null);
                break;
            case "POST payments.example/api/v1/app-payments":
                boolean known = payments.contains(appId + "\n" + paymentId);
                if (known) {
                    links.put(account + "\n" + appId, paymentId);
                }
                send(exchange, known ? 200 : 404, null, null);
                break;
            case "DELETE payments.example/api/v1/app-payments":
                send(exchange, links.remove(account + "\n" + appId) != null ? 200 : 404, null, null);
                break;
            default:
                send(exchange, 404, null, null);
        }
    }

    // The data's <appId>.<group>.* entries as one JSON object, or null when there are none.
    private String json(String appId, String group) {
        String prefix = appId + "." + group + ".";
        StringBuilder json = new StringBuilder();
        for (String key : new TreeSet<>(data.stringPropertyNames())) {
            if (key.startsWith(prefix)) {
                String value = data.getProperty(key);
                json.append(json.length() == 0 ? "{" : ",").append(quote(key.substring(prefix.length()))).append(':')
                        .append(value.matches("-?\\d+(\\.\\d+)?") ? value : quote(value));
            }
        }
        return json.length() == 0 ? null : json.append('}').toString();
    }

    private static String quote(String text) {
        return "\"" + String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        if (code != 200 || body == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
