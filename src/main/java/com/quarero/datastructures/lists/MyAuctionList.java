/*
 * Keeps one process-wide SparseArray of auctions keyed by integer auction id, created lazily and
 * replaced by reset. Lookups accept the id as an int or as text.
 */
package com.quarero.datastructures.lists;

import android.util.SparseArray;

public class MyAuctionList {

    public String statuscode;
    public SparseArray<Auction> auctions;

    private static volatile MyAuctionList myAuctionList = null;

    private MyAuctionList() {

    }

    public static MyAuctionList getMyAuctionList() {
        if (myAuctionList == null) {
            synchronized (MyAuctionList.class) {
                if (myAuctionList == null) {
                    MyAuctionList created = new MyAuctionList();
                    // auctions is set before the instance is published, so a freshly created
                    // instance never has a null array.
                    created.auctions = new SparseArray<Auction>();
                    myAuctionList = created;
                }
            }
        }
        return myAuctionList;
    }

    public Auction getAuction(int aucId) {
        // SparseArray.get returns null for an id that is not present.
        return auctions.get(aucId);
    }

    public Auction getAuction(String aucIdStr) {
        // Any parse failure, such as null or "12a", returns null instead of throwing.
        try {
            int aucId = Integer.parseInt(aucIdStr);
            return getAuction(aucId);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Publishes a new empty instance; code still holding the old one keeps its old auctions.
     */
    public static void reset(){
        MyAuctionList created = new MyAuctionList();
        created.auctions = new SparseArray<Auction>();
        myAuctionList = created;
    }




    public SparseArray<Auction> getAuctions() {
        return auctions;
    }

    public void setAuctions(SparseArray<Auction> auctions) {
        this.auctions = auctions;
    }

    public String getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }
}
