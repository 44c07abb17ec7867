/*
 * Stand-in for the app's servers (not part of the app): the pages the app's WebViews load
 * (vehicle detail, live lot detail, terms, privacy, legal, agreement, auto-bid rules, account
 * help, promotions, seller summary, remote-rep lock screen) as small HTML built from StandInData,
 * plus the image server's photos (PNG drawn from the lot) and condition reports (PDF).
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.Gateway.Reply;
import standin.Gateway.Req;
import standin.StandInData.Account;
import standin.StandInData.Lot;
import standin.StandInData.Sale;

final class Pages {

    private Pages() {
    }

    private static StandInData data() {
        return StandInData.get();
    }

    private static String esc(String s) {
        return Gateway.esc(s);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:12px}table{border-collapse:collapse}"
                + "td{padding:2px 8px;border-bottom:1px solid #ddd}</style></head><body>"
                + body + "</body></html>";
    }

    private static Reply unauthorized(String what) {
        return new Reply(401, "text/html; charset=utf-8",
                page(what, "<h2>" + esc(what) + "</h2><p>Your session has expired. Please log in again.</p>")
                        .getBytes(StandardCharsets.UTF_8));
    }

    // ---- documents ----

    /** /web/{terms|privacy|legal|agreement|autobidrules|pwdadmin|promotions} */
    static Reply document(Req r) {
        String which = r.p(1);
        String key;
        switch (which) {
            case "privacy":
                key = "fr".equals(r.q("lang")) ? "privacy_fr" : "privacy";
                break;
            case "autobidrules":
                key = "autobid";
                break;
            case "promotions":
                key = "ca".equals(r.q("country")) ? "promotion_ca" : "promotion_us";
                break;
            default:
                key = which;
        }
        StandInData.Document doc = data().documents.get(key);
        StringBuilder body = new StringBuilder("<h2>").append(esc(doc.title)).append("</h2><p>")
                .append(esc(doc.text)).append("</p>");
        StandInData.Org org = r.q("org") == null ? null : data().org(r.q("org"));
        if (org != null) {
            body.append("<p><small>").append(esc(org.name)).append("</small></p>");
        }
        if ("pwdadmin".equals(which)) {
            String operation = r.q("operation") == null ? "password" : r.q("operation");
            body.append("<form method=\"get\"><input type=\"hidden\" name=\"operation\" value=\"")
                    .append(esc(operation)).append("\"><label>E-mail <input type=\"email\" name=\"email\"></label> ")
                    .append("<button>").append("username".equalsIgnoreCase(operation) ? "Send my user name" : "Reset my password")
                    .append("</button></form><p><a href=\"tel:18005550199\">1-800-555-0199</a></p>");
        }
        return Reply.html(page(doc.title, body.toString()));
    }

    // ---- vehicle pages ----

    private static String vehicleBody(Lot lot, String purpose) {
        Sale sale = data().sale(lot.aucId);
        StandInData.Org org = data().orgOf(sale);
        Map<String, String> rows = new LinkedHashMap<>();
        rows.put("Run", lot.runId);
        rows.put("Stock", lot.stock);
        rows.put("VIN", lot.vin);
        rows.put("Odometer", lot.odometer + " " + lot.mileageType);
        rows.put("Exterior", lot.colour);
        rows.put("Interior", lot.intcolor);
        rows.put("Engine", lot.engine);
        rows.put("Transmission", lot.transmission);
        rows.put("Body", lot.bodytype);
        rows.put("Grade", lot.grade);
        rows.put("Consignor", lot.consignor);
        rows.put("Sale", data().caption(sale) + ", " + data().beginDate(sale) + " " + data().beginTime(sale));
        rows.put("Announcement", lot.announcement);
        if ("purchase".equals(purpose)) {
            StandInData.Purchase purchase = data().purchase(lot.vehId);
            if (purchase != null) {
                rows.put("Purchase price", org.currency + purchase.price);
                rows.put("Buyer fee", org.currency + purchase.buyerFee);
            }
        } else if (lot.status != null) {
            rows.put("Result", lot.status);
        }
        StringBuilder sb = new StringBuilder("<h3>").append(esc(title(lot))).append("</h3><table>");
        for (Map.Entry<String, String> row : rows.entrySet()) {
            if (row.getValue() != null && !row.getValue().isEmpty()) {
                sb.append("<tr><td>").append(esc(row.getKey())).append("</td><td>").append(esc(row.getValue()))
                        .append("</td></tr>");
            }
        }
        sb.append("</table>");
        if (lot.reportPages > 0) {
            sb.append("<p><a href=\"").append(Gateway.base()).append("/web/reports/").append(lot.vehId)
                    .append(".pdf\">Condition report</a></p>");
        }
        return sb.toString();
    }

    private static String title(Lot lot) {
        if (lot.lotType != null && !"vehicle".equals(lot.lotType) && lot.concatDesc != null) {
            return lot.concatDesc;
        }
        return (lot.year + " " + lot.make + " " + lot.model + " " + (lot.series == null ? "" : lot.series)).trim();
    }

    /** {REST}vdp/{sid}/{vehId}?purpose=detail|watch|purchase */
    static Reply vehicleDetail(Req r) {
        if (r.session(1) == null) {
            return unauthorized("Vehicle details");
        }
        Lot lot = data().lot(r.p(2));
        if (lot == null) {
            return Reply.html(page("Vehicle details", "<p>This vehicle is no longer available.</p>"));
        }
        return Reply.html(page(title(lot), vehicleBody(lot, r.q("purpose"))));
    }

    /** {REST}livelot/{sid}/{lotId}: the lot on the bidding screen. */
    static Reply liveLotDetail(Req r) {
        if (r.session(1) == null) {
            return unauthorized("Lot details");
        }
        Lot lot = data().lot(r.p(2));
        if (lot == null) {
            return Reply.html(page("Lot details", "<p>No current lot.</p>"));
        }
        return Reply.html(page(title(lot), vehicleBody(lot, "live")));
    }

    /** The consignors of a sale and their lot counts (Auction.detailHtml). */
    static String consignorInfo(Sale sale) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Lot lot : data().lots(sale.aucId)) {
            counts.merge(lot.consignor, 1, Integer::sum);
        }
        StringBuilder sb = new StringBuilder("<h3>").append(esc(data().caption(sale))).append(" consignors</h3><ul>");
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            sb.append("<li>").append(esc(e.getKey())).append(" (").append(e.getValue()).append(")</li>");
        }
        return sb.append("</ul>").toString();
    }

    // ---- seller view pages ----

    private static Account tokenAccount(Req r) {
        if (!data().validToken(r.q("jwt"))) {
            return null;
        }
        return r.q("uid") == null ? null : data().accountByUserId(r.q("uid"));
    }

    /** Lots consigned by the account's dealers (business id without its 2-letter prefix). */
    private static List<Lot> consignedLots(Account account) {
        List<Lot> result = new ArrayList<>();
        for (Lot lot : data().lots) {
            for (StandInData.Dealer dealer : account.dealers) {
                if (dealer.businessId != null && dealer.businessId.length() > 2
                        && dealer.businessId.substring(2).equals(lot.consignorId)) {
                    result.add(lot);
                    break;
                }
            }
        }
        return result;
    }

    /** /web/sellersummary?uid&jwt (the sale is in the page's #fragment): the user's consigned lots per sale. */
    static Reply sellerSummary(Req r) {
        Account account = tokenAccount(r);
        if (account == null) {
            return unauthorized("Seller summary");
        }
        Map<Integer, List<Lot>> bySale = new LinkedHashMap<>();
        for (Lot lot : consignedLots(account)) {
            bySale.computeIfAbsent(lot.aucId, k -> new ArrayList<>()).add(lot);
        }
        StringBuilder sb = new StringBuilder("<h2>Seller summary</h2>");
        if (bySale.isEmpty()) {
            sb.append("<p>You have no vehicles in these sales.</p>");
        }
        for (Map.Entry<Integer, List<Lot>> e : bySale.entrySet()) {
            Sale sale = data().sale(e.getKey());
            int sold = 0;
            sb.append("<div id=\"sale-").append(sale.aucId).append("\"><h3>").append(esc(data().caption(sale)))
                    .append(" (").append(sale.aucId).append(")</h3><table>");
            for (Lot lot : e.getValue()) {
                StandInData.Purchase purchase = data().purchase(lot.vehId);
                sold += "SOLD".equals(lot.status) ? 1 : 0;
                sb.append("<tr><td>#").append(esc(lot.runId)).append("</td><td>").append(esc(title(lot)))
                        .append("</td><td>").append(lot.status == null ? "Upcoming" : esc(lot.status))
                        .append("</td><td>").append(purchase == null ? "" : String.valueOf(purchase.price))
                        .append("</td><td>floor ").append(lot.floorPrice).append("</td></tr>");
            }
            sb.append("</table><p>").append(sold).append(" of ").append(e.getValue().size()).append(" sold</p></div>");
        }
        sb.append("<script>var m=/auctions\\/(\\d+)|mobileremoterep\\/(\\d+)/.exec(location.hash);"
                + "if(m){var d=document.getElementById('sale-'+(m[1]||m[2]));if(d)d.style.background='#eef';}</script>");
        return Reply.html(page("Seller summary", sb.toString()));
    }

    /** /web/lockscreen?uid&jwt&sale */
    static Reply lockScreen(Req r) {
        Account account = tokenAccount(r);
        if (account == null) {
            return unauthorized("Remote rep");
        }
        Sale sale = r.q("sale") == null ? null : data().sale(r.q("sale"));
        String caption = sale == null ? "this sale" : data().caption(sale);
        return Reply.html(page("Remote rep", "<h3>Remote rep locked</h3><p>" + esc(account.fullName())
                + ", the controls for " + esc(caption) + " are locked. Slide to unlock them.</p>"));
    }

    // ---- image server ----

    private static final Map<String, Color> COLOURS = new LinkedHashMap<>();

    static {
        COLOURS.put("silver", new Color(192, 192, 192));
        COLOURS.put("gray", Color.GRAY);
        COLOURS.put("grey", Color.GRAY);
        COLOURS.put("white", new Color(245, 245, 245));
        COLOURS.put("black", new Color(30, 30, 30));
        COLOURS.put("red", new Color(180, 30, 30));
        COLOURS.put("blue", new Color(40, 70, 160));
        COLOURS.put("green", new Color(40, 120, 60));
    }

    /** /img/photos/{vehId}_{n}.jpg (photo n) or {vehId}_cr{n}.png (report page n), drawn as PNG. */
    static Reply photo(Req r) throws IOException {
        Matcher m = Pattern.compile("(\\d+)_(cr)?(\\d+)\\.(jpg|png)").matcher(r.p(1));
        Lot lot = m.matches() ? data().lot(m.group(1)) : null;
        int n = lot == null ? 0 : Integer.parseInt(m.group(3));
        boolean report = lot != null && m.group(2) != null;
        if (lot == null || n < 1 || n > (report ? lot.reportPages : lot.photos)) {
            return Reply.status(404, "Not found");
        }
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color colour = COLOURS.getOrDefault(lot.colour.toLowerCase(Locale.ROOT), Color.LIGHT_GRAY);
        g.setColor(report ? Color.WHITE : colour);
        g.fillRect(0, 0, 480, 360);
        g.setColor(report || colour.getRed() + colour.getGreen() + colour.getBlue() > 400 ? Color.BLACK : Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        g.drawString(title(lot), 20, 60);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
        g.drawString("VIN " + lot.vin, 20, 100);
        if (report) {
            g.drawString("Condition report, page " + n + " of " + lot.reportPages, 20, 140);
            g.drawString("Grade " + lot.grade + "  " + (lot.announcement == null ? "" : lot.announcement), 20, 180);
        } else {
            g.drawString("Photo " + n + " of " + lot.photos + "  (" + lot.colour + ")", 20, 140);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** /web/reports/{vehId}.pdf: a plain PDF, one page per report page. */
    static Reply report(Req r) {
        Lot lot = data().lot(r.p(1));
        if (lot == null || lot.reportPages == 0) {
            return Reply.status(404, "Not found");
        }
        List<String> objects = new ArrayList<>();
        int pages = lot.reportPages;
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 1; i <= pages; i++) {
            String text = "BT /F1 16 Tf 72 720 Td (" + pdfText(title(lot)) + ") Tj 0 -24 Td (VIN "
                    + pdfText(lot.vin) + ") Tj 0 -24 Td (Condition report page " + i + " of " + pages
                    + ") Tj 0 -24 Td (Grade " + pdfText(lot.grade) + " " + pdfText(lot.announcement) + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents " + (5 + 2 * (i - 1))
                    + " 0 R /Resources << /Font << /F1 3 0 R >> >> >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return new Reply(200, "application/pdf", pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String pdfText(String s) {
        return s == null ? "" : s.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(")
                .replace(")", "\\)");
    }
}
