/*
 * Exercises the seller view as usdealer entering Atlanta Lane 1 under the second dealer of its
 * list, which consigns run 3. With lots 100101 and 100102 given results first, the lane is on that
 * run and the seller view opens by itself. That test then checks the view's figures and page URLs,
 * a floor bidder's bid, the seller's +$500 and sell presses, the run list and summary tabs, and
 * the way back. A second test opens the view by link on run 1, another consignor's lot, where it
 * stays locked. A third test sends stock and custom messages that a floor bidder must receive;
 * heard() reads its socket while letting the app run.
 */
package com.quarero.modules.livesale;

import static com.quarero.AppDriver.idleFor;
import static com.quarero.AppDriver.idleUntil;
import static com.quarero.AppDriver.rowTexts;
import static com.quarero.AppDriver.text;
import static com.quarero.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarero.AppDriver;
import com.quarero.R;
import com.quarero.modules.bidding.SellerViewPagerFragment;

import org.junit.Test;

import standin.StandInData;

/** The seller view of a consignor in the running sale (usdealer's Peach State Autos consigns run 3 of Atlanta Lane 1). */
public class SellerViewJobsTest extends LiveSaleTestBase {

    /** Logs in as usdealer and joins Atlanta Lane 1 as Peach State Autos. */
    void joinAsSeller() {
        login("usdealer", "Quarero#1");
        tapFirstLane("Atlanta");
        DealerSelectionFragment dealers = waitFor(DealerSelectionFragment.class);
        ListView dealerList = dealers.getView().findViewById(R.id.DealerList);
        // Position 1 is the second dealer; the adapter builds that row view and it is clicked.
        AppDriver.click(dealerList.getAdapter().getView(1, null, dealerList));
    }

    static Fragment tab(SellerViewPagerFragment seller, int frame) {
        // Returns null until that tab's fragment has been added, which is why the run list and
        // summary tabs are polled for before use.
        return seller.getChildFragmentManager().findFragmentById(frame);
    }

    /** Slides the remote rep lock of a tab to its end, as the user's thumb would. */
    static void unlock(View tab) {
        SeekBar slider = tab.findViewById(R.id.myseek);
        // setProgress alone reports no end of a touch, so the listener's onStopTrackingTouch is
        // called as a released thumb would.
        slider.setProgress(98);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
    }

