/*
 * Robolectric tests for watching vehicles: before each test the user's watches, auto bids and all
 * notes are cleared in StandInData, and usdealer logs in and waits for the live schedule. Each
 * test drives one way of watching or unwatching (a row's swipe icon, the vehicle page button, a
 * refusal when an auto bid exists) or the watch list screen's tabs, totals, groups and sort. The
 * client side is checked through WatchList.isWatch and the drawn icons, and the server side
 * through AppDriver.serverWatches. The public static helpers locate the Atlanta vehicle list, one
 * vehicle's row, a vehicle page, or the list's group headers, and NotificationJobsTest reuses
 * them.
 */
package com.quarero.modules.watchlist;

import static com.quarero.AppDriver.idleFor;
import static com.quarero.AppDriver.idleUntil;
import static com.quarero.AppDriver.latestAlertMessage;
import static com.quarero.AppDriver.putAutoBid;
import static com.quarero.AppDriver.serverWatches;
import static com.quarero.AppDriver.text;
import static com.quarero.AppDriver.watchOnServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.ListView;

import com.quarero.AppDriver;
import com.quarero.AppTestRunner;
import com.quarero.R;
import com.quarero.datastructures.lists.WatchList;
import com.quarero.modules.common.BaseVehicleListFragment;
import com.quarero.modules.common.VehicleGrouppFilterObject;
import com.quarero.modules.core.BaseActivity;
import com.quarero.modules.core.DrawerMenu;
import com.quarero.modules.runlist.LocationListFragment;
import com.quarero.modules.runlist.VdpSwipeFragment;
import com.quarero.modules.runlist.VehicleDetailFragment;
import com.quarero.modules.runlist.VehicleListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.StandInData;

@RunWith(AppTestRunner.class)
public class WatchJobsTest {

    /**
     * Set by setUp, so each test gets its own logged-in activity.
     */
    private BaseActivity base;

    @Before
    public void setUp() {
        AppDriver.startStandIns();
        // Cleared before login, so the app loads empty lists.
        clearUsersLists();
        base = login();
    }

    // ---- jobs ----

