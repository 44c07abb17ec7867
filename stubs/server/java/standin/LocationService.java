/*
 * Stand-in for the app's location service (not part of the app): a small HTTPS server on
 * 127.0.0.1 with a self-signed certificate for 127.0.0.1 and localhost. The app's region services
 * find the location service under the push server's url ({push_server_url}locations/), so this
 * server answers {push path}locations/... itself and passes every other request on, unchanged, to
 * the gateway stand-in, which plays the rest of the push service. Regions come from
 * stubs/server/data/regions.json: the auction sites as macro regions (geofences) and the beacons
 * of their lanes as micro regions. Every value it sends is a JSON string, as the app reads them.
 *
 *   GET    {base}liveblock                     all macro regions, their micro regions left empty
 *   GET    {base}{macro region id}             that macro region with its micro regions
 *   PUT    {base}{region id}?userid=..&devhid=..  the device entered the region: its announcement
 *   DELETE {base}{region id}?userid=..&devhid=..  the device left the region: its announcement
 *
 * Clients trust the certificate through javax.net.ssl.trustStore = trustStore() (PKCS12, readable
 * without a password); the PEM file certificate() serves curl --cacert.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocationService {

    static final String HOST = "127.0.0.1";
    /** The push service's path; the gateway stand-in serves it under the same path. */
    static final String PUSH_PATH = "/upns/";
    static final String LOCATIONS_PATH = PUSH_PATH + "locations/";
    /** The region id of the app's own list of regions. */
    static final String ALL_REGIONS = "liveblock";
    public static final String STORE_PASSWORD = "standin";

    private static final String ALIAS = "standin-location";
    private static final List<String> HOP_HEADERS = Arrays.asList("host", "connection", "content-length",
            "transfer-encoding", "keep-alive");

    private static HttpsServer server;
    private static int port;
    private static Path storeDir;
    private static JsonArray macroRegions;
    /** Region id -> (devhid -> userid) of the devices inside the region. */
    private static final Map<String, Map<String, String>> occupants = new LinkedHashMap<>();
    /** The location requests served, e.g. "GET liveblock", "PUT 101", newest last. */
    private static final List<String> requests = new ArrayList<>();

    private LocationService() {
    }

    /** Starts the server once per JVM on standin.location.port (default 18443). */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        port = port();
        try {
            macroRegions = loadRegions();
            // before any TLS context of this JVM is made: a provider may keep the default trust it saw first
            trustThisServer();
            HttpsServer s = HttpsServer.create(new InetSocketAddress(HOST, port), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            s.createContext("/", LocationService::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-location");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in location service cannot start on " + HOST + ":" + port, e);
        }
    }

    /**
     * Makes this JVM trust the server's certificate (the JVM's default trust store is replaced, which is
     * fine where every server is a stand-in on loopback), unless a trust store was chosen already.
     */
    private static void trustThisServer() {
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", trustStore().getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in location service on " + pushServerUrl() + "locations/");
        System.out.println("trust store " + trustStore() + ", certificate " + certificate());
        new CountDownLatch(1).await();
    }

    /** The push server url the app is given; its locations/ is this location service. */
    public static String pushServerUrl() {
        return "https://" + HOST + ":" + port() + PUSH_PATH;
    }

    /** The PKCS12 trust store holding this server's certificate; made on first use. */
    public static synchronized File trustStore() {
        ensureStores();
        return storeDir.resolve("truststore.p12").toFile();
    }

    /** This server's certificate as PEM (for curl --cacert); made on first use. */
    public static synchronized File certificate() {
        ensureStores();
        return storeDir.resolve("location.pem").toFile();
    }

    /** The devices inside the region now, devhid -> userid. */
    public static synchronized Map<String, String> occupants(String regionId) {
        Map<String, String> devices = occupants.get(regionId);
        return devices == null ? new LinkedHashMap<>() : new LinkedHashMap<>(devices);
    }

    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Forgets who is where and the requests served. */
    public static synchronized void reset() {
        occupants.clear();
        requests.clear();
    }

    private static int port() {
        return server != null ? port : Integer.getInteger("standin.location.port", 18443);
    }

    private static int gatewayPort() {
        return Integer.getInteger("standin.port", 18080);
    }

    // ---- requests ----

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith(LOCATIONS_PATH)) {
                location(exchange, URLDecoder.decode(path.substring(LOCATIONS_PATH.length()), "UTF-8"));
            } else {
                forward(exchange);
            }
        } catch (Exception e) {
            send(exchange, 500, json(status("error: " + e)));
        } finally {
            exchange.close();
        }
    }

    private static void location(HttpExchange exchange, String regionId) throws IOException {
        String method = exchange.getRequestMethod();
        synchronized (LocationService.class) {
            requests.add(method + " " + regionId);
        }
        if ("GET".equals(method)) {
            JsonArray list = new JsonArray();
            for (JsonElement element : macroRegions) {
                JsonObject macro = element.getAsJsonObject();
                if (ALL_REGIONS.equals(regionId)) {
                    JsonObject reply = region(macro);
                    reply.add("micro_regions", new JsonArray());
                    list.add(reply);
                } else if (regionId.equals(macro.get("region_id").getAsString())) {
                    JsonObject reply = region(macro);
                    JsonArray micros = new JsonArray();
                    for (JsonElement micro : macro.getAsJsonArray("micro_regions")) {
                        micros.add(region(micro.getAsJsonObject()));
                    }
                    reply.add("micro_regions", micros);
                    list.add(reply);
                }
            }
            if (list.size() == 0) {
                send(exchange, 404, json(status("no region " + regionId)));
                return;
            }
            JsonObject reply = status("ok");
            reply.addProperty("action", "get");
            reply.add("macro_regions", list);
            send(exchange, 200, json(reply));
        } else if ("PUT".equals(method) || "DELETE".equals(method)) {
            JsonObject region = findRegion(regionId);
            Map<String, String> query = query(exchange.getRequestURI());
            String userId = query.get("userid");
            String devhid = query.get("devhid");
            if (region == null) {
                send(exchange, 404, json(status("no region " + regionId)));
                return;
            }
            if (userId == null || userId.isEmpty() || devhid == null || devhid.isEmpty()) {
                send(exchange, 400, json(status("userid and devhid are required")));
                return;
            }
            boolean entering = "PUT".equals(method);
            synchronized (LocationService.class) {
                if (entering) {
                    occupants.computeIfAbsent(regionId, k -> new LinkedHashMap<>()).put(devhid, userId);
                } else if (occupants.containsKey(regionId)) {
                    occupants.get(regionId).remove(devhid);
                }
            }
            JsonObject reply = status("ok");
            reply.addProperty("action", entering ? "enter" : "exit");
            reply.addProperty("region_id", regionId);
            reply.addProperty("announcement", region.get(entering ? "enter_announcement" : "exit_announcement").getAsString());
            send(exchange, 200, json(reply));
        } else {
            send(exchange, 405, json(status("method not allowed")));
        }
    }

    /** A macro or micro region of the data, or null. */
    private static JsonObject findRegion(String regionId) {
        for (JsonElement element : macroRegions) {
            JsonObject macro = element.getAsJsonObject();
            if (regionId.equals(macro.get("region_id").getAsString())) {
                return macro;
            }
            for (JsonElement micro : macro.getAsJsonArray("micro_regions")) {
                if (regionId.equals(micro.getAsJsonObject().get("region_id").getAsString())) {
                    return micro.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The region's own fields as strings: no announcements, no micro regions. */
    private static JsonObject region(JsonObject data) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> field : data.entrySet()) {
            if (field.getValue().isJsonPrimitive() && !field.getKey().endsWith("_announcement")) {
                o.addProperty(field.getKey(), field.getValue().getAsString());
            }
        }
        return o;
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static byte[] json(JsonObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(URI uri) throws IOException {
        Map<String, String> result = new LinkedHashMap<>();
        String raw = uri.getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return result;
    }

    /** Passes the request on to the gateway stand-in and its reply back. */
    private static void forward(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        URL url = new URL("http://" + HOST + ":" + gatewayPort() + uri.getRawPath()
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        byte[] reply;
        int code;
        try {
            connection.setRequestMethod(exchange.getRequestMethod());
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                if (!HOP_HEADERS.contains(header.getKey().toLowerCase(Locale.ROOT))) {
                    for (String value : header.getValue()) {
                        connection.addRequestProperty(header.getKey(), value);
                    }
                }
            }
            byte[] body = readAll(exchange.getRequestBody());
            if (body.length > 0) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            reply = in == null ? new byte[0] : readAll(in);
        } catch (IOException e) {
            send(exchange, 502, json(status("gateway stand-in not reachable: " + e)));
            return;
        }
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null && !HOP_HEADERS.contains(header.getKey().toLowerCase(Locale.ROOT))) {
                exchange.getResponseHeaders().put(header.getKey(), header.getValue());
            }
        }
        send(exchange, code, reply);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    // ---- data and certificate ----

    private static JsonArray loadRegions() throws IOException {
        try (Reader reader = Files.newBufferedReader(StandInData.dataDir().resolve("regions.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("macro_regions");
        }
    }

    private static SSLContext sslContext() throws Exception {
        ensureStores();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(storeDir.resolve("server.p12"))) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Makes the key pair, the certificate and the trust store with the JDK's keytool, once, in
     * target/standin-location of the project (the directory that holds stubs/server/data).
     */
    private static synchronized void ensureStores() {
        if (storeDir == null) {
            Path root = StandInData.dataDir().toAbsolutePath().resolve("../../..").normalize();
            storeDir = root.resolve("target").resolve("standin-location");
        }
        if (Files.exists(storeDir.resolve("server.p12")) && Files.exists(storeDir.resolve("truststore.p12"))
                && Files.exists(storeDir.resolve("location.pem"))) {
            return;
        }
        try {
            Files.createDirectories(storeDir);
            for (String name : new String[]{"server.p12", "truststore.p12", "location.pem"}) {
                Files.deleteIfExists(storeDir.resolve(name));
            }
            keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-keystore", "server.p12", "-storetype", "PKCS12",
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            keytool("-exportcert", "-rfc", "-alias", ALIAS, "-keystore", "server.p12", "-storetype", "PKCS12",
                    "-storepass", STORE_PASSWORD, "-file", "location.pem");
            // Stored without protection, so javax.net.ssl.trustStore alone (no password) reads it.
            keytool("-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE", "-J-Dkeystore.pkcs12.macAlgorithm=NONE",
                    "-importcert", "-noprompt", "-alias", ALIAS, "-file", "location.pem",
                    "-keystore", "truststore.p12", "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot make the stand-in location service's certificate in " + storeDir, e);
        }
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(storeDir.toFile()).redirectErrorStream(true).start();
        byte[] output = readAll(process.getInputStream());
        if (process.waitFor() != 0) {
            throw new IOException("keytool " + String.join(" ", args) + " failed: " + new String(output, StandardCharsets.UTF_8));
        }
    }
}
