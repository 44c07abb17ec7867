/*
 * Stand-in for the app's servers (not part of the app): the LMS web socket the app opens at
 * lms_url + "?org=<org>&uid=<user id>&token=<token>" (R.string.url_web_socket). A small RFC 6455
 * server on 127.0.0.1:standin.ws.port (default 18082): it checks the token the auth stand-in
 * issued (401 otherwise), answers pings and closes, and pushes text frames to each connected
 * user: WATCHLIST_LOB when a watched vehicle's run comes within the user's alert distance (LOB0,
 * LOB5 or LOB10 from the stored user settings, LOB5 when none) in a running lane, and VEH_NOTE when
 * one of the user's vehicle notes changes. The live auction stand-in reports each lane's current
 * run through runChanged; the notes endpoints of the gateway report through noteChanged.
 * The same server serves the seller's remote-rep socket at /remoterep?sale&uid&token: the sale's data
 * patch (RemoteRep) when it opens and after each lot result (saleResult).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class LmsSocket {

    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private static ServerSocket server;
    private static final List<Client> CLIENTS = new CopyOnWriteArrayList<>();
    /** "userId aucId vehId" of the watch alerts already sent, so each comes once. */
    private static final Set<String> ALERTED = new HashSet<>();
    /** The seller sockets (path /remoterep) and the sale each follows. */
    private static final Map<Client, String> SELLERS = new java.util.concurrent.ConcurrentHashMap<>();
    /** Sockets opened so far; each client has its number, to tell a login's socket from older ones. */
    private static final AtomicInteger OPENED = new AtomicInteger();

    private LmsSocket() {
    }

    /** One open socket of one user. */
    private static final class Client {
        final String userId;
        final OutputStream out;
        final int serial = OPENED.incrementAndGet();

        Client(String userId, OutputStream out) {
            this.userId = userId;
            this.out = out;
        }

        void send(String text) {
            try {
                synchronized (out) {
                    writeFrame(out, 0x1, text.getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                CLIENTS.remove(this);
            }
        }
    }

    /** Starts the server once per JVM on standin.ws.port (default 18082). */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        int port = Gateway.wsPort();
        try {
            server = new ServerSocket(port, 50, InetAddress.getByName(Gateway.HOST));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in web socket cannot listen on " + Gateway.HOST + ":" + port, e);
        }
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket), "standin-lms-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-lms");
        accept.setDaemon(true);
        accept.start();
    }

    /** The number of sockets opened so far. */
    public static int opened() {
        return OPENED.get();
    }

    /** Number of open sockets of a user opened after the first since ones (for waiting on the app's connection). */
    public static int connections(String userId, int since) {
        int n = 0;
        for (Client client : CLIENTS) {
            if (client.userId.equals(userId) && client.serial > since) {
                n++;
            }
        }
        return n;
    }

    // ---- what the other stand-ins report ----

    /**
     * The lane of a sale has moved to run number run: each connected user watching a vehicle of
     * the sale whose run is now at most its alert distance ahead gets one WATCHLIST_LOB.
     */
    public static void runChanged(int aucId, int run) {
        StandInData data = StandInData.get();
        List<String[]> alerts = new ArrayList<>();
        synchronized (data) {
            StandInData.Sale sale = data.sale(aucId);
            if (sale == null || !"running".equals(sale.state)) {
                return;
            }
            Set<String> users = new HashSet<>();
            for (Client client : CLIENTS) {
                users.add(client.userId);
            }
            for (String userId : users) {
                StandInData.Account account = data.accountByUserId(userId);
                if (account == null) {
                    continue;
                }
                int distance = alertDistance(data.userSettings.get(account.userName));
                for (StandInData.WatchEntry entry : data.watchList(account).values()) {
                    StandInData.Lot lot = data.lot(entry.vehId);
                    if (lot == null || lot.aucId != aucId) {
                        continue;
                    }
                    int away = Integer.parseInt(lot.runId) - run;
                    if (away < 0 || away > distance || !ALERTED.add(userId + " " + aucId + " " + lot.vehId)) {
                        continue;
                    }
                    String vehicle = lot.year + " " + lot.make + " " + lot.model;
                    String text = away == 0
                            ? String.format(Locale.ENGLISH, "Run %s %s is on the block now in %s.", lot.runId,
                                    vehicle, data.caption(sale))
                            : String.format(Locale.ENGLISH, "Run %s %s is %d %s away in %s.", lot.runId, vehicle,
                                    away, away == 1 ? "run" : "runs", data.caption(sale));
                    JsonObject o = new JsonObject();
                    o.addProperty("msg_type", "WATCHLIST_LOB");
                    o.addProperty("id", "WL-" + aucId + "-" + lot.vehId + "-" + userId);
                    o.addProperty("auctionid", String.valueOf(aucId));
                    o.addProperty("message", text);
                    alerts.add(new String[]{userId, o.toString()});
                }
            }
        }
        for (String[] alert : alerts) {
            sendTo(alert[0], alert[1]);
        }
    }

    /** A note of a user changed (an empty note is a deleted one): that user's sockets get VEH_NOTE. */
    public static void noteChanged(String userId, String adesaId, String note) {
        JsonObject o = new JsonObject();
        o.addProperty("msg_type", "VEH_NOTE");
        o.addProperty("adesavehid", adesaId);
        o.addProperty("notes", note == null ? "" : note);
        sendTo(userId, o.toString());
    }

    private static void sendTo(String userId, String text) {
        for (Client client : CLIENTS) {
            if (client.userId.equals(userId)) {
                client.send(text);
            }
        }
    }

    /** 0, 5 or 10 from myWatches.watchNotification (LOB0/LOB5/LOB10); 5 when unset. */
    static int alertDistance(JsonObject settings) {
        String event = null;
        if (settings != null && settings.has("myWatches") && settings.get("myWatches").isJsonObject()) {
            JsonElement e = settings.getAsJsonObject("myWatches").get("watchNotification");
            event = e == null || e.isJsonNull() ? null : e.getAsString();
        }
        if ("LOB0".equals(event)) {
            return 0;
        }
        if ("LOB10".equals(event)) {
            return 10;
        }
        return 5;
    }

    /** A lot of the sale sold or passed: each seller socket of the sale gets its new data patch (RemoteRep). */
    public static void saleResult(int aucId) {
        for (Map.Entry<Client, String> seller : SELLERS.entrySet()) {
            if (seller.getValue().equals(String.valueOf(aucId))) {
                String patch = RemoteRep.patch(seller.getValue(), seller.getKey().userId);
                if (patch != null) {
                    seller.getKey().send(patch);
                }
            }
        }
    }

    // ---- the protocol ----

    private static void serve(Socket socket) {
        Client client = null;
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String requestLine = readLine(in);
            Map<String, String> headers = new LinkedHashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            String target = parts.length > 1 ? parts[1] : "";
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = Gateway.parseQuery(q < 0 ? null : target.substring(q + 1));
            String key = headers.get("sec-websocket-key");
            boolean seller = "/remoterep".equals(path);
            if (!"/lms".equals(path) && !seller) {
                reply(out, "404 Not Found");
                return;
            }
            if (key == null || !"websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                reply(out, "400 Bad Request");
                return;
            }
            String userId = query.get("uid");
            if (!StandInData.get().validToken(query.get("token")) || userId == null || userId.isEmpty()) {
                reply(out, "401 Unauthorized");
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            client = new Client(userId, out);
            if (seller) {
                SELLERS.put(client, query.get("sale") == null ? "" : query.get("sale"));
                String patch = RemoteRep.patch(query.get("sale"), userId);
                if (patch != null) {
                    client.send(patch);
                }
            } else {
                CLIENTS.add(client);
            }
            DataInputStream frames = new DataInputStream(in);
            while (true) {
                int b0 = frames.readUnsignedByte();
                int b1 = frames.readUnsignedByte();
                int opcode = b0 & 0x0f;
                long length = b1 & 0x7f;
                if (length == 126) {
                    length = frames.readUnsignedShort();
                } else if (length == 127) {
                    length = frames.readLong();
                }
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) {
                    frames.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                frames.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                if (opcode == 0x8) {
                    synchronized (out) {
                        writeFrame(out, 0x8, payload.length >= 2 ? new byte[]{payload[0], payload[1]} : new byte[0]);
                    }
                    return;
                }
                if (opcode == 0x9) {
                    synchronized (out) {
                        writeFrame(out, 0xA, payload);
                    }
                }
                // text, binary and pong frames from the app are not used
            }
        } catch (Exception e) {
            // the app went away
        } finally {
            if (client != null) {
                CLIENTS.remove(client);
                SELLERS.remove(client);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }

    private static void reply(OutputStream out, String status) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1; c = in.read()) {
            if (c == '\n') {
                return new String(line.toByteArray(), StandardCharsets.ISO_8859_1).replace("\r", "");
            }
            line.write(c);
        }
        return line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** One unmasked, final frame from the server. */
    private static void writeFrame(OutputStream out, int opcode, byte[] payload) throws IOException {
        out.write(0x80 | opcode);
        if (payload.length < 126) {
            out.write(payload.length);
        } else if (payload.length < 65536) {
            out.write(126);
            out.write(payload.length >>> 8);
            out.write(payload.length & 0xff);
        } else {
            out.write(127);
            for (int i = 7; i >= 0; i--) {
                out.write(i >= 4 ? 0 : (payload.length >>> (8 * i)) & 0xff);
            }
        }
        out.write(payload);
        out.flush();
    }
}
