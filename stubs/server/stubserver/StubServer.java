/*
 * Stand-in for the app's backends and for the in-car device (OBD box and camera), all on this
 * machine: stubs/hosts maps the host names the code writes to 127.0.0.1, and the fixed device
 * addresses are settings pointed here (README). One com.sun.net.httpserver server per port
 * (80, 443 with TLS from stubs/stubs.jks, and the device's ports); requests are routed by path,
 * and by Host where two hosts share a path. Each area's endpoints live in its own *Routes class
 * and keep what the app sends in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** Backend ports and the device's ports (8080 box, 18080 camera, 8088 images, 8099 live, 8001/8801 uploads). */
    static final int[] HTTP_PORTS = {80, 800, 8080, 18080, 8088, 8099, 8001, 8801};
    static final int HTTPS_PORT = 443;
    /** The loopback address the stand-ins listen on (stubs/hosts maps the host names to it). */
    static final String ADDRESS = System.getProperty("stub.ip", "127.0.0.1");

    /** The areas whose endpoints are served; each has a static install(StubServer). */
    static final String[] AREAS = {"AccountRoutes", "SettingRoutes", "DeviceRoutes", "TripRoutes", "MediaRoutes",
            "NavigationRoutes", "SelfDriveRoutes", "SquareRoutes", "MonitorRoutes", "NewUiRoutes",
            "InsuranceRoutes", "WalletRoutes", "ClaimsRoutes", "FlowRoutes", "UpgradeRoutes"};

    public interface Route {
        /** Returns a JSONObject, JSONArray, String or byte[]; a Response for other status codes. */
        Object handle(Request request) throws Exception;
    }

    public static final class Response {
        final int status;
        final String type;
        final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public static final class Request {
        public final String method;
        public final String host;
        public final int port;
        public final String path;
        public final byte[] body;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** For uploads: where each uploaded file is served now. */
        public final List<String> storedUrls = new ArrayList<>();
        private JSONObject json;

        Request(HttpExchange exchange, byte[] body) throws Exception {
            this.method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            this.host = h == null ? "" : h.replaceAll(":\\d+$", "");
            this.port = exchange.getLocalAddress().getPort();
            this.path = exchange.getRequestURI().getPath();
            this.body = body;
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            parseQuery(exchange.getRequestURI().getRawQuery());
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
        }

        /** The JSON body (empty object when the body is not JSON). */
        public JSONObject json() {
            if (json == null) {
                try {
                    json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    json = new JSONObject();
                }
            }
            return json;
        }

        /** A field from the JSON body, else from the query or form. */
        public String get(String name) {
            Object value = json().opt(name);
            if (value != null && value != JSONObject.NULL) {
                return String.valueOf(value);
            }
            return params.get(name);
        }

        public String get(String name, String fallback) {
            String value = get(name);
            return value == null ? fallback : value;
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (Exception e) {
                return fallback;
            }
        }

        private void parseQuery(String query) throws Exception {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, value);
            }
        }

        private void parseMultipart(String boundary) {
            byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            List<Integer> starts = new ArrayList<>();
            for (int i = 0; i <= body.length - mark.length; i++) {
                if (matches(body, i, mark)) {
                    starts.add(i);
                    i += mark.length - 1;
                }
            }
            for (int k = 0; k + 1 < starts.size(); k++) {
                int from = starts.get(k) + mark.length + 2;
                int to = starts.get(k + 1) - 2;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
                if (headerEnd < 0 || headerEnd > to) {
                    continue;
                }
                String partHeaders = new String(body, from, headerEnd - from, StandardCharsets.UTF_8);
                String name = attribute(partHeaders, "name");
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, to));
                if (partHeaders.contains("filename=")) {
                    files.put(name, content);
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
        }

        private static String attribute(String headers, String key) {
            int i = headers.indexOf(key + "=\"");
            if (i < 0) {
                return "";
            }
            int from = i + key.length() + 2;
            return headers.substring(from, headers.indexOf('"', from));
        }

        private static boolean matches(byte[] data, int at, byte[] what) {
            for (int j = 0; j < what.length; j++) {
                if (data[at + j] != what[j]) {
                    return false;
                }
            }
            return true;
        }

        private static int indexOf(byte[] data, byte[] what, int from) {
            for (int i = from; i <= data.length - what.length; i++) {
                if (matches(data, i, what)) {
                    return i;
                }
            }
            return -1;
        }
    }

    private static StubServer instance;

    /** path -> (host or "" for any host -> route) */
    private final Map<String, Map<String, Route>> routes = new ConcurrentHashMap<>();
    /** What the stand-in received, newest last (path and body), for a run's or test's report. */
    public final List<String> received = java.util.Collections.synchronizedList(new ArrayList<>());
    private final List<HttpServer> servers = new ArrayList<>();
    /** What the app uploaded, served back under /files/ (name -> bytes). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Each area's answer to an upload of its stype (getserver hands out /upload/<stype>). */
    private final Map<String, Route> uploads = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger fileSerial = new java.util.concurrent.atomic.AtomicInteger();

    public static synchronized StubServer get() {
        if (instance == null) {
            instance = new StubServer();
            instance.installUploads();
            for (String area : AREAS) {
                try {
                    Class.forName("stubserver." + area).getMethod("install", StubServer.class).invoke(null, instance);
                } catch (ClassNotFoundException notYet) {
                    // that area's endpoints have not been written yet
                } catch (Exception e) {
                    throw new IllegalStateException(area, e);
                }
            }
        }
        // Robolectric gives test classes with other settings (e.g. native graphics) their own class
        // loader, hence their own copy of this class: the copy in use owns the ports, the one before
        // it lets them go.
        Object owner = System.getProperties().get(PORTS_OWNER);
        if (owner != instance.release) {
            if (owner instanceof Runnable) {
                ((Runnable) owner).run();
            }
            try {
                instance.listen();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server", e);
            }
            System.getProperties().put(PORTS_OWNER, instance.release);
        }
        return instance;
    }

    private static final String PORTS_OWNER = "stubserver.ports.owner";
    /** Stops this copy's servers (run by the next copy that takes the ports). */
    private final Runnable release = () -> {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    };

    /**
     * Answers uploads of one stype: the files are already stored (Request.storedUrls, in part order)
     * when the route runs. Without a route an upload answers {result:0, url: first stored file}.
     */
    public void onUpload(int stype, Route route) {
        uploads.put(String.valueOf(stype), route);
    }

    /** The shared upload service: getserver (both hosts) hands out an upload URL for the stype. */
    private void installUploads() {
        Route getserver = request -> ok("uploadurl", "http://t.service.example/upload/" + request.get("stype", "0"));
        route("/getserver", getserver);
        for (int stype = 0; stype <= 30; stype++) {
            String key = String.valueOf(stype);
            route("/upload/" + key, request -> {
                for (Map.Entry<String, byte[]> part : request.files.entrySet()) {
                    String name = fileSerial.incrementAndGet() + "_" + part.getKey();
                    files.put(name, part.getValue());
                    request.storedUrls.add("http://t.service.example/files/" + name);
                }
                Route answer = uploads.get(key);
                return answer != null ? answer.handle(request)
                        : ok("url", request.storedUrls.isEmpty() ? "" : request.storedUrls.get(0));
            });
        }
    }

    /** The routes registered for path so far (host, "" for any host -> route), for an area that wraps another's. */
    public Map<String, Route> routes(String path) {
        Map<String, Route> byHost = routes.get(path);
        return byHost == null ? new java.util.LinkedHashMap<>() : new java.util.LinkedHashMap<>(byHost);
    }

    /** Serves path on every host. */
    public void route(String path, Route route) {
        route(null, path, route);
    }

    /** Serves path on the given host only (where two hosts share a path). */
    public void route(String host, String path, Route route) {
        routes.computeIfAbsent(path, p -> new ConcurrentHashMap<>()).put(host == null ? "" : host, route);
    }

    private void listen() throws Exception {
        for (int port : HTTP_PORTS) {
            HttpServer server = HttpServer.create(new InetSocketAddress(ADDRESS, port), 50);
            start(server);
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ADDRESS, HTTPS_PORT), 50);
        KeyStore keyStore = KeyStore.getInstance("JKS");
        String store = System.getProperty("javax.net.ssl.trustStore", "stubs/stubs.jks");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        start(https);
    }

    private void start(HttpServer server) {
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        servers.add(server);
    }

    private void serve(HttpExchange exchange) {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Request request = new Request(exchange, body);
            received.add(request.path + " " + new String(body, 0, Math.min(body.length, 400), StandardCharsets.UTF_8));
            if (request.path.startsWith("/files/") && files.containsKey(request.path.substring(7))) {
                reply(exchange, files.get(request.path.substring(7)));
                return;
            }
            Map<String, Route> byHost = routes.get(request.path);
            Route route = null;
            if (byHost != null) {
                route = byHost.get(request.host);
                if (route == null) {
                    route = byHost.get("");
                }
            }
            Object result = route == null ? new Response(404, "text/plain", ("no stand-in for " + request.path).getBytes())
                    : route.handle(request);
            reply(exchange, result);
        } catch (Throwable t) {
            t.printStackTrace();
            reply(exchange, new Response(500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8)));
        }
    }

    private static void reply(HttpExchange exchange, Object result) {
        try {
            Response response;
            if (result instanceof Response) {
                response = (Response) result;
            } else if (result instanceof byte[]) {
                response = new Response(200, "application/octet-stream", (byte[]) result);
            } else if (result instanceof JSONObject || result instanceof JSONArray) {
                response = new Response(200, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                response = new Response(200, "text/plain; charset=utf-8", String.valueOf(result).getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Type", response.type);
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** {"result":0} plus the given key/value pairs. */
    public static JSONObject ok(Object... pairs) throws Exception {
        JSONObject json = new JSONObject().put("result", 0);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    /** {"result":1,"msg":code}. */
    public static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("result", 1).put("msg", msg);
    }
}
