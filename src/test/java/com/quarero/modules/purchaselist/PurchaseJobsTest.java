/*
 * Checks the My Purchases list against the purchases named in the class comment: grouping by
 * dealer with counts and sums, the filter dialog's ranges, the only-mine tab, the empty-list text
 * after a refresh, and an Indy buyer's single group. Each test logs in through openMyPurchases. It
 * changes the list with choose() or tab(), which act through Robolectric and then idle 300 ms. It
 * reads results from the adapter's parsed list and from row views the adapter builds.
 */
package com.quarero.modules.purchaselist;

import static com.quarero.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quarero.AppDriver;
import com.quarero.AppTestRunner;
import com.quarero.R;
import com.quarero.custom_widget.MyTabHost;
import com.quarero.modules.common.BaseVehicleListAdapter;
import com.quarero.modules.common.VehicleGrouppFilterObject;
import com.quarero.modules.core.BaseActivity;
import com.quarero.datastructures.userinfo.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * The stand-in's purchases of usdealer's dealers (1001 Morgan Motors, 1002 Peach State Autos), by age:
 * today 100501 (1001, Sam Ortiz, $8,600), yesterday 100401 (1001, Alice Morgan, $14,100) and 100402 (1002,
 * Alice Morgan, if deal, $12,300), 12 days 100601 (1002, Alice Morgan, $19,450), 40 days 100701 (1001, Sam
 * Ortiz, if deal, $6,250).
 */
@RunWith(AppTestRunner.class)
public class PurchaseJobsTest {

    static {
        // The phone keeps the US sales' time (EST, UTC-5), so its "today" is the stand-in's today at any hour.
        System.setProperty("user.timezone", "Etc/GMT+5");
        // The static block runs when the class loads, before any test; setDefault changes the zone
        // the JVM already uses, which setting the property alone may not do.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+5"));
    }

    private BaseActivity base;
    /**
     * Set by openMyPurchases and read by every helper that touches the list.
     */
    private PurchaseListFragment purchases;

    @Before
    public void setUp() {
        AppDriver.startStandIns();
        User.clearUser();
    }

    @Test
    public void myPurchasesShowsRowsGroupedByDealerWithSumsAndTotal() {
        openMyPurchases("usdealer", "Quarero#1");
        choose("Last 30 Days");

        assertEquals(list("1001", "1002"), headers());
        View morganMotors = row(0);
        assertEquals("2", AppDriver.text(morganMotors, R.id.vehicleCount));
        // Position 0 is the 1001 header. In the last 30 days it covers 100501 ($8,600) and 100401
        // ($14,100), giving a count of 2 and $22,700.00.
        assertEquals("$22,700.00", AppDriver.text(morganMotors, R.id.vehicleAmount));
        // Position 3 is the 1002 header, after the 1001 header and its rows at 1 and 2. It sums
        // 100402 ($12,300) and 100601 ($19,450), giving $31,750.00.
        View peachState = row(3);
        assertEquals("1002", AppDriver.text(peachState, R.id.list_header));
        assertEquals("$31,750.00", AppDriver.text(peachState, R.id.vehicleAmount));
        assertEquals("4", text(R.id.totalsCount));
        // Totals span both groups: 4 vehicles and $22,700 + $31,750 = $54,450.00.
        assertEquals("$54,450.00", text(R.id.totalPriceValue));
        assertEquals(View.VISIBLE, purchases.getView().findViewById(R.id.vehicleTotalsLayout).getVisibility());

        View sold = rowOf("100501");
        assertEquals("$8,600.00", AppDriver.text(sold, R.id.purchaseAmount));
        assertEquals("14 Days", AppDriver.text(sold, R.id.psiValue));
        assertEquals("Sam Ortiz", AppDriver.text(sold, R.id.userName));
        assertEquals("ADESA Atlanta", AppDriver.text(sold, R.id.locationName));
        // A plain sale shows no arbitration text and an INVISIBLE transaction icon, while the
        // if-deal row below shows both.
        assertEquals("", AppDriver.text(sold, R.id.purchaseArbitration));
        assertEquals(View.INVISIBLE, sold.findViewById(R.id.miniIconTransaction).getVisibility());

        View ifDeal = rowOf("100402");
        assertEquals("$12,300.00", AppDriver.text(ifDeal, R.id.purchaseAmount));
        assertEquals("Alice Morgan", AppDriver.text(ifDeal, R.id.userName));
        assertEquals("If Deal", AppDriver.text(ifDeal, R.id.purchaseArbitration));
        assertEquals(View.VISIBLE, ifDeal.findViewById(R.id.miniIconTransaction).getVisibility());
    }

