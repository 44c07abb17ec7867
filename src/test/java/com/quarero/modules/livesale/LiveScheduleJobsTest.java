/*
 * Checks the live sale schedule as usdealer, a user with two dealerships: the city list and its
 * counts, search and the watched filter, refresh after a lot is added, a city's lanes and their
 * consignors page, a lane list emptied by refresh, and dealer selection on entering a lane. Each
 * test logs in and reaches the screens through the base class helpers. It polls with idleUntil
 * because lists fill later on the main looper. Each change to StandInData is made under the data
 * object's own lock, the one reports() takes, before the app is made to reload.
 */
package com.quarero.modules.livesale;

import static com.quarero.AppDriver.idleUntil;
import static com.quarero.AppDriver.rowTexts;
import static com.quarero.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.quarero.AppDriver;
import com.quarero.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import standin.StandInData;
/** The live sale schedule, its lanes and the dealer choice, as a dealer with two dealerships (usdealer). */
public class LiveScheduleJobsTest extends LiveSaleTestBase {

    @Test
    public void scheduleShowsCitiesWithCountsAndSearchesFiltersWatchedAndRefreshes() {
        // The watch entry is stored before login, so the first schedule load already has it; the
        // watched filter below keeping only Dallas rests on this entry for vehicle 100401 of sale
        // 5004.
        StandInData data = StandInData.get();
        StandInData.WatchEntry watch = new StandInData.WatchEntry();
        watch.vehId = "100401";
        watch.aucId = "5004";
        watch.dealerId = "1001";
        data.watchList(data.account("usdealer")).put(watch.vehId, watch);
        login("usdealer", "Quarero#1");
        LiveScheduleListFragment list = openSchedule();
        // Atlanta's 8 is the sum of its two lanes' counts, 5 and 3, which the lane list test
        // asserts.
        assertEquals(Arrays.asList("GA - ADESA Atlanta (8)", "TX - ADESA Dallas (3) | (1)"), rowTexts(list.liveScheduleListView));

        list.searchView.setQuery("dallas", false);
        // The count is polled rather than read right away, since the filtered adapter may update
        // after setQuery returns.
        assertTrue(idleUntil(() -> list.liveScheduleListView.getAdapter().getCount() == 1, 5000));
        assertTrue(rowTexts(list.liveScheduleListView).get(0).startsWith("TX - ADESA Dallas"));
        list.searchView.setQuery("", false);
        assertTrue(idleUntil(() -> list.liveScheduleListView.getAdapter().getCount() == 2, 5000));

        // The first click keeps only cities with watched lots. The second click clears the filter,
        // so the refresh below is checked against the full list.
        AppDriver.click(list.getView().findViewById(R.id.watchlist_checkbox));
        assertTrue(idleUntil(() -> list.liveScheduleListView.getAdapter().getCount() == 1, 5000));
        assertTrue(rowTexts(list.liveScheduleListView).get(0).startsWith("TX - ADESA Dallas"));
        AppDriver.click(list.getView().findViewById(R.id.watchlist_checkbox));

        synchronized (data) {
            // A Gson round trip gives a deep copy of lot 100401, so setting the copy's vehId and
            // runId leaves the original untouched; with the extra lot, Dallas should go from 3 to
            // 4 on refresh.
            StandInData.Lot extra = new Gson().fromJson(new Gson().toJson(data.lot("100401")), StandInData.Lot.class);
            extra.vehId = "100499";
            extra.runId = "9";
            data.lots.add(extra);
        }
        shadowOf(base).clickMenuItem(R.id.action_refresh);
        assertTrue(idleUntil(() -> rowTexts(list.liveScheduleListView).toString().contains("TX - ADESA Dallas (4)"), 10000));
    }

