package com.quarero.modules.runlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.AppDriver;
import com.quarero.AppTestRunner;
import com.quarero.R;
import com.quarero.modules.core.BaseActivity;
import com.quarero.modules.core.DrawerMenu;
import com.quarero.supports.utilities.SortOrderUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(AppTestRunner.class)
public class RunListJobsTest {

    private BaseActivity base;

    @Before
    public void setUp() {
        AppDriver.startStandIns();
        StandInData.reset();
        SortOrderUtil.RUNLIST_LOCATION_WATCHED = false;
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @Test
    public void runListShowsTheLocationsWithTheirNextSaleAndWatchCounts() {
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

        locations.searchView.setQuery("dallas", false);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1, 5000));
        assertTrue(rowTexts(list).get(0).startsWith("TX - Quarero Dallas (5)"));
        // every word must appear, in any order
        locations.searchView.setQuery("quarero ga", false);
        assertTrue(idleUntil(() -> rowTexts(list).size() == 1 && rowTexts(list).get(0).contains("Atlanta"), 5000));
        locations.searchView.setQuery("", false);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2, 5000));

        CheckBox watchedOnly = locations.getView().findViewById(R.id.watchlist_checkbox);
        AppDriver.click(watchedOnly);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 0, 5000));
        TextView empty = locations.getView().findViewById(android.R.id.empty);
        assertEquals(base.getString(R.string.runlist_empty_watches), empty.getText().toString());

        // a vehicle watched elsewhere shows after a refresh
        watch("100301", false);
        assertTrue(shadowOf(base).clickMenuItem(R.id.action_refresh_location_list));
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1, 5000));
        assertEquals("TX - Quarero Dallas (5) | Next Sale: " + beginDate(5004) + " | (1)", rowTexts(list).get(0));
        AppDriver.click(watchedOnly);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2, 5000));
    }

    @Test
    public void locationOpensItsLanesAndALaneItsConsignors() {
        login("usdealer", "Quarero#1");
        LocationListFragment locations = openRunList();
        clickRow(locations.locationListView, 0);
        LaneListFragment lanes = waitFor(LaneListFragment.class);
        assertTrue(idleUntil(() -> lanes.laneListView.getAdapter() != null, 5000));
        assertEquals(Arrays.asList(
                "GA - Quarero Atlanta - Lane 1 (5) | Dealer Consignment\r\nStart Time: " + beginDate(5001)
                        + " - 08:00 AM EST (Open)",
                "GA - Quarero Atlanta - Lane 2 (3) | Fleet and Lease\r\nStart Time: " + beginDate(5002)
                        + " - 11:30 PM EST (Open)"),
                rowTexts(lanes.laneListView));

        rowView(lanes.laneListView, 1).performLongClick();
        LaneConsignorsInfoFragment info = waitFor(LaneConsignorsInfoFragment.class);
        WebView content = info.getView().findViewById(R.id.content);
        assertTrue(idleUntil(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null, 5000));
        assertEquals("<h3>Atlanta Lane 2 consignors</h3><ul><li>National Rental Fleet (3)</li></ul>",
                shadowOf(content).getLastLoadDataWithBaseURL().data);
    }

    // ---- helpers ----

    /**
     * Like AppDriver.idleUntil, but the paused looper's clock also moves on with the wall clock, so that the
     * app's delayed posts (TimerCallHandler answers from the cache, 100 ms) run.
     */
    private static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Puts a vehicle on usdealer's watch list at the stand-in, with an auto bid if asked. */
    private static void watch(String vehId, boolean autoBid) {
        StandInData data = StandInData.get();
        StandInData.Account account = data.account("usdealer");
        StandInData.Lot lot = data.lot(vehId);
        StandInData.WatchEntry entry = new StandInData.WatchEntry();
        entry.vehId = vehId;
        entry.aucId = String.valueOf(lot.aucId);
        entry.dealerId = "1001";
        data.watchList(account).put(vehId, entry);
        if (autoBid) {
            StandInData.AutoBid bid = new StandInData.AutoBid();
            bid.vehId = vehId;
            bid.dealerId = "1001";
            bid.amount = "5000";
            data.autoBids(account).put(vehId, bid);
        }
    }

    private static String beginDate(int aucId) {
        return StandInData.get().beginDate(StandInData.get().sale(aucId));
    }

    private static View rowView(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void clickRow(ListView list, int position) {
        assertTrue(list.performItemClick(rowView(list, position), position, list.getAdapter().getItemId(position)));
    }

    private void login(String user, String password) {
        AppDriver.submitLogin(AppDriver.launch().get(), user, password);
        base = AppDriver.follow(BaseActivity.class, 20000).get();
        TextView name = base.findViewById(R.id.txt_user_name_drawer);
        assertTrue(idleUntil(() -> name.getText().length() > 0, 5000));
    }

    private void openDrawerItem(String id) {
        ListView drawer = base.findViewById(R.id.listDrawer);
        ListAdapter adapter = drawer.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof DrawerMenu.DrawerItem && id.equals(((DrawerMenu.DrawerItem) item).getId())) {
                assertTrue(drawer.performItemClick(drawer, i, adapter.getItemId(i)));
                return;
            }
        }
        throw new AssertionError("no drawer item " + id);
    }

    private Fragment current() {
        return base.getLifecycleManager().getCurrentFragment();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T waitFor(Class<T> type) {
        assertTrue("no " + type.getSimpleName(), idleUntil(
                () -> type.isInstance(current()) && current().isResumed(), 10000));
        return (T) current();
    }

    private LocationListFragment openRunList() {
        openDrawerItem(DrawerMenu.MENU_RUNLIST);
        LocationListFragment fragment = waitFor(LocationListFragment.class);
        boolean ok = idleUntil(() -> fragment.locationListView.getAdapter() != null
                && fragment.locationListView.getAdapter().getCount() > 0, 10000);
        if (!ok) {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            System.out.println("DIALOG " + d + " " + (d instanceof android.app.AlertDialog ? org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getMessage() : ""));
            android.support.v7.app.AlertDialog sd = null;
            System.out.println("CURRENT " + current());
        }
        assertTrue("no locations", ok);
        return fragment;
    }

    /** The texts of each row as the list draws it, joined by " | ". */
    private static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            List<String> texts = new ArrayList<>();
            collectTexts(row, texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
