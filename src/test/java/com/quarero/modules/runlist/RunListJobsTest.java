/*
 * Exercises the run list of a second account with AppDriver and Robolectric shadows: locations,
 * lanes, vehicle lists with grouping and filtering, swipeable detail pages, image viewers and the
 * tutorial. setUp only resets state that earlier tests could have left behind, namely the
 * account's watches and auto bids, sale 5002's state and a static sort flag; it does not log in.
 * Each test sets up any server data it needs with watch() before calling login, so the app's first
 * load sees that data. Then it navigates with the open helpers, each of which waits for the
 * current fragment and a filled adapter before the next step.
 */
package com.quarero.modules.runlist;

import static com.quarero.AppDriver.beginDate;
import static com.quarero.AppDriver.idleFor;
import static com.quarero.AppDriver.idleUntil;
import static com.quarero.AppDriver.rowTexts;
import static com.quarero.AppDriver.tutorialOverlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.AppDriver;
import com.quarero.AppTestRunner;
import com.quarero.R;
import com.quarero.modules.core.BaseActivity;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.CommonImageViewer;
import com.quarero.modules.common.VehicleImageViewer;
import com.quarero.modules.core.DrawerMenu;
import com.quarero.modules.livesale.AppServices;
import com.quarero.modules.livesale.BiddingScreenFragment;
import com.quarero.modules.livesale.DealerSelectionFragment;
import com.quarero.supports.utilities.SortOrderUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class RunListJobsTest {

    /**
     * Set by login and null until then, so the helpers that use it (loading, waitFor, sortBy,
     * searchView) need a test to have logged in first.
     */
    private BaseActivity base;

    @Before
    public void setUp() {
        AppDriver.startStandIns();
        // what earlier tests changed at the stand-in (its sessions stay: the app keeps its token between tests)
        StandInData data = StandInData.get();
        // Removes watches and auto bids that watch() or detail-page actions added in earlier
        // tests.
        data.watchList(data.account("usdealer")).clear();
        data.autoBids(data.account("usdealer")).clear();
        // The long-press test closes sale 5002, and the detail-button test expects it open again.
        data.setSaleState(5002, "open");
        // A static field outlives a single test, so it is set back to false here rather than
        // relying on the previous test to undo it.
        SortOrderUtil.RUNLIST_LOCATION_WATCHED = false;
    }

    @Test
    public void runListShowsTheLocationsWithTheirNextSaleAndWatchCounts() {
        // Gives Atlanta two watches, one with an auto bid, before login so the first location load
        // counts them. Its row therefore ends in "| (2) | (1)", while Dallas, with no watches, has
        // no count parts.
        watch("100101", true);
        watch("100103", false);
        login("usdealer", "Quarero#1");
        LocationListFragment locations = openRunList();
        assertEquals(Arrays.asList(
                "GA - Quarero Atlanta (8) | Next Sale: " + beginDate(5001) + " | (2) | (1)",
                "TX - Quarero Dallas (5) | Next Sale: " + beginDate(5004)),
                rowTexts(locations.locationListView));
    }

    @Test
    public void searchBoxWatchedOnlyAndRefreshChangeTheLocations() {
        login("usdealer", "Quarero#1");
        LocationListFragment locations = openRunList();
        ListView list = locations.locationListView;

        // Passing false as the second argument filters as the text changes, without submitting.
        locations.searchView.setQuery("dallas", false);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1, 5000));
        assertTrue(rowTexts(list).get(0).startsWith("TX - Quarero Dallas (5)"));
        // every word must appear, in any order
        locations.searchView.setQuery("quarero ga", false);
        // Waits on the row's content as well as the count, so the earlier single Dallas row cannot
        // satisfy it.
        assertTrue(idleUntil(() -> rowTexts(list).size() == 1 && rowTexts(list).get(0).contains("Atlanta"), 5000));
        locations.searchView.setQuery("", false);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2, 5000));

        // No watches exist after setUp, so checking this box empties the list and shows the
        // empty-watches text.
        CheckBox watchedOnly = locations.getView().findViewById(R.id.watchlist_checkbox);
        AppDriver.click(watchedOnly);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 0, 5000));
        TextView empty = locations.getView().findViewById(android.R.id.empty);
        assertEquals(base.getString(R.string.runlist_empty_watches), empty.getText().toString());

        // a vehicle watched elsewhere shows after a refresh
        watch("100301", false);
        // clickMenuItem returns true only when the menu item was found and handled.
        assertTrue(shadowOf(base).clickMenuItem(R.id.action_refresh_location_list));
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1, 5000));
        // One watch and no auto bid at Dallas, so the row gains "| (1)" and nothing more.
        assertEquals("TX - Quarero Dallas (5) | Next Sale: " + beginDate(5004) + " | (1)", rowTexts(list).get(0));
        // Unchecking brings back both locations.
        AppDriver.click(watchedOnly);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2, 5000));
    }

    @Test
    public void locationOpensItsLanesAndALaneItsConsignors() {
        login("usdealer", "Quarero#1");
        LocationListFragment locations = openRunList();
        // Row 0 is Atlanta, following the order asserted in the first test.
        clickRow(locations.locationListView, 0);
        LaneListFragment lanes = waitFor(LaneListFragment.class);
        assertTrue(idleUntil(() -> lanes.laneListView.getAdapter() != null, 5000));
        // Each lane row shows title and vehicle count, sale name, then a CRLF-separated start line
        // with date, time, zone and sale state.
        assertEquals(Arrays.asList(
                "GA - Quarero Atlanta - Lane 1 (5) | Dealer Consignment\r\nStart Time: " + beginDate(5001)
                        + " - 08:00 AM EST (Open)",
                "GA - Quarero Atlanta - Lane 2 (3) | Fleet and Lease\r\nStart Time: " + beginDate(5002)
                        + " - 11:30 PM EST (Open)"),
                rowTexts(lanes.laneListView));

        // A long press on a lane opens its consignor list rather than its vehicles.
        rowView(lanes.laneListView, 1).performLongClick();
        LaneConsignorsInfoFragment info = waitFor(LaneConsignorsInfoFragment.class);
        WebView content = info.getView().findViewById(R.id.content);
        // The page comes through loadDataWithBaseURL, whose last call the WebView shadow records.
        assertTrue(idleUntil(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null, 5000));
        assertEquals("<h3>Atlanta Lane 2 consignors</h3><ul><li>National Rental Fleet (3)</li></ul>",
                shadowOf(content).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void laneOpensItsVehiclesWhichSortAndFilter() {
        login("usdealer", "Quarero#1");
        clickRow(openRunList().locationListView, 0);
        LaneListFragment lanes = waitFor(LaneListFragment.class);
        assertTrue(idleUntil(() -> lanes.laneListView.getAdapter() != null, 5000));
        // Lanes open through the row view's own click, while locations use performItemClick.
        rowView(lanes.laneListView, 0).performClick();
        ListView list = openVehicles();
        String date = beginDate(5001);
        // Row 0 is the lane's group header "title  date | count", which titles() keeps whole; the
        // five vehicles follow in run order.
        assertEquals(Arrays.asList("Atlanta Lane 1  " + date + " | 5", "2018 Toyota Camry SE", "2016 Ford F-150 XLT",
                "2019 Honda Civic EX", "2015 Chevrolet Malibu LT", "2020 Jeep Wrangler Sport"), titles(list));
        // A vehicle row's full text: specs, grade, consignor, lane and run with sale state,
        // location, then date and time.
        assertEquals("2018 Toyota Camry SE | 4T1B11HK5JU100101 | 48210 mi | Silver | 2.5L I4, Automatic"
                + " | AutoGrade: 4.1 | Southern Fleet Remarketing | Lane 1 (Run 1)   OPEN | Quarero Atlanta | " + date
                + " 08:00 AM EST", rowTexts(list).get(1));

        // Consignor / Run regroups, Cancel (the last item) leaves the groups as they are
        sortBy(R.string.consignor_run);
        // Groups are ordered by consignor name, and each header carries its group size: 1 + 1 + 3
        // covers the lane's five vehicles.
        List<String> byConsignor = Arrays.asList("Metro Bank Auto Finance | 1", "2015 Chevrolet Malibu LT",
                "Peach State Autos | 1", "2019 Honda Civic EX", "Southern Fleet Remarketing | 3",
                "2018 Toyota Camry SE", "2016 Ford F-150 XLT", "2020 Jeep Wrangler Sport");
        assertTrue(idleUntil(() -> titles(list).equals(byConsignor), 5000));
        // 0 clicks the last item, Cancel; after a short idle the grouping must still be by
        // consignor.
        sortBy(0);
        idleFor(300);
        assertEquals(byConsignor, titles(list));

        // the filter keeps the vehicles whose text holds every word
        SearchView filter = searchView(R.id.action_search_vehicle_list);
        // Only one vehicle in the consignor's group matches both words, and its header count drops
        // from 3 to 1.
        filter.setQuery("southern 2016", false);
        assertTrue(idleUntil(() -> titles(list).equals(Arrays.asList("Southern Fleet Remarketing | 1",
                "2016 Ford F-150 XLT")), 5000));
        // The words belong to different vehicles, so nothing matches and no header is left either.
        filter.setQuery("southern civic", false);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 0, 5000));
        filter.setQuery("", false);
        // Clearing the filter restores the consignor grouping, not the original lane grouping.
        assertTrue(idleUntil(() -> titles(list).equals(byConsignor), 5000));
    }

    @Test
    public void longPressOnALocationListsTheVehiclesOfAllItsLanesAndRefreshReloadsThem() {
        login("usdealer", "Quarero#1");
        ListView locations = openRunList().locationListView;
        // Calls the listener directly and asserts it returned true, meaning it consumed the long
        // press.
        assertTrue(locations.getOnItemLongClickListener().onItemLongClick(locations, rowView(locations, 0), 0, 0));
        ListView list = openVehicles();
        assertEquals(Arrays.asList("Atlanta Lane 1  " + beginDate(5001) + " | 5", "2018 Toyota Camry SE",
                "2016 Ford F-150 XLT", "2019 Honda Civic EX", "2015 Chevrolet Malibu LT", "2020 Jeep Wrangler Sport",
                "Atlanta Lane 2  " + beginDate(5002) + " | 3", "2017 Nissan Altima 2.5 S",
                "2018 Dodge Grand Caravan SXT", "2019 Hyundai Elantra SEL"), titles(list));
        // Index 7 is the first Lane 2 vehicle: header at 0, Lane 1's five vehicles at 1–5, the
        // Lane 2 header at 6.
        assertTrue(rowTexts(list).get(7).contains("Lane 2 (Run 1)   OPEN"));

        // the sale closes at the server: a refresh shows it, not the sale list it had before
        StandInData.get().setSaleState(5002, "closed");
        // (the list answers false to let the activity see the item too)
        shadowOf(base).clickMenuItem(R.id.action_refresh_vehicle_list);
        // Waits for the main screen's progress dialog to close, which marks the reload as
        // finished.
        assertTrue(idleUntil(() -> !loading(), 10000));
        // The row text is the failure message, so a mismatch shows what the row said.
        assertTrue(rowTexts(list).get(7), rowTexts(list).get(7).contains("Lane 2 (Run 1)   CLOSED"));
        // Sale 5001 was left open, so Lane 1's rows keep OPEN after the reload.
        assertTrue(rowTexts(list).get(1).contains("Lane 1 (Run 1)   OPEN"));
    }

    @Test
    public void vehicleOpensItsDetailPageAndSwipesToTheNext() {
        login("usdealer", "Quarero#1");
        // Atlanta's first lane, sale 5001.
        ListView list = openLane(0, 0);
        // Row 1 is the first vehicle, because row 0 is the lane header.
        AppDriver.click(rowView(list, 1).findViewById(R.id.vehicle_item));
        VdpSwipeFragment vdp = waitFor(VdpSwipeFragment.class);
        ViewPager pager = vdp.getView().findViewById(R.id.pager);
        assertTrue(idleUntil(() -> pager.getAdapter() != null, 10000));
        VehicleDetailFragment detail = detailPage(pager);
        View page = detail.getView();
        // The detail page has its own image pager, which is filled separately from the outer swipe
        // pager.
        assertTrue(idleUntil(() -> ((ViewPager) page.findViewById(R.id.pager)).getAdapter() != null, 10000));
        assertEquals("2018 Toyota Camry SE", ((TextView) page.findViewById(R.id.vdp_title)).getText().toString());
        assertEquals(3, ((ViewPager) page.findViewById(R.id.pager)).getAdapter().getCount());
        WebView web = page.findViewById(R.id.detailpage);
        assertTrue(idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        // The page URL is built from the server URL, the session id and the vehicle id.
        assertEquals(User.getUser().getServerURL() + "vdp/" + User.getUser().sessionId + "/100101?purpose=detail",
                shadowOf(web).getLastLoadedUrl());
        // a running sale: watch, auto bid (once the server allows it) and join
        assertNotNull(page.findViewById(R.id.buttonWatch));
        Button autoBid = page.findViewById(R.id.buttonAutobid);
        // The auto-bid button turns on only after the server answers, so the test waits for it.
        assertTrue(idleUntil(autoBid::isEnabled, 5000));
        assertEquals(base.getString(R.string.autobid_name_caped), autoBid.getText().toString());
        assertNotNull(page.findViewById(R.id.buttonJoin));
        assertTrue(idleUntil(() -> page.findViewById(R.id.btn_notes).isShown(), 5000));

        // swiping: back from the first vehicle is the end, forward passes to the next
        drag(pager, 100);
        // A positive drag moves toward the previous page; on the first vehicle it shows the
        // end-of-list toast.
        assertEquals(base.getString(R.string.no_more_vehicles), ShadowToast.getTextOfLatestToast());
        // Reset so the null check below proves the forward swipe raised no toast.
        ShadowToast.reset();
        // Dragging 70% of the width left is enough for the pager to settle on page 1.
        drag(pager, -pager.getWidth() * 0.7f);
        assertTrue(idleUntil(() -> pager.getCurrentItem() == 1, 5000));
        assertEquals("2016 Ford F-150 XLT", ((TextView) detailPage(pager).getView().findViewById(R.id.vdp_title))
                .getText().toString());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Page 4 is the last of Lane 1's five vehicles, so a forward drag there hits the end
        // again.
        pager.setCurrentItem(4, false);
        idleFor(300);
        drag(pager, -100);
        assertEquals(base.getString(R.string.no_more_vehicles), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = AppServices.class)
    public void aDetailPageStillSwipesAfterItsLaneOpenedADetailPageOfItsOwn() {
        login("usdealer", "Quarero#1");
        ListView locations = openRunList().locationListView;
        assertTrue(locations.getOnItemLongClickListener().onItemLongClick(locations, rowView(locations, 0), 0, 0));
        // Atlanta's eight vehicles, from its two sales
        View page = openDetail(openVehicles(), 1);
        // Kept so the identity check below can tell this pager from the one the bidding screen
        // opens.
        VdpSwipeFragment first = waitFor(VdpSwipeFragment.class);
        AppDriver.click(page.findViewById(R.id.buttonJoin));
        ListView dealers = waitFor(DealerSelectionFragment.class).getView().findViewById(R.id.DealerList);
        // Builds the first dealer's row view from the adapter and clicks it.
        AppDriver.click(dealers.getAdapter().getView(0, null, dealers));
        BiddingScreenFragment bidding = waitFor(BiddingScreenFragment.class);
        RecyclerView upcoming = (RecyclerView) bidding.getChildFragmentManager()
                .findFragmentById(R.id.upcomingVehiclesFragment).getView();
        assertTrue(idleUntil(() -> upcoming.getChildCount() > 0, 15000));
        AppDriver.click(upcoming.getChildAt(0));
        // A new swipe fragment that is not first shows that the bidding screen opened a detail
        // page of its own.
        assertTrue(idleUntil(() -> AppDriver.currentFragment(base) instanceof VdpSwipeFragment
                && AppDriver.currentFragment(base) != first, 10000));
        // At most four back presses, stopping as soon as the first swipe fragment is current
        // again.
        for (int i = 0; i < 4 && AppDriver.currentFragment(base) != first; i++) {
            base.onBackPressed();
            idleFor(500);
        }
        assertTrue(AppDriver.currentFragment(base) == first);
        ViewPager pager = first.getView().findViewById(R.id.pager);
        // Page 7, the last of the eight, has to still resolve to the correct vehicle after the
        // nested detail page.
        pager.setCurrentItem(7, false);
        idleFor(300);
        assertEquals("2019 Hyundai Elantra SEL", ((TextView) detailPage(pager).getView().findViewById(R.id.vdp_title))
                .getText().toString());
        AppServices.stopAll();
    }

    @Test
    public void detailButtonsFollowTheSaleState() {
        // watch() gives the auto bid the amount 5000, which the button text then shows.
        watch("100202", true);
        login("usdealer", "Quarero#1");
        // a sale that has not started: no Join; the vehicle's auto bid shows its amount
        View page = openDetail(openLane(0, 1), 2);
        assertEquals("2018 Dodge Grand Caravan SXT", ((TextView) page.findViewById(R.id.vdp_title)).getText().toString());
        Button autoBid = page.findViewById(R.id.buttonAutobid);
        assertTrue(idleUntil(autoBid::isEnabled, 5000));
        assertEquals("My " + base.getString(R.string.autobid_name_caped) + " $5000", autoBid.getText().toString());
        // The Join button is left out of the layout, not just hidden.
        assertEquals(null, page.findViewById(R.id.buttonJoin));
        assertNotNull(page.findViewById(R.id.buttonWatch));

        // a closed sale takes no auto bid
        base.onBackPressed();
        base.onBackPressed();
        base.onBackPressed();
        LocationListFragment locations = waitFor(LocationListFragment.class);
        clickRow(locations.locationListView, 1);
        LaneListFragment lanes = waitFor(LaneListFragment.class);
        assertTrue(idleUntil(() -> lanes.laneListView.getAdapter() != null, 5000));
        assertEquals("TX - Quarero Dallas - Lane 1 (3) | Dealer Consignment\r\nStart Time: " + beginDate(5004)
                + " - 09:30 AM EST (Closed)", rowTexts(lanes.laneListView).get(0));
        rowView(lanes.laneListView, 0).performClick();
        View closed = openDetail(openVehicles(), 1);
        assertEquals("2017 Subaru Outback 2.5i Premium", ((TextView) closed.findViewById(R.id.vdp_title)).getText()
                .toString());
        // Waits long enough that a late enable would show up before checking the button is off.
        idleFor(1500);
        assertFalse(((Button) closed.findViewById(R.id.buttonAutobid)).isEnabled());
        assertEquals(null, closed.findViewById(R.id.buttonJoin));
    }

    @Test
    public void imagesOpenFullScreenFromTheRowAndTheDetailPage() {
        login("usdealer", "Quarero#1");
        ListView list = openLane(0, 0);
        // Tapping a row's icon opens the image viewer straight away, without the detail page.
        AppDriver.click(rowView(list, 1).findViewById(R.id.vehicleIcon));
        VehicleImageViewer viewer = waitFor(VehicleImageViewer.class);
        TextView counter = viewer.getView().findViewById(R.id.image_counter);
        assertTrue(idleUntil(() -> "1 of 3".equals(counter.getText().toString()), 5000));
        AppDriver.click(viewer.getView().findViewById(R.id.image_forw));
        assertTrue(idleUntil(() -> "2 of 3".equals(counter.getText().toString()), 5000));
        AppDriver.click(viewer.getView().findViewById(R.id.image_back));
        assertTrue(idleUntil(() -> "1 of 3".equals(counter.getText().toString()), 5000));

        base.onBackPressed();
        // Back returns to the vehicle list, which openVehicles waits for again before the row is
        // tapped.
        View page = openDetail(openVehicles(), 1);
        ViewPager images = page.findViewById(R.id.pager);
        assertTrue(idleUntil(() -> images.getAdapter() != null, 10000));
        // Opening from the third image (index 2) makes the viewer start at "3 of 3".
        images.setCurrentItem(2, false);
        idleFor(300);
        AppDriver.click(currentImage(images));
        VehicleImageViewer fromDetail = waitFor(VehicleImageViewer.class);
        TextView detailCounter = fromDetail.getView().findViewById(R.id.image_counter);
        assertTrue(idleUntil(() -> "3 of 3".equals(detailCounter.getText().toString()), 5000));

        // a link in the detail page: the PDF's pages as images
        base.onBackPressed();
        VdpSwipeFragment vdp = waitFor(VdpSwipeFragment.class);
        WebView web = detailPage(vdp.getView().findViewById(R.id.pager)).getView().findViewById(R.id.detailpage);
        // The report URL uses the port from the standin.port system property, defaulting to 18080.
        String report = "http://127.0.0.1:" + System.getProperty("standin.port", "18080") + "/web/reports/100101.pdf";
        // true means the app handled the link itself, here by opening the PDF's pages in an image
        // viewer.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, report));
        CommonImageViewer pages = waitFor(CommonImageViewer.class);
        TextView pageCounter = pages.getView().findViewById(R.id.image_counter);
        assertTrue(idleUntil(() -> "1 of 2".equals(pageCounter.getText().toString()), 5000));
        AppDriver.click(pages.getView().findViewById(R.id.image_forw));
        assertTrue(idleUntil(() -> "2 of 2".equals(pageCounter.getText().toString()), 5000));
    }

    @Test
    public void runListTutorialShowsOnceUntilTheTutorialsAreReset() {
        login("usdealer", "Quarero#1");
        openLane(0, 0);
        // Without a text argument, this looks for the run list's tutorial dialog.
        Dialog overlay = tutorialOverlay();
        assertNotNull("no tutorial on the first run list", overlay);
        AppDriver.click(overlay.findViewById(R.id.buttonClose));
        assertFalse(overlay.isShowing());

        base.onBackPressed();
        LaneListFragment lanes = waitFor(LaneListFragment.class);
        // Atlanta's second lane; the tutorial was already dismissed, so it must stay away.
        rowView(lanes.laneListView, 1).performClick();
        openVehicles();
        // The result is not asserted; the overlay check below only needs loading to have had its
        // chance to finish.
        idleUntil(() -> !loading(), 5000);
        assertEquals(null, tutorialOverlay());

        // After a reset, opening the Dallas lane below shows the tutorial once more.
        AppDriver.clickDrawerItem(base, DrawerMenu.MENU_RESET_TUTORIALS);
        AppDriver.clickDrawerItem(base, DrawerMenu.MENU_RUNLIST);
        LocationListFragment locations = waitFor(LocationListFragment.class);
        assertTrue(idleUntil(() -> locations.locationListView.getAdapter() != null, 10000));
        clickRow(locations.locationListView, 1);
        LaneListFragment dallas = waitFor(LaneListFragment.class);
        assertTrue(idleUntil(() -> dallas.laneListView.getAdapter() != null, 5000));
        rowView(dallas.laneListView, 1).performClick();
        openVehicles();
        assertTrue(idleUntil(() -> tutorialOverlay() != null, 5000));
    }

    // ---- helpers ----

    /** Puts a vehicle on usdealer's watch list at the stand-in, with an auto bid if asked. */
    private static void watch(String vehId, boolean autoBid) {
        AppDriver.watchOnServer("usdealer", vehId);
        if (autoBid) {
            StandInData data = StandInData.get();
            StandInData.AutoBid bid = new StandInData.AutoBid();
            bid.vehId = vehId;
            bid.dealerId = "1001";
            bid.amount = "5000";
            // Keyed by vehicle id, so a second call for the same vehicle replaces its bid.
            data.autoBids(data.account("usdealer")).put(vehId, bid);
        }
    }

    private static View rowView(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row view, not the one on screen;
        // clicks on it fire whatever listeners the adapter set.
        return list.getAdapter().getView(position, null, list);
    }

    private static void clickRow(ListView list, int position) {
        // performItemClick returns true only when an item click listener ran, so a list without
        // one fails here.
        assertTrue(list.performItemClick(rowView(list, position), position, list.getAdapter().getItemId(position)));
    }

    private void login(String user, String password) {
        base = AppDriver.login(user, password).get();
        // Login counts as done once the user's name is shown.
        assertTrue(AppDriver.waitForUserName(base, 5000));
        // the first screen (the live schedule) finishes loading before the user moves on: its answer, when it
        // comes after the screen was left, fails in LiveScheduleListFragment.setupListToDisplay
        assertTrue(idleUntil(() -> !loading(), 10000));
    }

    /** A progress dialog of the app's main screen is up. */
    private boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // Dialog contexts can be wrappers around the activity; the loop unwraps until it
            // reaches an Activity, which is itself a ContextWrapper and is why the loop stops
            // there.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // Comparing with base ignores progress dialogs that belong to other activities.
            if (dialog instanceof ProgressDialog && dialog.isShowing() && context == base) {
                return true;
            }
        }
        return false;
    }

    private <T extends Fragment> T waitFor(Class<T> type) {
        return AppDriver.waitForCurrentFragment(base, type, 10000);
    }

    private LocationListFragment openRunList() {
        AppDriver.clickDrawerItem(base, DrawerMenu.MENU_RUNLIST);
        LocationListFragment fragment = waitFor(LocationListFragment.class);
        // Waits for a non-empty adapter, not just a set one, so callers can click rows by index
        // right away.
        assertTrue("no locations", idleUntil(() -> fragment.locationListView.getAdapter() != null
                && fragment.locationListView.getAdapter().getCount() > 0, 10000));
        return fragment;
    }

    /** Opens the run list, taps a location and then a lane; the lane's vehicle list. */
    private ListView openLane(int location, int lane) {
        clickRow(openRunList().locationListView, location);
        LaneListFragment lanes = waitFor(LaneListFragment.class);
        assertTrue(idleUntil(() -> lanes.laneListView.getAdapter() != null, 5000));
        // Lane rows open through their own click, the same way as in
        // laneOpensItsVehiclesWhichSortAndFilter.
        rowView(lanes.laneListView, lane).performClick();
        return openVehicles();
    }

    /** Taps a vehicle row; the detail page the swipe pager then shows. */
    private View openDetail(ListView list, int row) {
        AppDriver.click(rowView(list, row).findViewById(R.id.vehicle_item));
        VdpSwipeFragment vdp = waitFor(VdpSwipeFragment.class);
        ViewPager pager = vdp.getView().findViewById(R.id.pager);
        assertTrue(idleUntil(() -> pager.getAdapter() != null, 10000));
        return detailPage(pager).getView();
    }

    /** The image the image pager shows. */
    private static View currentImage(ViewPager images) {
        for (int i = 0; i < images.getChildCount(); i++) {
            View child = images.getChildAt(i);
            // The child whose left edge matches the pager's scroll offset is the page in view; if
            // none is laid out, the method throws.
            if (child.getLeft() - images.getScrollX() == 0) {
                return child.findViewById(R.id.fullscreen_image);
            }
        }
        throw new AssertionError("no image shown");
    }

    /** A finger dragging the pager sideways by the given pixels (negative: towards the next page). */
    private static void drag(ViewPager pager, float pixels) {
        // beginFakeDrag returns false when a drag is already going on.
        assertTrue(pager.beginFakeDrag());
        pager.fakeDragBy(pixels);
        pager.endFakeDrag();
        // Lets the pager settle and any toast appear before the caller checks.
        idleFor(300);
    }

    /** The detail page the swipe pager shows. */
    private static VehicleDetailFragment detailPage(ViewPager pager) {
        // instantiateItem on a FragmentStatePagerAdapter hands back the fragment already made for
        // that position instead of creating a new one.
        return (VehicleDetailFragment) ((FragmentStatePagerAdapter) pager.getAdapter())
                .instantiateItem(pager, pager.getCurrentItem());
    }

    private ListView openVehicles() {
        VehicleListFragment fragment = waitFor(VehicleListFragment.class);
        assertTrue("no vehicles", idleUntil(() -> fragment.getListView().getAdapter() != null
                && fragment.getListView().getAdapter().getCount() > 0, 10000));
        return fragment.getListView();
    }

    /** Picks a grouping in the sort dialog by its label; 0 picks the dialog's last item (Cancel). */
    private void sortBy(int label) {
        assertTrue(shadowOf(base).clickMenuItem(R.id.action_sort_vehicle_list));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> items = Arrays.asList(base.getResources().getStringArray(R.array.vehicle_sort_array));
        // For a label that is not in the array, indexOf gives -1.
        shadowOf(dialog).clickOnItem(label == 0 ? items.size() - 1 : items.indexOf(base.getString(label)));
    }

    /** The first text of each row: a group's title and count, or a vehicle's title. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (String row : rowTexts(list)) {
            // For example, the header "Metro Bank Auto Finance | 1" splits into two parts and is
            // kept whole, while a vehicle row splits into many and keeps its first part. A vehicle
            // row with exactly one separator would also be kept whole.
            String[] parts = row.split(" \\| ");
            titles.add(parts.length == 2 ? row : parts[0]);
        }
        return titles;
    }

    /** The search box of the tool bar's menu. */
    private SearchView searchView(int itemId) {
        Toolbar toolbar = base.findViewById(R.id.toolbar);
        // The search box is the action view of the toolbar's menu item.
        return (SearchView) toolbar.getMenu().findItem(itemId).getActionView();
    }
}
