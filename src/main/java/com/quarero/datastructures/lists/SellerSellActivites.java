/*
 * Records sell activities, each keyed by consignor id plus run id and holding an int price.
 * Callers then ask whether a given price is below a recorded one. addActivity acts as an upsert: a
 * matching key has its price replaced, otherwise an entry is appended, so while only addActivity
 * adds entries there is at most one per key. Lookup, check and removal all match on the key
 * through isSameSellActivity and ignore the price.
 */
package com.quarero.datastructures.lists;

import java.util.ArrayList;
import java.util.Iterator;

public class SellerSellActivites {


    /**
     * An inner (non-static) class, so each instance is tied to an enclosing SellerSellActivites.
     */
    public class SellerSellActivity {
        protected String ConsignorId;
        protected String RunId;
        protected int SellPrice;

        public void setSellPrice(int sellPrice) {
            SellPrice = sellPrice;
        }

        SellerSellActivity(String consignorID, String runId, int sellPrice) {
            ConsignorId = consignorID;
            RunId = runId;
            SellPrice = sellPrice;
        }

        public boolean isSameSellActivity(SellerSellActivity operant) {
            boolean result = false;
            // Calls equals on this object's ids, so a null ConsignorId or RunId here throws
            // NullPointerException. Nulls in operant simply fail to match.
            if (ConsignorId.equals(operant.ConsignorId) && RunId.equals(operant.RunId)) {
                result = true;
            }

            return result;
        }

        /**
         * Despite its name, this is true when the stored price is strictly above operant's price
         * for the same key. For example, stored 500 against 400 gives true, while 500 against 500
         * gives false.
         */
        public boolean isLessSellPrice(SellerSellActivity operant) {
            boolean result = false;
            if (isSameSellActivity(operant)) {
                if (SellPrice > operant.SellPrice) {
                    result = true;
                }
            }
            return result;
        }

    }

    private ArrayList<SellerSellActivity> activities = new ArrayList<>();

    /**
     * For example, adding ("C1","R1",300) and then ("C1","R1",250) leaves one entry at 250.
     */
    public void addActivity(String consignorID, String runId, int price) {
        SellerSellActivity newActivity = new SellerSellActivity(consignorID, runId, price);
        boolean modified = false;
        // The empty-list branch and the no-match branch both append, so the result is the same
        // either way.
        if (!activities.isEmpty()) {
            for (SellerSellActivity iteration : activities) {
                if (iteration.isSameSellActivity(newActivity)) {
                    iteration.setSellPrice(newActivity.SellPrice);
                    modified = true;
                    break;
                }
            }
            if (!modified) {
                activities.add(newActivity);
            }
        } else {
            activities.add(newActivity);
        }
    }

    /**
     * True if any entry with this key has a stored price above price. An empty list or an unknown
     * key gives false.
     */
    public boolean checkSellprice(String consignorID, String runId, int price) {
        boolean result = false;
        if (!activities.isEmpty()) {
            SellerSellActivity newActivity = new SellerSellActivity(consignorID, runId, price);
            for (SellerSellActivity iteration : activities) {
                if (iteration.isLessSellPrice(newActivity)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public void removeAllActivity() {
        if (!activities.isEmpty()) {
            activities.clear();
        }
    }

    /**
     * Price only fills the probe object. Every entry with this key is removed through the
     * iterator, which avoids a ConcurrentModificationException while looping.
     */
    public void removeActivity(String consignorID, String runId, int price) {
        if (!activities.isEmpty()) {
            SellerSellActivity newActivity = new SellerSellActivity(consignorID, runId, price);
            Iterator<SellerSellActivity> iterator = activities.iterator();
            while (iterator.hasNext()) {
                SellerSellActivity iteration = iterator.next();
                if (iteration.isSameSellActivity(newActivity)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns -1 when nothing matches. If there are several matches, the last one in the list
     * wins.
     */
    public int getSellPrice(String consignorID, String runId) {
        int result = -1;
        SellerSellActivity newActivity = new SellerSellActivity(consignorID, runId, 0);
        for (SellerSellActivity iteration : activities) {
            if (iteration.isSameSellActivity(newActivity)) {
                result = iteration.SellPrice;
            }
        }
        return result;
    }
}
