// Stand-in for the app's servers (not served here): one in-memory HTTP server on 127.0.0.1 that answers the endpoints
// the app calls, one prefix per server (/msg messaging, /cmlm CMLM, /v2, /report, /market, /config cloud config, /emoji,
// /web pages, /s3 object storage, /sns push, /functions cloud functions, /lambda, /newcmlm, root /users and /api live
// stream calls, /hls conference HLS, /generate_204 internet check), plus /admin to drive it from tests (app version,
// cloud config, token expiry, pushes, reset).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.server.Http.Req;
import standin.server.Http.Res;

/**
 * Start with {@link #start()} (idempotent) or run {@link #main(String[])}. The port comes from the
 * system property standin.port (default 18080); assets/config.properties points every base URL at
 * http://127.0.0.1:18080/&lt;prefix&gt;/. All state lives in memory and starts from the same seed:
 * accounts 1001/secret1, 1002/secret2 and 1003/secret3 with a small line of sponsorship below them.
 */
public final class StandInServer {

    static final String USER_BUCKET = System.getProperty("standin.userBucket", "cm-user-media");
    static final String MEDIA_BUCKET = System.getProperty("standin.mediaBucket", "cm-media-links");
    static final String AWS_ACCOUNT = System.getProperty("standin.awsAccount", "000000000000");
    static final String TOPIC_PREFIX = System.getProperty("standin.topicPrefix", "standin-");
    /** Name of the connections group; the app compares it with its label_my_connections string. */
    static final String MY_CONNECTIONS = System.getProperty("standin.connectionsGroup", "My Connections");

    private static StandInServer running;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Object lock = new Object();
    private final boolean log = Boolean.getBoolean("standin.log");
    private final Map<String, Http.Handler> routes = new LinkedHashMap<>();

    Directory dir;
    S3Handler s3;
    SnsHandler sns;
    ContentHandler content;
    MessagingHandler messaging;
    CmlmHandler cmlm;
    V2Handler v2;
    ReportHandler report;
    LiveStreamHandler live;

    private StandInServer(int port) throws IOException {
        build();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Fresh state from the seed; handlers refer to each other through this instance. */
    private void build() {
        dir = new Directory();
        s3 = new S3Handler();
        sns = new SnsHandler();
        content = new ContentHandler(this);
        live = new LiveStreamHandler(this);
        messaging = new MessagingHandler(this);
        cmlm = new CmlmHandler(this);
        v2 = new V2Handler(this);
        report = new ReportHandler(this);
        routes.clear();
        routes.put("msg", messaging);
        routes.put("cmlm", cmlm);
        routes.put("v2", v2);
        routes.put("report", report);
        routes.put("market", content::market);
        routes.put("config", content::config);
        routes.put("emoji", content::emoji);
        routes.put("web", content::web);
        routes.put("s3", s3);
        routes.put("sns", sns);
        routes.put("functions", live::functions);
        routes.put("lambda", live::lambda);
        routes.put("newcmlm", live::newCmlm);
        routes.put("api", live::api);
        routes.put("hls", live::hls);
        routes.put("admin", this::admin);
        // the internet check of the network library the live-stream screens use (a walled-garden URL answering 204)
        routes.put("generate_204", req -> Http.bytes(204, "text/plain", new byte[0]));
    }

    /** Starts the server once per JVM and returns it; later calls return the running one. */
    public static synchronized StandInServer start() {
        if (running == null) {
            try {
                running = new StandInServer(port());
                // the push, storage and cloud-function stand-ins reach this server through this setting
                System.setProperty("standin.url", baseUrl());
            } catch (IOException e) {
                throw new IllegalStateException("Stand-in server cannot listen on 127.0.0.1:" + port(), e);
            }
        }
        return running;
    }

    /** Stops the running server, if any; its state is dropped. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    public static int port() {
        return Integer.getInteger("standin.port", 18080);
    }

    /** "http://127.0.0.1:&lt;port&gt;". */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    // ---- test controls (also reachable over HTTP under /admin)

    /** Drops all state and starts again from the seed. */
    public void reset() {
        synchronized (lock) {
            build();
        }
    }

    /** Adds a member to the directory (no account), sponsored by sponsorId; reset() drops it again. */
    public void addMember(String id, String firstName, String lastName, String sponsorId) {
        synchronized (lock) {
            dir.addMember(id, firstName, lastName, "Member", sponsorId);
        }
    }

    /** Makes a member follow another (notifications on); reset() drops it again. */
    public void follow(String memberId, String followedId) {
        synchronized (lock) {
            dir.follow(memberId, followedId);
        }
    }

    /** The QuickChat push requests received (quick_chat/send_push_notification), as JSON text. */
    public String chatPushesJson() {
        synchronized (lock) {
            return Json.write(messaging.chatPushes);
        }
    }

    /** The build the version endpoints offer; forced turns an available update into a mandatory one. */
    public void setAppVersion(String version, boolean forced) {
        synchronized (lock) {
            dir.latestVersion = version;
            dir.forcedUpdate = forced;
        }
    }

    /** Sets one featureSet.json value (Boolean, Integer, String, List or Map). */
    public void setCloudConfig(String key, Object value) {
        synchronized (lock) {
            dir.cloudConfig.put(key, value);
        }
    }

    private volatile boolean unavailable;

    /** While set, every request but the internet check is answered 503 (server down) and no state changes. */
    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }

