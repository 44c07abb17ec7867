package com.quarero.modules.livesale;

import static com.quarero.AppDriver.idleUntil;
import static com.quarero.AppDriver.rowTexts;
import static com.quarero.AppDriver.text;
import static com.quarero.AppDriver.texts;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarero.AppDriver;
import com.quarero.AppTestRunner;
import com.quarero.R;
import com.quarero.modules.core.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.StandInData;

/**
 * Drives the live sale screens for the tests of this package: logs in, opens Live Sale, joins lanes, waits with
 * the main looper's clock running, reads what the screens show, and bids as another bidder of the lane.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = AppServices.class)
abstract class LiveSaleTestBase {

    BaseActivity base;

    @Before
    public void setUp() {
        AppDriver.startStandIns();
    }

    @Before
    public void freshLanes() {
        StandInData.reset();
        System.setProperty("standin.aim.lotSeconds", "60");
    }

    @After
    public void tearDown() {
        AppServices.stopAll();
    }

    // ---- helpers ----

    /** Logs in, opens Live Sale, taps the city and its first (running) lane, and waits for the lot. */
    BiddingScreenFragment join(String user, String password, String city) {
        login(user, password);
        tapFirstLane(city);
        BiddingScreenFragment bidding = waitFor(BiddingScreenFragment.class);
        assertTrue("no lot", idleUntil(() -> text(bidding.getView(), R.id.lotTitle).length() > 0
                && bidding.getBiddingData().isSetBidBtnEnabled(), 15000));
        return bidding;
    }

    /** Opens Live Sale, taps the city and then its Lane 1. */
    void tapFirstLane(String city) {
        LiveScheduleListFragment list = openSchedule();
        list.liveScheduleListView.performItemClick(null, rowIndex(list.liveScheduleListView, city), 0);
        LiveScheduleLaneListFragment lanes = waitFor(LiveScheduleLaneListFragment.class);
        lanes.liveScheduleLaneList.performItemClick(null, rowIndex(lanes.liveScheduleLaneList, city + " Lane 1"), 0);
    }

    /** Live Sale is where the app lands; it is opened again from the drawer once that first list is in. */
    LiveScheduleListFragment openSchedule() {
        loadedSchedule();
        AppDriver.clickDrawerItem(base, "menu_livesale");
        return loadedSchedule();
    }

    private LiveScheduleListFragment loadedSchedule() {
        LiveScheduleListFragment list = waitFor(LiveScheduleListFragment.class);
        assertTrue(idleUntil(() -> list.liveScheduleListView.getAdapter() != null
                && list.liveScheduleListView.getAdapter().getCount() > 0, 10000));
        return list;
    }

    /** The first view of a type in a view tree, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list as its adapter draws it, the first whose texts contain the text. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).toString().contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text + " in " + rowTexts(list));
    }

    static int rowIndex(ListView list, String text) {
        List<String> rows = rowTexts(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** What the stand-ins were told of this kind, as JSON texts (their Gson is not the sandbox's). */
    static List<JsonObject> reports(String kind) {
        List<JsonObject> result = new ArrayList<>();
        synchronized (StandInData.get()) {
            for (Object report : StandInData.get().reports) {
                JsonObject o = JsonParser.parseString(report.toString()).getAsJsonObject();
                if (kind.equals(o.get("kind").getAsString())) {
                    result.add(o);
                }
            }
        }
        return result;
    }

    /** Another bidder in the sale's lane, on its own connection to the auction stand-in. */
    static final class FloorBidder implements AutoCloseable {
        final Socket socket;
        final String businessId;

        FloorBidder(String user, String dealerId, int aucId) throws Exception {
            StandInData data = StandInData.get();
            businessId = data.dealer(data.account(user), dealerId).businessId;
            socket = AppDriver.enterLane(user, dealerId, aucId);
        }

        void bid(String run, long ask) throws Exception {
            send("BID:" + businessId + "," + run + "," + (ask - 100) + ".00," + ask + ".00");
        }

        void send(String line) throws Exception {
            socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
        }

        @Override
        public void close() throws Exception {
            send("LOGOUT");
            socket.close();
        }
    }
    void login(String user, String password) {
        base = AppDriver.login(user, password).get();
        assertTrue(AppDriver.waitForUserName(base, 5000));
    }

    <T extends Fragment> T waitFor(Class<T> type) {
        return AppDriver.waitForCurrentFragment(base, type, 10000);
    }
}
