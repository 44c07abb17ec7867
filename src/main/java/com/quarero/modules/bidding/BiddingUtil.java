/*
 * Holds the shared keys and status codes used in the bidding screens' arguments and broadcasts. It
 * also has helpers that turn a sale id into display text from MyAuctionList, or into SaleItem
 * entries. Each text helper falls back to the sale id as text when the auction list or the auction
 * is missing.
 */
package com.quarero.modules.bidding;

import com.quarero.datastructures.lists.Auction;
import com.quarero.datastructures.lists.MyAuctionList;

import java.util.ArrayList;

public class BiddingUtil {
    public static final String BIDDING_STATUS_TITLE_KEY = "bidding_status_title_changed";
    /**
     * Codes sent under BIDDING_STATUS_ACTION_CODE; the proxy page sends the entering and stopping
     * PSI codes.
     */
    public static final int BIDDING_STATUS_TITLE_CHANGED = 11;
    public static final int BIDDING_STATUS_THUMBNAIL_CHANGED = 12;
    public static final int BIDDING_STATUS_BIDBUTTON_CHANGED = 13;
    public static final int BIDDING_STATUS_DISCONNECT = 14;
    public static final int BIDDING_STATUS_ENTERING_PSI = 15;
    public static final int BIDDING_STATUS_STOPPING_PSI = 16;

    public static final String BIDDING_STATUS_ACTION = "com.quarero.bidding_status_action";
    public static final String BIDDING_STATUS_SALEID = "bidding_status_saleid";
    public static final String BIDDING_STATUS_ACTION_CODE = "bidding_status_action_code";

    public static final String SALE_ID_KEY = "sale_id_key";
    public static final String SALE_AUTOJOIN_KEY = "sale_autojoin_key";
    public static final String SALE_LIST_KEY = "sale_list_key";

    public static String getSaleCaption(int saleId) {
        String ret;
        MyAuctionList myAuctionList = MyAuctionList.getMyAuctionList();
        if (myAuctionList != null) {
            Auction auction = myAuctionList.getAuction(saleId);
            if (auction != null) {
                ret = auction.getCaption();
            } else {
                ret = "" + saleId;
            }
        } else {
            ret = "" + saleId;
        }
        return ret;
    }

    public static String getSaleInfo(int saleId) {
        String ret;
        MyAuctionList myAuctionList = MyAuctionList.getMyAuctionList();
        if (myAuctionList != null) {
            Auction auction = myAuctionList.getAuction(saleId);
            if (auction != null) {
                // Gives the begin date, a space, the begin time, then " (Open)"; only an isClosed
                // value of exactly "1" gives " (Closed)".
                ret = auction.getBeginDate() + " " + auction.getBeginTime();
                ret += " (" + (auction.getIsClosed().equals("1") ? "Closed" : "Open") + ")";
            } else {
                ret = "" + saleId;
            }
        } else {
            ret = "" + saleId;
        }
        return ret;
    }

    /**
     * Appends to the given list a SaleItem holding only the sale id for each input, then returns
     * that list. A null or empty input returns the list untouched; otherwise a list still empty
     * afterwards comes back as null, and a failure on one item just skips it.
     */
    public static ArrayList<SaleItem> createSaleItemList(ArrayList<SaleItem> saleItemList, ArrayList<SaleItemInput> saleInputList) {
        if (saleInputList != null && saleInputList.size() > 0) {
            for (SaleItemInput saleItemInput : saleInputList) {
                try {
                    SaleItem saleItem = new SaleItem();
                    saleItem.setSaleId(saleItemInput.getSaleId());
                    saleItemList.add(saleItem);

                } catch (Exception e) {

                }
            }
            if (saleItemList.size() == 0) {
                saleItemList = null;
            }
        }
        return saleItemList;
    }
}