    @Test
    public void theOwnLotOpensTheSellerViewWhosePressesReachTheLaneAndWhoseTabsShowTheSale() throws Exception {
        // Recording these two results before joining puts the lane on run 3, the user's own lot;
        // the second test skips this and finds run 1.
        StandInData.get().recordResult("100101", "PASSED", 0, null);
        StandInData.get().recordResult("100102", "PASSED", 0, null);
        joinAsSeller();
        // run 3 is the user's own lot: the seller view opens by itself on the Remote Rep tab
        SellerViewPagerFragment seller = waitFor(SellerViewPagerFragment.class);
        View rep = tab(seller, R.id.tabFrameRemoteRep).getView();
        assertEquals("Run# 3 -  2019 Honda Civic EX", text(rep, R.id.lotTitle));
        // The floor amount arrives after the view is shown, so it is polled; the guide amount is
        // read once the floor is in.
        assertTrue(idleUntil(() -> text(rep, R.id.floorAmount).equals("$ 14,200"), 10000));
        assertEquals("$ 15,100", text(rep, R.id.guideAmount));
        WebView summary = rep.findViewById(R.id.saleSummaryWebView);
        assertTrue(idleUntil(() -> shadowOf(summary).getLastLoadedUrl() != null, 10000));
        // The summary and lock screen pages both carry uid 41001 and a jwt, and both point at sale
        // 5001.
        assertTrue(shadowOf(summary).getLastLoadedUrl(), shadowOf(summary).getLastLoadedUrl().contains("/web/sellersummary?uid=41001&jwt=")
                && shadowOf(summary).getLastLoadedUrl().contains("#/mobileremoterep/5001/"));
        String lock = shadowOf((WebView) rep.findViewById(R.id.consignorList)).getLastLoadedUrl();
        assertTrue(lock, lock.contains("/web/lockscreen?uid=41001&jwt=") && lock.endsWith("&sale=5001"));

        TextView log = rep.findViewById(R.id.bidInfo);
        try (FloorBidder other = new FloorBidder("xborder", "2001", 5001)) {
            // bid("3", 11000) sends a BID line for run 3 with 10900.00 and 11000.00, and the rep's
            // log then names bidder AB4402.
            other.bid("3", 11000);
            assertTrue(idleUntil(() -> log.getText().toString().contains("AB4402 bids $11000"), 10000));
            unlock(rep);
            AppDriver.click(rep.findViewById(R.id.seller_500));
            assertTrue(idleUntil(() -> log.getText().toString().contains("Seller needs $500 more"), 10000));
            // The +$500 reaches the buyer side too: the bidding screen's button shows $ 11,500,
            // the $11,000 bid plus 500.
            assertTrue(idleUntil(() -> text(seller.getBiddingScreenFragment().getView(), R.id.BidButton).trim().equals("$ 11,500"), 10000));
            // Sell closes the lot to the high bidder at $11000, not at the raised $11,500 ask.
            AppDriver.click(rep.findViewById(R.id.sell));
            assertTrue(idleUntil(() -> log.getText().toString().contains("Sold to AB4402 for $11000"), 10000));
        }
        // the run list tab shows the sale's result, floor, guide and buyer from the seller socket's patch
        AppDriver.click(rep.findViewById(R.id.tabRunList));
        // The run list fragment is added after the tab switch, so both its presence and its
        // resumed state are awaited.
        assertTrue(idleUntil(() -> tab(seller, R.id.tabFrameRunlist) != null && tab(seller, R.id.tabFrameRunlist).isResumed(), 5000));
        View runlist = tab(seller, R.id.tabFrameRunlist).getView();
        assertTrue(idleUntil(() -> {
            // The ListView is looked up on every poll because it may appear inside
            // sellerLiveVehicleList only after the tab resumes.
            ListView rows = find(runlist.findViewById(R.id.sellerLiveVehicleList), ListView.class);
            return rows != null && rows.getAdapter() != null && rowTexts(rows).toString().contains("SOLD: $ 11,000");
        }, 10000));
        ListView rows = find(runlist.findViewById(R.id.sellerLiveVehicleList), ListView.class);
        // The sold row repeats the floor and guide seen on the rep tab, along with the sale price
        // and the buyer.
        assertTrue(texts(row(rows, "2019 Honda Civic")).containsAll(java.util.Arrays.asList(
                "SOLD: $ 11,000", "FLOOR: $ 14,200", "GUIDE: $ 15,100", "Carter Cars Buffalo")));
        AppDriver.click(runlist.findViewById(R.id.tabSummary));
        assertTrue(idleUntil(() -> tab(seller, R.id.tabFrameSummary) != null && tab(seller, R.id.tabFrameSummary).isResumed(), 5000));
        WebView page = tab(seller, R.id.tabFrameSummary).getView().findViewById(R.id.summaryPage);
        assertTrue(idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null, 10000));
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("#/auctions/5001/"));
        // Buyer View returns to the bidding screen, which stayed open
        AppDriver.click(tab(seller, R.id.tabFrameSummary).getView().findViewById(R.id.buyerViewLink));
        BiddingScreenFragment bidding = waitFor(BiddingScreenFragment.class);
        assertEquals("Run# 4 -  2015 Chevrolet Malibu LT", text(bidding.getView(), R.id.lotTitle));
    }

    @Test
    public void theSellerLinkOpensTheSellerViewWhichStaysLockedOnAnotherConsignorsLot() {
        joinAsSeller();
        // No results are recorded here, so the lane is still on run 1, another consignor's lot.
        BiddingScreenFragment bidding = waitFor(BiddingScreenFragment.class);
        assertTrue(idleUntil(() -> text(bidding.getView(), R.id.lotTitle).startsWith("Run# 1"), 15000));
        View link = bidding.getView().findViewById(R.id.sellerViewLink);
        assertEquals(View.VISIBLE, link.getVisibility());
        AppDriver.click(link);
        SellerViewPagerFragment seller = waitFor(SellerViewPagerFragment.class);
        View rep = tab(seller, R.id.tabFrameRemoteRep).getView();
        // run 1 is Southern Fleet Remarketing's: no figures of it, and the slider cannot unlock the controls
        idleFor(1500);
        assertEquals("n/a", text(rep, R.id.floorAmount));
        assertTrue(!rep.findViewById(R.id.myseek).isEnabled());
        AppDriver.click(rep.findViewById(R.id.buyerViewLink));
        // The same fragment instance comes back, so the seller view's visit did not rebuild the
        // bidding screen.
        assertTrue(waitFor(BiddingScreenFragment.class) == bidding);
    }

    @Test
    public void theMessageDialogSendsStockAndCustomMessagesToTheLaneAndDeletesACustomOne() throws Exception {
        StandInData.get().recordResult("100101", "PASSED", 0, null);
        StandInData.get().recordResult("100102", "PASSED", 0, null);
        // The floor bidder connects before the join, so it is already in the lane when the
        // messages go out.
        try (FloorBidder other = new FloorBidder("xborder", "2001", 5001)) {
            joinAsSeller();
            SellerViewPagerFragment seller = waitFor(SellerViewPagerFragment.class);
            View rep = tab(seller, R.id.tabFrameRemoteRep).getView();
            AppDriver.click(rep.findViewById(R.id.message));
            assertTrue(idleUntil(() -> messageDialog() != null && messageDialog().isResumed(), 5000));
            // a second press replaces the open dialog instead of stacking another one
            AppDriver.click(rep.findViewById(R.id.message));
            idleFor(500);
            // After 500 ms for a second dialog to show, exactly one carries the tag;
            // findFragmentByTag alone would not reveal a stacked second one.
            assertEquals(1, messageDialogs());
            View d = messageDialog().getView();
            assertEquals("3", text(d, R.id.txt_run));
            assertEquals("2019 Honda Civic", text(d, R.id.txt_vehicle_description));
            ListView messages = d.findViewById(R.id.stockMessageList);
            assertEquals(7, messages.getAdapter().getCount());

            // a stock message: tapped into the box, sent, shown to the lane's other bidders
            messages.performItemClick(null, rowIndex(messages, "Close, keep working"), 0);
            assertEquals("Close, keep working", text(d, R.id.messageInput));
            AppDriver.click(d.findViewById(R.id.btnSend));
            // The floor bidder must read the exact line bidder.AddInfo("...") from the auction
            // server.
            assertTrue(heard(other, "bidder.AddInfo(\"Close, keep working\");", 10000));
            // The input is cleared after sending, and the list stays at 7, since a stock message
            // is not added again.
            assertEquals("", text(d, R.id.messageInput));
            assertEquals(7, messages.getAdapter().getCount());

            // a custom message is sent and kept at the end of the list
            ((TextView) d.findViewById(R.id.messageInput)).setText("Floor drops to 13500 at noon");
            AppDriver.click(d.findViewById(R.id.btnSend));
            assertTrue(heard(other, "bidder.AddInfo(\"Floor drops to 13500 at noon\");", 10000));
            TextView log = d.findViewById(R.id.bidInfo);
            assertTrue(idleUntil(() -> log.getText().toString().contains("Floor drops to 13500 at noon"), 5000));
            // A custom message is appended after the 7 stock ones at index 7, and it is saved as a
            // JSON array in the "Liveblock" preferences under "USCustomMessage".
            assertEquals(8, messages.getAdapter().getCount());
            assertEquals(7, rowIndex(messages, "Floor drops to 13500 at noon"));
            String kept = base.getSharedPreferences("Liveblock", Context.MODE_PRIVATE).getString("USCustomMessage", null);
            assertEquals("[\"Floor drops to 13500 at noon\"]", kept);

            // swiping its row open shows Delete, which removes it
            View row = messages.getAdapter().getView(7, null, messages);
            ((com.daimajia.swipe.SwipeLayout) row.findViewById(R.id.messageSwipeLayout)).open(false);
            // The row view for position 7 is opened without animation, as a swipe would leave it,
            // so its Delete icon can be clicked.
            AppDriver.click(row.findViewById(R.id.swipeIconRemove));
            // Delete removes the message from both the list and the saved array, which becomes
            // "[]".
            assertEquals(7, messages.getAdapter().getCount());
            assertEquals("[]", base.getSharedPreferences("Liveblock", Context.MODE_PRIVATE).getString("USCustomMessage", null));

            AppDriver.click(d.findViewById(R.id.closeButton));
            assertTrue(idleUntil(() -> messageDialog() == null, 5000));
        }
    }

    android.support.v4.app.DialogFragment messageDialog() {
        // Returns null when no fragment has the tag; the test uses this to see that the dialog has
        // closed.
        return (android.support.v4.app.DialogFragment) base.getSupportFragmentManager().findFragmentByTag("message_dialog");
    }

    int messageDialogs() {
        int n = 0;
        for (Fragment f : base.getSupportFragmentManager().getFragments()) {
            n += "message_dialog".equals(f.getTag()) ? 1 : 0;
        }
        return n;
    }

    /** Whether another bidder of the lane gets the line from the auction server within the time. */
    static boolean heard(FloorBidder bidder, String line, long millis) throws Exception {
        // The deadline is wall-clock time. Each read blocks at most 200 ms before a
        // SocketTimeoutException, which is caught, so the loop idles the app 30 ms and reads
        // again.
        long end = System.currentTimeMillis() + millis;
        bidder.socket.setSoTimeout(200);
        java.io.InputStream in = bidder.socket.getInputStream();
        // current is kept across passes, so a line cut short by a timeout is completed on the next
        // read.
        StringBuilder current = new StringBuilder();
        while (System.currentTimeMillis() < end) {
            idleFor(30);
            try {
                for (int c = in.read(); c != -1; c = in.read()) {
                    if (c == '\n') {
                        // Only a whole line equal to the expected one matches; any other line is
                        // dropped at its newline.
                        if (current.toString().equals(line)) {
                            return true;
                        }
                        current.setLength(0);
                    } else {
                        current.append((char) c);
                    }
                }
                // read returned -1, meaning the stream ended, so the line can no longer come.
                return false;
            } catch (java.net.SocketTimeoutException e) {
                // nothing more yet
            }
        }
        return false;
    }
}
