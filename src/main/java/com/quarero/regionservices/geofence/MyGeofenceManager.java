/*
 * Tracks which geofenced macro regions the device is inside and turns dwell and exit transitions
 * into region entering and exiting notifications. Construction connects a location-services client
 * and registers a network-provider location listener. When the client connects or a provider is
 * enabled, region configuration is fetched asynchronously, and geofences within 500 km of the last
 * known location are registered with a pending intent that targets
 * GeofenceTransitionsIntentService. Transitions come back through geofenceEvent, which updates an
 * in-range list (binding or unbinding the beacon manager) and a message history that limits enter
 * notifications to one per waiting timeout per region.
 */
package com.quarero.regionservices.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.quarero.regionservices.RegionConfigTask;
import com.quarero.regionservices.RegionMessage;
import com.quarero.regionservices.RegionServicesManager;
import com.quarero.regionservices.TransitionMessage;
import com.quarero.regionservices.json_object.MacroRegion;
import com.quarero.regionservices.json_object.RegionConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyGeofenceManager  {

    /**
     * Once set, getGeofenceTransitionPendingIntent returns this same intent, so later geofence
     * registrations reuse it.
     */
    private PendingIntent mGeofenceRequestIntent;
    /**
     * Replaced with a new list on every region-config callback in createGeofences.
     */
    private List<Geofence> geofenceList;

    /**
     * Used to build the API client, the location manager and the pending intent;
     * getInstanceForApplication swaps it when it reuses an existing manager.
     */
    protected Context context;
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    private GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener;
    private GoogleApiClient mApiClient;

    /**
     * One entry per region id that has been entered, and entries are never removed; an entry whose
     * exitTime is null means the device is currently inside that region.
     */
    private ArrayList<InRange> inRangeList = new ArrayList<>();
    /**
     * One entry per region for which an enter message was sent; reset empties it so messages can
     * be sent again.
     */
    private ArrayList<MessageRegion> messageRegionHistory = new ArrayList<>();

    private LocationManager locationManager;
    private LocationListener locationListener;

    /**
     * Keeps startLocationUpdate from registering the listener again until stopLocationUpdate
     * clears it.
     */
    private boolean isLocationListenerAdd = false;

    /**
     * Compared against the whole-kilometer result of calculateDistance.
     */
    private static final int MORNITOR_DISTANCE_GEOFENCE = 500;//in kilometers
    /**
     * Static, so one value is shared by every instance; 86400 seconds is one day.
     */
    private static int MESSAGING_WAITING_TIMEOUT = 86400;//in seconds

    /**
     * A negative seconds value keeps the current timeout. When RegionServicesManager already holds
     * a manager, it gets the new context and its message history is cleared, so the next dwell in
     * any region sends an enter message at once; its in-range state and API client are kept.
     */
    public static synchronized MyGeofenceManager getInstanceForApplication(Context context, int seconds) {
        if(seconds>=0) {
            MESSAGING_WAITING_TIMEOUT = seconds;
        }
        MyGeofenceManager manager = RegionServicesManager.getMyGeofenceManager();
        if(manager == null) {
            Log.i("MyGeofenceManager","create a new one");
            manager = new MyGeofenceManager(context);
        } else {
            Log.i("MyGeofenceManager","use an existing one");
            manager.context = context;
            manager.reset();
        }
        return manager;
    }

    /**
     * Building and binding both happen here, so creating a manager already starts location updates
     * and the client connection.
     */
    protected MyGeofenceManager(Context context) {
        this.context = context;
        initialize();
    }

    private void initialize(){
        // Geofences are built here because createGeofences does nothing until the client reports
        // connected.
        connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {
                createGeofences();
            }

            @Override
            public void onConnectionSuspended(int cause) {
                Log.i(this.getClass().getName(),"Google Play services connection suspended" );
                // Reconnecting leads back to onConnected, which rebuilds the geofences.
                if(mApiClient!=null) {
                    mApiClient.connect();
                }
                if (mGeofenceRequestIntent != null) {
                }

            }
        };

        onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                // The failure is only logged; no resolution or retry is started here.
                if (result.hasResolution()) {
                    log("Connection to Google Play services failed with error code:" + result.getErrorCode());
                } else {
                    log("Connection to Google Play services failed with error code:" + result.getErrorCode());
                }

            }
        };

        mApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(onConnectionFailedListener)
                .build();

        this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Location updates themselves are ignored; the listener matters for provider events, and
        // enabling a provider, for example after location is switched back on, rebuilds the
        // geofences.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.i(this.getClass().getName(),"onProviderEnabled:"+provider);
                createGeofences();
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.i(this.getClass().getName(),"onProviderDisabled:"+provider);
            }
        };

        // Called last so that both the client and the listener exist before binding uses them.
        this.bind();
    }

    public GoogleApiClient getGoogleApiClient() {
        return mApiClient;
    }

    /**
     * Repeated calls register the listener at most once, and connect is called only while the
     * client reports not connected.
     */
    public void bind() {
        startLocationUpdate();
        if (mApiClient == null) {
            initialize();
        }
        if (mApiClient != null) {
            if (!mApiClient.isConnected()) {
                mApiClient.connect();
            }
        }
    }

    /**
     * Only the message history is cleared; in-range entries, registered geofences and the
     * connection stay as they are.
     */
    public synchronized void reset() {
        if(this.messageRegionHistory!=null) {
            this.messageRegionHistory.clear();
        }
    }

    /**
     * Reverses bind, but geofences that were already registered are not removed here.
     */
    public void unbind() {
        stopLocationUpdate();
        if (mApiClient != null) {
            mApiClient.disconnect();
        }
    }

    private void startLocationUpdate() {
        if(!isLocationListenerAdd) {
            if (this.locationManager != null) {
                try {
                    // Removing first keeps an earlier registration of the same listener from
                    // doubling up; 0 ms and 0 m ask for every network update. If location
                    // permission is missing, the SecurityException leaves the flag false, so a
                    // later bind tries again.
                    this.locationManager.removeUpdates(locationListener);
                    this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,0f, locationListener);
                    this.isLocationListenerAdd = true;
                } catch (SecurityException e) {

                }
            }
        }
    }

    private void stopLocationUpdate() {
        try {
            this.locationManager.removeUpdates(locationListener);
            // Clearing the flag lets the next bind register the listener again.
            this.isLocationListenerAdd = false;
        }catch(SecurityException e) {
            
        }
    }

    /**
     * True if any region has an open entry; an empty list gives false.
     */
    public boolean isInRange() {
        boolean isInRange = false;
        for(InRange range: inRangeList) {
            if (range.exitTime == null) {
                isInRange = true;
                break;
            }
        }
        return isInRange;
    }

    /**
     * Matching by id keeps one entry per region, and re-entering clears its exitTime. The beacon
     * manager is bound on every entry, even when it is already bound.
     */
    private synchronized void enterRegion(String region_id) {
        if(region_id!=null) {
            boolean isFound = false;
            for (InRange range: inRangeList) {
                if(range.region_id.equals(region_id)) {
                    range.enter();
                    isFound = true;
                    break;
                }
            }
            if(!isFound) {
                inRangeList.add(new InRange(region_id));
            }
            bindBeacon();
        }
    }

    /**
     * Only open entries count, so an exit for a region that was never entered, or was already
     * exited, gives false.
     */
    private synchronized boolean isRegionInRange(String  region_id) {
        boolean isFound = false;
        if(region_id!=null) {
            for (InRange range: inRangeList) {
                if(range.region_id.equals(region_id)) {
                    if(range.exitTime == null) {
                        isFound = true;
                        break;
                    }
                }
            }
        }
        return isFound;
    }

    /**
     * Beacons are unbound only when no region is still open; for example, inside A and B, exiting
     * A keeps them bound.
     */
    private synchronized void exitRegion(String region_id) {
        if(region_id!=null) {
            for (InRange range: inRangeList) {
                if(range.region_id.equals(region_id)) {
                    range.exit();
                }
            }
            if(!isInRange()) {
                unbindBeacon();
            }
        }
    }

    /**
     * Does nothing when RegionServicesManager has no beacon manager.
     */
    private void bindBeacon() {
        if(RegionServicesManager.getMyBeaconManager()!=null) {
            RegionServicesManager.getMyBeaconManager().bind();
        }
    }

    private void unbindBeacon() {
        if(RegionServicesManager.getMyBeaconManager()!=null) {
            RegionServicesManager.getMyBeaconManager().unbind();
        }
    }

    /**
     * The first enter message creates an entry stamped now; later ones restart its timer and clear
     * its exit time.
     */
    private synchronized void updateEnterMessageHistory(String region_id) {
        if(region_id!=null) {
            boolean isFound = false;
            for (MessageRegion range: messageRegionHistory) {
                if(range.region_id.equals(region_id)) {
                    range.updateEnterTime();
                    isFound = true;
                    break;
                }
            }
            if(!isFound) {
                messageRegionHistory.add(new MessageRegion(region_id));
            }
        }
    }

    /**
     * Does nothing when no enter message was ever recorded for the region.
     */
    private synchronized void updateExitMessageHistory(String region_id) {
        if(region_id!=null) {
            for (MessageRegion range: messageRegionHistory) {
                if(range.region_id.equals(region_id)) {
                    range.updateExitTime();
                    break;
                }
            }
        }
    }

    /**
     * A region with no history counts as timed out, so its first enter message is always sent; a
     * null id gives false.
     */
    private boolean isMessageTimeout(String  region_id) {
        boolean isTimeout = false;
        if(region_id!=null) {
            for (MessageRegion range: messageRegionHistory) {
                if(range.region_id.equals(region_id)) {
                    return range.exceedWaitingTime();
                }
            }
            // no message sent yet for this region
            isTimeout = true;
        }
        return isTimeout;
    }

    /**
     * True only while an enter message has been sent and no exit message since, so every forwarded
     * exit pairs with a forwarded enter.
     */
    private boolean hasEnterMessage(String region_id) {
        boolean hasEnterMessage = false;
        if(region_id!=null) {
            for (MessageRegion range: messageRegionHistory) {
                if(range.region_id.equals(region_id)) {
                    if(range.exitMessageTime == null) {
                        hasEnterMessage = true;
                        break;
                    }
                }
            }
        }
        return hasEnterMessage;
    }

    /**
     * Each successful run builds a fresh list and adds the geofences again with the same pending
     * intent.
     */
    private void createGeofences() {

        if (mApiClient != null) {
            if (mApiClient.isConnected()) {
                RegionConfigTask regionTask = new RegionConfigTask(new RegionServicesManager.RegionConfigServiceListener() {
                    @Override
                    public void regionConfigReady(RegionConfig allRegionConfig) {
                        if ((allRegionConfig != null) && (allRegionConfig.getMacro_regions() != null)) {
                            geofenceList = new ArrayList<Geofence>();
                            Log.i(this.getClass().getName(), "There are " + allRegionConfig.getMacro_regions().length + " regions found.");
                            // With no last location the distance stays 0, so every region passes
                            // the 500 km filter.
                            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mApiClient);
                            for(MacroRegion macroRegion:allRegionConfig.getMacro_regions()) {
                                int distance = 0;
                                if(mLastLocation != null) {
                                    distance = calculateDistance(mLastLocation.getLatitude(), mLastLocation.getLongitude(), macroRegion.getLatitudeDouble(), macroRegion.getLongitudeDouble());
                                }
                                if(distance <= MORNITOR_DISTANCE_GEOFENCE) {
                                    Log.i(this.getClass().getName(), "Auction house:"+macroRegion.getLocation_name()+" is within "+MORNITOR_DISTANCE_GEOFENCE+" kilometers.");
                                    // Enter, dwell and exit are all requested, though
                                    // geofenceEvent acts only on dwell and exit.
                                    SimpleGeofence fenceObj = new SimpleGeofence(macroRegion.getRegion_id(), macroRegion.getLatitudeDouble(), macroRegion.getLongitudeDouble(),
                                            macroRegion.getRadiusFloat(), Geofence.NEVER_EXPIRE, macroRegion.getExpiration_intervalInt(), Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL | Geofence.GEOFENCE_TRANSITION_EXIT);
                                    Geofence geofence = fenceObj.toGeofence();
                                    if (geofence != null) {
                                        geofenceList.add(geofence);
                                    }
                                }
                            }
                            // Nothing is registered when no region falls within range, and the
                            // result of addGeofences is not checked.
                            if ((geofenceList != null) && (geofenceList.size() > 0)) {
                                mGeofenceRequestIntent = getGeofenceTransitionPendingIntent();
                                LocationServices.GeofencingApi.addGeofences(
                                        mApiClient,
                                        geofenceList,
                                        mGeofenceRequestIntent

                                );
                                log("start_geofence_service");
                            }
                        }
                    }
                });
                // The two arguments are handed to RegionConfigTask as they are; the callback above
                // runs when the task delivers the config.
                regionTask.execute("1", "liveblock");

            }
        }
    }

    /**
     * Flat-earth estimate with fixed kilometers per degree, the longitude factor not depending on
     * latitude. Example: a latitude difference of 1 and a longitude difference of 2 give
     * sqrt(111.3² + 143²) ≈ 181.21 km, times 1000 is 181208.7; the cast to int gives 181208 and
     * integer division by 1000 returns 181, so results are truncated to whole kilometers.
     */
    private int calculateDistance(double latitudeA, double longitudeA, double latitudeB, double longitudeB) {
        double longitudesDiff = longitudeA-longitudeB;
        double latitudesDiff = latitudeA-latitudeB;
        double kmPerLatitude = 111.3;
        double kmPerLongitude = 71.5;
        double distance = Math.sqrt(Math.pow(kmPerLatitude * latitudesDiff, 2) + Math.pow(kmPerLongitude * longitudesDiff, 2))*1000;
        return (int) distance / 1000;
    }

    /**
     * The service intent uses request code 0 with FLAG_UPDATE_CURRENT, so repeated builds resolve
     * to one pending intent whose extras are refreshed.
     */
    private PendingIntent getGeofenceTransitionPendingIntent() {
        PendingIntent intent;
        if (mGeofenceRequestIntent != null) {
            intent = mGeofenceRequestIntent;
        } else {
            Intent mServiceIntent = new Intent(context, GeofenceTransitionsIntentService.class);
            intent  = PendingIntent.getService(context, 0, mServiceIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return intent;
    }

    /**
     * Only dwell and exit are handled; enter transitions fall through with no effect. Messages are
     * fetched asynchronously, while the in-range state is updated at once in this call.
     */
    public synchronized void geofenceEvent(int transitionType, final String region_id) {
        Log.i(this.getClass().getName(), "genfence event,"+"region_id:"+region_id+",transitionType:"+transitionType);
        if (transitionType ==  Geofence.GEOFENCE_TRANSITION_DWELL) {
            GeofenceEnteringTask regionMessage = new GeofenceEnteringTask(new RegionServicesManager.RegionTransitionServiceListener () {
                @Override
                public void messageReady(TransitionMessage transitionMessage) {
                    // Decided when the message arrives, not when the dwell happened: an enter
                    // message goes out at most once per timeout per region, and the rest go to the
                    // testing handler.
                    if(isMessageTimeout(region_id)) {
                        sendRegionEnterMessage(transitionMessage);
                        // The history is updated even when sendRegionEnterMessage dropped the
                        // message for lacking a listener or being invalid, so the timeout still
                        // starts.
                        updateEnterMessageHistory(region_id);
                    } else {
                        sendRegionEnterMessageTesting(transitionMessage);
                    }
                }
            });
            regionMessage.execute(region_id);
            // Runs before the task finishes, so presence is recorded whatever the fetch returns.
            enterRegion(region_id);
        } else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
            if(isRegionInRange(region_id)) {
                GeofenceExitingTask regionMessage = new GeofenceExitingTask(new RegionServicesManager.RegionTransitionServiceListener() {
                    @Override
                    public void messageReady(TransitionMessage transitionMessage) {
                        // An exit is forwarded only when an unanswered enter message exists for
                        // the region.
                        if (hasEnterMessage(region_id)) {
                            sendRegionExitMessage(transitionMessage);
                            updateExitMessageHistory(region_id);
                        } else {
                            sendRegionExitMessageTesting(transitionMessage);
                        }
                    }
                });
                regionMessage.execute(region_id);
                exitRegion(region_id);
            } else {
                // An exit for a region not in range creates a local message for the testing
                // handler and leaves the in-range state unchanged.
                TransitionMessage message = new TransitionMessage();
                message.setAnnouncement("Exiting geofence,not in region");
                sendRegionExitMessageTesting(message);
            }
        }
    }

    /**
     * With no listener the message is dropped; a null or invalid message is only logged; otherwise
     * the announcement goes out with code 1.
     */
    private void sendRegionEnterMessage(TransitionMessage message) {
        if(RegionServicesManager.getRegionStateListener() != null) {
            if ((message == null) || (!message.isValidMessage())) {
                Log.i(this.getClass().getName(), "The message of genfence entering from server is not correct.");
            } else {
                RegionServicesManager.getRegionStateListener().regionEntering(new RegionMessage(1, message.getAnnouncement()));
            }
        }
    }

    private void sendRegionEnterMessageTesting(TransitionMessage message) {
    }

    /**
     * Same checks as the enter path, reporting through regionExiting.
     */
    private void sendRegionExitMessage(TransitionMessage message) {
        if(RegionServicesManager.getRegionStateListener() != null) {
            if ((message == null) || (!message.isValidMessage())) {
                Log.i(this.getClass().getName(), "The message of genfence exiting from server is not correct.");
            } else {
                RegionServicesManager.getRegionStateListener().regionExiting(new RegionMessage(1, message.getAnnouncement()));
            }
        }
    }

    private void sendRegionExitMessageTesting(TransitionMessage message) {
    }

    private void log(String message) {
        Log.i(this.getClass().getName(), message);
    }

    /**
     * Presence record for one region; exit keeps enterTime and only stamps exitTime.
     */
    private class InRange {
        protected String region_id;
        protected Date enterTime;
        protected Date exitTime;

        public InRange(String region_id) {
            this.region_id = region_id;
            enterTime = new Date();
        }

        protected void enter() {
           this.enterTime = new Date();
           this.exitTime = null;
        }

        protected void exit() {
            this.exitTime = new Date();
        }
    }

    /**
     * Notification record for one region, used to throttle enter messages and to pair exit
     * messages with them.
     */
    private class MessageRegion {
        protected String region_id;
        protected Date enterMessageTime;
        protected Date exitMessageTime;

        public MessageRegion(String region_id) {
            this.region_id = region_id;
            enterMessageTime = new Date();
        }

        /**
         * Example with the default 86400 s: an enter message sent 3600 s ago gives false, and one
         * sent 90000 s ago gives true. A null enterMessageTime counts as timed out, though the
         * constructor always sets it; integer division truncates to whole seconds.
         */
        protected boolean exceedWaitingTime() {
            boolean isTimeout = true;
            if(this.enterMessageTime!=null) {
                Date currentTime = new Date();
                long diffSeconds = (currentTime.getTime() - enterMessageTime.getTime())/1000;
                if(diffSeconds < MESSAGING_WAITING_TIMEOUT) {
                    isTimeout = false;
                }
            }
            return isTimeout;
        }

        protected void updateEnterTime() {
            enterMessageTime = new Date();
            exitMessageTime = null;
        }

        protected void updateExitTime() {
            exitMessageTime = new Date();
        }
    }

}