    @Test
    public void aCityOpensItsLanesAndALongPressTheConsignors() {
        login("usdealer", "Quarero#1");
        LiveScheduleLaneListFragment lanes = openAtlantaLanes();
        List<String> rows = rowTexts(lanes.liveScheduleLaneList);
        assertTrue(rows.get(0), rows.get(0).startsWith("Atlanta Lane 1 (5)") && rows.get(0).endsWith("(Open)"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Atlanta Lane 2 (3)"));
        ListView laneList = lanes.liveScheduleLaneList;
        // The long-press listener is called directly with position 0 and the first child view,
        // which stands for a long press on Lane 1.
        laneList.getOnItemLongClickListener().onItemLongClick(laneList, laneList.getChildAt(0), 0, 0);
        ConsignorsInfoFragment consignors = waitFor(ConsignorsInfoFragment.class);
        WebView page = consignors.getView().findViewById(R.id.content);
        // The consignors page arrives as HTML through loadDataWithBaseURL, so its data is checked
        // rather than a URL.
        assertTrue(idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 10000));
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Atlanta Lane 1 consignors"));
    }

    @Test
    public void aLaneListRefreshedAfterItsCitysSalesLeftTheScheduleIsEmpty() {
        login("usdealer", "Quarero#1");
        LiveScheduleLaneListFragment lanes = openAtlantaLanes();
        StandInData data = StandInData.get();
        synchronized (data) {
            for (StandInData.Sale sale : data.sales) {
                // The |= marks every Atlanta sale unlisted and leaves the other sales unchanged,
                // including any that are already unlisted.
                sale.unlisted |= sale.lane.location.name.equals("Atlanta");
            }
        }
        // The lane list's own refresh item is used, and the list already on screen is expected to
        // empty.
        shadowOf(base).clickMenuItem(R.id.action_refresh_live_schedule_lane_list);
        assertTrue(idleUntil(() -> lanes.liveScheduleLaneList.getAdapter().getCount() == 0, 10000));
    }

    @Test
    public void severalDealersOpenDealerSelectionAndTheChoiceReconnectsAsThatDealer() {
        login("usdealer", "Quarero#1");
        // With two dealerships, tapping a lane shows dealer selection first, whereas join()
        // expects the bidding screen directly.
        tapFirstLane("Atlanta");
        DealerSelectionFragment dealers = waitFor(DealerSelectionFragment.class);
        ListView dealerList = dealers.getView().findViewById(R.id.DealerList);
        List<String> rows = rowTexts(dealerList);
        assertTrue(rows.toString(), rows.get(0).startsWith("Morgan Motors") && rows.get(1).startsWith("Peach State Autos"));
        // The click goes to the view the adapter builds for position 1, the second dealer, so
        // whatever handling that row view carries is what runs.
        AppDriver.click(dealerList.getAdapter().getView(1, null, dealerList));
        BiddingScreenFragment bidding = waitFor(BiddingScreenFragment.class);
        // Both the bidder id AB5501 and a Run# 1 title are awaited, showing that the reconnection
        // under the chosen dealer reached the lane.
        assertTrue(idleUntil(() -> "AB5501".equals(bidding.getBiddingData().getBidderId())
                && text(bidding.getView(), R.id.lotTitle).startsWith("Run# 1"), 15000));
        assertEquals("Peach State Autos", text(bidding.getView(), R.id.dealerDisplay));
    }

    /** Opens Live Sale and taps Atlanta; its lane list, once both lanes are in. */
    private LiveScheduleLaneListFragment openAtlantaLanes() {
        LiveScheduleListFragment list = openSchedule();
        list.liveScheduleListView.performItemClick(null, rowIndex(list.liveScheduleListView, "Atlanta"), 0);
        LiveScheduleLaneListFragment lanes = waitFor(LiveScheduleLaneListFragment.class);
        // Exactly 2 lanes are awaited, so callers can index rows 0 and 1.
        assertTrue(idleUntil(() -> lanes.liveScheduleLaneList.getAdapter() != null
                && lanes.liveScheduleLaneList.getAdapter().getCount() == 2, 10000));
        return lanes;
    }
}
