/*
 * Callback for changes to an auction's watch state and automatic bid.
 */
package com.quarero.modules.common;

public interface WatchUpdateListener {
    public void updateWatch(String auctionId, boolean is_watching);


    void updateAutoBid(String auctionId, int maxBidAmount, String bidAmoundChanged);
}
