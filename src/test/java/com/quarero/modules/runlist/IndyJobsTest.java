package com.quarero.modules.runlist;

import static com.quarero.modules.watchlist.WatchJobsTest.fragment;
import static com.quarero.modules.watchlist.WatchJobsTest.latestAlertMessage;
import static com.quarero.modules.watchlist.WatchJobsTest.openDrawerItem;
import static com.quarero.modules.watchlist.WatchJobsTest.row;
import static com.quarero.modules.watchlist.WatchJobsTest.tap;
import static com.quarero.modules.watchlist.WatchJobsTest.vehicles;
import static com.quarero.modules.watchlist.WatchJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.AppDriver;
import com.quarero.AppTestRunner;
import com.quarero.R;
import com.quarero.datastructures.lists.WatchList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.Initial.LoginActivity;
import com.quarero.modules.common.BaseVehicleListFragment;
import com.quarero.modules.common.VehicleGrouppFilterObject;
import com.quarero.modules.core.BaseActivity;
import com.quarero.modules.core.DrawerMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import standin.StandInData;

/** The run list of an Indy user (org 10075): its locations, the vehicles of a location and their watch checkboxes. */
@RunWith(AppTestRunner.class)
public class IndyJobsTest {

    private BaseActivity base;

    @Before
    public void setUp() {
        AppDriver.startStandIns();
        StandInData data = StandInData.get();
        synchronized (data) {
            data.watchList(data.account("pickles.buyer")).clear();
            data.autoBids(data.account("pickles.buyer")).clear();
        }
        // an Indy run starts with its org stored, as the app leaves it after a Pickles login
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginToken", Context.MODE_PRIVATE).edit()
                .putString("orgid", "10075").commit();
        User.clearUser();
        LoginActivity login = AppDriver.launch().get();
        AppDriver.submitLogin(login, "pickles.buyer", "Pickles#1");
        base = AppDriver.follow(BaseActivity.class, 20000).get();
        // the first screen, the live sales, has its list before the user goes on
        assertTrue(waitFor(() -> {
            ListView home = base.findViewById(R.id.BiddingScheduleList);
            return home != null && home.getAdapter() != null;
        }, 20000));
    }

