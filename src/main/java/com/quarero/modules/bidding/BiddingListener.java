/*
 * Host callbacks for leaving bidding, header layout and sale input.
 */
package com.quarero.modules.bidding;

import java.util.ArrayList;

public interface BiddingListener {

    void exitBidding();

    boolean isBiddingMenuAlwaysShow();

    ArrayList<SaleItemInput> getSaleInput();

}
