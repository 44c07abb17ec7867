/*
 * Stand-in for the app's servers (not part of the app): the gateway's list replies (locations,
 * sale schedule, lots, watch list, auto bids, purchases, search, saved searches, vehicle ids,
 * images, live-sale reports), built from StandInData for the session's user and org. XML replies
 * hold only elements that are fields of the app's XStream target classes.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Gateway.Reply;
import standin.Gateway.Req;
import standin.StandInData.Account;
import standin.StandInData.Lot;
import standin.StandInData.Sale;
import standin.StandInData.Session;

final class Lists {

    private Lists() {
    }

    private static StandInData data() {
        return StandInData.get();
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Org 10075 answers 118 to a user whose bidding is suspended. */
    private static boolean suspended(Session session) {
        return "10075".equals(session.org) && session.account.suspended;
    }

    private static void el(StringBuilder sb, String tag, Object value) {
        if (value != null) {
            sb.append('<').append(tag).append('>').append(Gateway.esc(String.valueOf(value)))
                    .append("</").append(tag).append('>');
        }
    }

    private static String statusXml(String root, String code) {
        return "<" + root + "><statuscode>" + code + "</statuscode></" + root + ">";
    }

    private static JsonObject status(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", code);
        return o;
    }

    private static String yesNo(boolean b) {
        return b ? "Yes" : "No";
    }

    private static boolean watched(Account account, String vehId) {
        synchronized (data()) {
            return data().watchList(account).containsKey(vehId);
        }
    }

    private static String photo(Lot lot, int n) {
        return lot.photos >= n ? lot.vehId + "_" + n + ".jpg" : null;
    }

    private static String reportUrl(Lot lot) {
        return lot.reportPages > 0 ? Gateway.base() + "/web/reports/" + lot.vehId + ".pdf" : null;
    }

    private static boolean open(Sale sale) {
        return !"closed".equals(sale.state);
    }

    /** Sale of the session's org, or null. */
    private static Sale saleOf(Session session, String aucId) {
        Sale sale = data().sale(aucId);
        return sale != null && sale.lane.location.org.equals(session.org) ? sale : null;
    }

    // ---- locations and sales ----

    /** XML laiLocList / locs / lanes of the session's org. */
    static Reply locations(Req r) {
        Session session = r.session(1);
        if (session == null) {
            return Reply.xml(statusXml("laiLocList", "116"));
        }
        StringBuilder sb = new StringBuilder("<laiLocList><statuscode>97</statuscode>");
        int now = now();
        for (StandInData.Location location : data().locations(session.org)) {
            sb.append("<locs>");
            el(sb, "locId", location.locId);
            el(sb, "name", location.name);
            el(sb, "priType", 0);
            el(sb, "timeStamp", now);
            el(sb, "timeExpire", now + 300);
            el(sb, "statuscode", "97");
            for (StandInData.Lane lane : location.lanes) {
                int vehicles = 0;
                for (Sale sale : data().sales) {
                    if (sale.lane == lane && open(sale)) {
                        vehicles += data().lots(sale.aucId).size();
                    }
                }
                sb.append("<lanes>");
                el(sb, "laneId", lane.laneId);
                // the app writes "Lane " before the lane's name itself
                el(sb, "name", lane.name.replace("Lane ", ""));
                el(sb, "locId", location.locId);
                el(sb, "totalVehicle", vehicles);
                el(sb, "priType", 0);
                el(sb, "ownerId", location.org);
                el(sb, "timeStamp", now);
                el(sb, "timeExpire", now + 300);
                el(sb, "statuscode", "97");
                el(sb, "laneBranding", lane.branding);
                sb.append("</lanes>");
            }
            sb.append("</locs>");
        }
        return Reply.xml(sb.append("</laiLocList>").toString());
    }

    /** JSON {statuscode, sales:[Auction]}: all sales of the org for auction id 0, else that one. */
    static Reply sales(Req r) {
        Session session = r.session(1);
        if (session == null) {
            return Reply.json(status("116"));
        }
        if (suspended(session)) {
            return Reply.json(status("118"));
        }
        List<Sale> sales = new ArrayList<>();
        if ("0".equals(r.p(2))) {
            sales.addAll(data().sales(session.org));
        } else {
            Sale sale = saleOf(session, r.p(2));
            if (sale != null) {
                sales.add(sale);
            }
        }
        JsonArray list = new JsonArray();
        for (Sale sale : sales) {
            list.add(saleJson(session, sale));
        }
        JsonObject o = status(list.size() == 0 ? "100" : "97");
        o.add("sales", list);
        return Reply.json(o);
    }

    private static JsonObject saleJson(Session session, Sale sale) {
        StandInData d = data();
        Account account = session.account;
        List<StandInData.Dealer> dealers = d.dealersFor(account, sale);
        StringBuilder dealerIds = new StringBuilder();
        for (StandInData.Dealer dealer : dealers) {
            dealerIds.append(dealerIds.length() == 0 ? "" : ",").append(dealer.dealerId);
        }
        int now = now();
        JsonObject a = new JsonObject();
        a.addProperty("aucId", sale.aucId);
        a.addProperty("laneId", sale.laneId);
        a.addProperty("beginDate", d.beginDate(sale));
        a.addProperty("beginTime", d.beginTime(sale));
        a.addProperty("totalvehicles", d.lots(sale.aucId).size());
        a.addProperty("vehListId", String.valueOf(sale.aucId));
        a.addProperty("priType", 0);
        a.addProperty("ownerId", session.org);
        a.addProperty("timeStamp", now);
        a.addProperty("timeExpire", now + 300);
        a.addProperty("statuscode", "97");
        a.addProperty("caption", d.caption(sale));
        a.addProperty("displayName", d.caption(sale));
        a.addProperty("description", d.description(sale));
        a.addProperty("detailHtml", Pages.consignorInfo(sale));
        a.addProperty("dealers", dealerIds.toString());
        a.addProperty("isRunning", "running".equals(sale.state) ? "1" : "0");
        a.addProperty("isClosed", "closed".equals(sale.state) ? "1" : "0");
        a.addProperty("autobidWindow", sale.autobidWindow);
        a.addProperty("PSI", sale.psi);
        a.addProperty("role", dealers.isEmpty() ? "0" : dealers.get(0).role);
        a.addProperty("vendorID", dealers.isEmpty() ? "" : dealers.get(0).vendorId);
        a.addProperty("mockField", "0");
        a.addProperty("laneBranding", sale.lane.branding);
        a.addProperty("increment", sale.increment);
        a.addProperty("liveblockOnly", sale.liveblockOnly);
        a.addProperty("server", Gateway.HOST);
        a.addProperty("port", String.valueOf(Gateway.aimPort()));
        a.addProperty("uid", account.userId);
        a.addProperty("dealer_pwd", d.dealerPwd(account, sale));
        a.addProperty("audio_url", AuctionServer.audioUrl(sale.aucId));
        a.addProperty("video_url", Gateway.base() + "/media/video/" + sale.aucId);
        return a;
    }

    /** JSON lot list of one sale: {statuscode, vehListId, ..., vehs:[...]}. */
    static Reply lots(Req r) {
        Session session = r.session(1);
        if (session == null) {
            return Reply.json(status("116"));
        }
        String aucId = r.p(2).trim();
        Sale sale = saleOf(session, aucId);
        List<Lot> lots = sale == null ? new ArrayList<>() : data().lots(sale.aucId);
        JsonObject o = status(lots.isEmpty() ? "100" : "97");
        o.addProperty("vehListId", aucId);
        o.addProperty("ownerId", session.org);
        o.addProperty("listType", 0);
        o.addProperty("priType", 0);
        o.addProperty("timeStamp", now());
        o.addProperty("timeExpire", now() + 300);
        JsonArray vehs = new JsonArray();
        for (Lot lot : lots) {
            vehs.add(lotJson(session, sale, lot));
        }
        o.add("vehs", vehs);
        return Reply.json(o);
    }

    private static JsonObject lotJson(Session session, Sale sale, Lot lot) {
        JsonObject v = new JsonObject();
        v.addProperty("vehId", lot.vehId);
        v.addProperty("vehListId", String.valueOf(lot.aucId));
        v.addProperty("runId", lot.runId);
        v.addProperty("stock_number", lot.stock);
        v.addProperty("ownerId", session.org);
        v.addProperty("year", lot.year);
        v.addProperty("make", lot.make);
        v.addProperty("model", lot.model);
        v.addProperty("series", lot.series);
        v.addProperty("vin", lot.vin);
        v.addProperty("odometer", lot.odometer);
        v.addProperty("mileage_type", lot.mileageType);
        v.addProperty("colour", lot.colour);
        v.addProperty("intcolor", lot.intcolor);
        v.addProperty("engine", lot.engine);
        v.addProperty("transmission", lot.transmission);
        v.addProperty("bodytype", lot.bodytype);
        v.addProperty("brand", lot.make);
        v.addProperty("grade", lot.grade);
        v.addProperty("autograde", lot.autograde);
        v.addProperty("announcement", lot.announcement);
        v.addProperty("conReport", reportUrl(lot));
        v.addProperty("photoLink", photo(lot, 1));
        v.addProperty("mandatoryBPP", lot.mandatoryBPP == null ? "0" : lot.mandatoryBPP);
        v.addProperty("consignor", lot.consignor);
        v.addProperty("consignorid", lot.consignorId);
        v.addProperty("vendor_consignors", lot.vendorConsignors);
        v.addProperty("sale_type", lot.saleType);
        v.addProperty("lot_type", lot.lotType);
        v.addProperty("concat_desc", lot.concatDesc);
        v.addProperty("inwatch", yesNo(watched(session.account, lot.vehId)));
        v.addProperty("can_watch", yesNo(open(sale)));
        v.addProperty("can_proxybid", yesNo(open(sale) && lot.status == null));
        v.addProperty("purchaseStatus", lot.status);
        v.addProperty("statuscode", "97");
        v.addProperty("priType", 0);
        v.addProperty("timestamp", now());
        v.addProperty("timeExpire", now() + 300);
        return v;
    }

    /** JSON {statuscode, vehs:[{vehId, status}]} of the lots of a sale that have a result. */
    static Reply purchaseStatus(Req r) {
        Session session = r.session(1);
        if (session == null) {
            return Reply.json(status("116"));
        }
        Sale sale = saleOf(session, r.p(2));
        JsonArray vehs = new JsonArray();
        if (sale != null) {
            synchronized (data()) {
                for (Lot lot : data().lots(sale.aucId)) {
                    if (lot.status != null) {
                        JsonObject v = new JsonObject();
                        v.addProperty("vehId", lot.vehId);
                        v.addProperty("status", lot.status);
                        vehs.add(v);
                    }
                }
            }
        }
        JsonObject o = status(vehs.size() == 0 ? "100" : "97");
        o.add("vehs", vehs);
        return Reply.json(o);
    }

    /** The sale id while the sale can still be joined, "0" once it closed. */
    static Reply auctionInfo(Req r) {
        Sale sale = data().sale(r.p(1));
        if (sale == null) {
            return Reply.json(status("100"));
        }
        JsonObject o = status("97");
        o.addProperty("result", open(sale) ? String.valueOf(sale.aucId) : "0");
        return Reply.json(o);
    }

    // ---- vehicles ----

    /** The fields of the app's Vehicle class, inside the given element. */
    private static void vehicleXml(StringBuilder sb, String tag, Session session, Lot lot) {
        Sale sale = data().sale(lot.aucId);
        sb.append('<').append(tag).append('>');
        el(sb, "vehId", lot.vehId);
        el(sb, "vehListId", String.valueOf(lot.aucId));
        el(sb, "runId", lot.runId);
        el(sb, "stock_number", lot.stock);
        el(sb, "ownerId", sale.lane.location.org);
        el(sb, "year", lot.year);
        el(sb, "make", lot.make);
        el(sb, "model", lot.model);
        el(sb, "series", lot.series);
        el(sb, "vin", lot.vin);
        el(sb, "odometer", lot.odometer);
        el(sb, "mileage_type", lot.mileageType);
        el(sb, "colour", lot.colour);
        el(sb, "intcolor", lot.intcolor);
        el(sb, "engine", lot.engine);
        el(sb, "transmission", lot.transmission);
        el(sb, "bodytype", lot.bodytype);
        el(sb, "brand", lot.make);
        el(sb, "grade", lot.grade);
        el(sb, "autograde", lot.autograde);
        el(sb, "announcement", lot.announcement);
        el(sb, "conReport", reportUrl(lot));
        el(sb, "photoLink", photo(lot, 1));
        el(sb, "mandatoryBPP", lot.mandatoryBPP == null ? "0" : lot.mandatoryBPP);
        el(sb, "consignor", lot.consignor);
        el(sb, "consignorid", lot.consignorId);
        el(sb, "vendor_consignors", lot.vendorConsignors);
        el(sb, "sale_type", lot.saleType);
        el(sb, "lot_type", lot.lotType);
        el(sb, "concat_desc", lot.concatDesc);
        el(sb, "inwatch", yesNo(watched(session.account, lot.vehId)));
        el(sb, "can_watch", yesNo(open(sale)));
        el(sb, "can_proxybid", yesNo(open(sale) && lot.status == null));
        el(sb, "purchaseStatus", lot.status);
        el(sb, "purchasestatus", lot.status);
        el(sb, "statuscode", "97");
        el(sb, "priType", 0);
        el(sb, "timeStamp", now());
        el(sb, "timeExpire", now() + 300);
        sb.append("</").append(tag).append('>');
    }

    /** XML laiVehicle, or the empty reply for an unknown vehicle. */
    static Reply vehicle(Req r) {
        Session session = r.session(1);
        if (session == null) {
            return Reply.xml(statusXml("laiVehicle", "116"));
        }
        Lot lot = data().lot(r.p(2));
        if (lot == null) {
            return Reply.xml("<null/>");
        }
        StringBuilder sb = new StringBuilder();
        vehicleXml(sb, "laiVehicle", session, lot);
        return Reply.xml(sb.toString());
    }

    /** Keywords (words of the search string) must all appear in the lot's description. */
    static Reply search(Req r) {
        Session session = r.session(1);
        if (session == null) {
            return Reply.xml(statusXml("laiVehSearchResultList", "116"));
        }
        String keywords = r.q("keywords") == null ? "" : r.q("keywords").trim().toLowerCase(Locale.ROOT);
        StringBuilder results = new StringBuilder();
        int found = 0;
        if (!keywords.isEmpty()) {
            for (Sale sale : data().sales(session.org)) {
                if (!open(sale)) {
                    continue;
                }
                for (Lot lot : data().lots(sale.aucId)) {
                    String text = String.join(" ", lot.year, lot.make, lot.model, lot.series, lot.vin,
                            lot.colour, lot.bodytype, lot.stock, lot.consignor, lot.concatDesc == null ? "" : lot.concatDesc)
                            .toLowerCase(Locale.ROOT);
                    boolean all = true;
                    for (String word : keywords.split("\\s+")) {
                        all &= text.contains(word);
                    }
                    if (all) {
                        vehicleXml(results, "results", session, lot);
                        found++;
                    }
                }
            }
        }
        StringBuilder sb = new StringBuilder("<laiVehSearchResultList>");
        el(sb, "statuscode", found == 0 ? "100" : "97");
        el(sb, "priType", 0);
        el(sb, "ownerId", session.org);
        el(sb, "timeStamp", now());
        el(sb, "timeExpire", now() + 300);
        sb.append(results).append("</laiVehSearchResultList>");
        return Reply.xml(sb.toString());
    }

    static Reply adesaVehicleId(Req r) {
        Lot lot = data().lot(r.p(2));
        if (r.session(1) == null || lot == null) {
            return Reply.json(status(r.session(1) == null ? "116" : "100"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", 97);
        o.addProperty("result", lot.adesaId);
        return Reply.json(o);
    }

    static Reply liveBlockVehicleId(Req r) {
        Lot lot = data().lotByAdesaId(r.p(2));
        if (r.session(1) == null || lot == null) {
            return Reply.json(status(r.session(1) == null ? "116" : "100"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", 97);
        o.addProperty("result", lot.vehId);
        return Reply.json(o);
    }

    /** Text with <m_sImages>photo;photo</m_sImages>. */
    static Reply images(Req r) {
        Lot lot = data().lot(r.p(2));
        if (r.session(1) == null || lot == null || lot.photos == 0) {
            return Reply.xml("<laiImages><statuscode>100</statuscode></laiImages>");
        }
        StringBuilder images = new StringBuilder();
        for (int i = 1; i <= lot.photos; i++) {
            images.append(i > 1 ? ";" : "").append(photo(lot, i));
        }
        return Reply.xml("<laiImages><statuscode>97</statuscode><m_sImages>" + images + "</m_sImages></laiImages>");
    }

    /** Form url=<pdf url> (encoded once or twice): the page images of a condition report. */
    static Reply pdfToImages(Req r) {
        String url = r.body.startsWith("url=") ? r.body.substring(4) : r.body;
        for (int i = 0; i < 3 && !url.contains("://"); i++) {
            url = Gateway.decode(url);
        }
        Matcher m = Pattern.compile(".*/web/reports/(\\d+)\\.pdf.*").matcher(url);
        Lot lot = m.matches() ? data().lot(m.group(1)) : null;
        if (lot == null || lot.reportPages == 0) {
            return Reply.json(status("100"));
        }
        StringBuilder images = new StringBuilder();
        for (int i = 1; i <= lot.reportPages; i++) {
            images.append(i > 1 ? ";" : "").append(lot.vehId).append("_cr").append(i).append(".png");
        }
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", 97);
        o.addProperty("m_sImages", images.toString());
        return Reply.json(o);
    }

    // ---- watch list ----

    static Reply watchList(Req r) {
        Session session = r.session(1);
        if (session == null) {
            return Reply.xml(statusXml("laiWatchList", "116"));
        }
        if (suspended(session)) {
            return Reply.xml(statusXml("laiWatchList", "118"));
        }
        StringBuilder sb = new StringBuilder("<laiWatchList><statuscode>97</statuscode><priType>0</priType>");
        synchronized (data()) {
            for (StandInData.WatchEntry entry : data().watchList(session.account).values()) {
                Lot lot = data().lot(entry.vehId);
                sb.append("<vehs>");
                el(sb, "vehId", entry.vehId);
                el(sb, "vehListId", entry.aucId);
                el(sb, "groupId", "99");
                el(sb, "comment", entry.comment);
                el(sb, "statuscode", "97");
                el(sb, "dealers", entry.dealerId);
                el(sb, "purchaseStatus", lot == null ? null : lot.status);
                el(sb, "purchasestatus", lot == null ? null : lot.status);
                sb.append("</vehs>");
            }
        }
        return Reply.xml(sb.append("</laiWatchList>").toString());
    }

    /** POST <LaiWatchItem> adds, DELETE removes; "97" when done. */
    static Reply changeWatch(Req r) {
        Session session = r.session(1);
        if (session == null) {
            return Reply.text("116");
        }
        String vehId = r.p(2);
        synchronized (data()) {
            Map<String, StandInData.WatchEntry> list = data().watchList(session.account);
            if ("DELETE".equals(r.method)) {
                list.remove(vehId);
                return Reply.text("97");
            }
            Lot lot = data().lot(vehId);
            if (lot == null) {
                return Reply.text("Vehicle not found.");
            }
            Map<String, String> f = Gateway.xmlFields(r.body);
            list.put(vehId, watchEntry(lot, r.q("dealer"), f.get("comment")));
        }
        return Reply.text("97");
    }

    private static StandInData.WatchEntry watchEntry(Lot lot, String dealerId, String comment) {
        StandInData.WatchEntry entry = new StandInData.WatchEntry();
        entry.vehId = lot.vehId;
        entry.aucId = String.valueOf(lot.aucId);
        entry.dealerId = dealerId;
        entry.comment = comment;
        return entry;
    }

    // ---- auto bids ----

    static Reply autoBids(Req r) {
        Session session = r.session(1);
        if (session == null) {
            return Reply.xml(statusXml("laiProxyBidList", "116"));
        }
        StringBuilder sb = new StringBuilder("<laiProxyBidList><statuscode>97</statuscode>");
        synchronized (data()) {
            for (StandInData.AutoBid bid : data().autoBids(session.account).values()) {
                StandInData.Dealer dealer = data().dealer(session.account, bid.dealerId);
                sb.append("<proxyBids>");
                el(sb, "vehId", bid.vehId);
                el(sb, "amount", bid.amount);
                el(sb, "dealerId", bid.dealerId);
                el(sb, "email", bid.email);
                el(sb, "emailAddress", dealer == null ? null : dealer.email);
                el(sb, "sms", "1");
                el(sb, "psi", bid.psi);
                el(sb, "highprebid", "0");
                el(sb, "ownerId", session.org);
                el(sb, "priType", "0");
                el(sb, "statuscode", "97");
                sb.append("</proxyBids>");
            }
        }
        return Reply.xml(sb.append("</laiProxyBidList>").toString());
    }

    /**
     * GET: "YES" when the vehicle can take an auto bid. POST <LaiProxyBid> with type 1 sets the
     * bid (the vehicle is watched too), type 0 cancels it; "success" when done.
     */
    static Reply autoBid(Req r) {
        Session session = r.session(1);
        if (session == null) {
            return Reply.text("116");
        }
        Lot lot = data().lot(r.p(2));
        Sale sale = lot == null ? null : data().sale(lot.aucId);
        if ("GET".equals(r.method)) {
            return Reply.text(sale != null && open(sale) && lot.status == null ? "YES" : "NO");
        }
        if (suspended(session)) {
            return Reply.text("118");
        }
        if (lot == null) {
            return Reply.text("Vehicle not found.");
        }
        synchronized (data()) {
            Map<String, StandInData.AutoBid> bids = data().autoBids(session.account);
            if ("0".equals(r.q("type"))) {
                bids.remove(lot.vehId);
                return Reply.text("success");
            }
            if (!open(sale) || lot.status != null) {
                return Reply.text("The sale of this vehicle has ended.");
            }
            Map<String, String> f = Gateway.xmlFields(r.body);
            long amount;
            try {
                amount = Long.parseLong(f.get("amount").trim());
            } catch (RuntimeException e) {
                return Reply.text("Invalid amount.");
            }
            long increment = Long.parseLong(sale.increment);
            if (amount <= 0 || amount % increment != 0) {
                return Reply.text("The amount must be a multiple of " + increment + ".");
            }
            String dealerId = r.q("dealer");
            if (data().dealer(session.account, dealerId) == null) {
                return Reply.text("Unknown dealer.");
            }
            StandInData.AutoBid bid = new StandInData.AutoBid();
            bid.vehId = lot.vehId;
            bid.dealerId = dealerId;
            bid.amount = String.valueOf(amount);
            bid.email = f.get("email");
            bid.psi = f.get("psi");
            bids.put(lot.vehId, bid);
            Map<String, StandInData.WatchEntry> watch = data().watchList(session.account);
            if (!watch.containsKey(lot.vehId)) {
                watch.put(lot.vehId, watchEntry(lot, dealerId, data().beginDate(sale) + " " + data().beginTime(sale)
                        + " " + sale.lane.location.name + " " + sale.lane.name));
            }
        }
        return Reply.text("success");
    }

    // ---- purchases ----

    static Reply purchases(Req r) {
        Session session = r.session(1);
        if (session == null) {
            return Reply.xml(statusXml("laiPurchaseList", "116"));
        }
        if (suspended(session)) {
            return Reply.xml(statusXml("laiPurchaseList", "118"));
        }
        StandInData d = data();
        StringBuilder sb = new StringBuilder("<laiPurchaseList><statuscode>97</statuscode><priType>0</priType>");
        synchronized (d) {
            for (StandInData.Purchase p : d.purchasesOf(session.account)) {
                Lot lot = d.lot(p.vehId);
                Sale sale = lot == null ? null : d.sale(lot.aucId);
                if (sale == null || !sale.lane.location.org.equals(session.org)) {
                    continue;
                }
                StandInData.Org org = d.orgOf(sale);
                ZonedDateTime when = d.begin(sale);
                String time = when.format(DateTimeFormatter.ofPattern(org.dateFormat + " hh:mm a", Locale.ENGLISH))
                        + " " + org.timeZone;
                StandInData.Dealer dealer = d.dealer(session.account, p.dealerId);
                sb.append("<vehs>");
                el(sb, "vehId", p.vehId);
                el(sb, "vehListId", String.valueOf(sale.aucId));
                el(sb, "m_sPurchasePrice", String.format(Locale.ROOT, "%d.00", p.price));
                el(sb, "m_sBuyerFee", String.format(Locale.ROOT, "%d.00", p.buyerFee));
                el(sb, "m_sSold", p.sold);
                // Indy orgs date the purchase in the comment
                el(sb, "m_sComment", org.indy ? time : "Run " + lot.runId);
                el(sb, "m_sDealers", dealer == null ? p.dealerId : dealer.name);
                el(sb, "m_sLane", sale.lane.name.replace("Lane ", ""));
                el(sb, "m_sLocation", sale.lane.location.name);
                el(sb, "m_sRun", lot.runId);
                el(sb, "m_sPurchaseType", p.purchaseType);
                el(sb, "ownerdealerid", p.dealerId);
                el(sb, "autograde", lot.autograde);
                el(sb, "visible", 1);
                el(sb, "time", time);
                el(sb, "sale_type", lot.saleType);
                el(sb, "grade", lot.grade);
                el(sb, "displayName", dealer == null ? p.dealerId : dealer.name);
                el(sb, "sBuyerName", p.buyerName);
                el(sb, "sPSI", p.psi);
                el(sb, "statuscode", "97");
                sb.append("</vehs>");
            }
        }
        return Reply.xml(sb.append("</laiPurchaseList>").toString());
    }

    /** JSON body {lotid, dealer, psiValue, ...}: the PSI choice is kept on the purchase. */
    static Reply psiRequest(Req r) {
        Session session = r.session(1);
        if (session == null) {
            return Reply.json(status("116"));
        }
        JsonObject body = Gateway.jsonBody(r.body);
        String lotId = Gateway.str(body, "lotid");
        synchronized (data()) {
            StandInData.Purchase purchase = lotId == null ? null : data().purchase(lotId);
            if (purchase != null && Gateway.str(body, "psiValue") != null) {
                purchase.psi = Gateway.str(body, "psiValue");
            }
        }
        body.addProperty("user", session.account.userName);
        data().report("psi", body);
        return Reply.json(status("97"));
    }

    // ---- saved searches ----

    /** GET: JSON list; POST <LaiVehHistory>: adds one ("97"). */
    static Reply savedSearches(Req r) {
        Session session = r.session(1);
        if ("GET".equals(r.method)) {
            JsonObject o = new JsonObject();
            if (session == null) {
                o.addProperty("statuscode", 116);
                return Reply.json(o);
            }
            JsonArray list = new JsonArray();
            synchronized (data()) {
                for (StandInData.SavedSearch s : data().savedSearches(session.account)) {
                    JsonObject h = new JsonObject();
                    h.addProperty("statuscode", 97);
                    h.addProperty("id", s.id);
                    h.addProperty("name", s.name);
                    h.addProperty("keyword", s.keyword);
                    h.addProperty("oldname", s.name);
                    h.addProperty("memo", s.memo);
                    h.addProperty("searchFrom", "0");
                    h.addProperty("fromId", "0");
                    h.addProperty("resultView", "0");
                    h.addProperty("dealers", s.dealerId);
                    list.add(h);
                }
            }
            o.addProperty("statuscode", 97);
            o.addProperty("priType", "0");
            o.addProperty("ownerId", session.account.userId);
            o.addProperty("vehHistoryListId", session.account.userId);
            o.add("vehHistories", list);
            return Reply.json(o);
        }
        if (session == null) {
            return Reply.text("116");
        }
        Map<String, String> f = Gateway.xmlFields(r.body);
        String name = f.get("name") == null ? "" : f.get("name").trim();
        String keyword = f.get("keyword") == null ? "" : f.get("keyword").trim();
        if (name.isEmpty() || keyword.isEmpty()) {
            return Reply.text("A saved search needs a name and keywords.");
        }
        synchronized (data()) {
            List<StandInData.SavedSearch> list = data().savedSearches(session.account);
            if (find(list, null, name) != null) {
                return Reply.text("A saved search with this name exists already.");
            }
            StandInData.SavedSearch s = new StandInData.SavedSearch();
            s.id = data().nextSearchId();
            s.name = name;
            s.keyword = keyword;
            s.memo = f.get("memo");
            s.dealerId = r.q("dealer");
            list.add(s);
        }
        return Reply.text("97");
    }

    private static StandInData.SavedSearch find(List<StandInData.SavedSearch> list, String id, String name) {
        for (StandInData.SavedSearch s : list) {
            if ((id != null && s.id.equals(id)) || (name != null && s.name.equalsIgnoreCase(name))) {
                return s;
            }
        }
        return null;
    }

    /** POST <LaiVehHistory> renames or changes one, DELETE removes it; "97" when done. */
    static Reply changeSavedSearch(Req r) {
        Session session = r.session(1);
        if (session == null) {
            return Reply.text("116");
        }
        synchronized (data()) {
            List<StandInData.SavedSearch> list = data().savedSearches(session.account);
            StandInData.SavedSearch s = find(list, r.p(2), null);
            if (s == null) {
                return Reply.text("Saved search not found.");
            }
            if ("DELETE".equals(r.method)) {
                list.remove(s);
                return Reply.text("97");
            }
            Map<String, String> f = Gateway.xmlFields(r.body);
            String name = f.get("name") == null ? "" : f.get("name").trim();
            StandInData.SavedSearch other = find(list, null, name);
            if (name.isEmpty() || (other != null && other != s)) {
                return Reply.text("Choose another name.");
            }
            s.name = name;
            if (f.get("keyword") != null && !f.get("keyword").trim().isEmpty()) {
                s.keyword = f.get("keyword").trim();
            }
            s.memo = f.get("memo");
        }
        return Reply.text("97");
    }

    // ---- live sale reports ----

    /** ?data=<encoded saleid=..&mode=..&bidderid=..&appid=..&ip=..>: "done". */
    static Reply bidderLog(Req r) {
        Session session = r.session(1);
        if (session == null) {
            return Reply.text("Session expired.");
        }
        Map<String, String> fields = Gateway.parseQuery(r.q("data") == null ? "" : r.q("data"));
        if (fields.get("saleid") == null || data().sale(fields.get("saleid")) == null) {
            return Reply.text("Unknown sale.");
        }
        JsonObject report = new JsonObject();
        report.addProperty("user", session.account.userName);
        for (Map.Entry<String, String> e : fields.entrySet()) {
            report.addProperty(e.getKey(), e.getValue());
        }
        data().report("bidderlog", report);
        return Reply.text("done");
    }

    static Reply bidderLogAdesa(Req r) {
        Session session = r.session(1);
        if (session == null) {
            return Reply.json(status("116"));
        }
        JsonObject report = new JsonObject();
        report.addProperty("user", session.account.userName);
        for (Map.Entry<String, String> e : new LinkedHashMap<>(r.query).entrySet()) {
            report.addProperty(e.getKey(), e.getValue());
        }
        data().report("bidderlog", report);
        return Reply.json(status("97"));
    }
}