    @Test
    public void runListShowsTheTutorialAndATapOnALocationListsTheVehiclesOfAllItsLanes() {
        openDrawerItem(base, DrawerMenu.MENU_RUNLIST);
        LocationListFragment locations = fragment(base, LocationListFragment.class);
        Dialog overlay = overlay("Tap a location to see its vehicles.");
        assertNotNull("no run list tutorial", overlay);
        AppDriver.click(overlay.findViewById(R.id.buttonClose));
        assertFalse(overlay.isShowing());

        ListView list = locations.locationListView;
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 15000));
        // no header row; the locations of the org by city, with their vehicle counts
        assertEquals(List.of("Brisbane (2)", "Sydney (5)"), titles(list.getAdapter()));
        // the earliest sale date of the location, read as the org writes dates (dd/MM/yyyy)
        assertEquals("Next Sale: " + beginDate(7003), ((Map<?, ?>) list.getAdapter().getItem(1)).get("Subtitle"));
        assertEquals("Next Sale: " + beginDate(7002), ((Map<?, ?>) list.getAdapter().getItem(0)).get("Subtitle"));
        assertNull(list.getOnItemLongClickListener());

        list.performItemClick(null, 1, 0);
        BaseVehicleListFragment vehicles = vehicles(base, VehicleListFragment.class);
        // Sydney's running sale and its closed one
        assertEquals(new TreeSet<>(List.of("300101", "300102", "300103", "300104", "300301")), vehIds(vehicles));
        assertEquals(View.VISIBLE, row(vehicles, "300101").findViewById(R.id.vehicleCheckBox).getVisibility());

        // the tutorial is shown once
        base.onBackPressed();
        fragment(base, LocationListFragment.class);
        assertNull(overlay("Tap a location to see its vehicles."));
    }

    @Test
    public void watchAndUnwatchFromARowsCheckbox() {
        BaseVehicleListFragment list = openSydney();
        CheckBox checkBox = row(list, "300101").findViewById(R.id.vehicleCheckBox);
        assertFalse(checkBox.isChecked());

        tap(checkBox);
        assertTrue(waitFor(() -> WatchList.isWatch("300101") && !list.isUiLock(), 10000));
        assertTrue(serverWatches("300101"));
        assertTrue(((CheckBox) row(list, "300101").findViewById(R.id.vehicleCheckBox)).isChecked());

        CheckBox again = row(list, "300101").findViewById(R.id.vehicleCheckBox);
        tap(again);
        assertTrue(waitFor(() -> !WatchList.isWatch("300101") && !list.isUiLock(), 10000));
        assertFalse(serverWatches("300101"));
        assertFalse(((CheckBox) row(list, "300101").findViewById(R.id.vehicleCheckBox)).isChecked());
    }

    @Test
    public void unwatchingAVehicleWithAnAutoBidFromItsCheckboxIsRefused() {
        putAutoBid("300102", "15000");
        BaseVehicleListFragment list = openSydney();
        CheckBox checkBox = row(list, "300102").findViewById(R.id.vehicleCheckBox);
        assertTrue(checkBox.isChecked());

        tap(checkBox);
        assertEquals(base.getString(R.string.pickles_autobid_watch_check_message), latestAlertMessage());
        waitFor(() -> false, 300);
        assertTrue(checkBox.isChecked());
        assertTrue(WatchList.isWatch("300102"));
        assertTrue(serverWatches("300102"));
    }

    // ---- helpers ----

    private BaseVehicleListFragment openSydney() {
        openDrawerItem(base, DrawerMenu.MENU_RUNLIST);
        LocationListFragment locations = fragment(base, LocationListFragment.class);
        ListView list = locations.locationListView;
        assertTrue(waitFor(() -> titles(list.getAdapter()).contains("Sydney (5)"), 15000));
        list.performItemClick(null, titles(list.getAdapter()).indexOf("Sydney (5)"), 0);
        return vehicles(base, VehicleListFragment.class);
    }

    private static String beginDate(int aucId) {
        return StandInData.get().beginDate(StandInData.get().sale(aucId));
    }

    private static List<String> titles(Adapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(String.valueOf(((Map<?, ?>) adapter.getItem(i)).get("Title")));
        }
        return titles;
    }

    private static TreeSet<String> vehIds(BaseVehicleListFragment list) {
        Adapter adapter = ((ListView) list.getView().findViewById(R.id.vehicleListView)).getAdapter();
        TreeSet<String> ids = new TreeSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            VehicleGrouppFilterObject item = (VehicleGrouppFilterObject) adapter.getItem(i);
            if (!item.isHeader()) {
                ids.add(item.getVehicle().getVehId());
            }
        }
        return ids;
    }

    /** The tutorial overlay that is up and says this, or null. */
    private static Dialog overlay(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.buttonClose) != null
                    && says(dialog.getWindow().getDecorView(), text)) {
                return dialog;
            }
        }
        return null;
    }

    private static boolean says(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (says(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean serverWatches(String vehId) {
        StandInData data = StandInData.get();
        synchronized (data) {
            return data.watchList(data.account("pickles.buyer")).containsKey(vehId);
        }
    }

    /** An auto bid placed earlier (the server also watches the vehicle). */
    private static void putAutoBid(String vehId, String amount) {
        StandInData data = StandInData.get();
        synchronized (data) {
            StandInData.Account account = data.account("pickles.buyer");
            StandInData.AutoBid bid = new StandInData.AutoBid();
            bid.vehId = vehId;
            bid.dealerId = "P3001";
            bid.amount = amount;
            bid.email = "0";
            bid.psi = "0";
            data.autoBids(account).put(vehId, bid);
            StandInData.WatchEntry entry = new StandInData.WatchEntry();
            entry.vehId = vehId;
            entry.aucId = String.valueOf(data.lot(vehId).aucId);
            entry.dealerId = "P3001";
            data.watchList(account).put(vehId, entry);
        }
    }
}
