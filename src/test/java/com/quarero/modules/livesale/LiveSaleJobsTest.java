package com.quarero.modules.livesale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import standin.StandInData;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.AppDriver;
import com.quarero.AppTestRunner;
import com.quarero.R;
import com.quarero.modules.core.BaseActivity;
import com.quarero.modules.core.DrawerMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(AppTestRunner.class)
@Config(shadows = AppServices.class)
public class LiveSaleJobsTest {

    private BaseActivity base;

    @Before
    public void setUp() {
        AppDriver.startStandIns();
        org.robolectric.shadows.ShadowLog.stream = System.out;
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

    @Test
    public void joiningARunningLaneShowsItsSaleLotPriceLightsLogAndNextLots() {
        BiddingScreenFragment bidding = join("cadealer", "Quarero#3", "Toronto");
        View v = bidding.getView();
        assertEquals("Toronto Lane 1", text(v, R.id.saleCaption));
        assertEquals("Tremblay Auto", text(v, R.id.dealerDisplay));
        assertEquals("Run# 1 -  2018 Honda CR-V EX-L", text(v, R.id.lotTitle));
        assertEquals("$ 18,000", text(v, R.id.BidButton).trim());
        assertTrue(text(v, R.id.bidInfo).contains("Connected to AIM"));
        assertTrue(idleUntil(() -> shadowOf((WebView) v.findViewById(R.id.liveDetail)).getLastLoadDataWithBaseURL() != null, 5000));
        assertTrue(shadowOf((WebView) v.findViewById(R.id.liveDetail)).getLastLoadDataWithBaseURL().data.contains("2018 Honda CR-V"));
        // "Winter tires included" is announced: the yellow light is on, the green one off
        assertEquals(R.drawable.light_yellow, resId(((ImageView) v.findViewById(R.id.light2)).getDrawable()));
        assertEquals(R.drawable.light_off, resId(((ImageView) v.findViewById(R.id.light1)).getDrawable()));
        List<String> texts = new ArrayList<>();
        collectTexts(v.findViewById(R.id.upcomingVehiclesContainer), texts);
        assertTrue(texts.toString(), texts.contains("Run#2 2017 Toyota Corolla LE") && texts.contains("Run#3 2019 Ford Escape SE"));
    }

    @Test
    public void aBidMakesTheUserHighBidderAnotherBidderOutbidsAndTheSoldLotOpensPsi() throws Exception {
        BiddingScreenFragment bidding = join("cadealer", "Quarero#3", "Toronto");
        Button bid = bidding.getView().findViewById(R.id.BidButton);
        TextView log = bidding.getView().findViewById(R.id.bidInfo);
        // with the bid control off, Bid only tells the user to turn it on
        AppDriver.click(bid);
        assertTrue(log.getText().toString().contains(bidding.getString(R.string.toggle_info)));
        AppDriver.click(bidding.getView().findViewById(R.id.bid_control));
        AppDriver.click(bid);
        assertTrue(idleUntil(() -> resId(bid.getBackground()) == R.drawable.bidder_winning, 10000));
        assertEquals("$ 18,100", bid.getText().toString().trim());

        try (FloorBidder other = new FloorBidder("xborder", "2002")) {
            other.bid("1", 18100);
            assertTrue(idleUntil(() -> resId(bid.getBackground()) == R.drawable.bidder_outbid, 10000));
            assertEquals("$ 18,200", bid.getText().toString().trim());
        }
        AppDriver.click(bid);
        assertTrue(idleUntil(() -> resId(bid.getBackground()) == R.drawable.bidder_winning, 10000));

        System.setProperty("standin.aim.lotSeconds", "1");
        PsiFragment psi = waitFor(PsiFragment.class);
        assertTrue(log.getText().toString().contains("Sold to AB6601 for $18200"));
        View p = psi.getView();
        assertEquals("#1", text(p, R.id.run_number));
        ((RadioButton) ((RadioGroup) p.findViewById(R.id.psiSelectorCanada)).getChildAt(0)).setChecked(true);
        ((RadioButton) ((RadioGroup) p.findViewById(R.id.paymentSelectorCanada)).getChildAt(0)).setChecked(true);
        ((RadioButton) ((RadioGroup) p.findViewById(R.id.transportationSelector)).getChildAt(0)).setChecked(true);
        ((EditText) p.findViewById(R.id.transportationInstruction)).setText("Deliver to the lot");
        AppDriver.click(p.findViewById(R.id.confirm));
        waitFor(BiddingScreenFragment.class);
        List<JsonObject> psiRequests = reports("psi");
        assertEquals(psiRequests.toString(), 1, psiRequests.size());
        assertEquals("200101", psiRequests.get(0).get("lotid").getAsString());
        assertEquals(18200, StandInData.get().purchase("200101").price);
    }

    // ---- helpers ----

    /** Logs in, opens Live Sale, taps the city and its first (running) lane, and waits for the lot. */
    private BiddingScreenFragment join(String user, String password, String city) {
        login(user, password);
        LiveScheduleListFragment list = openSchedule();
        list.liveScheduleListView.performItemClick(null, rowIndex(list.liveScheduleListView, city), 0);
        LiveScheduleLaneListFragment lanes = waitFor(LiveScheduleLaneListFragment.class);
        lanes.liveScheduleLaneList.performItemClick(null, 0, 0);
        BiddingScreenFragment bidding = waitFor(BiddingScreenFragment.class);
        assertTrue("no lot", idleUntil(() -> text(bidding.getView(), R.id.lotTitle).length() > 0
                && bidding.getView().findViewById(R.id.BidButton).isEnabled(), 15000));
        return bidding;
    }

    private LiveScheduleListFragment openSchedule() {
        openDrawerItem("menu_livesale");
        LiveScheduleListFragment list = waitFor(LiveScheduleListFragment.class);
        assertTrue(idleUntil(() -> list.liveScheduleListView.getAdapter() != null
                && list.liveScheduleListView.getAdapter().getCount() > 0, 10000));
        return list;
    }

    private static int rowIndex(ListView list, String text) {
        List<String> rows = rowTexts(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int resId(Drawable drawable) {
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** What the stand-ins were told of this kind, as JSON texts (their Gson is not the sandbox's). */
    private static List<JsonObject> reports(String kind) {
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
    private static final class FloorBidder implements AutoCloseable {
        private final Socket socket;
        private final String businessId;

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

        private void send(String line) throws Exception {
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
    private static boolean idleUntil(BooleanSupplier condition, long millis) {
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

    private static void idleFor(long millis) {
        idleUntil(() -> false, millis);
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
        assertTrue("no " + type.getSimpleName() + ", at " + current(), idleUntil(
                () -> type.isInstance(current()) && current().isResumed(), 10000));
        return (T) current();
    }

    private static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(adapter.getView(i, null, list), texts);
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
