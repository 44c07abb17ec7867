/*
 * Exercises the run list for a single account by driving the app through AppDriver. setUp starts
 * the StandInData services, empties the account's server-side watch list and auto bids, starts the
 * Indy run and logs in, keeping the resulting activity in base. Every test opens the run list from
 * the drawer, either directly or through openSydney, and then acts on the location list or a
 * location's vehicle list. Row lookups and taps come from the watch-list test helpers, while
 * vehIds reads the vehicle ids a list shows.
 */
package com.quarero.modules.runlist;

import static com.quarero.AppDriver.beginDate;
import static com.quarero.AppDriver.idleFor;
import static com.quarero.AppDriver.idleUntil;
import static com.quarero.AppDriver.itemTitles;
import static com.quarero.AppDriver.latestAlertMessage;
import static com.quarero.AppDriver.tutorialOverlay;
import static com.quarero.modules.watchlist.WatchJobsTest.row;
import static com.quarero.modules.watchlist.WatchJobsTest.tap;
import static com.quarero.modules.watchlist.WatchJobsTest.vehicles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.quarero.AppDriver;
import com.quarero.AppTestRunner;
import com.quarero.R;
import com.quarero.datastructures.lists.WatchList;
import com.quarero.modules.common.BaseVehicleListFragment;
import com.quarero.modules.common.VehicleGrouppFilterObject;
import com.quarero.modules.core.BaseActivity;
import com.quarero.modules.core.DrawerMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import standin.StandInData;

/** The run list of an Indy user (org 10075): its locations, the vehicles of a location and their watch checkboxes. */
@RunWith(AppTestRunner.class)
public class IndyJobsTest {

    /**
     * Passed to tutorialOverlay to pick out the locations tutorial; the first test expects a
     * dialog for this text at first and none after returning to the locations.
     */
    private static final String LOCATIONS_TUTORIAL =
            "Tap a location to see its vehicles.\nUse the search icon above to filter the locations.";

    /**
     * Activity returned by the login in setUp; tests and openSydney hand it to AppDriver to find
     * fragments and strings.
     */
    private BaseActivity base;

    @Before
    public void setUp() {
        AppDriver.startStandIns();
        StandInData data = StandInData.get();
        // The clears run while holding the data object's lock, so they do not interleave with
        // other code that locks the same object.
        synchronized (data) {
            // Without these clears, a watch or auto bid left by an earlier test would show as a
            // checked row; the auto-bid test adds its own afterwards.
            data.watchList(data.account("pickles.buyer")).clear();
            data.autoBids(data.account("pickles.buyer")).clear();
        }
        // Started before login so the session the login opens belongs to this run.
        AppDriver.startIndyRun();
        // get() waits for the login to finish, so base is a ready activity when the tests begin.
        base = AppDriver.login("pickles.buyer", "Pickles#1").get();
        // the first screen, the live sales, has its list before the user goes on
        assertTrue(AppDriver.waitForLiveSchedule(base, 20000));
    }

    @Test
    public void runListShowsTheTutorialAndATapOnALocationListsTheVehiclesOfAllItsLanes() {
        AppDriver.clickDrawerItem(base, DrawerMenu.MENU_RUNLIST);
        LocationListFragment locations = AppDriver.waitForAddedFragment(base, LocationListFragment.class, 15000);
        Dialog overlay = tutorialOverlay(LOCATIONS_TUTORIAL);
        assertNotNull("no run list tutorial", overlay);
        AppDriver.click(overlay.findViewById(R.id.buttonClose));
        assertFalse(overlay.isShowing());

        ListView list = locations.locationListView;
        // The adapter is set after the locations load, so the test waits for a non-empty adapter
        // before reading titles.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 15000));
        // no header row; the locations of the org by city, with their vehicle counts
        assertEquals(List.of("Brisbane (2)", "Sydney (5)"), itemTitles(list));
        // the earliest sale date of the location, read as the org writes dates (dd/MM/yyyy)
        assertEquals("Next Sale: " + beginDate(7003), ((Map<?, ?>) list.getAdapter().getItem(1)).get("Subtitle"));
        // Index 0 is Brisbane and index 1 is Sydney, following the title order asserted above.
        assertEquals("Next Sale: " + beginDate(7002), ((Map<?, ?>) list.getAdapter().getItem(0)).get("Subtitle"));
        // No long-press handler here, whereas the other run list's locations open all their lanes
        // on a long press.
        assertNull(list.getOnItemLongClickListener());

        // Position 1 is Sydney; a null view and id 0 are enough for the item click listener.
        list.performItemClick(null, 1, 0);
        BaseVehicleListFragment vehicles = vehicles(base, VehicleListFragment.class);
        // Sydney's running sale and its closed one
        assertEquals(new TreeSet<>(List.of("300101", "300102", "300103", "300104", "300301")), vehIds(vehicles));
        assertEquals(View.VISIBLE, row(vehicles, "300101").findViewById(R.id.vehicleCheckBox).getVisibility());

        // the tutorial is shown once
        base.onBackPressed();
        // Back returns to the location list; waiting for it lets a second tutorial show up if it
        // were going to.
        AppDriver.waitForAddedFragment(base, LocationListFragment.class, 15000);
        assertNull(tutorialOverlay(LOCATIONS_TUTORIAL));
    }