    @Test
    public void filterDialogKeepsTodayLastSevenAndThirtyDaysOrIfDeals() {
        openMyPurchases("usdealer", "Quarero#1");
        // the list opens on Today; US users see no "Showing:" row
        assertEquals(set("100501"), vehIds());
        assertEquals(View.GONE, purchases.getView().findViewById(R.id.sortLableLayout).getVisibility());

        choose("Last 7 Days");
        // Each range adds older purchases: 7 days brings in yesterday's 100401 and 100402, and 30
        // days adds 100601; 100701, at 40 days, is in neither.
        assertEquals(set("100501", "100401", "100402"), vehIds());
        choose("Last 30 Days");
        assertEquals(set("100501", "100401", "100402", "100601"), vehIds());
        assertEquals("Last 30 Days", text(R.id.sortLable));
        choose("If Deal");
        // If Deal ignores the 30 days: it keeps 100402 and the 40-day-old 100701, and $12,300 +
        // $6,250 = $18,550.00.
        assertEquals(set("100402", "100701"), vehIds());
        assertEquals("$18,550.00", text(R.id.totalPriceValue));
        // Cancel leaves both the filter and its label as they were.
        choose("Cancel");
        assertEquals(set("100402", "100701"), vehIds());
        assertEquals("If Deal", text(R.id.sortLable));
    }

    @Test
    public void onlyMineTabKeepsThePurchasesTheUserBought() {
        openMyPurchases("usdealer", "Quarero#1");
        choose("Last 30 Days");

        tab(1);
        // Only mine drops 100501, another buyer's. The rest sum to $14,100 + $12,300 + $19,450 =
        // $45,850.00, and the 1001 header now sums 100401 alone.
        assertEquals(set("100401", "100402", "100601"), vehIds());
        assertEquals("$45,850.00", text(R.id.totalPriceValue));
        assertEquals("$14,100.00", AppDriver.text(row(0), R.id.vehicleAmount));

        // the tab stays chosen across the filter
        choose("If Deal");
        // The tab and filter combine: 100701 is another buyer's, so only 100402 is left.
        assertEquals(set("100402"), vehIds());

        tab(0);
        assertEquals(set("100402", "100701"), vehIds());
    }

    @Test
    public void refreshOnAnEmptyTabSaysThereAreNoPurchasesToday() {
        openMyPurchases("usdealer", "Quarero#1");
        assertEquals("", text(android.R.id.empty));
        // today's only purchase was bought by another buyer of the dealer
        tab(1);
        // On Today the only purchase, 100501, is another buyer's, so only mine is empty.
        assertEquals(set(), vehIds());

        // the list lets the activity see the refresh too, so the tap reports it as not consumed
        shadowOf(base).clickMenuItem(R.id.action_refresh_vehicle_list);
        // The empty text appears only after the refresh, hence the poll.
        assertTrue(idleUntil(() -> text(android.R.id.empty).length() > 0, 20000));
        assertEquals("You have no purchases for today. Use the filter above to search for purchase history.",
                text(android.R.id.empty));
        assertEquals(set(), vehIds());
    }

    @Test
    public void indyBuyerSeesOneMyPurchasesGroup() {
        AppDriver.startIndyRun();
        openMyPurchases("pickles.buyer", "Pickles#1");

        // Indy lists open on the last 7 days, shown above the list
        assertEquals(View.VISIBLE, purchases.getView().findViewById(R.id.sortLableLayout).getVisibility());
        assertEquals("Last 7 Days", text(R.id.sortLable));
        // An Indy buyer gets one group headed "My Purchases" instead of one group per dealer.
        assertEquals(list("My Purchases"), headers());
        assertEquals(set("300301"), vehIds());
        View row = rowOf("300301");
        assertEquals("$7,300.00", AppDriver.text(row, R.id.purchaseAmount));
        assertEquals("Jack Nguyen", AppDriver.text(row, R.id.userName));
        assertTrue(AppDriver.text(row, R.id.vehicleInfoSubtitle).contains("Price: $7300.00"));

        tab(1);
        assertEquals(set("300301"), vehIds());
    }

