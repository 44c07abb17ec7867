package com.quarero.modules.livesale;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarero.AppDriver;
import com.quarero.AppTestRunner;
import com.quarero.R;
import com.quarero.modules.core.BaseActivity;
import com.quarero.modules.core.DrawerMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
        LiveScheduleListFragment list = openSchedule();
        list.liveScheduleListView.performItemClick(null, rowIndex(list.liveScheduleListView, city), 0);
        LiveScheduleLaneListFragment lanes = waitFor(LiveScheduleLaneListFragment.class);
        lanes.liveScheduleLaneList.performItemClick(null, rowIndex(lanes.liveScheduleLaneList, city + " Lane 1"), 0);
        BiddingScreenFragment bidding = waitFor(BiddingScreenFragment.class);
        assertTrue("no lot", idleUntil(() -> text(bidding.getView(), R.id.lotTitle).length() > 0
                && bidding.getBiddingData().isSetBidBtnEnabled(), 15000));
        return bidding;
    }

    /** Live Sale is where the app lands; it is opened again from the drawer once that first list is in. */
    LiveScheduleListFragment openSchedule() {
        loadedSchedule();
        openDrawerItem("menu_livesale");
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

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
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

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int resId(Drawable drawable) {
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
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

    /** Another bidder in the lane, on its own connection to the auction stand-in. */
    static final class FloorBidder implements AutoCloseable {
        final Socket socket;
        final String businessId;

        FloorBidder(String user, String dealerId) throws Exception {
            StandInData data = StandInData.get();
            StandInData.Account account = data.account(user);
            StandInData.Dealer dealer = data.dealer(account, dealerId);
            businessId = dealer.businessId;
            socket = new Socket("127.0.0.1", Integer.getInteger("standin.aim.port", 18081));
            send("LOGIN:" + data.rawPwd(account, dealer));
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
    // ---- helpers ----

    /**
     * Runs the main looper until the condition holds, moving its clock along with real time so that
     * posted delays (the app's cached replies, scrolls) come due; false after the time-out.
     */
    static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
            if (condition.getAsBoolean()) {
                return true;
            }
            if (now > end) {
                return false;
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    static void idleFor(long millis) {
        idleUntil(() -> false, millis);
    }

    void login(String user, String password) {
        AppDriver.submitLogin(AppDriver.launch().get(), user, password);
        base = AppDriver.follow(BaseActivity.class, 20000).get();
        TextView name = base.findViewById(R.id.txt_user_name_drawer);
        assertTrue(idleUntil(() -> name.getText().length() > 0, 5000));
    }

    void openDrawerItem(String id) {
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

    Fragment current() {
        return base.getLifecycleManager().getCurrentFragment();
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T waitFor(Class<T> type) {
        assertTrue("no " + type.getSimpleName() + ", at " + current(), idleUntil(
                () -> type.isInstance(current()) && current().isResumed(), 10000));
        return (T) current();
    }

    static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(adapter.getView(i, null, list), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    static void collectTexts(View view, List<String> texts) {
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
