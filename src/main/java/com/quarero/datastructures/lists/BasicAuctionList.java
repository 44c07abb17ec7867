/*
 * Holds a list of Auction records and a status code, and answers lookups over that list by auction
 * ID.
 */
package com.quarero.datastructures.lists;

import java.util.ArrayList;

public class BasicAuctionList {

    public ArrayList<Auction> sales ;
    public String statuscode;

    public ArrayList<Auction> getSales() {
        return sales;
    }

    public void setSales(ArrayList<Auction> sales) {
        this.sales = sales;
    }

    public String getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

    /**
     * Scans the whole list and skips null entries. A matching entry whose isRunning is "0" does
     * not stop the scan, so when two entries share an ID, either one running gives true.
     */
    public boolean isRunning(int aucId) {
        if(sales != null) {
            for(int i = 0; i < sales.size(); i++) {
                Auction auction = sales.get(i);
                if(auction != null && auction.getAucId() == aucId && !auction.getIsRunning().equals("0")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Text that Integer.parseInt rejects, such as null, "" or " 12", lands in the catch and gives
     * false, as does any exception thrown by the scan.
     */
    public boolean isRunning(String sAucId) {
        boolean result;
        try {
            int aucId = Integer.parseInt(sAucId);
            result = isRunning(aucId);
        } catch(Exception e) {
            result = false;
        }

        return result;
    }
    /**
     * Null, empty or "0" returns the same list reference, not a copy. Any other ID yields a new
     * one-element list holding the first match, and when nothing matches, sales stays null.
     */
    public BasicAuctionList getSingleAuction(String auctionID) {
        BasicAuctionList result = new BasicAuctionList();
        result.statuscode = this.statuscode;

        if(auctionID == null || auctionID.length() < 1 || auctionID.equals("0")) {
            result.sales = this.sales;
        } else {
            if(this.sales != null) {
                for (Auction currAuction : this.sales) {
                    if(auctionID.equals(currAuction.aucId + "")) {
                        ArrayList<Auction> salesNew = new ArrayList<Auction>();
                        salesNew.add(currAuction);
                        result.sales = salesNew;
                        break;
                    }
                }
            }
        }

        return result;
    }
}
