/*
 * Stand-in for the app's servers (not part of the app): one HTTP server on 127.0.0.1 that plays
 * the REST gateway (/bamgateway/rest/), the auth server (/auth/), the push service (/upns/), the
 * user notes service (/usernotes/), the image server (/img/) and the web pages the app shows
 * (/web/). The app finds it only through init_gateway and the wsconfig and config list replies.
 * Application errors are HTTP 200 with the reply the app parses; an unknown bearer token is 401.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

public final class Gateway {

    static final String HOST = "127.0.0.1";
    static final String REST = "/bamgateway/rest/";
    static final Gson GSON = new Gson();

    /** The key of the AES the app sends Indy credentials with (the same bytes as the app's). */
    private static final byte[] AES_KEY = {0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07,
            0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f};

    private static HttpServer server;
    private static int port;
    private static final List<Route> ROUTES = new ArrayList<>();

    private Gateway() {
    }

    /** Starts the server once per JVM on standin.port (default 18080). */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        port = Integer.getInteger("standin.port", 18080);
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(HOST, port), 0);
            s.createContext("/", Gateway::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-gateway");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in gateway cannot listen on " + HOST + ":" + port
                    + " (is it already running in another class loader or process?)", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in gateway on http://" + HOST + ":" + port + REST);
        new CountDownLatch(1).await();
    }

    /** http://127.0.0.1:port, no trailing slash. */
    static String base() {
        return "http://" + HOST + ":" + port;
    }

    static int aimPort() {
        return Integer.getInteger("standin.aim.port", 18081);
    }

    static int wsPort() {
        return Integer.getInteger("standin.ws.port", 18082);
    }

    // ---- plumbing ----

    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private static final class Route {
        final String methods;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String methods, String regex, boolean auth, Handler handler) {
            this.methods = methods;
            this.pattern = Pattern.compile(regex);
            this.auth = auth;
            this.handler = handler;
        }
    }

    static final class Req {
        final String method;
        final Matcher m;
        final Map<String, String> query;
        final String body;
        final Headers headers;
        final String remote;

        Req(String method, Matcher m, Map<String, String> query, String body, Headers headers, String remote) {
            this.method = method;
            this.m = m;
            this.query = query;
            this.body = body;
            this.headers = headers;
            this.remote = remote;
        }

        /** Path group i, URL-decoded. */
        String p(int i) {
            return decode(m.group(i));
        }

        String q(String key) {
            return query.get(key);
        }

        /** The session named by path group i, or null. */
        StandInData.Session session(int i) {
            return StandInData.get().session(p(i));
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(Object object) {
            String text = object instanceof JsonElement ? object.toString() : GSON.toJson(object);
            return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply xml(String text) {
            return new Reply(200, "application/xml; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String text) {
            return new Reply(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void route(String methods, String regex, boolean auth, Handler handler) {
        ROUTES.add(new Route(methods, regex, auth, handler));
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, "Error report: " + e);
        }
        Headers headers = ex.getResponseHeaders();
        headers.set("Content-Type", reply.type);
        headers.set("Cache-Control", "no-store");
        if (reply.status == 401) {
            headers.set("WWW-Authenticate", "Bearer realm=\"standin\"");
        }
        boolean noBody = reply.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static Reply dispatch(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String body = read(ex.getRequestBody());
        boolean pathKnown = false;
        for (Route route : ROUTES) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            String wanted = "HEAD".equals(method) ? "GET" : method;
            if (!route.methods.contains(wanted)) {
                continue;
            }
            if (route.auth && !authorized(ex.getRequestHeaders())) {
                return Reply.status(401, "Unauthorized");
            }
            Req req = new Req(method, m, parseQuery(ex.getRequestURI().getRawQuery()), body,
                    ex.getRequestHeaders(), ex.getRemoteAddress().getAddress().getHostAddress());
            return route.handler.handle(req);
        }
        return pathKnown ? Reply.status(405, "Method not allowed") : Reply.status(404, "Not found");
    }

    private static boolean authorized(Headers headers) {
        String value = headers.getFirst("Authorization");
        if (value == null || !value.startsWith("Bearer ")) {
            return false;
        }
        return StandInData.get().validToken(value.substring("Bearer ".length()).trim());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static String decode(String s) {
        if (s == null) {
            return null;
        }
        try {
            // A '+' is turned into %2B before decoding, so it stays a literal plus sign; under
            // standard form decoding, URLDecoder alone would turn it into a space.
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** key=value pairs joined by '&', each URL-decoded. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                map.put(decode(pair), "");
            } else {
                map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The text of each child element of a small XML body's root (the first of a name wins). */
    static Map<String, String> xmlFields(String xml) {
        Map<String, String> fields = new LinkedHashMap<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE && !fields.containsKey(n.getNodeName())) {
                    fields.put(n.getNodeName(), n.getTextContent());
                }
            }
        } catch (Exception e) {
            // not XML: no fields
        }
        return fields;
    }

    static JsonObject jsonBody(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---- routes ----

    static {
        // no token needed
        route("GET", REST + "wsconfig/([^/]*)/([^/]*)", false, Gateway::wsconfig);
        route("GET", REST + "configlist/([^/]*)", false, Gateway::configList);
        route("GET", "/auth/servertime", false, r -> {
            JsonObject o = new JsonObject();
            o.addProperty("statuscode", 97);
            o.addProperty("servertime", String.valueOf(System.currentTimeMillis()));
            return Reply.json(o);
        });
        route("GET", "/auth/token", false, Gateway::token);
        route("GET", "/img/photos/([^/]+)", false, Pages::photo);
        route("GET", "/web/reports/(\\d+)\\.pdf", false, Pages::report);
        route("GET", "/web/(terms|privacy|legal|agreement|autobidrules|pwdadmin|promotions)", false, Pages::document);
        route("GET", "/web/sellersummary", false, Pages::sellerSummary);
        route("GET", "/web/lockscreen", false, Pages::lockScreen);
        route("GET", REST + "vdp/([^/]+)/([^/]+)", false, Pages::vehicleDetail);

        // login and session
        route("GET", "/img/bam/htmltpls/ip.php", true, r -> Reply.text(r.remote));
        route("GET", REST + "versioncheck/([^/]*)/([^/]*)/([^/]*)", true, Gateway::versionCheck);
        route("POST", REST + "login", true, Gateway::login);
        route("GET", REST + "session/([^/]+)/org/([^/]+)", true, Gateway::resetOrg);
        route("GET", REST + "session/([^/]+)", true, r -> {
            JsonObject o = new JsonObject();
            o.addProperty("statuscode", r.session(1) == null ? 116 : 97);
            return Reply.json(o);
        });
        route("GET", REST + "agreement/([^/]+)", true, Gateway::fetchAgreement);
        route("GET", REST + "agreement/([^/]+)/accept/([^/]*)/([^/]*)", true, Gateway::acceptAgreement);
        route("GET", REST + "dealers/([^/]+)", true, Gateway::dealers);
        route("POST", REST + "dealers/([^/]+)/select", true, Gateway::selectDealer);
        route("GET", REST + "logout/([^/]+)", true, r -> {
            StandInData.get().endSession(r.p(1));
            return Reply.text("97");
        });
        route("GET", REST + "locstateabbr/([^/]+)", true, Gateway::stateAbbreviations);
        route("GET", REST + "indylocations/([^/]+)", true, Gateway::indyLocations);
        route("GET", REST + "usersettings/([^/]+)", true, Gateway::getUserSettings);
        route("POST", REST + "usersettings/([^/]+)", true, Gateway::putUserSettings);
        route("POST", REST + "appmessages/([^/]+)", true, Gateway::appMessages);

        // push service
        route("PUT DELETE", "/upns/users/([^/]+)/devices/([^/]+)", true, Gateway::device);
        route("GET POST DELETE", "/upns/users/([^/]+)/subscriptions", true, Gateway::subscriptions);

        // user notes service
        route("GET DELETE", "/usernotes/users/([^/]+)/vehicles/([^/]+)", true, Gateway::note);
        route("POST", "/usernotes/notes", true, Gateway::saveNote);

        // run lists, watch list, auto bids, purchases, search
        route("GET", REST + "locations/([^/]+)", true, Lists::locations);
        route("GET", REST + "sales/([^/]+)/([^/]+)", true, Lists::sales);
        route("GET", REST + "lots/([^/]+)/([^/]+)", true, Lists::lots);
        route("GET", REST + "purchasestatus/([^/]+)/([^/]+)", true, Lists::purchaseStatus);
        route("GET", REST + "auctioninfo/([^/]+)", true, Lists::auctionInfo);
        route("GET", REST + "watchlist/([^/]+)", true, Lists::watchList);
        route("POST DELETE", REST + "watchlist/([^/]+)/([^/]+)", true, Lists::changeWatch);
        route("GET", REST + "autobids/([^/]+)", true, Lists::autoBids);
        route("GET POST", REST + "autobids/([^/]+)/([^/]+)", true, Lists::autoBid);
        route("GET", REST + "purchases/([^/]+)", true, Lists::purchases);
        route("GET", REST + "vehicle/([^/]+)/([^/]+)", true, Lists::vehicle);
        route("GET", REST + "search/([^/]+)", true, Lists::search);
        route("GET POST", REST + "searches/([^/]+)", true, Lists::savedSearches);
        route("POST DELETE", REST + "searches/([^/]+)/([^/]+)", true, Lists::changeSavedSearch);
        route("GET", REST + "vehicleid/([^/]+)/([^/]+)", true, Lists::adesaVehicleId);
        route("GET", REST + "vehicleid/([^/]+)/adesa/([^/]+)", true, Lists::liveBlockVehicleId);
        route("GET", REST + "images/([^/]+)/([^/]+)", true, Lists::images);
        route("POST", "/img/bam/pdf2img.php", true, Lists::pdfToImages);

        // live sale
        route("GET", REST + "livelot/([^/]+)/([^/]+)", true, Pages::liveLotDetail);
        route("POST", REST + "psi/([^/]+)", true, Lists::psiRequest);
        route("GET", REST + "bidderlog/([^/]+)", true, Lists::bidderLog);
        route("GET", REST + "bidderlog/([^/]+)/adesa", true, Lists::bidderLogAdesa);
        route("GET", REST + "videorender", true, r -> {
            JsonObject o = new JsonObject();
            o.addProperty("status", "97");
            o.add("devices", GSON.toJsonTree(StandInData.get().videoRenders));
            return Reply.json(o);
        });
    }

    // ---- configuration and auth ----

    private static Reply wsconfig(Req r) {
        StandInData.Org org = StandInData.get().org(r.p(2));
        JsonObject o = new JsonObject();
        if (org == null) {
            o.addProperty("statuscode", 100);
            return Reply.json(o);
        }
        o.addProperty("statuscode", 97);
        o.addProperty("orgid", org.id);
        o.addProperty("protocol", "http");
        o.addProperty("server", HOST);
        o.addProperty("port", String.valueOf(port));
        o.addProperty("path", REST);
        o.addProperty("parampath", org.id);
        return Reply.json(o);
    }

    private static Reply configList(Req r) {
        StandInData data = StandInData.get();
        StandInData.Org org = data.org(r.p(1));
        if (org == null) {
            return Reply.text("Error report: no configuration for " + r.p(1));
        }
        String web = base() + "/web/";
        String ws = "ws://" + HOST + ":" + wsPort() + "/";
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", "97");
        o.addProperty("app_name", org.name);
        o.addProperty("orgid", org.id);
        o.addProperty("cur_symbol", org.currency);
        o.addProperty("auth_server_url", base() + "/auth/");
        // the location service stand-in fronts the push service: it answers {push}locations/ and passes on the rest
        o.addProperty("push_server_url", LocationService.pushServerUrl());
        o.addProperty("usernotes_microservice_url", base() + "/usernotes/");
        o.addProperty("img_server_url", base() + "/img");
        o.addProperty("autobid_rules", web + "autobidrules?org=" + org.id);
        o.addProperty("legal_link", web + "legal?org=" + org.id);
        o.addProperty("privacy_policy", web + "privacy?org=" + org.id);
        o.addProperty("privacy_policy_english", web + "privacy?org=" + org.id + "&lang=en");
        o.addProperty("privacy_policy_french", web + "privacy?org=" + org.id + "&lang=fr");
        o.addProperty("terms_conditions", web + "terms?org=" + org.id);
        o.addProperty("pwd_admin_url", web + "pwdadmin?org=" + org.id);
        o.addProperty("promotion_url_us", web + "promotions?country=us");
        o.addProperty("promotion_url_ca", web + "promotions?country=ca");
        o.addProperty("lms_url", ws + "lms");
        o.addProperty("lockscreen_url", web + "lockscreen");
        o.addProperty("sellersummary_enable", org.indy ? "0" : "1");
        o.addProperty("sellersummary_url", web + "sellersummary");
        o.addProperty("sellersummary_live_url", ws + "remoterep");
        o.addProperty("consignor_retraction_message", org.indy ? "0" : "1");
        o.addProperty("disable_lights_desc_US", "Blue: US vehicle. Yellow: see announcement. Green: ride and drive. Red: as is.");
        o.addProperty("disable_lights_desc_CA", "White: Canadian vehicle. Yellow: see announcement. Green: ride and drive. Red: as is.");
        o.addProperty("update_interval", data.updateInterval);
        if (org.guestUser != null) {
            o.addProperty("guest_user_name", org.guestUser);
            o.addProperty("guest_user_password", org.guestPassword);
        }
        o.add("statuscodes", GSON.toJsonTree(data.statusCodes));
        return Reply.json(o);
    }

    /** Checks the HS256 accesskey (signed with the app's auth_key) and issues a bearer token. */
    private static Reply token(Req r) throws Exception {
        JsonObject reply = new JsonObject();
        JsonObject claims = verifyJws(r.headers.getFirst("accesskey"), StandInData.get().authKey);
        if (claims == null || claims.get("applyDate") == null || claims.get("version") == null) {
            reply.addProperty("statuscode", 124);
            reply.addProperty("message", "Invalid access key");
            return Reply.json(reply);
        }
        reply.addProperty("statuscode", 97);
        reply.addProperty("token", StandInData.get().newToken(str(claims, "user")));
        return Reply.json(reply);
    }

    /** The claims of a compact HS256 JWS whose signature matches the Base64 key, else null. */
    static JsonObject verifyJws(String jws, String base64Key) throws Exception {
        if (jws == null) {
            return null;
        }
        String[] parts = jws.trim().split("\\.");
        if (parts.length != 3) {
            return null;
        }
        Base64.Decoder url = Base64.getUrlDecoder();
        JsonObject header = jsonBody(new String(url.decode(parts[0]), StandardCharsets.UTF_8));
        if (!"HS256".equals(str(header, "alg"))) {
            return null;
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Base64.getDecoder().decode(base64Key), "HmacSHA256"));
        byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        if (!MessageDigest.isEqual(expected, url.decode(parts[2]))) {
            return null;
        }
        return jsonBody(new String(url.decode(parts[1]), StandardCharsets.UTF_8));
    }

    private static Reply versionCheck(Req r) {
        StandInData data = StandInData.get();
        String version = r.p(3);
        int result = 0;
        if (compareVersions(version, data.versionMin) < 0) {
            result = 1;
        }
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", 97);
        o.addProperty("result", result);
        o.addProperty("message", result == 0 ? "" : data.versionMessage);
        o.addProperty("version_min", data.versionMin);
        o.addProperty("version_max", data.versionMax);
        return Reply.json(o);
    }

    /** Compares the leading dotted numbers; a version without any counts as current. */
    static int compareVersions(String a, String b) {
        Matcher ma = Pattern.compile("^(\\d+(?:\\.\\d+)*)").matcher(a == null ? "" : a.trim());
        Matcher mb = Pattern.compile("^(\\d+(?:\\.\\d+)*)").matcher(b == null ? "" : b.trim());
        if (!ma.find() || !mb.find()) {
            return 0;
        }
        String[] x = ma.group(1).split("\\.");
        String[] y = mb.group(1).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long xi = i < x.length ? Long.parseLong(x[i]) : 0;
            long yi = i < y.length ? Long.parseLong(y[i]) : 0;
            if (xi != yi) {
                return Long.compare(xi, yi);
            }
        }
        return 0;
    }

    // ---- login, org, agreement, dealers ----

    /** Replies "sessionId_loginType", or a message the app shows. */
    private static Reply login(Req r) throws Exception {
        StandInData data = StandInData.get();
        Map<String, String> f = xmlFields(r.body);
        StandInData.Org org = data.org(f.get("orgId"));
        if (org == null) {
            return Reply.text("Unknown organisation.");
        }
        String userName = f.get("userAucId");
        String password = f.get("password");
        if (org.indy) {
            // Indy credentials arrive AES encrypted: the name with ECB, the password with CBC
            // whose IV is the first block of the encrypted name.
            byte[] encryptedName = Base64.getMimeDecoder().decode(userName == null ? "" : userName.trim());
            userName = aes("AES/ECB/PKCS5Padding", null, encryptedName);
            byte[] iv = new byte[16];
            System.arraycopy(encryptedName, 0, iv, 0, Math.min(16, encryptedName.length));
            password = aes("AES/CBC/PKCS5Padding", iv,
                    Base64.getMimeDecoder().decode(password == null ? "" : password.trim()));
        }
        StandInData.Account account = userName == null ? null : data.account(userName.trim());
        if (account == null || !account.password.equals(password)) {
            return Reply.text("Invalid user name or password.");
        }
        if (!mayUseOrg(account, org)) {
            return Reply.text("This account cannot log in to " + org.name + ".");
        }
        String sessionOrg = account.orgs.contains(org.id) ? org.id : account.orgs.get(0);
        StandInData.Session session = data.newSession(account, sessionOrg);
        return Reply.text(session.id + "_" + account.loginType);
    }

    private static String aes(String mode, byte[] iv, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(mode);
            SecretKeySpec key = new SecretKeySpec(AES_KEY, "AES");
            if (iv == null) {
                cipher.init(Cipher.DECRYPT_MODE, key);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            }
            return new String(cipher.doFinal(input), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An account may use its own orgs; ADESA (non-Indy) accounts may also start from the other
     * country, and public accounts from their main org.
     */
    private static boolean mayUseOrg(StandInData.Account account, StandInData.Org org) {
        StandInData data = StandInData.get();
        if (account.orgs.contains(org.id)) {
            return true;
        }
        for (String own : account.orgs) {
            StandInData.Org ownOrg = data.org(own);
            if (ownOrg != null && !ownOrg.indy && !org.indy) {
                return true;
            }
            if (ownOrg != null && org.id.equals(ownOrg.mainOrg)) {
                return true;
            }
        }
        return false;
    }

    private static Reply resetOrg(Req r) {
        StandInData.Session session = r.session(1);
        if (session == null) {
            return Reply.text("116");
        }
        StandInData.Org org = StandInData.get().org(r.p(2));
        if (org == null || !mayUseOrg(session.account, org)) {
            return Reply.text("Organisation not available for this account.");
        }
        if (session.account.orgs.contains(org.id)) {
            session.org = org.id;
        }
        return Reply.text("97");
    }

    private static Reply fetchAgreement(Req r) {
        StandInData.Session session = r.session(1);
        if (session == null) {
            return Reply.text("116");
        }
        synchronized (StandInData.get()) {
            if (StandInData.get().agreements.contains(session.account.userName)) {
                return Reply.text("97");
            }
        }
        return Reply.text(base() + "/web/agreement?org=" + session.org);
    }

    private static Reply acceptAgreement(Req r) {
        StandInData.Session session = r.session(1);
        if (session == null) {
            return Reply.text("116");
        }
        if (!session.account.userName.equalsIgnoreCase(r.p(2))) {
            return Reply.text("Agreement user does not match the session.");
        }
        synchronized (StandInData.get()) {
            StandInData.get().agreements.add(session.account.userName);
        }
        return Reply.text("97");
    }

    /** The dealers of the session's org (all of the account's if none is homed there). */
    static List<StandInData.Dealer> sessionDealers(StandInData.Session session) {
        List<StandInData.Dealer> result = new ArrayList<>();
        for (StandInData.Dealer dealer : session.account.dealers) {
            if (session.org.equals(dealer.homeAuctionOrgId)) {
                result.add(dealer);
            }
        }
        return result.isEmpty() ? session.account.dealers : result;
    }

    private static Reply dealers(Req r) {
        StandInData.Session session = r.session(1);
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        if (session == null) {
            o.addProperty("statuscode", "116");
            o.add("dealers", list);
            return Reply.json(o);
        }
        StandInData.Account account = session.account;
        for (StandInData.Dealer dealer : sessionDealers(session)) {
            JsonObject d = new JsonObject();
            d.addProperty("FN", account.firstName);
            d.addProperty("LN", account.lastName);
            d.addProperty("vendorId", dealer.vendorId);
            d.addProperty("email", dealer.email);
            d.addProperty("adesaBusinessId", dealer.businessId);
            d.addProperty("adesaUserId", account.userId);
            d.addProperty("homeAuctionOrgId", dealer.homeAuctionOrgId);
            d.addProperty("SFranchiseList", dealer.franchiseList == null ? "" : dealer.franchiseList);
            d.addProperty("SDealerId", dealer.dealerId);
            d.addProperty("SDisplayName", dealer.name);
            d.addProperty("statuscode", "97");
            d.addProperty("type", dealer.type);
            d.addProperty("role", dealer.role);
            d.addProperty("second_id", dealer.secondId);
            d.addProperty("SDisplayFLNames", account.fullName());
            list.add(d);
        }
        o.addProperty("statuscode", "97");
        o.addProperty("displayDealerList", account.displayDealerList);
        o.add("dealers", list);
        return Reply.json(o);
    }

    private static Reply selectDealer(Req r) {
        StandInData.Session session = r.session(1);
        JsonObject o = new JsonObject();
        String dealerId = str(jsonBody(r.body), "dealerid");
        if (session == null) {
            o.addProperty("statuscode", "116");
        } else if (StandInData.get().dealer(session.account, dealerId) == null) {
            o.addProperty("statuscode", "100");
        } else {
            session.dealerId = dealerId;
            o.addProperty("statuscode", "97");
        }
        return Reply.json(o);
    }

    private static Reply stateAbbreviations(Req r) {
        JsonArray list = new JsonArray();
        for (StandInData.Location location : StandInData.get().locations) {
            JsonObject l = new JsonObject();
            l.addProperty("location_name", location.name);
            l.addProperty("location_state_abbr", location.state);
            list.add(l);
        }
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", 97);
        o.add("locStAbbrs", list);
        return Reply.json(o);
    }

    private static Reply indyLocations(Req r) {
        JsonArray list = new JsonArray();
        for (StandInData.Org org : StandInData.get().orgs) {
            if (r.p(1).equals(org.mainOrg)) {
                JsonObject l = new JsonObject();
                l.addProperty("orgid", org.id);
                l.addProperty("locationname", org.name);
                l.addProperty("mainorg", org.mainOrg);
                list.add(l);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", list.size() == 0 ? "100" : "97");
        o.add("locations", list);
        return Reply.json(o);
    }

    // ---- user settings and app messages ----

    private static Reply getUserSettings(Req r) {
        StandInData.Session session = r.session(1);
        JsonObject o = new JsonObject();
        if (session == null) {
            o.addProperty("statuscode", 116);
            return Reply.json(o);
        }
        JsonObject stored;
        synchronized (StandInData.get()) {
            stored = StandInData.get().userSettings.get(session.account.userName);
        }
        // 100: the user never saved settings yet
        o.addProperty("statuscode", stored == null ? 100 : 97);
        o.add("appUserSetting", stored == null ? new JsonObject() : stored.deepCopy());
        return Reply.json(o);
    }

    private static Reply putUserSettings(Req r) {
        StandInData.Session session = r.session(1);
        JsonObject o = new JsonObject();
        if (session == null) {
            o.addProperty("statuscode", 116);
            return Reply.json(o);
        }
        synchronized (StandInData.get()) {
            StandInData.get().userSettings.put(session.account.userName, jsonBody(r.body));
        }
        o.addProperty("statuscode", 97);
        return Reply.json(o);
    }

    /** Form body info=<json>; the app sends the JSON as it is. */
    private static Reply appMessages(Req r) {
        StandInData.Session session = r.session(1);
        JsonObject o = new JsonObject();
        if (session == null) {
            o.addProperty("statuscode", "116");
            return Reply.json(o);
        }
        String info = r.body.startsWith("info=") ? r.body.substring("info=".length()) : r.body;
        if (!info.trim().startsWith("{")) {
            info = decode(info);
        }
        JsonObject report = new JsonObject();
        report.addProperty("user", session.account.userName);
        report.add("info", jsonBody(info));
        StandInData.get().report("appmessages", report);
        o.addProperty("statuscode", "97");
        return Reply.json(o);
    }

    // ---- push service ----

    private static JsonObject status(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("status", code);
        return o;
    }

    /** PUT registers (or updates) a device of an app, DELETE removes it. */
    private static Reply device(Req r) {
        StandInData data = StandInData.get();
        String userId = r.p(1);
        String devhid = r.p(2);
        String app = r.q("app") == null ? "" : r.q("app");
        synchronized (data) {
            Map<String, Map<String, StandInData.Device>> apps = data.devices(userId);
            if ("DELETE".equals(r.method)) {
                Map<String, StandInData.Device> devices = apps.get(app);
                if (devices != null) {
                    devices.remove(devhid);
                    if (devices.isEmpty()) {
                        apps.remove(app);
                    }
                }
                return Reply.json(status("97"));
            }
            StandInData.Device device = apps.computeIfAbsent(app, k -> new LinkedHashMap<>())
                    .computeIfAbsent(devhid, k -> new StandInData.Device());
            device.devhid = devhid;
            device.pit = r.q("token");
            String events = r.q("events");
            if (events != null && !events.isEmpty()) {
                for (String event : events.split(",")) {
                    device.subscripted.add(event.trim());
                    device.unsubscripted.remove(event.trim());
                }
            }
        }
        return Reply.json(status("97"));
    }

    /**
     * GET lists the user's apps and devices; POST {app, events, alsodelevents} subscribes the
     * app's devices to events and drops the others; DELETE ?app&events drops events.
     */
    private static Reply subscriptions(Req r) {
        StandInData data = StandInData.get();
        String userId = r.p(1);
        synchronized (data) {
            Map<String, Map<String, StandInData.Device>> apps = data.devices(userId);
            if ("GET".equals(r.method)) {
                String appFilter = r.q("app");
                String devFilter = r.q("devhid");
                JsonArray subscriptions = new JsonArray();
                for (Map.Entry<String, Map<String, StandInData.Device>> app : apps.entrySet()) {
                    if (appFilter != null && !appFilter.isEmpty() && !appFilter.equals(app.getKey())) {
                        continue;
                    }
                    JsonArray devices = new JsonArray();
                    for (StandInData.Device device : app.getValue().values()) {
                        if (devFilter != null && !devFilter.isEmpty() && !devFilter.equals(device.devhid)) {
                            continue;
                        }
                        JsonObject events = new JsonObject();
                        events.add("subscripted", GSON.toJsonTree(device.subscripted));
                        events.add("unsubscripted", GSON.toJsonTree(device.unsubscripted));
                        JsonObject d = new JsonObject();
                        d.addProperty("devhid", device.devhid);
                        d.addProperty("pit", device.pit);
                        d.add("events", events);
                        devices.add(d);
                    }
                    JsonObject s = new JsonObject();
                    s.addProperty("appname", app.getKey());
                    s.add("devices", devices);
                    subscriptions.add(s);
                }
                JsonObject o = status(subscriptions.size() == 0 ? "100" : "97");
                o.addProperty("userid", userId);
                o.add("subscriptions", subscriptions);
                return Reply.json(o);
            }
            List<String> add = new ArrayList<>();
            List<String> drop = new ArrayList<>();
            String app;
            String devhid;
            if ("POST".equals(r.method)) {
                JsonObject body = jsonBody(r.body);
                app = str(body, "app");
                devhid = str(body, "devhid");
                if (body.has("events") && body.get("events").isJsonArray()) {
                    for (JsonElement e : body.getAsJsonArray("events")) {
                        add.add(e.getAsString());
                    }
                }
                if (body.has("alsodelevents") && body.get("alsodelevents").isJsonArray()) {
                    for (JsonElement e : body.getAsJsonArray("alsodelevents")) {
                        drop.add(e.getAsString());
                    }
                }
            } else {
                app = r.q("app");
                devhid = r.q("devhid");
                String events = r.q("events");
                if (events != null && !events.isEmpty()) {
                    for (String event : events.split(",")) {
                        drop.add(event.trim());
                    }
                }
            }
            Map<String, StandInData.Device> devices = apps.get(app);
            if (devices != null) {
                for (StandInData.Device device : devices.values()) {
                    if (devhid != null && !devhid.isEmpty() && !devhid.equals(device.devhid)) {
                        continue;
                    }
                    device.subscripted.removeAll(drop);
                    device.unsubscripted.addAll(drop);
                    device.subscripted.addAll(add);
                    device.unsubscripted.removeAll(add);
                }
            }
        }
        return Reply.json(status("97"));
    }

    // ---- user notes service ----

    private static JsonObject notesStatus(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", code);
        o.addProperty("status", code);
        return o;
    }

    private static Reply note(Req r) {
        StandInData data = StandInData.get();
        String userId = r.p(1);
        String adesaId = r.p(2);
        synchronized (data) {
            Map<String, String> notes = data.notes(userId);
            if ("DELETE".equals(r.method)) {
                notes.remove(adesaId);
                LmsSocket.noteChanged(userId, adesaId, "");
                return Reply.json(notesStatus(97));
            }
            JsonObject o = notesStatus(97);
            o.addProperty("note", notes.containsKey(adesaId) ? notes.get(adesaId) : "");
            return Reply.json(o);
        }
    }

    /** Body {"adesaVehicleID","userID","note"}. */
    private static Reply saveNote(Req r) {
        JsonObject body = jsonBody(r.body);
        String adesaId = str(body, "adesaVehicleID");
        String userId = str(body, "userID");
        String note = str(body, "note");
        if (adesaId == null || userId == null || note == null) {
            return Reply.json(notesStatus(100));
        }
        StandInData data = StandInData.get();
        synchronized (data) {
            if (note.isEmpty()) {
                data.notes(userId).remove(adesaId);
            } else {
                data.notes(userId).put(adesaId, note);
            }
        }
        LmsSocket.noteChanged(userId, adesaId, note);
        return Reply.json(notesStatus(97));
    }
}
