/*
 * Checks the live sale of an Indy user. The schedule lists one row per running lane with the
 * Pickles icon and shows a tutorial overlay. A tap on a lane opens the bidding screen, where a bid
 * makes the user the winner until a second floor buyer bids. The second buyer is added to
 * StandInData at run time with a dealership of its own and bids through a FloorBidder that is
 * closed after use.
 */
package com.quarero.modules.livesale;

import static com.quarero.AppDriver.idleUntil;
import static com.quarero.AppDriver.resId;
import static com.quarero.AppDriver.rowTexts;
import static com.quarero.AppDriver.text;
import static com.quarero.AppDriver.tutorialOverlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quarero.AppDriver;
import com.quarero.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandInData;

/** The live sale of an Indy user (pickles.buyer, org 10075): one row per running lane, joined with a tap. */
public class IndyLiveSaleJobsTest extends LiveSaleTestBase {

    @Before
    public void indyRun() {
        AppDriver.startIndyRun();
    }

    @Test
    public void liveSaleShowsOneRowPerRunningLaneAndTheTutorial() {
        login("pickles.buyer", "Pickles#1");
        LiveScheduleListFragment list = openSchedule();
        Dialog overlay = tutorialOverlay("Tap a running sale to join the live auction.");
        assertNotNull("no live sale tutorial", overlay);
        AppDriver.click(overlay.findViewById(R.id.buttonClose));
        assertFalse(overlay.isShowing());

        // Sydney's lane runs; Brisbane's sale is tomorrow
        assertEquals(List.of("Sydney Lane 1 (4)"), rowTexts(list.liveScheduleListView));
        // The first row's view is built straight from the adapter so its icons can be checked
        // without the list laying out.
        View row = list.liveScheduleListView.getAdapter().getView(0, null, list.liveScheduleListView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.bidding_schedule_item_icon).getVisibility());
        assertEquals(R.drawable.ic_launcher_pickles_pro,
                resId(((ImageView) row.findViewById(R.id.bidding_schedule_item_icon)).getDrawable()));
        assertEquals(View.GONE, row.findViewById(R.id.bidding_schedule_item_icon_closed).getVisibility());
    }

    @Test
    public void aTapJoinsTheLaneAndABidWinsUntilAnotherBidderOutbids() throws Exception {
        login("pickles.buyer", "Pickles#1");
        LiveScheduleListFragment list = openSchedule();
        // Taps position 0 without a row view, which is the Sydney lane listed above.
        list.liveScheduleListView.performItemClick(null, 0, 0);
        BiddingScreenFragment bidding = waitFor(BiddingScreenFragment.class);
        // The screen is ready only when a lot title has arrived and the bid button is enabled;
        // both come asynchronously from the lane.
        assertTrue("no lot", idleUntil(() -> text(bidding.getView(), R.id.lotTitle).length() > 0
                && bidding.getBiddingData().isSetBidBtnEnabled(), 15000));
        View v = bidding.getView();
        assertEquals("Sydney Lane 1", text(v, R.id.saleCaption));
        assertTrue(text(v, R.id.lotTitle), text(v, R.id.lotTitle).contains("Hilux"));
        Button bid = v.findViewById(R.id.BidButton);
        assertEquals(R.drawable.bidder_normal, resId(bid.getBackground()));
        assertEquals("$ 28,000", bid.getText().toString().trim());

        // The bid control must be switched on before the bid button places a bid.
        AppDriver.click(v.findViewById(R.id.bid_control));
        AppDriver.click(bid);
        assertTrue(text(v, R.id.bidInfo), idleUntil(() -> resId(bid.getBackground()) == R.drawable.bidder_winning, 10000));
        // After the user's bid the button offers the next step: 28,000 plus 250 is 28,250.
        assertEquals("$ 28,250", bid.getText().toString().trim());

        // the lane names its high bidder raw on an Indy lane; another buyer's name is an outbid
        try (FloorBidder other = new FloorBidder(secondBuyer(), "P3002", 7001)) {
            other.bid("1", 28250);
            assertTrue(text(v, R.id.bidInfo), idleUntil(() -> resId(bid.getBackground()) == R.drawable.bidder_outbid, 10000));
            // The other buyer's 28,250 leads the lane, so the button moves up one more 250 step to
            // 28,500.
            assertEquals("$ 28,500", bid.getText().toString().trim());
        }

        // However many lot updates came, the bidding screen's tutorial is up once, and one close ends it.
        String tip = "Turn the toggle on, then tap the bid button to bid.";
        // Counts only dialogs that are still showing and contain the tip, so repeated lot updates
        // that opened the overlay again would give a count above 1.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains(tip)).count());
        AppDriver.click(tutorialOverlay(tip).findViewById(R.id.buttonClose));
        assertNull(tutorialOverlay(tip));
    }

    // ---- helpers ----

    /** Another buyer of the org with a dealership of its own in Sydney's running sale. */
    private static String secondBuyer() {
        StandInData data = StandInData.get();
        synchronized (data) {
            // The new account shares pickles.buyer's orgs, so it bids in the same org's sale.
            StandInData.Account buyer = data.account("pickles.buyer");
            StandInData.Account other = new StandInData.Account();
            other.userName = "pickles.floor";
            other.userId = "51002";
            other.firstName = "Sam";
            other.lastName = "Hill";
            other.orgs = buyer.orgs;
            StandInData.Dealer dealer = new StandInData.Dealer();
            dealer.dealerId = "P3002";
            dealer.name = "Hill Cars";
            dealer.businessId = "PB3002";
            dealer.homeAuctionOrgId = "10075";
            // Franchise "7001" matches the number the test hands to FloorBidder along with dealer
            // P3002.
            dealer.franchiseList = "7001";
            dealer.role = "1";
            dealer.bidBadge = "302";
            // Status "0" leaves the badge usable; "1" holds bidding in LiveSaleJobsTest.
            dealer.bidBadgeStatus = "0";
            other.dealers = List.of(dealer);
            // Added under the data's lock, so the account is in place before FloorBidder looks up
            // its username.
            data.accounts.add(other);
        }
        return "pickles.floor";
    }
}
