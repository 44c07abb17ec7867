/*
 * Keeps a single shared list of proxy bid items, created lazily in getProxyBidList. Callers fill
 * proxyBidItems and then call convertProxyBidToMap, which builds the vehicle-id index that the
 * static lookups read. Until that call succeeds, both lookups return null for every id.
 */
package com.quarero.datastructures.lists;

import java.util.ArrayList;
import java.util.HashMap;

public class ProxyBidList {

    /**
     * Declared volatile so that a thread taking the unlocked path sees the instance only after it
     * is fully built.
     */
    private static volatile ProxyBidList proxyBidList = null;

    public String statuscode;
    public ArrayList<ProxyBidItem> proxyBidItems;
    public HashMap<String, ProxyBidItem> proxyBidItemsMap;

    private ProxyBidList() {

    }

    public static ProxyBidList getProxyBidList() {
        if (proxyBidList == null)
            synchronized (ProxyBidList.class) {
                // The second check inside the lock lets two threads that both saw null create only
                // one instance.
                if (proxyBidList == null) {
                    ProxyBidList list = new ProxyBidList();
                    // The list is set before the instance is published, while the map stays null
                    // until convertProxyBidToMap runs.
                    list.proxyBidItems = new ArrayList<>();
                    proxyBidList = list;
                }
            }
        return proxyBidList;
    }

    public void convertProxyBidToMap() {
        // On a null or empty list the previous map, if there is one, is kept as it is rather than
        // cleared.
        if (proxyBidItems != null && proxyBidItems.size() > 0) {
            proxyBidItemsMap = new HashMap<>();
            for (ProxyBidItem item : proxyBidItems) {
                // A repeated vehId overwrites the earlier entry, so the last item in list order
                // wins.
                proxyBidItemsMap.put(item.vehId, item);
            }
        }
    }

    public static String getAutoBidAmount(String vehicleId) {
        if (vehicleId != null
                && ProxyBidList.getProxyBidList().proxyBidItemsMap != null
                && ProxyBidList.getProxyBidList().proxyBidItemsMap.containsKey(vehicleId))
            return ProxyBidList.getProxyBidList().proxyBidItemsMap.get(vehicleId).getAmount();

        return null;
    }

    public static String getAutoBidDealerName(String vehicleId) {
        String dealer = null;
        if (vehicleId != null
                && ProxyBidList.getProxyBidList().proxyBidItemsMap != null
                && ProxyBidList.getProxyBidList().proxyBidItemsMap.containsKey(vehicleId)) {
            String dealerId = ProxyBidList.getProxyBidList().proxyBidItemsMap.get(vehicleId).getDealerId();
            // Returns whatever MultiDealerList gives for this dealer id. The method returns null
            // for a null or unindexed vehicle id.
            dealer = MultiDealerList.getMultiDealerList().getDealerNameById(dealerId);
        }
        return dealer;
    }

}
