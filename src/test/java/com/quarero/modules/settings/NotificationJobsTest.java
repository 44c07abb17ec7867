/*
 * Robolectric tests drive the app through AppDriver: each logs in from a fresh start, acts on the
 * screen, and then polls with idleUntil until the effect shows either in the UI or in the shared
 * StandInData store. The checked effects are stored notification settings, device registrations
 * and subscriptions, posted system notifications, and the note button of an open vehicle page. The
 * helpers at the bottom read StandInData while holding a lock on its instance and return copies or
 * parsed JSON, so assertions never iterate live server state. setUp must run before every test,
 * and tearDown closes what the test opened so that the next login starts from the background.
 */
package com.quarero.modules.settings;

import static com.quarero.AppDriver.currentFragment;
import static com.quarero.AppDriver.loginFromFreshStart;
import static com.quarero.AppDriver.openDrawerItem;
import static com.quarero.AppDriver.resId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarero.AppDriver;
import com.quarero.AppTestRunner;
import com.quarero.R;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.modules.core.BaseActivity;
import com.quarero.modules.core.BlankActivity;
import com.quarero.modules.common.BaseVehicleListFragment;
import com.quarero.modules.livesale.BiddingScreenFragment;
import com.quarero.modules.watchlist.WatchJobsTest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import standin.StandInData;

