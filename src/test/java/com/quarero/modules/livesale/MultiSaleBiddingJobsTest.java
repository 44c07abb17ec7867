/*
 * Walks multi-sale bidding as sampleuser, for whom entering a lane opens BiddingActivity. The
 * first lane's row follows its lot and asking price, and a floor bidder's bid raises that price. A
 * second sale is then added from the picker and joined, removed after a confirmation, and Close
 * all finishes the activity. The helpers read the RecyclerView's attached rows, wait for a resumed
 * dialog fragment, and find a sale's page by the sale id in its arguments.
 */
package com.quarero.modules.livesale;

import static com.quarero.AppDriver.idleFor;
import static com.quarero.AppDriver.idleUntil;
import static com.quarero.AppDriver.texts;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.quarero.AppDriver;
import com.quarero.R;
import com.quarero.modules.bidding.BiddingActivity;
import com.quarero.modules.bidding.BiddingProxyFragment;
import com.quarero.modules.bidding.SalePickerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInData;

/** Bidding in several sales at once, which the app opens for the user "sampleuser" (Atlanta Lanes 1 and 2 running). */
public class MultiSaleBiddingJobsTest extends LiveSaleTestBase {

    @Test
    public void aJoinedLaneOpensMultiSaleBiddingWhereSalesAreAddedJoinedFollowedAndRemoved() throws Exception {
        // Sale 5002 is set running before login, so the picker opened later offers Atlanta Lane 2
        // among the running lanes.
        StandInData.get().sale(5002).state = "running";
        login("sampleuser", "Sample#1");
        tapFirstLane("Atlanta");
        BiddingActivity activity = AppDriver.follow(BiddingActivity.class, 10000).get();
        RecyclerView rows = activity.findViewById(R.id.listView);

        // the joined lane's page bids at once; its row in the list follows the lot and the bid button
        assertTrue(idleUntil(() -> rowTexts(rows).toString().contains("Run# 1 -  2018 Toyota Camry SE"), 20000));
        assertTrue(rowTexts(rows).toString(), rowTexts(rows).get(0).contains("$ 9,500"));
        try (FloorBidder other = new FloorBidder("usdealer", "1001", 5001)) {
            // bid("1", 9500) sends a BID line for run 1 with 9400.00 and 9500.00; the row's ask
            // then moves from $ 9,500 to $ 9,600. Leaving the try block sends LOGOUT and closes
            // the socket.
            other.bid("1", 9500);
            assertTrue(idleUntil(() -> rowTexts(rows).get(0).contains("$ 9,600"), 10000));
        }

        // Add: the picker lists the running lanes; Atlanta Lane 2 gets a page with Join
        AppDriver.click(activity.findViewById(R.id.addSale));
        SalePickerFragment picker = waitForDialog(activity, SalePickerFragment.class);
        ListView running = picker.getView().findViewById(R.id.runningSaleListView);
        View lane2 = row(running, "Atlanta Lane 2");
        AppDriver.click(lane2.findViewById(R.id.btn_add_running_lane));
        // Adding a sale adds both a list row and a pager page, and the pager moves to the new page
        // at index 1.
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() == 2, 5000));
        ViewPager pager = activity.findViewById(R.id.biddingPager);
        assertTrue(idleUntil(() -> pager.getAdapter().getCount() == 2 && pager.getCurrentItem() == 1, 5000));
        BiddingProxyFragment page = proxyOf(activity, 5002);
        View join = page.getView().findViewById(R.id.joinButton);
        // An added sale's page starts unjoined, with Join enabled until it is pressed.
        assertTrue(join.isEnabled());
        AppDriver.click(join);
        assertTrue(idleUntil(() -> rowTexts(rows).toString().contains("Run# 1 -  2017 Nissan Altima 2.5 S"), 20000));
        // its own lane's asking price, not the first lane's $ 9,600
        assertTrue(rowTexts(rows).toString(), idleUntil(() -> rowTexts(rows).get(1).contains("$ 7,000"), 5000));
        // With View.class, find matches the root itself, so this asserts that the joined page's
        // view holds a biddingContainer.
        assertTrue(find(page.getView().findViewById(R.id.biddingContainer), View.class) != null);

        // Remove: a joined sale asks first; then its row and page go
        AppDriver.click(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.saleRemove));
        // Removing a joined sale asks for confirmation, and the positive button gives it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() == 1 && pager.getAdapter().getCount() == 1, 5000));
        assertTrue(rowTexts(rows).get(0).contains("Toyota Camry"));

        // Close all ends multi-sale bidding
        AppDriver.click(activity.findViewById(R.id.closeAll));
        assertTrue(activity.isFinishing());
    }

    /**
     * Idles 50 ms first so pending adapter changes are laid out. Only attached children are read,
     * in child order, and each row's texts are joined by " | ".
     */
    static List<String> rowTexts(RecyclerView list) {
        idleFor(50);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" | ", texts(list.getChildAt(i))));
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T waitForDialog(FragmentActivity activity, Class<T> type) {
        // A one-element array holds the result because the lambda can capture only effectively
        // final locals. The loop has no break, so the last resumed match is kept, and the
        // unchecked cast holds because only instances of type are stored.
        Fragment[] found = new Fragment[1];
        assertTrue(idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isResumed()) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        }, 5000));
        return (T) found[0];
    }

    static BiddingProxyFragment proxyOf(FragmentActivity activity, int saleId) {
        for (Fragment f : activity.getSupportFragmentManager().findFragmentByTag("bidding_pager_fragment")
                .getChildFragmentManager().getFragments()) {
            // A page without the sale id argument reads as -1, which no real sale id matches.
            if (f instanceof BiddingProxyFragment && f.getArguments().getInt(com.quarero.modules.bidding.BiddingUtil.SALE_ID_KEY, -1) == saleId) {
                return (BiddingProxyFragment) f;
            }
        }
        throw new AssertionError("no page of sale " + saleId);
    }
}