    /** Expires the access tokens of a member (all members when null); returns how many. */
    public int expireTokens(String memberId) {
        synchronized (lock) {
            return dir.expireTokens(memberId);
        }
    }

    /** The pushes handed to a member's devices (all when null), as JSON text. */
    public String pushesJson(String memberId) {
        synchronized (lock) {
            return Json.write(sns.deliveriesFor(memberId));
        }
    }

    /** The SNS device endpoints, each {arn, attributes{Token, Enabled, CustomUserData, ...}, subscriptions[{topic, protocol}]}, as JSON text. */
    public String endpointsJson() {
        synchronized (lock) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (SnsHandler.Endpoint e : sns.endpoints.values()) {
                List<Map<String, Object>> subs = new ArrayList<>();
                for (String[] sub : sns.subscriptions.values()) {
                    if (sub[2].equals(e.arn)) {
                        subs.add(Json.obj("topic", sub[0], "protocol", sub[1]));
                    }
                }
                list.add(Json.obj("arn", e.arn, "attributes", new LinkedHashMap<>(e.attributes), "subscriptions", subs));
            }
            return Json.write(list);
        }
    }

    Map<String, Object> versionJson() {
        return Json.obj("version", dir.latestVersion, "forced", dir.forcedUpdate, "url", dir.updateUrl, "platform", "android");
    }

    // ---- HTTP plumbing

    private void serve(HttpExchange exchange) throws IOException {
        Res res;
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            int slash = path.indexOf('/');
            String prefix = slash < 0 ? path : path.substring(0, slash);
            Req req = new Req(exchange.getRequestMethod(), path, uri.getRawQuery(), exchange.getRequestHeaders(),
                    exchange.getRequestBody());
            if (unavailable && !prefix.equals("generate_204")) {
                write(exchange, Http.json(503, Json.obj("success", false, "message", "Service unavailable")));
                return;
            }
            synchronized (lock) {
                Http.Handler handler = prefix.equals("users") ? (Http.Handler) live::users : routes.get(prefix);
                if (handler == null) {
                    res = prefix.isEmpty() ? Http.json(Json.obj("servers", new ArrayList<>(routes.keySet())))
                            : Http.notFound(path);
                } else {
                    req.path = prefix.equals("users") ? path : (slash < 0 ? "" : path.substring(slash + 1));
                    res = handle(handler, req);
                }
            }
            if (log) {
                System.err.println("[standin] " + exchange.getRequestMethod() + " " + uri + " -> " + res.status);
            }
        } catch (Exception e) {
            res = Http.json(500, Json.obj("success", false, "message", "Stand-in server error: " + e));
            if (log) {
                e.printStackTrace();
            }
        }
        write(exchange, res);
    }

    private static Res handle(Http.Handler handler, Req req) throws Exception {
        try {
            return handler.handle(req);
        } catch (Http.Fail fail) {
            return fail.res;
        }
    }

    private static void write(HttpExchange exchange, Res res) throws IOException {
        try {
            exchange.getResponseHeaders().set("Content-Type", res.contentType);
            for (Map.Entry<String, String> h : res.headers.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            if (head) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(res.body.length));
            }
            if (head || res.status == 204 || res.status == 304 || res.body.length == 0) {
                exchange.sendResponseHeaders(res.status, -1);
            } else {
                exchange.sendResponseHeaders(res.status, res.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(res.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** /admin/...: drives the stand-in from tests. */
    private Res admin(Req req) {
        switch (req.path) {
            case "state":
                return Http.json(Json.obj("members", dir.members.size(), "accounts", new ArrayList<>(dir.accounts.keySet()),
                        "version", versionJson(), "cloud_config", dir.cloudConfig, "endpoints", sns.endpoints.size(),
                        "deliveries", sns.deliveries.size(), "feedback", messaging.feedback.size() + cmlm.feedback.size(),
                        "feedback_messaging", messaging.feedback.size()));
            case "reset":
                build();
                return Http.json(Json.obj("success", true));
            case "version":
                dir.latestVersion = req.param("version", dir.latestVersion);
                dir.forcedUpdate = Http.truthy(req.param("forced", String.valueOf(dir.forcedUpdate)));
                dir.updateUrl = req.param("url", dir.updateUrl);
                return Http.json(versionJson());
            case "cloud-config": {
                Map<String, Object> body = Json.asObj(req.json());
                if (body != null) {
                    dir.cloudConfig.putAll(body);
                }
                return Http.json(dir.cloudConfig);
            }
            case "expire-tokens":
                return Http.json(Json.obj("expired", dir.expireTokens(req.param("member_id"))));
            case "pushes":
                return Http.json(sns.deliveriesFor(req.param("member_id")));
            case "markets": {
                List<String> codes = req.csv("codes");
                if (!codes.isEmpty()) {
                    content.markets.clear();
                    for (String code : codes) {
                        String[] parts = code.split(":", 2);
                        content.markets.add(new String[]{parts[0], parts.length > 1 ? parts[1] : parts[0]});
                    }
                }
                List<Object> list = new ArrayList<>();
                for (String[] m : content.markets) {
                    list.add(m[0] + ":" + m[1]);
                }
                return Http.json(list);
            }
            case "remove-member":
                return Http.json(Json.obj("removed", dir.removeMember(req.param("member_id", ""))));
            default:
                return Http.notFound("admin/" + req.path);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in server listening on " + baseUrl());
        Thread.currentThread().join();
    }
}