    @Test
    public void watchAndUnwatchFromARowsSwipeIcon() {
        BaseVehicleListFragment list = openAtlantaVehicles(base);
        View row = row(list, "100201");
        ImageView swipeWatch = row.findViewById(R.id.swipeIconWatch);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.miniIconWatch).getVisibility());

        AppDriver.click(swipeWatch);
        // Also waits for the list's UI lock to be released, since the row's icons are read right
        // after.
        assertTrue(idleUntil(() -> WatchList.isWatch("100201") && !list.isUiLock(), 10000));
        assertTrue(serverWatches("usdealer", "100201"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.miniIconWatch).getVisibility());
        // getCreatedFromResId gives the resource the drawable was loaded from, so the icon is
        // compared by resource id.
        assertEquals(R.drawable.remove_watchlist_new, shadowOf(swipeWatch.getDrawable()).getCreatedFromResId());

        AppDriver.click(swipeWatch);
        assertTrue(idleUntil(() -> !WatchList.isWatch("100201") && !list.isUiLock(), 10000));
        assertFalse(serverWatches("usdealer", "100201"));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.miniIconWatch).getVisibility());
        assertEquals(R.drawable.add_to_watch, shadowOf(swipeWatch.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void watchAndUnwatchFromTheVdpsWatchButton() {
        BaseVehicleListFragment list = openAtlantaVehicles(base);
        AppDriver.click(row(list, "100203").findViewById(R.id.vehicle_item));
        VehicleDetailFragment vdp = detail(base, "Elantra");
        ImageButton watch = vdp.getView().findViewById(R.id.buttonWatch);
        assertEquals(R.drawable.ic_add_to_watchlist, shadowOf(watch.getDrawable()).getCreatedFromResId());

        AppDriver.click(watch);
        // The toast text is what confirms the request finished before the server is checked.
        assertTrue(idleUntil(() -> "This vehicle has been added.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(serverWatches("usdealer", "100203"));
        assertEquals(R.drawable.ic_remove_watchlist, shadowOf(watch.getDrawable()).getCreatedFromResId());

        AppDriver.click(watch);
        assertTrue(idleUntil(() -> "This vehicle has been removed.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(serverWatches("usdealer", "100203"));
        assertEquals(R.drawable.ic_add_to_watchlist, shadowOf(watch.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unwatchingAVehicleWithAnAutoBidIsRefused() {
        // Placed before the list opens, so the app loads 100202 as a vehicle with an auto bid; the
        // assertion below expects it to count as watched.
        putAutoBid("usdealer", "100202", "5000", "7");
        BaseVehicleListFragment list = openAtlantaVehicles(base);
        View row = row(list, "100202");
        String refusal = base.getString(R.string.autobid_watch_check_message);

        AppDriver.click(row.findViewById(R.id.swipeIconWatch));
        assertEquals(refusal, latestAlertMessage());
        // Dismissed so that the vehicle page's alert below is the latest one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idleFor(300);
        // The refusal must leave the vehicle watched on the client.
        assertTrue(WatchList.isWatch("100202"));

        AppDriver.click(row.findViewById(R.id.vehicle_item));
        VehicleDetailFragment vdp = detail(base, "Grand Caravan");
        AppDriver.click(vdp.getView().findViewById(R.id.buttonWatch));
        assertEquals(refusal, latestAlertMessage());
        idleFor(300);
        // After the second refusal, the server still holds the watch.
        assertTrue(serverWatches("usdealer", "100202"));
    }

    @Test
    public void watchListShowsTabsGroupsSumsAndSorts() {
        // Three vehicles in total: 100202 and 100102 through auto bids, and 100201 as a plain
        // watch, which gives the count "3".
        putAutoBid("usdealer", "100202", "5000", "7");
        putAutoBid("usdealer", "100102", "3100", "7");
        watchOnServer("usdealer", "100201");
        AppDriver.clickDrawerItem(base, DrawerMenu.MENU_WATCHLIST);
        WatchListFragment watchList = vehicles(base, WatchListFragment.class);
        View root = watchList.getView();
        TabHost tabHost = root.findViewById(android.R.id.tabhost);
        assertNotNull(shadowOf(tabHost).getSpecByTag("Watch List"));
        assertNotNull(shadowOf(tabHost).getSpecByTag(base.getString(R.string.autobid_name_caped) + " Only"));
        assertEquals("Watch List", tabHost.getCurrentTabTag());
        assertEquals("Total Watches:", text(root, R.id.totalsCountLabel));
        assertEquals("3", text(root, R.id.totalsCount));
        assertEquals(View.GONE, root.findViewById(R.id.totalExpensesLayout).getVisibility());
        // grouped by lane: Lane 1 has 100102, Lane 2 100201 and 100202
        List<String> groups = headers(watchList, false);
        assertEquals(groups.toString(), 2, groups.size());
        // Headers read "title|count": Lane 1 holds 100102 (1), and Lane 2 holds 100201 and 100202
        // (2).
        assertTrue(groups.toString(), groups.get(0).startsWith("Atlanta") && groups.get(0).contains("Lane 1") && groups.get(0).endsWith("|1"));
        assertTrue(groups.toString(), groups.get(1).contains("Lane 2") && groups.get(1).endsWith("|2"));

        // Index 1 is the auto-bid-only tab; the wait's result is ignored, and the assertions below
        // check the outcome.
        tabHost.setCurrentTab(1);
        idleUntil(() -> "2".equals(text(root, R.id.totalsCount)), 5000);
        assertEquals("Vehicles with " + base.getString(R.string.autobid_name_caped_plural) + ":", text(root, R.id.totalsCountLabel));
        assertEquals("2", text(root, R.id.totalsCount));
        assertEquals(View.VISIBLE, root.findViewById(R.id.totalExpensesLayout).getVisibility());
        // The sum of the two auto bids: 5000 + 3100 = $8,100.00.
        assertEquals("$8,100.00", text(root, R.id.totalPriceValue));
        List<String> sums = headers(watchList, true);
        assertEquals(2, sums.size());
        // With amounts, each lane has one auto-bid vehicle: Lane 1's 100102 at $3,100.00 and Lane
        // 2's 100202 at $5,000.00.
        assertTrue(sums.toString(), sums.get(0).endsWith("|1|$3,100.00") && sums.get(1).endsWith("|1|$5,000.00"));

        // the sort dialog: on this tab a user with two buying dealers may also group by dealership; Make Model
        // groups by make and model
        shadowOf(base).clickMenuItem(R.id.action_sort_vehicle_list);
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        // The variant of the array that includes the dealership option must match the dialog's
        // item count exactly.
        String[] options = base.getResources().getStringArray(R.array.watchlist_sort_array_with_dealership);
        assertEquals(options.length, sort.getListView().getAdapter().getCount());
        // The position comes from the array, not a fixed index; a missing option gives -1.
        int makeModel = java.util.Arrays.asList(options).indexOf(base.getString(R.string.make_model));
        shadowOf(sort).clickOnItem(makeModel);
        idleUntil(() -> headers(watchList, true).toString().contains("Dodge"), 5000);
        assertTrue(headers(watchList, true).toString(), headers(watchList, true).get(0).contains("Dodge"));
    }

    // ---- helpers ----

    public static BaseActivity login() {
        // Waiting for the user name and the live schedule keeps tests from starting while the
        // start screen is still loading.
        BaseActivity base = AppDriver.login("usdealer", "Quarero#1").get();
        assertTrue(AppDriver.waitForUserName(base, 10000));
        // the start screen, the live sale list, has its sales before the user goes on
        assertTrue(AppDriver.waitForLiveSchedule(base, 15000));
        return base;
    }

    /** "title|count" (and "|amount") of each group header the list draws. */
    public static List<String> headers(BaseVehicleListFragment list, boolean withAmount) {
        // Only header items are kept; each is inflated with getView and a null convertView, and
        // its texts are joined with "|".
        ListView listView = list.getView().findViewById(R.id.vehicleListView);
        Adapter adapter = listView.getAdapter();
        List<String> headers = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((VehicleGrouppFilterObject) adapter.getItem(i)).isHeader()) {
                View header = adapter.getView(i, null, listView);
                String h = text(header, R.id.list_header) + "|" + text(header, R.id.vehicleCount);
                if (withAmount) {
                    h += "|" + text(header, R.id.vehicleAmount);
                }
                headers.add(h);
            }
        }
        return headers;
    }

    /** The VDP page whose title names the model. */
    public static VehicleDetailFragment detail(BaseActivity base, String model) {
        // A one-slot array carries the matching page out of the polling lambda.
        Object[] found = new Object[1];
        assertTrue("no VDP of " + model, idleUntil(() -> {
            for (Fragment f : base.getSupportFragmentManager().getFragments()) {
                // Only added swipe containers are searched; the first child page whose view exists
                // and whose title contains the model is returned.
                if (f instanceof VdpSwipeFragment && f.isAdded()) {
                    for (Fragment page : f.getChildFragmentManager().getFragments()) {
                        if (page instanceof VehicleDetailFragment && page.getView() != null
                                && text(page.getView(), R.id.vdp_title).contains(model)) {
                            found[0] = page;
                            return true;
                        }
                    }
                }
            }
            return false;
        }, 15000));
        return (VehicleDetailFragment) found[0];
    }

    /** Run list → long press on Atlanta: the vehicles of all of Atlanta's lanes. */
    public static BaseVehicleListFragment openAtlantaVehicles(BaseActivity base) {
        AppDriver.clickDrawerItem(base, DrawerMenu.MENU_RUNLIST);
        // Blocks until the location list fragment is added, or up to 15 s.
        LocationListFragment locations = AppDriver.waitForAddedFragment(base, LocationListFragment.class, 15000);
        ListView locationList = locations.getView().findViewById(R.id.LocationListView);
        // Polls until an item named Atlanta is in the adapter; on failure, the message lists the
        // adapter items, the latest alert text and the fragments to aid diagnosis.
        boolean shown = idleUntil(() -> position(locationList.getAdapter(), "Atlanta") >= 0, 15000);
        assertTrue("locations: " + (locationList.getAdapter() == null ? null : describe(locationList.getAdapter()))
                + " alert " + (ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                + " frags " + base.getSupportFragmentManager().getFragments(), shown);
        int atlanta = position(locationList.getAdapter(), "Atlanta");
        // Calls the long-click listener directly with a null view and id 0, so only the position
        // matters.
        locationList.getOnItemLongClickListener().onItemLongClick(locationList, null, atlanta, 0);
        return vehicles(base, VehicleListFragment.class);
    }

    public static <T extends BaseVehicleListFragment> T vehicles(BaseActivity base, Class<T> type) {
        T list = AppDriver.waitForAddedFragment(base, type, 15000);
        ListView listView = list.getView().findViewById(R.id.vehicleListView);
        // A list counts as ready once its adapter has at least one item and its UI lock is
        // released.
        assertTrue(idleUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > 0
                && !list.isUiLock(), 20000));
        return list;
    }

    private static String describe(Adapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(adapter.getItem(i)).append('\n');
        }
        return sb.toString();
    }

    /**
     * Matches only items that are Maps whose "cityName" equals the text; returns -1 for a null
     * adapter or no match.
     */
    private static int position(Adapter adapter, String text) {
        if (adapter == null) {
            return -1;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Map && text.equals(((Map<?, ?>) item).get("cityName"))) {
                return i;
            }
        }
        return -1;
    }

    /** The row the list's adapter draws for the vehicle. */
    public static View row(BaseVehicleListFragment list, String vehId) {
        ListView listView = list.getView().findViewById(R.id.vehicleListView);
        Adapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            VehicleGrouppFilterObject item = (VehicleGrouppFilterObject) adapter.getItem(i);
            // Header items are skipped before getVehicle is called; the row is inflated fresh for
            // the first match.
            if (!item.isHeader() && vehId.equals(item.getVehicle().getVehId())) {
                return adapter.getView(i, null, listView);
            }
        }
        // Failing here stops the test with the id instead of a null view later.
        throw new AssertionError("no row for " + vehId);
    }

    /** A finger's tap: the touch listener sees the press first and may swallow it. */
    public static void tap(View view) {
        // Only a DOWN event at (1, 1) is made; no UP event follows.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        // If the touch listener consumes the press, no click is performed.
        if (listener != null && listener.onTouch(view, down)) {
            return;
        }
        // The pressed state is set around performClick, as it would be during a real tap.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    /** Each test starts with no watches, auto bids or notes on the server (the app's token stays valid). */
    public static void clearUsersLists() {
        StandInData data = StandInData.get();
        // The lock is the same one the tests use; watches and auto bids are cleared for usdealer
        // only, and notes for every user.
        synchronized (data) {
            StandInData.Account account = data.account("usdealer");
            data.watchList(account).clear();
            data.autoBids(account).clear();
            data.notes.clear();
        }
    }
}