@RunWith(AppTestRunner.class)
public class NotificationJobsTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of any login the test performs.
        AppDriver.startStandIns();
        // the alert sound of the notification panel
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.adesa_sound),
                new ShadowMediaPlayer.MediaInfo());
    }

    /** Closes the screens a test opened, so the next test starts with the app in the background. */
    @After
    public void tearDown() {
        AppDriver.closeOpenedScreens();
    }

    @Test
    public void drawerNotificationsLoadsSettingsAndStoresAndSubscribesEachChange() {
        BaseActivity base = loginFromFreshStart("usdealer", "Quarero#1").get();
        NotificationSettingFragment screen = (NotificationSettingFragment) openDrawerItem(base, "menu_notifications");
        CheckBox master = screen.getView().findViewById(R.id.checkNotification);
        CheckBox watch = screen.getView().findViewById(R.id.checkWatch);
        TextView alert = screen.getView().findViewById(R.id.textAlertDisplay);
        // The checkbox and label values are only meaningful once the settings load has ended,
        // which is when the progress dialog goes away.
        assertTrue(AppDriver.idleUntil(() -> !base.isProgressDialogShowing(), 10000));
        assertFalse(master.isChecked());
        assertEquals("5 Runs Away", alert.getText().toString());

        // watch on: stored, and the device is registered with LOB5
        AppDriver.click(watch);
        // subscribed() merges the event names of every device that user 41001 has registered, so
        // this passes as soon as any device carries LOB5.
        assertTrue(AppDriver.idleUntil(() -> subscribed("41001").contains("LOB5"), 10000));
        assertTrue(master.isChecked());
        assertEquals("YES", settings("usdealer").getAsJsonObject("pushNotificationItem").get("watchItem").getAsString());

        // the chooser: 10 runs away is stored and replaces the LOB5 subscription
        AppDriver.idleUntil(watch::isEnabled, 5000);
        AppDriver.click(screen.getView().findViewById(R.id.layoutWatchItem));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The third chooser entry (index 2) is expected to map to the label "10 Runs Away" and the
        // stored value LOB10.
        shadowOf(chooser).clickOnItem(2);
        assertTrue(AppDriver.idleUntil(() -> subscribed("41001").contains("LOB10"), 10000));
        // Checked after LOB10 appears, which shows the choice replaces the old subscription
        // instead of adding a second one.
        assertFalse(subscribed("41001").contains("LOB5"));
        assertEquals("10 Runs Away", alert.getText().toString());
        assertEquals("LOB10", settings("usdealer").getAsJsonObject("myWatches").get("watchNotification").getAsString());

        // master off: stored, unsubscribed and the device deregistered
        AppDriver.idleUntil(master::isEnabled, 5000);
        AppDriver.click(master);
        // devices() returns a copy taken under the lock, and an empty map means no app or device
        // registration is left for the user.
        assertTrue(AppDriver.idleUntil(() -> devices("41001").isEmpty(), 10000));
        assertFalse(watch.isChecked());
        // The master switch is stored under oSSettings.notification, separately from the
        // pushNotificationItem and myWatches entries checked above.
        assertEquals("NO", settings("usdealer").getAsJsonObject("oSSettings").get("notification").getAsString());
    }

    @Test
    public void prePromptAfterTheFirstScreenRecordsEachChoice() {
        BaseActivity base = loginFromFreshStart("cadealer", "Quarero#3").get();
        // popup() waits up to 15 s for a showing NotificationSettingPopup and fails the test if
        // none appears.
        NotificationSettingPopup popup = popup();
        AppDriver.click(popup.findViewById(R.id.wrapNotNow));
        // popupSetting() returns null while liveBlockSettings is absent, and the equals call on
        // the constant tolerates that.
        assertTrue(AppDriver.idleUntil(() -> "NOTNOW".equals(popupSetting("cadealer")), 10000));
        assertFalse(popup.isShowing());

        // "not now" asks again at the next login; "don't show" stops it
        base = loginFromFreshStart("cadealer", "Quarero#3").get();
        AppDriver.click(popup().findViewById(R.id.wrapDoNotShow));
        assertTrue(AppDriver.idleUntil(() -> "DONOTSHOWAGAIN".equals(popupSetting("cadealer")), 10000));
        // Clears Robolectric's record of shown dialogs, so the loop below sees only dialogs from
        // the third login.
        ShadowDialog.reset();
        base = loginFromFreshStart("cadealer", "Quarero#3").get();
        // A fixed wait rather than a poll, because this part asserts that something does not
        // appear.
        AppDriver.idleFor(1500);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof NotificationSettingPopup);
        }

        // "yes" (the user's settings gone again) opens the settings module
        synchronized (StandInData.get()) {
            StandInData.get().userSettings.remove("cadealer");
        }
        base = loginFromFreshStart("cadealer", "Quarero#3").get();
        AppDriver.click(popup().findViewById(R.id.wrapYes));
        // base is reassigned above, so the lambda needs this effectively final copy.
        BaseActivity shown = base;
        assertTrue(AppDriver.idleUntil(() -> currentFragment(shown) instanceof NotificationSettingFragment, 10000));
    }

    @Test
    public void watchListAlertShowsInThePanelAndATapOpensThatLanesBiddingScreen() throws Exception {
        // Resets the whole store, including the lane state that the bidder entering below depends
        // on.
        StandInData.reset(); // lanes not yet started: Atlanta Lane 1 opens its run 1 when the bidder below logs in
        BaseActivity base = loginFromFreshStart("usdealer", "Quarero#1").get();
        // The alert reaches the panel over this socket, so the bidder must enter only after the
        // socket is open.
        assertTrue("the app opens the LMS socket", AppDriver.waitForLmsSocket("41001", 15000));
        AppDriver.watchOnServer("usdealer", "100105");

        SlidingUpPanelLayout panel = base.findViewById(R.id.sliding_layout);
        ListView rows = base.findViewById(R.id.notificationList);
        // one alert: a panel of one 76 dp row (the slide itself is an animation Robolectric does not draw)
        try (Socket bidder = AppDriver.enterLane("usdealer", "1001", 5001)) {
            // Both conditions must hold together: one adapter row, and a panel height equal to one
            // 76 dp row converted to pixels by the app's own dpToPx.
            assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 1
                    && panel.getPanelHeight() == CommonUtil.dpToPx(76), 10000));
        }
        // getView with a null convertView inflates a fresh row, so the text can be read without
        // the ListView having laid out.
        TextView row = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.notification_title);
        // The actual text is the assertion message, so a failure shows what the row said.
        assertTrue(row.getText().toString(), row.getText().toString().startsWith("Run 5 2020 Jeep Wrangler is 4 runs away"));

        // No row view is passed; the list's item click listener gets position 0 and id 0.
        rows.performItemClick(null, 0, 0);
        assertTrue(AppDriver.idleUntil(() -> currentFragment(base) instanceof BiddingScreenFragment, 10000));
        // The bidding screen must be for the lane's sale (5001), which comes from the tapped
        // alert.
        assertEquals("5001", currentFragment(base).getArguments().getString("saleID"));
    }

    @Test
    public void pushInTheBackgroundPostsWatchListAlertAndItsTapGoesThroughBlankActivityIntoTheApp() throws Exception {
        ActivityController<BaseActivity> app = loginFromFreshStart("usdealer", "Quarero#1");
        AppDriver.idleUntil(() -> !app.get().isProgressDialogShowing(), 10000);
        // Pausing and stopping the activity puts the app in the background before the push
        // arrives.
        app.pause().stop();

        // auctionid 5001 is what the tap must later route to; category WATCHLIST_LOB selects the
        // watch-list alert.
        RemoteMessage message = new RemoteMessage.Builder("lms@push").addData("id", "push-5001-1")
                .addData("message", "Run 3 2019 Honda Civic is 2 runs away in Atlanta Lane 1.")
                .addData("auctionid", "5001").addData("category", "WATCHLIST_LOB").build();
        assertTrue(FirebaseMessaging.deliver(RuntimeEnvironment.getApplication(), message));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected for one message.
        assertEquals(1, shadowOf(manager).size());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Watch List Alert", posted.tickerText.toString());

        // Fires the notification's PendingIntent, then follows the start of BlankActivity before
        // the main activity is brought back.
        posted.contentIntent.send();
        AppDriver.follow(BlankActivity.class, 5000);
        app.restart().resume();
        assertTrue(AppDriver.idleUntil(() -> currentFragment(app.get()) instanceof BiddingScreenFragment, 15000));
        // The saleID argument shows the push's auctionid was carried through BlankActivity into
        // the bidding screen.
        assertEquals("5001", currentFragment(app.get()).getArguments().getString("saleID"));
    }

    @Test
    public void pushWithoutAnAuctionIsPostedToo() throws Exception {
        ActivityController<BaseActivity> app = loginFromFreshStart("usdealer", "Quarero#1");
        AppDriver.idleUntil(() -> !app.get().isProgressDialogShowing(), 10000);
        app.pause().stop();

        RemoteMessage message = new RemoteMessage.Builder("lms@push").addData("id", "push-news-1")
                .addData("message", "Atlanta opens an hour early on Friday.").addData("category", "ANNOUNCEMENT").build();
        assertTrue(FirebaseMessaging.deliver(RuntimeEnvironment.getApplication(), message));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Without an auctionid or a watch-list category, one notification is still posted.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void aNoteChangedOnAnotherDeviceUpdatesTheOpenVdp() throws Exception {
        // Starts with no notes, so the page's note button begins in its create state.
        WatchJobsTest.clearUsersLists();
        BaseActivity base = loginFromFreshStart("usdealer", "Quarero#1").get();
        BaseVehicleListFragment list = WatchJobsTest.openAtlantaVehicles(base);
        AppDriver.click(WatchJobsTest.row(list, "100201").findViewById(R.id.vehicle_item));
        View notes = WatchJobsTest.detail(base, "Altima").getView().findViewById(R.id.btn_notes);
        // the button shows once the page's own note load has answered
        assertTrue(AppDriver.idleUntil(() -> notes.getVisibility() == View.VISIBLE, 10000));
        // resId reads the drawable resource behind the background; createnote means there is no
        // note.
        assertEquals(R.drawable.createnote, resId(notes.getBackground()));
        assertTrue("the app opens the LMS socket", AppDriver.waitForLmsSocket("41001", 15000));

        // Saved over HTTP outside the app; the open page must pick up the change through the LMS
        // socket opened above.
        saveNoteElsewhere("41001", "880100201", "Check the rear bumper");
        assertTrue(AppDriver.idleUntil(() -> resId(notes.getBackground()) == R.drawable.viewnote, 10000));
        // An empty note is expected to switch the button back to createnote.
        saveNoteElsewhere("41001", "880100201", "");
        assertTrue(AppDriver.idleUntil(() -> resId(notes.getBackground()) == R.drawable.createnote, 10000));
    }

    // ---- helpers ----

    /** The user's note saved through the notes service as the user's other device would. */
    private static void saveNoteElsewhere(String userId, String adesaId, String note) throws Exception {
        // The port comes from the standin.port system property, defaulting to 18080.
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:"
                + System.getProperty("standin.port", "18080") + "/usernotes/notes").openConnection();
        post.setRequestMethod("POST");
        // A fresh token from StandInData is used, so the app's own session is not touched.
        post.setRequestProperty("Authorization", "Bearer " + StandInData.get().newToken(userId));
        post.setRequestProperty("Content-Type", "application/json");
        post.setDoOutput(true);
        JsonObject body = new JsonObject();
        body.addProperty("adesaVehicleID", adesaId);
        body.addProperty("userID", userId);
        body.addProperty("note", note);
        // Writing the body and then calling getResponseCode sends the request; a status other than
        // 200 fails the test.
        post.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
        post.disconnect();
    }

    private static NotificationSettingPopup popup() {
        // A one-slot array lets the polling lambda hand back the dialog it found.
        NotificationSettingPopup[] popup = new NotificationSettingPopup[1];
        assertTrue("the pre-prompt shows", AppDriver.idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Every showing popup is checked, and the last one in the list wins.
                if (dialog instanceof NotificationSettingPopup && dialog.isShowing()) {
                    popup[0] = (NotificationSettingPopup) dialog;
                }
            }
            return popup[0] != null;
        }, 15000));
        return popup[0];
    }

    private static JsonObject settings(String user) {
        // the stand-ins' Gson is another class loader's: read the stored settings as text
        Object stored;
        synchronized (StandInData.get()) {
            // Unchecked cast; the value is only used through toString, so its class never matters
            // here.
            stored = ((Map<String, ?>) StandInData.get().userSettings).get(user);
        }
        // An unknown user yields an empty object, on which getAsJsonObject returns null, as
        // popupSetting relies on.
        return stored == null ? new JsonObject() : JsonParser.parseString(stored.toString()).getAsJsonObject();
    }

    private static String popupSetting(String user) {
        JsonObject lb = settings(user).getAsJsonObject("liveBlockSettings");
        return lb == null ? null : lb.get("notification").getAsString();
    }

    private static Map<String, Map<String, StandInData.Device>> devices(String userId) {
        synchronized (StandInData.get()) {
            // The copy is made inside the lock so that callers can poll it without holding the
            // lock.
            return new java.util.HashMap<>(StandInData.get().devices(userId));
        }
    }

    private static java.util.Set<String> subscribed(String userId) {
        // A set, so an event subscribed on several devices counts once.
        java.util.Set<String> events = new java.util.HashSet<>();
        synchronized (StandInData.get()) {
            for (Map<String, StandInData.Device> app : StandInData.get().devices(userId).values()) {
                for (StandInData.Device device : app.values()) {
                    events.addAll(device.subscripted);
                }
            }
        }
        return events;
    }
}
