/*
 * Stand-in for the app's servers (not part of the app): the seller's remote-rep feed that the web socket
 * stand-in (LmsSocket) serves at sellersummary_live_url + "?sale=<sale>&uid=<user id>&token=<token>"
 * (R.string.url_web_socket_remote_rep). It holds one data patch per sale and user: the lots of the sale
 * consigned by the user's dealerships (business id without its 2-letter prefix = the lot's consignor id),
 * grouped by dealership, with their results, prices, floor and guide prices and buyers. A seller socket gets
 * it when it opens and again whenever a lot of its sale sells or passes (LmsSocket.saleResult, called by the
 * auction stand-in).
 */
package standin;

import com.google.gson.JsonObject;

import standin.StandInData.Account;
import standin.StandInData.Dealer;
import standin.StandInData.Lot;
import standin.StandInData.Purchase;
import standin.StandInData.Sale;

final class RemoteRep {

    private RemoteRep() {
    }

    /** The data patch of a sale for a user, or null when there is no such sale or user. */
    static String patch(String saleId, String userId) {
        StandInData data = StandInData.get();
        synchronized (data) {
            Sale sale = saleId == null ? null : data.sale(saleId);
            Account account = data.accountByUserId(userId);
            if (sale == null || account == null) {
                return null;
            }
            JsonObject byConsignor = new JsonObject();
            for (Dealer dealer : account.dealers) {
                JsonObject myLots = new JsonObject();
                int transacted = 0;
                int remaining = 0;
                for (Lot lot : data.lots(sale.aucId)) {
                    if (dealer.businessId == null || dealer.businessId.length() <= 2
                            || !dealer.businessId.substring(2).equals(lot.consignorId)) {
                        continue;
                    }
                    if (lot.status == null) {
                        remaining++;
                    } else {
                        transacted++;
                    }
                    myLots.add(lot.vehId, lot(data, lot));
                }
                if (transacted + remaining > 0) {
                    JsonObject consignor = new JsonObject();
                    consignor.addProperty("transacted", transacted);
                    consignor.addProperty("remaining", remaining);
                    consignor.add("myLots", myLots);
                    byConsignor.add(dealer.name, consignor);
                }
            }
            JsonObject auction = new JsonObject();
            auction.addProperty("auctionID", String.valueOf(sale.aucId));
            auction.addProperty("city", sale.lane.location.name);
            auction.addProperty("lane", sale.lane.name);
            auction.addProperty("locationID", String.valueOf(sale.lane.location.locId));
            auction.addProperty("time", data.beginTime(sale));
            auction.addProperty("country", data.orgOf(sale).country);
            auction.add("byConsignor", byConsignor);
            JsonObject value = new JsonObject();
            value.add(String.valueOf(sale.aucId), auction);
            JsonObject patch = new JsonObject();
            patch.addProperty("kind", "remoterep");
            patch.addProperty("op", "replace");
            patch.addProperty("path", "/");
            patch.add("value", value);
            JsonObject message = new JsonObject();
            message.addProperty("type", "patch");
            message.addProperty("kind", "remoterep");
            com.google.gson.JsonArray patches = new com.google.gson.JsonArray();
            patches.add(patch);
            message.add("patch", patches);
            return message.toString();
        }
    }

    private static JsonObject lot(StandInData data, Lot lot) {
        JsonObject o = new JsonObject();
        Purchase purchase = data.purchase(lot.vehId);
        o.addProperty("status", lot.status == null ? "" : lot.status);
        o.addProperty("price", purchase == null ? 0 : purchase.price);
        o.addProperty("floorprice", lot.floorPrice);
        o.addProperty("guidebook", lot.guidePrice);
        o.addProperty("make", lot.make);
        o.addProperty("model", lot.model);
        o.addProperty("year", Integer.parseInt(lot.year));
        o.addProperty("series", lot.series);
        o.addProperty("run", Integer.parseInt(lot.runId));
        Account buyer = purchase == null ? null : data.accountOfDealer(purchase.dealerId);
        Dealer dealer = buyer == null ? null : data.dealer(buyer, purchase.dealerId);
        o.addProperty("name", dealer == null ? "" : dealer.name);
        o.addProperty("userName", buyer == null ? "" : buyer.userName);
        o.addProperty("consignor", lot.consignor);
        o.addProperty("consignorid", lot.consignorId);
        o.addProperty("grade", lot.grade);
        o.addProperty("auto_grade", lot.autograde);
        return o;
    }
}