    private void openMyPurchases(String user, String password) {
        base = AppDriver.login(user, password).get();
        // as a user, wait for the first screen (the live sales) before opening the drawer
        assertTrue(AppDriver.waitForLiveSchedule(base, 20000));
        AppDriver.clickDrawerItem(base, "menu_mypurchase");
        // The loop keeps the last PurchaseListFragment found. The wait ends once its adapter
        // exists and has a parsed vehicle list, which every reading helper needs.
        assertTrue(idleUntil(() -> {
            for (Fragment fragment : base.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof PurchaseListFragment) {
                    purchases = (PurchaseListFragment) fragment;
                }
            }
            return purchases != null && purchases.getListView().getAdapter() != null
                    && adapter().getVehicleListParsed() != null;
        }, 20000));
    }

    /** Taps the filter icon and the dialog's item with this label. */
    private void choose(String label) {
        // The filter item must report itself consumed, unlike the refresh item in the empty-tab
        // test.
        assertTrue(shadowOf(base).clickMenuItem(R.id.action_sort_vehicle_list));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = shadowOf(dialog);
        // Stays -1 if no item has the label; the loop has no break, so with duplicate labels the
        // last one is chosen.
        int index = -1;
        for (int i = 0; i < shadow.getItems().length; i++) {
            // contentEquals is used because dialog items are CharSequences, which need not be
            // Strings.
            if (label.contentEquals(shadow.getItems()[i])) {
                index = i;
            }
        }
        shadow.clickOnItem(index);
        AppDriver.idleFor(300);
    }

    /**
     * Chooses a tab as a tap on it does (Robolectric's tab host keeps no tab views to tap).
     */
    private void tab(int index) {
        ((MyTabHost) purchases.getView().findViewById(android.R.id.tabhost)).setCurrentTab(index);
        AppDriver.idleFor(300);
    }

    private BaseVehicleListAdapter adapter() {
        return (BaseVehicleListAdapter) purchases.getListView().getAdapter();
    }

    private Set<String> vehIds() {
        // A TreeSet sorts and drops duplicates, so comparing with set() ignores list order.
        Set<String> ids = new TreeSet<>();
        for (VehicleGrouppFilterObject object : adapter().getVehicleListParsed()) {
            if (!object.isHeader()) {
                ids.add(object.getVehicle().getVehId());
            }
        }
        return ids;
    }

    private List<String> headers() {
        List<String> names = new ArrayList<>();
        for (VehicleGrouppFilterObject object : adapter().getVehicleListParsed()) {
            if (object.isHeader()) {
                names.add(object.getGroupName());
            }
        }
        return names;
    }

    private View row(int position) {
        return adapter().getView(position, null, purchases.getListView());
    }

    private View rowOf(String vehId) {
        ArrayList<VehicleGrouppFilterObject> parsed = adapter().getVehicleListParsed();
        // Indices in the parsed list, headers included, are used directly as adapter positions for
        // row().
        for (int i = 0; i < parsed.size(); i++) {
            if (!parsed.get(i).isHeader() && parsed.get(i).getVehicle().getVehId().equals(vehId)) {
                return row(i);
            }
        }
        throw new AssertionError("no row of " + vehId);
    }

    private String text(int id) {
        return AppDriver.text(purchases.getView(), id);
    }

    /**
     * set() builds a TreeSet, so equality ignores order; list() keeps order, as the headers()
     * comparison needs.
     */
    private static Set<String> set(String... items) {
        return new TreeSet<>(list(items));
    }

    private static List<String> list(String... items) {
        List<String> list = new ArrayList<>();
        for (String item : items) {
            list.add(item);
        }
        return list;
    }
}