    @Test
    public void watchAndUnwatchFromARowsCheckbox() {
        // Starts with no watches, since setUp cleared them.
        BaseVehicleListFragment list = openSydney();
        CheckBox checkBox = row(list, "300101").findViewById(R.id.vehicleCheckBox);
        assertFalse(checkBox.isChecked());

        tap(checkBox);
        // Waits for both the local watch list and the list's UI lock to clear, because the server
        // call finishes asynchronously and the row is redrawn after it.
        assertTrue(idleUntil(() -> WatchList.isWatch("300101") && !list.isUiLock(), 10000));
        assertTrue(AppDriver.serverWatches("pickles.buyer", "300101"));
        // Reads the row again instead of reusing checkBox, so the check covers what the list shows
        // now.
        assertTrue(((CheckBox) row(list, "300101").findViewById(R.id.vehicleCheckBox)).isChecked());

        CheckBox again = row(list, "300101").findViewById(R.id.vehicleCheckBox);
        tap(again);
        assertTrue(idleUntil(() -> !WatchList.isWatch("300101") && !list.isUiLock(), 10000));
        assertFalse(AppDriver.serverWatches("pickles.buyer", "300101"));
        assertFalse(((CheckBox) row(list, "300101").findViewById(R.id.vehicleCheckBox)).isChecked());
    }

    @Test
    public void unwatchingAVehicleWithAnAutoBidFromItsCheckboxIsRefused() {
        // Placed before the list opens so the row loads already checked because of the auto bid.
        AppDriver.putAutoBid("pickles.buyer", "300102", "15000", "0");
        BaseVehicleListFragment list = openSydney();
        CheckBox checkBox = row(list, "300102").findViewById(R.id.vehicleCheckBox);
        assertTrue(checkBox.isChecked());

        tap(checkBox);
        // The refusal appears as an alert carrying this string.
        assertEquals(base.getString(R.string.pickles_autobid_watch_check_message), latestAlertMessage());
        // Gives any asynchronous unwatch time to happen, so the three checks below prove nothing
        // changed.
        idleFor(300);
        assertTrue(checkBox.isChecked());
        assertTrue(WatchList.isWatch("300102"));
        assertTrue(AppDriver.serverWatches("pickles.buyer", "300102"));
    }

    // ---- helpers ----

    private BaseVehicleListFragment openSydney() {
        AppDriver.clickDrawerItem(base, DrawerMenu.MENU_RUNLIST);
        LocationListFragment locations = AppDriver.waitForAddedFragment(base, LocationListFragment.class, 15000);
        ListView list = locations.locationListView;
        // Waits for Sydney's title and clicks at its index, so the helper does not depend on the
        // location order.
        assertTrue(idleUntil(() -> itemTitles(list).contains("Sydney (5)"), 15000));
        list.performItemClick(null, itemTitles(list).indexOf("Sydney (5)"), 0);
        return vehicles(base, VehicleListFragment.class);
    }

    private static TreeSet<String> vehIds(BaseVehicleListFragment list) {
        // Reads the adapter of the fragment's list view by id.
        Adapter adapter = ((ListView) list.getView().findViewById(R.id.vehicleListView)).getAdapter();
        TreeSet<String> ids = new TreeSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            VehicleGrouppFilterObject item = (VehicleGrouppFilterObject) adapter.getItem(i);
            // Group header rows carry no vehicle and are skipped; the TreeSet sorts and removes
            // duplicates, so lane order does not affect the comparison.
            if (!item.isHeader()) {
                ids.add(item.getVehicle().getVehId());
            }
        }
        return ids;
    }
}
