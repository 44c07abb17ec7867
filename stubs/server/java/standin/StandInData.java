/*
 * Stand-in for the app's servers (not part of the app): the data the stand-in servers share. It
 * loads orgs, users, dealers, locations, lanes, sales and lots from stubs/server/data/*.json and
 * keeps in memory what the app changes (sessions, tokens, watch lists, auto bids, notes, saved
 * searches, user settings, push subscriptions, agreements, sale results). The gateway, the live
 * auction and the web-socket stand-ins all read and change this one instance.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class StandInData {

    // ---- loaded from the data files ----

    public static class Org {
        public String id, name, country, timeZone, dateFormat, currency, mainOrg, guestUser, guestPassword;
        public boolean indy, publicOrg;
    }

    public static class Dealer {
        public String dealerId, name, vendorId, businessId, homeAuctionOrgId, franchiseList, role, type, secondId, email,
                bidBadge, bidBadgeStatus;
    }

    public static class Account {
        public String userName, password, loginType, userId, firstName, lastName, email, displayDealerList;
        public List<String> orgs;
        public boolean agreementAccepted, suspended;
        public List<Dealer> dealers;

        public String fullName() {
            return firstName + " " + lastName;
        }
    }

    public static class Lane {
        public String laneId, name, branding;
        public transient Location location;
    }

    public static class Location {
        public int locId;
        public String name, state, org;
        public List<Lane> lanes;
    }

    public static class Sale {
        public int aucId, dayOffset, psi, autobidWindow;
        /** "running", "open" (not started) or "closed"; the live auction stand-in may change it. */
        public String laneId, time, state, title, increment, liveblockOnly;
        /** A past sale kept only for the purchase history: reachable by id, not in the sale lists. */
        public boolean unlisted;
        public transient Lane lane;
    }

    public static class Lot {
        public String vehId, adesaId, runId, year, make, model, series, vin, odometer, mileageType, colour, intcolor,
                engine, transmission, bodytype, grade, autograde, announcement, consignor, consignorId,
                vendorConsignors, saleType, lotType, concatDesc, stock, mandatoryBPP;
        /** Sale result: "SOLD", "IFDEAL", "PASSED" or null while unsold. */
        public String status;
        public int aucId, photos, reportPages;
        public long startPrice, floorPrice, guidePrice;
    }

    public static class Purchase {
        public String vehId, dealerId, sold, purchaseType, psi, buyerName;
        public long price, buyerFee;
    }

    public static class Document {
        public String title, text;
    }

    private static class Accounts {
        String authKey, versionMin, versionMax, versionMessage, updateInterval;
        List<Map<String, String>> statusCodes;
        Map<String, Document> documents;
        List<Map<String, String>> videoRenders;
        List<Org> orgs;
        List<Account> users;
    }

    private static class Inventory {
        List<Location> locations;
        List<Sale> sales;
        List<Lot> lots;
        List<Purchase> purchases;
    }

    // ---- kept in memory while the stand-in runs ----

    public static class Session {
        public final String id;
        public final Account account;
        /** Org the session works in; RestResetOrgid changes it. */
        public volatile String org;
        /** Dealer chosen on the public dealer screen, if any. */
        public volatile String dealerId;

        Session(String id, Account account, String org) {
            this.id = id;
            this.account = account;
            this.org = org;
        }
    }

    public static class WatchEntry {
        public String vehId, aucId, dealerId, comment;
    }

    public static class AutoBid {
        public String vehId, dealerId, amount, email, psi;
    }

    public static class SavedSearch {
        public String id, name, keyword, memo, dealerId;
    }

    public static class Device {
        public String devhid, pit;
        public final LinkedHashSet<String> subscripted = new LinkedHashSet<>();
        public final LinkedHashSet<String> unsubscripted = new LinkedHashSet<>();
    }

    private static StandInData instance;

    public final String authKey, versionMax, versionMessage, updateInterval;
    /** The oldest app version the version check accepts; a run may raise it. */
    public volatile String versionMin;
    public final List<Map<String, String>> statusCodes;
    public final Map<String, Document> documents;
    public final List<Map<String, String>> videoRenders;
    public final List<Org> orgs;
    public final List<Account> accounts;
    public final List<Location> locations;
    public final List<Sale> sales;
    public final List<Lot> lots;
    public final List<Purchase> purchases;

    public final Map<String, Session> sessions = new HashMap<>();
    /** token -> the "user" claim of the accesskey it was issued for (may be ""). */
    public final Map<String, String> tokens = new HashMap<>();
    /** Keyed by user name. */
    public final Map<String, LinkedHashMap<String, WatchEntry>> watchLists = new HashMap<>();
    public final Map<String, LinkedHashMap<String, AutoBid>> autoBids = new HashMap<>();
    public final Map<String, List<SavedSearch>> savedSearches = new HashMap<>();
    public final Map<String, JsonObject> userSettings = new HashMap<>();
    /** Keyed by the notes service user id, then the adesa vehicle id. */
    public final Map<String, Map<String, String>> notes = new HashMap<>();
    /** Push subscriptions: user id -> app name -> device id -> device. */
    public final Map<String, Map<String, Map<String, Device>>> devices = new HashMap<>();
    /** User names that accepted the agreement. */
    public final Set<String> agreements = new HashSet<>();
    /** What the app only reports (PSI requests, bidder logs, app messages), newest last. */
    public final List<JsonObject> reports = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private int nextSearchId = 1;

    private StandInData(Path dir) throws IOException {
        Gson gson = new Gson();
        Accounts a;
        Inventory inv;
        try (Reader r = Files.newBufferedReader(dir.resolve("accounts.json"), StandardCharsets.UTF_8)) {
            a = gson.fromJson(r, Accounts.class);
        }
        try (Reader r = Files.newBufferedReader(dir.resolve("inventory.json"), StandardCharsets.UTF_8)) {
            inv = gson.fromJson(r, Inventory.class);
        }
        authKey = a.authKey;
        versionMin = a.versionMin;
        versionMax = a.versionMax;
        versionMessage = a.versionMessage;
        updateInterval = a.updateInterval;
        statusCodes = a.statusCodes;
        documents = a.documents;
        videoRenders = a.videoRenders;
        orgs = a.orgs;
        accounts = a.users;
        locations = inv.locations;
        sales = inv.sales;
        lots = inv.lots;
        purchases = inv.purchases;
        for (Location location : locations) {
            for (Lane lane : location.lanes) {
                lane.location = location;
            }
        }
        for (Sale sale : sales) {
            for (Location location : locations) {
                for (Lane lane : location.lanes) {
                    if (lane.laneId.equals(sale.laneId)) {
                        sale.lane = lane;
                    }
                }
            }
        }
        for (Account account : accounts) {
            if (account.agreementAccepted) {
                agreements.add(account.userName);
            }
        }
    }

    /**
     * The shared instance. The data directory is the system property standin.data, or
     * stubs/server/data under the working directory or one of its parents.
     */
    public static synchronized StandInData get() {
        if (instance == null) {
            try {
                instance = new StandInData(dataDir());
            } catch (IOException e) {
                throw new IllegalStateException("stand-in data not readable: " + e, e);
            }
        }
        return instance;
    }

    /** Drops everything the app changed and reads the data files again. */
    public static synchronized void reset() {
        instance = null;
        get();
    }

    /** The data directory: the system property standin.data, or stubs/server/data found upwards. */
    static Path dataDir() {
        String configured = System.getProperty("standin.data");
        if (configured != null) {
            return Paths.get(configured);
        }
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            Path candidate = p.resolve("stubs/server/data");
            if (Files.isDirectory(candidate)) {
                return candidate;
            }
        }
        return Paths.get("stubs/server/data");
    }

    // ---- look-ups ----

    public Org org(String id) {
        for (Org org : orgs) {
            if (org.id.equals(id)) {
                return org;
            }
        }
        return null;
    }

    public Account account(String userName) {
        for (Account account : accounts) {
            if (account.userName.equalsIgnoreCase(userName)) {
                return account;
            }
        }
        return null;
    }

    public Account accountByUserId(String userId) {
        for (Account account : accounts) {
            if (account.userId.equals(userId)) {
                return account;
            }
        }
        return null;
    }

    public Sale sale(int aucId) {
        for (Sale sale : sales) {
            if (sale.aucId == aucId) {
                return sale;
            }
        }
        return null;
    }

    public Sale sale(String aucId) {
        try {
            return sale(Integer.parseInt(aucId.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public List<Sale> sales(String org) {
        List<Sale> result = new ArrayList<>();
        for (Sale sale : sales) {
            if (sale.lane.location.org.equals(org) && !sale.unlisted) {
                result.add(sale);
            }
        }
        return result;
    }

    public List<Location> locations(String org) {
        List<Location> result = new ArrayList<>();
        for (Location location : locations) {
            if (location.org.equals(org)) {
                result.add(location);
            }
        }
        return result;
    }

    public Org orgOf(Sale sale) {
        return org(sale.lane.location.org);
    }

    public Lot lot(String vehId) {
        for (Lot lot : lots) {
            if (lot.vehId.equals(vehId)) {
                return lot;
            }
        }
        return null;
    }

    public Lot lotByAdesaId(String adesaId) {
        for (Lot lot : lots) {
            if (lot.adesaId.equals(adesaId)) {
                return lot;
            }
        }
        return null;
    }

    /** Lots of a sale in run order. */
    public List<Lot> lots(int aucId) {
        List<Lot> result = new ArrayList<>();
        for (Lot lot : lots) {
            if (lot.aucId == aucId) {
                result.add(lot);
            }
        }
        result.sort((x, y) -> Integer.compare(Integer.parseInt(x.runId), Integer.parseInt(y.runId)));
        return result;
    }

    public Purchase purchase(String vehId) {
        for (Purchase purchase : purchases) {
            if (purchase.vehId.equals(vehId)) {
                return purchase;
            }
        }
        return null;
    }

    public Dealer dealer(Account account, String dealerId) {
        for (Dealer dealer : account.dealers) {
            if (dealer.dealerId.equals(dealerId)) {
                return dealer;
            }
        }
        return null;
    }

    /** The account owning a dealer id, or null. */
    public Account accountOfDealer(String dealerId) {
        for (Account account : accounts) {
            if (dealer(account, dealerId) != null) {
                return account;
            }
        }
        return null;
    }

    // ---- sale times, captions ----

    public ZoneId zone(Sale sale) {
        String tz = orgOf(sale).timeZone;
        switch (tz) {
            case "AEST":
                return ZoneId.of("Australia/Brisbane");
            case "EST":
                return ZoneId.of("-05:00");
            default:
                return ZoneId.of(tz);
        }
    }

    public ZonedDateTime begin(Sale sale) {
        LocalDate day = LocalDate.now(zone(sale)).plusDays(sale.dayOffset);
        LocalTime time = LocalTime.parse(sale.time, DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH));
        return ZonedDateTime.of(day, time, zone(sale));
    }

    /** In the org's date format, e.g. 05/17/2025 or 17/05/2025. */
    public String beginDate(Sale sale) {
        return begin(sale).format(DateTimeFormatter.ofPattern(orgOf(sale).dateFormat, Locale.ENGLISH));
    }

    /** "hh:mm AM TZ". */
    public String beginTime(Sale sale) {
        return sale.time + " " + orgOf(sale).timeZone;
    }

    /** "City Lane N". */
    public String caption(Sale sale) {
        return sale.lane.location.name + " " + sale.lane.name;
    }

    /** "MM/dd/yyyy hh:mm AM TZ": the lane lists sort by it as a date, and the app reads the last word as the time zone. */
    public String description(Sale sale) {
        return begin(sale).format(DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.ENGLISH)) + " " + beginTime(sale);
    }

    // ---- dealers of a sale, dealer_pwd ----

    /** The account's dealers that may take part in the sale. */
    public List<Dealer> dealersFor(Account account, Sale sale) {
        List<Dealer> result = new ArrayList<>();
        Org org = orgOf(sale);
        for (Dealer dealer : account.dealers) {
            boolean matches = org.indy ? String.valueOf(sale.aucId).equals(dealer.franchiseList)
                    : org.id.equals(dealer.homeAuctionOrgId);
            if (matches && !containsDealer(result, dealer.dealerId)) {
                result.add(dealer);
            }
        }
        return result;
    }

    private static boolean containsDealer(List<Dealer> dealers, String dealerId) {
        for (Dealer dealer : dealers) {
            if (dealer.dealerId.equals(dealerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The raw password one dealer logs in to one sale's lane with: "L=AIM:key&value&..." with the
     * keys bname, businessid, bidbadge, created, contactname, userid, lastname, homeauction, bbcall,
     * fname and saleid (the sale, so the live auction seats the bidder in the lane the app joined).
     */
    public String rawPwd(Account account, Dealer dealer, Sale sale) {
        String[] pairs = {
                "businessid", dealer.businessId, "bname", dealer.name, "bidbadge", dealer.bidBadge,
                "created", "20200101", "contactname", account.fullName(), "userid", account.userId,
                "lastname", account.lastName, "homeauction", dealer.homeAuctionOrgId, "bbcall", "0",
                "fname", account.firstName, "saleid", String.valueOf(sale.aucId)};
        StringBuilder sb = new StringBuilder("L=AIM:");
        for (int i = 0; i < pairs.length; i++) {
            if (i > 0) {
                sb.append('&');
            }
            String value = pairs[i] == null || pairs[i].isEmpty() ? "-" : pairs[i];
            sb.append(value.replaceAll("[:=&|~]", " "));
        }
        return sb.toString();
    }

    /** Reads a raw password back into its key/value pairs (null if it is not one). */
    public static Map<String, String> parseRawPwd(String raw) {
        String[] parts = raw == null ? new String[0] : raw.trim().split(":|=");
        if (parts.length < 3) {
            return null;
        }
        String[] items = parts[2].split("&");
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < items.length; i += 2) {
            map.put(items[i], items[i + 1]);
        }
        return map;
    }

    /** "DealerID~RAWPWD~bidBadgeStatus|..." for the account's dealers in the sale (no status for indy orgs). */
    public String dealerPwd(Account account, Sale sale) {
        StringBuilder sb = new StringBuilder();
        for (Dealer dealer : dealersFor(account, sale)) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(dealer.dealerId).append('~').append(rawPwd(account, dealer, sale));
            if (!orgOf(sale).indy) {
                sb.append('~').append(dealer.bidBadgeStatus);
            }
        }
        return sb.toString();
    }

    // ---- sessions and tokens ----

    public synchronized Session newSession(Account account, String org) {
        String id;
        do {
            id = String.valueOf(100000 + random.nextInt(900000000));
        } while (sessions.containsKey(id));
        Session session = new Session(id, account, org);
        sessions.put(id, session);
        return session;
    }

    public synchronized Session session(String id) {
        return id == null ? null : sessions.get(id);
    }

    public synchronized void endSession(String id) {
        sessions.remove(id);
    }

    public synchronized String newToken(String userClaim) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, userClaim == null ? "" : userClaim);
        return token;
    }

    /** True for a token this stand-in issued (the web-socket stand-in checks tokens here too). */
    public synchronized boolean validToken(String token) {
        return token != null && tokens.containsKey(token);
    }

    // ---- per-user state ----

    public synchronized LinkedHashMap<String, WatchEntry> watchList(Account account) {
        return watchLists.computeIfAbsent(account.userName, k -> new LinkedHashMap<>());
    }

    public synchronized LinkedHashMap<String, AutoBid> autoBids(Account account) {
        return autoBids.computeIfAbsent(account.userName, k -> new LinkedHashMap<>());
    }

    public synchronized List<SavedSearch> savedSearches(Account account) {
        return savedSearches.computeIfAbsent(account.userName, k -> new ArrayList<>());
    }

    public synchronized String nextSearchId() {
        return String.valueOf(nextSearchId++);
    }

    public synchronized Map<String, String> notes(String userId) {
        return notes.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    public synchronized Map<String, Map<String, Device>> devices(String userId) {
        return devices.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    public synchronized void report(String kind, JsonObject body) {
        body.addProperty("kind", kind);
        reports.add(body);
    }

    // ---- changes made by the live auction stand-in ----

    public synchronized void setSaleState(int aucId, String state) {
        Sale sale = sale(aucId);
        if (sale != null) {
            sale.state = state;
        }
    }

    /**
     * Records the end of a lot: status SOLD, IFDEAL or PASSED; a sold or if-deal lot with a buying
     * dealer becomes that dealer's purchase.
     */
    public synchronized void recordResult(String vehId, String status, long price, String dealerId) {
        Lot lot = lot(vehId);
        if (lot == null) {
            return;
        }
        lot.status = status;
        Account buyer = dealerId == null ? null : accountOfDealer(dealerId);
        if (buyer != null && ("SOLD".equals(status) || "IFDEAL".equals(status))) {
            purchases.removeIf(p -> p.vehId.equals(vehId));
            Purchase purchase = new Purchase();
            purchase.vehId = vehId;
            purchase.dealerId = dealerId;
            purchase.price = price;
            purchase.buyerFee = Math.round(price * 0.03);
            purchase.sold = "SOLD".equals(status) ? "1" : "0";
            purchase.purchaseType = "Live";
            purchase.psi = "0";
            purchase.buyerName = buyer.fullName();
            purchases.add(purchase);
        }
    }

    public synchronized List<Purchase> purchasesOf(Account account) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (dealer(account, purchase.dealerId) != null) {
                result.add(purchase);
            }
        }
        return Collections.unmodifiableList(result);
    }
}
