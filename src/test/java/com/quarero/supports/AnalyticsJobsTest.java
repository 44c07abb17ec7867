package com.quarero.supports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.quarero.AppDriver;
import com.quarero.AppTestRunner;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.core.BaseActivity;
import com.quarero.modules.livesale.BiddingScreenFragment;
import com.quarero.supports.rest_client.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the app tracks reaching the analytics service (the stand-in keeps every hit it is sent). */
@RunWith(AppTestRunner.class)
public class AnalyticsJobsTest {


    @Before
    public void setUp() {
        AppDriver.startStandIns();
    }

    /**
     * Closing the opened screens after each test keeps the next test's fresh start from finding
     * them still open.
     */
    @After
    public void tearDown() {
        AppDriver.closeOpenedScreens();
    }

    @Test
    public void theLoginAndTheFirstScreenReachAnalyticsUnderTheirCategories() {
        network(ConnectivityManager.TYPE_WIFI);
        login();
        Map<String, String> login = awaitHit("event", "Login");
        // "&ec" is the hit's event category.
        assertEquals("Life Cycle", login.get("&ec"));
        // "Android: date time (user, session tag) : device os(build ip version)", the ip as the stand-in saw it
        assertTrue(login.get("&el"), login.get("&el").matches(
                "Android: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d \\(usdealer, [0-9a-f]{16}\\) : .*\\(.* 127\\.0\\.0\\.1 .*\\)"));
        // The session start is another Life Cycle event, looked up by its own action.
        assertEquals("Life Cycle", awaitHit("event", "Session Start").get("&ec"));
        // the first screen: the live sales
        awaitHit("screenview", "Live Schedule");
    }

    @Test
    public void theBiddingScreenWithoutWifiKeepsItsHitsUntilItCloses() throws Exception {
        // TYPE_MOBILE also turns Wi-Fi off, which is the case the bidding screen holds its hits
        // in.
        network(ConnectivityManager.TYPE_MOBILE);
        BaseActivity base = login();
        assertTrue(AppDriver.waitForLmsSocket("41001", 15000));
        assertTrue(AppDriver.idleUntil(() -> DataManager.basicAuctionList != null, 10000));
        // the watch-list alert that comes when Atlanta Lane 1 opens; a tap on it opens the lane
        AppDriver.watchOnServer("usdealer", "100105");
        ListView alerts = base.findViewById(R.id.notificationList);
        // The bidder socket is closed once the alert row has arrived; the row stays in the list
        // for the tap below.
        try (Socket bidder = AppDriver.enterLane("usdealer", "1001", 5001)) {
            assertTrue(AppDriver.idleUntil(() -> alerts.getAdapter().getCount() == 1, 10000));
        }
        alerts.performItemClick(null, 0, 0);
        // On failure the message lists every hit sent so far, showing which screens were tracked
        // instead.
        assertTrue(hits().toString(), AppDriver.idleUntil(() -> current(base) instanceof BiddingScreenFragment
                && current(base).isResumed(), 15000));
        // a push arrives while the bidding screen runs without Wi-Fi: its event waits in the cache
        AppDriver.idleUntil(() -> !base.isProgressDialogShowing(), 10000);
        RemoteMessage push = new RemoteMessage.Builder("lms@push").addData("id", "push-5001-2")
                .addData("message", "Run 7 2018 Ford F-150 is 2 runs away in Atlanta Lane 1.")
                .addData("auctionid", "5001").addData("category", "WATCHLIST_LOB").build();
        FirebaseMessaging.deliver(RuntimeEnvironment.getApplication(), push);
        // A fixed 500 ms idle gives an unheld event time to arrive, so its absence shows the hit
        // is being held.
        AppDriver.idleFor(500);
        assertFalse(hasHit("event", "Receive a Push Notification"));

        // leaving the bidding screen sends what it kept
        base.onBackPressed();
        Map<String, String> received = awaitHit("event", "Receive a Push Notification");
        assertEquals("Settings", received.get("&ec"));
        // The label ends with " : " and the push's message text.
        assertTrue(received.get("&el"), received.get("&el").endsWith(" : Run 7 2018 Ford F-150 is 2 runs away in Atlanta Lane 1."));
    }

    // ---- helpers ----

    private BaseActivity login() {
        BaseActivity base = AppDriver.loginFromFreshStart("usdealer", "Quarero#1").get();
        AppDriver.idleUntil(() -> !base.isProgressDialogShowing(), 10000);
        return base;
    }

    /** The phone's connection: Wi-Fi, or the mobile network with Wi-Fi off. */
    private static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // The active network is set through Robolectric's shadow of ConnectivityManager.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(type == ConnectivityManager.TYPE_WIFI);
    }

    private static List<Map<String, String>> hits() {
        return GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getHits();
    }

    private static Map<String, String> hit(String type, String name) {
        for (Map<String, String> hit : hits()) {
            // A screenview is named by "&cd", any other type by "&ea". The hits are searched in
            // the list's order and the first match is returned.
            if (type.equals(hit.get("&t")) && name.equals(hit.get("screenview".equals(type) ? "&cd" : "&ea"))) {
                return hit;
            }
        }
        // Null when no hit matches, which hasHit turns into false.
        return null;
    }

    private static boolean hasHit(String type, String name) {
        return hit(type, name) != null;
    }

    private static Map<String, String> awaitHit(String type, String name) {
        // idleUntil gives up after 10 s and the assertion message then lists all hits. The search
        // that follows returns the same first match the wait found.
        assertTrue(type + " " + name + " in " + hits(), AppDriver.idleUntil(() -> hasHit(type, name), 10000));
        return hit(type, name);
    }

    private static android.support.v4.app.Fragment current(BaseActivity base) {
        return base.getLifecycleManager().getCurrentFragment();
    }
}
