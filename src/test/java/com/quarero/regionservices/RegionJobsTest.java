package com.quarero.regionservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.quarero.AppDriver;
import com.quarero.AppTestRunner;
import com.quarero.R;
import com.quarero.modules.core.BaseActivity;
import com.quarero.regionservices.beacon.MyBeaconManager;
import com.quarero.regionservices.geofence.GeofenceTransitionsIntentService;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import standin.LocationService;
import standin.StandInData;

/**
 * The region services from the notification settings' announcement switch on: the device's Play services
 * and Bluetooth radio are played by the test (PlayServicesShadows; the transition intent and the ranged
 * beacons delivered as the device would), the location service by its stand-in.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {PlayServicesShadows.ShadowPlayServicesUtil.class, PlayServicesShadows.ShadowApiClient.class,
        PlayServicesShadows.ShadowLocationClient.class, PlayServicesShadows.ShadowGeofencingApi.class,
        PlayServicesShadows.ShadowFusedLocationApi.class})
public class RegionJobsTest {

    private static final String LANE_UUID = "9277830A-B2EB-490F-A1DD-7FE38C492EDE";
    private static final String USER_ID = "41001";


    @Before
    public void setUp() {
        AppDriver.startStandIns();
        LocationService.reset();
        PlayServicesShadows.reset();
        // the phone has Bluetooth LE
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // the radio's distance estimate from a reading (log-distance path loss)
        Beacon.setDistanceCalculator((txPower, rssi) -> Math.pow(10, (txPower - rssi) / 20.0));
        // a user who has not set notifications yet, with no device at the push service (turning them on turns
        // the panel's alert sound on)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.adesa_sound),
                new ShadowMediaPlayer.MediaInfo());
        synchronized (StandInData.get()) {
            StandInData.get().userSettings.remove("usdealer");
            StandInData.get().devices(USER_ID).clear();
        }
    }

    @After
    public void tearDown() {
        RegionServicesManager.stop();
        AppDriver.closeOpenedScreens();
    }

    @Test
    public void announcementsOnWatchesTheAuctionSitesWithin500KmAndAsksForBluetooth() {
        PlayServicesShadows.lastLocation = location(33.75, -84.39); // downtown Atlanta
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        announcementsOn();
        assertTrue(AppDriver.idleUntil(() -> !PlayServicesShadows.GEOFENCES.isEmpty(), 15000));
        // the location settings are fine, so the app asks the user to turn Bluetooth on
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked == null ? null : asked.getAction());
        assertEquals(Collections.singletonList("GET liveblock"), LocationService.requests());
        // Dallas (1160 km), Toronto, Montreal, Sydney, Brisbane and Metro are too far
        assertEquals(1, PlayServicesShadows.GEOFENCES.size());
        assertEquals("101", PlayServicesShadows.GEOFENCES.get(0).getRequestId());
    }

    @Test
    public void dwellInAnAuctionSiteTellsTheServiceAndShowsItsAnnouncementUntilLeaving() {
        BaseActivity base = announcementsOn();
        assertTrue(AppDriver.idleUntil(() -> PlayServicesShadows.GEOFENCES.size() == 7, 15000)); // no location known: all
        Geofence atlanta = geofence("101");

        // entering alone tells nobody; the dwell does
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, atlanta);
        transition(Geofence.GEOFENCE_TRANSITION_DWELL, atlanta);
        assertTrue(AppDriver.idleUntil(() -> LocationService.requests().contains("GET 101"), 10000));
        assertEquals(Arrays.asList("GET liveblock", "PUT 101", "GET 101"), LocationService.requests());
        assertEquals(USER_ID, LocationService.occupants("101").values().iterator().next());
        assertTrue("the lanes' beacons are loaded",
                AppDriver.idleUntil(() -> RegionConfigTask.getMicroRegion(LANE_UUID, "101", "1") != null, 5000));
        assertTrue(AppDriver.idleUntil(() -> panel(base).size() == 1, 10000));
        assertEquals("Welcome to the Atlanta auction. Today's lanes: Lane 1 Dealer Consignment, Lane 2 Fleet and Lease.",
                panel(base).get(0));

        transition(Geofence.GEOFENCE_TRANSITION_EXIT, atlanta);
        assertTrue(AppDriver.idleUntil(() -> panel(base).size() == 2, 15000));
        assertEquals("Thanks for visiting the Atlanta auction.", panel(base).get(1));
        assertEquals("DELETE 101", last(LocationService.requests()));
        assertTrue(LocationService.occupants("101").isEmpty());
    }

    @Test
    public void aLaneBeaconRangedThroughTheFilterEntersItsLaneAndItsLossLeavesIt() throws Exception {
        BaseActivity base = announcementsOn();
        assertTrue(AppDriver.idleUntil(() -> PlayServicesShadows.GEOFENCES.size() == 7, 15000));
        transition(Geofence.GEOFENCE_TRANSITION_DWELL, geofence("101"));
        assertTrue(AppDriver.idleUntil(() -> panel(base).size() == 1, 15000));

        BeaconManager radio = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
        Region lanes = new Region("lanes", Identifier.parse(LANE_UUID), null, null);
        for (MonitorNotifier notifier : radio.getMonitoringNotifiers()) {
            notifier.didEnterRegion(lanes);
        }
        // a first reading farther than 3 m, then one jumping more than 1 m: both left out
        range(radio, lanes, 6.0);
        range(radio, lanes, 1.0);
        range(radio, lanes, 2.5);
        AppDriver.idleFor(500);
        assertFalse(LocationService.requests().contains("PUT 101.1"));
        // four steady readings about 1 m away: the lane is entered
        range(radio, lanes, 1.2);
        range(radio, lanes, 1.1);
        range(radio, lanes, 1.3);
        assertTrue(AppDriver.idleUntil(() -> LocationService.requests().contains("PUT 101.1"), 10000));
        assertEquals(USER_ID, LocationService.occupants("101.1").values().iterator().next());
        assertTrue(AppDriver.idleUntil(() -> panel(base).size() == 2, 15000));
        assertEquals("You are at Atlanta Lane 1: Dealer Consignment.", panel(base).get(1));

        // the beacon is not heard any more: the library's 1.5 s timer reports the exit once its last
        // reading is over 30 s old (the reading's time is set back rather than waited for)
        MyBeaconManager lane = RegionServicesManager.getMyBeaconManager();
        for (Object reading : (List<?>) ReflectionHelpers.getField(lane, "lastBeaconList")) {
            ReflectionHelpers.setField(reading, "messageTime", new Date(System.currentTimeMillis() - 31000));
        }
        assertTrue(AppDriver.idleUntil(() -> LocationService.requests().contains("DELETE 101.1"), 10000));
        assertTrue(LocationService.occupants("101.1").isEmpty());
        assertTrue(AppDriver.idleUntil(() -> panel(base).size() == 3, 15000));
        assertEquals("You left Atlanta Lane 1.", panel(base).get(2));
    }

    // ---- helpers ----

    /** Logs in, opens drawer → Notifications and turns the auction sites' announcements on. */
    private BaseActivity announcementsOn() {
        BaseActivity base = AppDriver.loginFromFreshStart("usdealer", "Quarero#1").get();
        Fragment screen = AppDriver.openDrawerItem(base, "menu_notifications");
        CheckBox announcements = screen.getView().findViewById(R.id.checkAnnouncement);
        assertTrue(AppDriver.idleUntil(() -> !base.isProgressDialogShowing() && announcements.isEnabled(), 10000));
        assertFalse(announcements.isChecked());
        AppDriver.click(announcements);
        return base;
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static Geofence geofence(String id) {
        for (Geofence geofence : PlayServicesShadows.GEOFENCES) {
            if (geofence.getRequestId().equals(id)) {
                return geofence;
            }
        }
        throw new AssertionError("no geofence " + id);
    }

    /** Play services fire the app's transition intent with the event, and Android runs the service. */
    private static void transition(int type, Geofence geofence) {
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(parcel.marshall());
        parcel.recycle();
        Intent event = new Intent();
        event.putExtra("com.google.android.location.intent.extra.transition", type);
        event.putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
        Application app = RuntimeEnvironment.getApplication();
        try {
            PlayServicesShadows.transitionIntent.send(app, 0, event);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GeofenceTransitionsIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, started).create().handleIntent();
    }

    /** One ranging cycle of the radio hearing lane 1's beacon at about this distance. */
    private static void range(BeaconManager radio, Region region, double metres) {
        int txPower = -59;
        Beacon beacon = new Beacon.Builder().setId1(LANE_UUID).setId2("101").setId3("1").setTxPower(txPower)
                .setRssi((int) Math.round(txPower - 20 * Math.log10(metres))).build();
        for (RangeNotifier notifier : radio.getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), region);
        }
    }

    /** The texts of the notification panel's rows. */
    private static List<String> panel(BaseActivity base) {
        ListView rows = base.findViewById(R.id.notificationList);
        List<String> texts = new ArrayList<>();
        for (int i = 0; rows != null && rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            texts.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.notification_title))
                    .getText().toString());
        }
        return texts;
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }
}
