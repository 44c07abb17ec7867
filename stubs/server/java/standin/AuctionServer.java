/*
 * Stand-in for the live auction ("AIM") server (not part of the app): one TCP server on 127.0.0.1
 * (port standin.aim.port, default 18081) that runs every running lane of StandInData for real, and
 * the lanes' audio streams on the same port.
 *
 * A bidder connects and sends "LOGIN:<raw password>" (a dealer's RAWPWD from the sale schedule's
 * dealer_pwd); the lane is the running sale the password names (its saleid) and whose dealer_pwd for
 * that user holds it.
 * Then it sends "PING" (answer bidder.pingreply();), "BID:<bidder>,<run>,<current>,<asking>",
 * "CONMSG:<bidder>,<text>" ("PASS" passes the lot, "Need $<n> more" sets the asking price to the high
 * bid plus n, other text is shown to the lane), "CONSELL:" (sells the lot to the high bidder; PASS, Need
 * and CONSELL only from a consignor of the lot) and "LOGOUT" (leaves the lane; the client then hangs up). Lines to the bidder are bidder.<Action>("...");
 *
 * A lane opens its first unsold lot when its first bidder logs in; a bid at the asking price makes
 * the bidder high bidder and raises the asking price by the sale's increment. After a quiet period
 * of standin.aim.lotSeconds (default 20, read on every tick) without a bid, the lot is sold to the
 * high bidder, or passed when nobody bid; the result is recorded in StandInData, the seller sockets
 * of the sale get their data patch (LmsSocket.saleResult) and the next lot opens. Each lot that opens
 * reports its run to LmsSocket.runChanged (the watch-list alerts). After the last lot the sale is closed. The lane's clock runs only while bidders are in.
 *
 * A connection whose first line is "GET <path> HTTP/1.0" is a listener of the audio stream:
 * "ICY 200 OK", an empty line, then silent MP3 frames at 128 kbit/s until it hangs up.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.StandInData.Account;
import standin.StandInData.Dealer;
import standin.StandInData.Lot;
import standin.StandInData.Sale;

public final class AuctionServer {

    private static ServerSocket server;
    private static final Map<Integer, Lane> LANES = new HashMap<>();

    private AuctionServer() {
    }

    /** Starts the server once per JVM. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        int port = Integer.getInteger("standin.aim.port", 18081);
        try {
            server = new ServerSocket(port, 50, InetAddress.getByName(Gateway.HOST));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in auction server cannot listen on " + Gateway.HOST + ":" + port, e);
        }
        daemon("standin-aim-accept", () -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    daemon("standin-aim-client", () -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-aim-clock");
            t.setDaemon(true);
            return t;
        });
        clock.scheduleAtFixedRate(AuctionServer::tick, 100, 100, TimeUnit.MILLISECONDS);
    }

    /** The audio stream of a sale, served by this server. */
    static String audioUrl(int aucId) {
        return "icy://" + Gateway.HOST + ":" + Gateway.aimPort() + "/lane/" + aucId;
    }

    private static void daemon(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }

    private static void tick() {
        List<Lane> lanes;
        synchronized (AuctionServer.class) {
            lanes = new ArrayList<>(LANES.values());
        }
        for (Lane lane : lanes) {
            lane.tick();
        }
    }

    /** The lane of a sale; a lane of data that StandInData.reset dropped is started afresh. */
    private static synchronized Lane lane(Sale sale) {
        Lane lane = LANES.get(sale.aucId);
        if (lane == null || lane.data != StandInData.get()) {
            lane = new Lane(StandInData.get(), sale);
            LANES.put(sale.aucId, lane);
        }
        return lane;
    }

    private static void serve(Socket socket) {
        Bidder bidder = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            if (line != null && line.startsWith("GET ")) {
                stream(socket);
                return;
            }
            bidder = login(socket, line);
            if (bidder == null) {
                return;
            }
            // After LOGOUT the bidder is out of the lane; the client closes the connection.
            boolean inLane = true;
            while ((line = in.readLine()) != null) {
                if (line.equals("LOGOUT")) {
                    bidder.lane.leave(bidder);
                    inLane = false;
                } else if (line.equals("PING")) {
                    bidder.send("pingreply", null);
                } else if (inLane) {
                    bidder.lane.command(bidder, line);
                }
            }
        } catch (IOException e) {
            // the bidder hung up
        } finally {
            if (bidder != null) {
                bidder.lane.leave(bidder);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    private static Bidder login(Socket socket, String line) throws IOException {
        Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        String raw = line != null && line.startsWith("LOGIN:") ? line.substring(6) : null;
        Map<String, String> pwd = StandInData.parseRawPwd(raw);
        StandInData data = StandInData.get();
        Account account = pwd == null || pwd.get("userid") == null ? null : data.accountByUserId(pwd.get("userid"));
        Sale sale = pwd == null ? null : data.sale(pwd.get("saleid"));
        if (account != null && sale != null && "running".equals(sale.state)) {
            for (Dealer dealer : data.dealersFor(account, sale)) {
                if (raw.equals(data.rawPwd(account, dealer, sale))) {
                    Bidder bidder = new Bidder(out, account, dealer, lane(sale));
                    bidder.lane.join(bidder);
                    return bidder;
                }
            }
        }
        out.write(line("ConnectCallback", "FALSE"));
        out.flush();
        return null;
    }

    private static String line(String action, String content) {
        return "bidder." + action + "(" + (content == null ? "" : "\"" + content + "\"") + ");\n";
    }

    private static String money(long amount) {
        return amount + ".00";
    }

    /** One logged-in connection. */
    private static final class Bidder {
        final Writer out;
        final Account account;
        final Dealer dealer;
        final Lane lane;

        Bidder(Writer out, Account account, Dealer dealer, Lane lane) {
            this.out = out;
            this.account = account;
            this.dealer = dealer;
            this.lane = lane;
        }

        void send(String action, String content) {
            synchronized (out) {
                try {
                    out.write(line(action, content));
                    out.flush();
                } catch (IOException e) {
                    // its reading thread ends the connection
                }
            }
        }

        boolean viewOnly() {
            return "0".equals(dealer.role) || (dealer.bidBadgeStatus != null && !"0".equals(dealer.bidBadgeStatus));
        }
    }

    /** A running sale: its lots in run order, the current one, its prices and high bidder. */
    private static final class Lane {
        final StandInData data;
        final int aucId;
        final long increment;
        final boolean indy;
        final List<Bidder> bidders = new CopyOnWriteArrayList<>();
        final List<Lot> lots;
        int index = -1;
        long ask, current, lastChange;
        Bidder high;

        Lane(StandInData data, Sale sale) {
            this.data = data;
            this.aucId = sale.aucId;
            this.increment = Long.parseLong(sale.increment);
            this.indy = data.orgOf(sale).indy;
            this.lots = data.lots(sale.aucId);
        }

        Lot lot() {
            return index >= 0 && index < lots.size() ? lots.get(index) : null;
        }

        synchronized void join(Bidder bidder) {
            bidders.add(bidder);
            bidder.send("ConnectCallback", "TRUE");
            bidder.send("SetUserID", bidder.dealer.businessId);
            if (index < 0) {
                next();
            } else {
                showLot(bidder);
            }
            bidder.send("SetBidBtnEnabled", "TRUE");
        }

        synchronized void leave(Bidder bidder) {
            bidders.remove(bidder);
        }

        void broadcast(String action, String content) {
            for (Bidder bidder : bidders) {
                bidder.send(action, content);
            }
        }

        /** The state of the current lot, to one bidder. */
        void showLot(Bidder bidder) {
            Lot lot = lot();
            if (lot == null) {
                bidder.send("SetLotInfo", "No current lot");
                return;
            }
            bidder.send("SetLotInfo", lot.runId + "\",\"" + money(ask) + "\",\"" + money(current));
            bidder.send("AddInfo", "<!--enabledLights>" + lights(lot) + "</enabledLights>");
            if (high != null) {
                bidder.send("HighBidder", highBidder(high));
            }
        }

        /** "<userId>.<bidder>.", or the bidder's raw name (its SetUserID) on an Indy lane. */
        String highBidder(Bidder bidder) {
            return indy ? bidder.dealer.businessId : bidder.account.userId + "." + bidder.dealer.businessId + ".";
        }

        /** Green with no announcement, else yellow. */
        int lights(Lot lot) {
            return lot.announcement == null || lot.announcement.isEmpty() ? 2 : 4;
        }

        /** Opens the next unsold lot, or closes the sale after the last one. */
        void next() {
            do {
                index++;
            } while (lot() != null && lot().status != null);
            high = null;
            current = 0;
            lastChange = System.currentTimeMillis();
            Lot lot = lot();
            if (lot == null) {
                data.setSaleState(aucId, "closed");
            } else {
                ask = lot.startPrice;
                if (data == StandInData.get()) {
                    // a lane of data that StandInData.reset dropped alerts nobody
                    LmsSocket.runChanged(aucId, Integer.parseInt(lot.runId));
                }
            }
            for (Bidder bidder : bidders) {
                showLot(bidder);
            }
        }

        synchronized void command(Bidder bidder, String line) {
            Lot lot = lot();
            if (line.startsWith("BID:")) {
                String[] f = line.substring(4).split(",");
                if (bidder.viewOnly()) {
                    bidder.send("AddInfo", "Sorry, you can only view this sale.");
                } else if (lot == null || f.length < 4 || !f[1].equals(lot.runId) || parse(f[3]) != ask) {
                    bidder.send("AddInfo", "Bid not taken: the asking price is " + (lot == null ? "closed" : "$" + ask) + ".");
                } else {
                    bidder.send("AddInfo", "Bid Accepted");
                    high = bidder;
                    current = ask;
                    ask += increment;
                    lastChange = System.currentTimeMillis();
                    broadcast("HighBidder", highBidder(bidder));
                    broadcast("SetLotInfo", lot.runId + "\",\"" + money(ask) + "\",\"" + money(current));
                    broadcast("AddInfo", bidder.dealer.businessId + " bids $" + current);
                }
            } else if (line.startsWith("CONSELL:")) {
                if (lot != null && seller(bidder, lot)) {
                    close(lot);
                }
            } else if (line.startsWith("CONMSG:")) {
                String text = line.substring(line.indexOf(',') + 1);
                java.util.regex.Matcher need = java.util.regex.Pattern.compile("Need \\D*(\\d+) more").matcher(text);
                if (text.equals("PASS") && lot != null) {
                    if (seller(bidder, lot)) {
                        high = null;
                        close(lot);
                    }
                } else if (need.matches() && lot != null) {
                    if (seller(bidder, lot)) {
                        // the asking price becomes the high bid (or the opening price) plus the amount
                        ask = (high == null ? ask : current) + Long.parseLong(need.group(1));
                        lastChange = System.currentTimeMillis();
                        broadcast("SetLotInfo", lot.runId + "\",\"" + money(ask) + "\",\"" + money(current));
                        broadcast("AddInfo", "Seller needs $" + need.group(1) + " more");
                    }
                } else {
                    broadcast("AddInfo", text.replace("\"", "'"));
                }
            } else {
                bidder.send("AddInfo", "badly formatted message command.");
            }
        }

        /** Only a consignor of the lot (any dealership of its account) may pass, sell or raise it. */
        boolean seller(Bidder bidder, Lot lot) {
            for (Dealer dealer : bidder.account.dealers) {
                if (dealer.businessId != null && dealer.businessId.length() > 2
                        && dealer.businessId.substring(2).equals(lot.consignorId)) {
                    return true;
                }
            }
            bidder.send("AddInfo", "Only the seller of this vehicle can do that.");
            return false;
        }

        static long parse(String price) {
            try {
                return Math.round(Double.parseDouble(price.trim()));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        synchronized void tick() {
            Lot lot = lot();
            double seconds = Double.parseDouble(System.getProperty("standin.aim.lotSeconds", "20"));
            if (lot != null && !bidders.isEmpty() && System.currentTimeMillis() - lastChange >= seconds * 1000) {
                close(lot);
            }
        }

        /** Sells the lot to the high bidder, or passes it, then opens the next one. */
        void close(Lot lot) {
            if (high != null) {
                broadcast("AddInfo", "Sold to " + high.dealer.businessId + " for $" + current);
                data.recordResult(lot.vehId, "SOLD", current, high.dealer.dealerId);
            } else {
                broadcast("AddInfo", "Passed, no bids");
                data.recordResult(lot.vehId, "PASSED", 0, null);
            }
            broadcast("AddInfo", "BIDDING CLOSED :: Run # " + lot.runId);
            LmsSocket.saleResult(aucId);
            next();
        }
    }

    /** Silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 417 bytes) at their play rate. */
    private static void stream(Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write("ICY 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        while (true) {
            out.write(frame);
            out.flush();
            try {
                Thread.sleep(26);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
