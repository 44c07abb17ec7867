/*
 * Turns beacon range readings for one iBeacon UUID into debounced region enter and exit
 * notifications. bind() starts a 1.5-second timer and binds a consumer to the AltBeacon service.
 * Once the service connects, initialize() monitors the UUID, ranges beacons inside it, and passes
 * each configured beacon's distance through beaconFilter, which collects consistent readings per
 * region id and calls beaconEntering when their average fits. The timer calls beaconExiting for
 * in-range regions whose beacon has gone silent. Both start background tasks whose callbacks send
 * messages to the region state listener, gated by a per-reduced-id history; the shared lists are
 * guarded by the instance monitor.
 */
package com.quarero.regionservices.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.quarero.regionservices.RegionConfigTask;
import com.quarero.regionservices.RegionMessage;
import com.quarero.regionservices.RegionServicesManager;
import com.quarero.regionservices.TransitionMessage;
import com.quarero.regionservices.json_object.MicroRegion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class MyBeaconManager {
    /**
     * Static and mutable: getInstanceForApplication overwrites it for every instance whenever its
     * argument is non-negative, and MessageRegion.exceedWaitingTime compares whole elapsed seconds
     * against it.
     */
    private static int MESSAGING_WAITING_TIMEOUT = 24*3600;   // 24 hours in seconds
    /**
     * Compared with a strict greater-than on whole seconds, so a beacon counts as silent only once
     * at least 31 seconds have passed since its last reading.
     */
    private static final int BEACON_NO_MESSAGE_TIMEOUT = 30;  // 30 seconds
    private BeaconManager beaconManager;
    private static final String LAI_BEACON_UUID = "9277830A-B2EB-490F-A1DD-7FE38C492EDE";    // LAI region UUID in uppercase
    /**
     * Added to the library's parsers in the constructor so these frames are decoded; its three
     * identifiers become the uuid, major and minor read in the range callback.
     */
    private static final String LAI_BEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25";    // iBeacon layout
    protected Context context;
    private BeaconConsumer beaconConsumer;
    private BeaconMessagingTimer beaconMessagingTimer;
    private Timer timer;
    private boolean bind = false;
    /**
     * One record per reduced region id holding the last enter and exit message times; it decides
     * whether an enter message may be resent and whether an exit message may follow.
     */
    private ArrayList<MessageRegion> messageRegionHistory = new ArrayList<>();
    /**
     * One record per full region id; a record with a null exitTime means the region is currently
     * in range.
     */
    private ArrayList<InRange> inRangeList = new ArrayList<>();
    private ArrayList<BeaconSignal> goodSignal = new ArrayList<>();         // put good signals in this list before averaging
    /**
     * Scanned by BeaconMessagingTimer to find regions whose beacon has stopped reporting.
     */
    private ArrayList<LastBeaconMessage> lastBeaconList = new ArrayList<>();    // log the time when message of a beacon was received.

    /**
     * Reuses the instance held by RegionServicesManager when there is one; a negative argument
     * keeps the current timeout. A reused instance gets the new context and cleared message and
     * last-beacon histories, while its in-range and good-signal lists are kept.
     */
    public static synchronized MyBeaconManager getInstanceForApplication(Context context, int beacon_message_waiting_seconds) {
        if (beacon_message_waiting_seconds >=0 ){
            MESSAGING_WAITING_TIMEOUT = beacon_message_waiting_seconds;
        }
        MyBeaconManager instance = RegionServicesManager.getMyBeaconManager();
        if (instance == null) {
            Log.i("MyBeaconManager","create a new one");
            instance = new MyBeaconManager(context);
        } else {  // reuse the existing manager with a fresh history
            Log.i("MyBeaconManager","use an existing one");
            instance.context = context;
            instance.reset();
        }
        return instance;
    }

    /**
     * The layout parser is registered on the library's application-wide BeaconManager, and only
     * when a context is given.
     */
    protected MyBeaconManager(Context context) {
        this.context = context;
        if (context != null){
            beaconManager = BeaconManager.getInstanceForApplication(context);
            beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(LAI_BEACON_LAYOUT));
        }
    }

    /**
     * Does nothing while the bind flag is set. The timer task runs at once and then every 1500 ms;
     * the anonymous consumer hands binding work to the stored context and runs initialize() when
     * the service connects.
     */
    public void bind(){
        if (bind == false) {
            timer = new Timer();
            beaconMessagingTimer = new BeaconMessagingTimer();
            timer.scheduleAtFixedRate(beaconMessagingTimer, 0, 1500);
            beaconConsumer = new BeaconConsumer() {
                @Override
                public void onBeaconServiceConnect() {
                    initialize();
                }

                @Override
                public Context getApplicationContext() {
                    return context;
                }

                @Override
                public void unbindService(ServiceConnection serviceConnection) {
                    context.unbindService(serviceConnection);
                }

                @Override
                public boolean bindService(Intent intent, ServiceConnection serviceConnection,
                                           int flags) {
                    return context.bindService(intent, serviceConnection, flags);
                }
            };
            beaconManager.bind(beaconConsumer);
            bind = true;
        }
    }

    /**
     * Synchronized so it cannot clear the lists while the timer thread or a range callback is
     * iterating them.
     */
    public synchronized void reset(){
        if (messageRegionHistory != null){
            messageRegionHistory.clear();
        }

        if (lastBeaconList != null){
            lastBeaconList.clear();
        }
    }

    /**
     * Clearing the flag lets bind() run again; it then builds a new Timer because a cancelled
     * java.util.Timer cannot schedule more tasks.
     */
    public void unbind(){
        if (beaconConsumer!= null){
            beaconManager.unbind(beaconConsumer);
        }
        if (beaconMessagingTimer != null){
            beaconMessagingTimer.cancel();
        }
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        bind = false;
    }

    public void initialize(){
        // Null major and minor make the region match every beacon carrying this UUID.
        final Region lai_region = new Region("myBeaons", Identifier.parse(LAI_BEACON_UUID), null, null);

        // Ranging starts on region entry and stops on exit, so range callbacks arrive only while
        // the library sees the UUID region.
        beaconManager.setMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                try {
                    beaconManager.startRangingBeaconsInRegion(region);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didExitRegion(Region region) {
                try {
                    beaconManager.stopRangingBeaconsInRegion(region);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didDetermineStateForRegion(int i, Region region) {
            }
        });

        beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {

                // Beacons with no configured MicroRegion are skipped. Every configured reading
                // refreshes the last-seen time before filtering, so even readings the filter
                // rejects keep the region from timing out.
                for (Beacon oneBeacon : beacons) {
                    String uuid, major_number, minor_number;
                    uuid = oneBeacon.getId1() == null ? null : oneBeacon.getId1().toString();
                    major_number = oneBeacon.getId2() == null ? null : oneBeacon.getId2().toString();
                    minor_number = oneBeacon.getId3() == null ? null : oneBeacon.getId3().toString();
                    MicroRegion mr = RegionConfigTask.getMicroRegion(uuid, major_number, minor_number);
                    if (mr == null){continue;}  //skip updating this beacon
                    updateLastBeacon(mr.getRegion_id());  //update the time when a beacon send a BEACON message
                    beaconFilter(mr, new BeaconSignal(mr.getRegion_id(), oneBeacon.getDistance()));
                }
            }
        });


        // A RemoteException here is ignored, leaving monitoring unstarted without notice.
        try {
            beaconManager.startMonitoringBeaconsInRegion(lai_region);
        } catch (RemoteException e) {    }

    }

    /**
     * Refreshes the matching record's time or appends a new record; null ids are ignored.
     */
    private synchronized void updateLastBeacon(String region_id){
        if (region_id != null) {
            for (LastBeaconMessage lastBeaconMessage : lastBeaconList) {
                if (lastBeaconMessage.region_id != null && lastBeaconMessage.region_id.equals(region_id)){
                    lastBeaconMessage.updateMessageTime();
                    return;
                }
            }
            // add a new one if not exit before
            LastBeaconMessage lastBeaconMessage = new LastBeaconMessage(region_id);
            lastBeaconList.add(lastBeaconMessage);
        }
    }

    /**
     * For a region not in range it starts the task and marks the region in range at once, before
     * the callback, so later good averages take the else branch. The callback reduces the id by
     * cutting at the last dot ("a.b.c" becomes "a.b"; an id with no dot is used whole) and sends
     * the enter message only if that reduced id has no history or its enter time is older than the
     * waiting timeout.
     */
    private synchronized void beaconEntering(final String region_id){
        if (isRegionInRange(region_id) == false){
            BeaconEnteringTask beaconEnteringTask = new BeaconEnteringTask(new RegionServicesManager.RegionTransitionServiceListener() {
                @Override
                public void messageReady(TransitionMessage message) {
                    String region_id_reduced = region_id;  // have to convert it to a reduced region id
                    int lastDot = region_id.lastIndexOf(".");
                    if (lastDot != -1){
                        region_id_reduced = region_id.substring(0, lastDot);
                    }
                    if (isMessageTimeout(region_id_reduced)) {
                        sendRegionEnterMessage(message);
                        updateEnterMessageHistory(region_id_reduced);
                    }
                }
            });
            beaconEnteringTask.execute(region_id);
            enterRegion(region_id);

        } else { // the region is still in range
            // Staying in range: once the waiting timeout has passed, the enter time is reset
            // without sending, so a region that never leaves gets no repeat message. An unknown
            // reduced id is not added here, because isMessageTimeoutAllStaying returns false for
            // it.
            String region_id_reduced = region_id;
            int lastDot = region_id.lastIndexOf(".");
            if (lastDot != -1){
                region_id_reduced = region_id.substring(0, lastDot);
            }
            if (isMessageTimeoutAllStaying(region_id_reduced)){// refresh the enter message time once the waiting time is exceeded
                updateEnterMessageHistory(region_id_reduced);
            }
        }
    }

    /**
     * Marks the region out of range immediately. The callback sends the exit message only if the
     * reduced id has an enter record with no exit since, then stamps the exit time. It is called
     * from the timer while the manager's monitor is held.
     */
    private synchronized void beaconExiting(final String region_id){
        BeaconExitingTask beaconExitingTask = new BeaconExitingTask(new RegionServicesManager.RegionTransitionServiceListener() {
            @Override
            public void messageReady(TransitionMessage message) {
                String region_id_reduced = region_id;  // have to convert it to a reduced region id
                int lastDot = region_id.lastIndexOf(".");
                if (lastDot != -1){
                    region_id_reduced = region_id.substring(0, lastDot);
                }
                if (hasEnterMessage(region_id_reduced)) {  // ONLY send exit message if an enter message has been sent before
                    sendRegionExitMessage(message);
                    updateExitMessageHistory(region_id_reduced);
                }
            }
        });
        beaconExitingTask.execute(region_id);
        exitRegion(region_id);
    }

    /**
     * The first reading for a region must lie in the first-good window; later readings are kept
     * only if their gap from the mean of stored readings lies in the delta window. Rejected
     * readings are dropped without clearing the list.
     */
    private synchronized void beaconFilter(MicroRegion bean, BeaconSignal b){
        if (b == null || bean == null){
            return;
        }
        int goodSignalCount = getGoodSignalCount(b.region_id);
        if (goodSignalCount == 0 ){
            if (b.distance >= bean.getFirst_good_reading_minDouble() && b.distance <= bean.getFirst_good_reading_maxDouble())  {
                goodSignal.add(b);
            }
        } else {
            double normal_gap = getGoodAverageGap(b.region_id, b.distance);
            // range of deviation
            if (normal_gap >= bean.getGood_reading_delta_minDouble() && normal_gap <= bean.getGood_reading_delta_maxDouble()){
                goodSignal.add(b);
                // goodSignalCount is the count before this reading was added. With a good-reading
                // count of 3, stored readings 2.0, 2.2 and 2.4 plus a new 2.3 (gap 0.1 from the
                // mean 2.2) give an average over four readings of 2.225, tested against the
                // average window.
                if (goodSignalCount >= bean.getGood_reading_countInteger()){  // now you have enough good signal to average the beacon distance and send a message
                    double averageCurrent = getAverage(b.region_id);
                    if (averageCurrent >= bean.getGood_reading_avg_minDouble() && averageCurrent <= bean.getGood_reading_avg_maxDouble()){  // find a good average for this bean
                        beaconEntering(b.region_id);
                        clearGoodSignal(b.region_id);
                    } else {  // reset good signal list
                        // Clearing on either outcome makes the next reading for this region face
                        // the first-good window again.
                        clearGoodSignal(b.region_id);
                    }
                }
            }

        }

    }

    /**
     * Nothing is sent when no listener is registered; a null or invalid message is only logged.
     * The first RegionMessage argument is passed as 2.
     */
    private void sendRegionEnterMessage(TransitionMessage message){
        if (RegionServicesManager.getRegionStateListener() != null) {
            if (message != null && message.isValidMessage()) {
                RegionServicesManager.getRegionStateListener().regionEntering(new RegionMessage(2, message.getAnnouncement()));
            } else {
                Log.i(getClass().getName(), "The message of beacon entering from server is not correct.");
            }
        }
    }

    private void sendRegionExitMessage(TransitionMessage message){
        if (RegionServicesManager.getRegionStateListener() != null) {
            if (message != null && message.isValidMessage()) {
                RegionServicesManager.getRegionStateListener().regionExiting(new RegionMessage(2, message.getAnnouncement()));
            } else {
                Log.i(getClass().getName(), "The message of beacon exiting from server is not correct.");
            }
        }
    }

    /**
     * A new record gets the current enter time and a null exit time from its constructor.
     */
    private synchronized void updateEnterMessageHistory(String region_id){
        if (region_id != null) {
            for (MessageRegion mr : messageRegionHistory) {
                if (mr.region_id.equals(region_id)) {
                    mr.updateEnterTime();// reset the time out value
                    return;
                }
            }
            // add a new one if not exit before
            MessageRegion mr = new MessageRegion(region_id);
            messageRegionHistory.add(mr);
        }
    }

    /**
     * Ids with no enter record are ignored, so an exit never creates history.
     */
    private synchronized void updateExitMessageHistory(String region_id){
        if (region_id != null) {
            for (MessageRegion mr : messageRegionHistory) {
                if (mr.region_id.equals(region_id)){
                    mr.updateExitTime();
                    return;
                }
            }
        }
    }

    /**
     * Unlike the staying check, an unknown id returns true so the first enter message for a region
     * is always allowed; a null id returns false.
     */
    private boolean isMessageTimeout(String region_id){
        if (region_id != null) {
            for (MessageRegion mr : messageRegionHistory) {
                if (mr.region_id.equals(region_id)) {
                    return mr.exceedWaitingTime();
                }
            }
            return true;
        }
        return false;
    }

    private boolean isMessageTimeoutAllStaying(String region_id){
        if (region_id != null) {
            for (MessageRegion mr : messageRegionHistory) {
                if (mr.region_id.equals(region_id)){
                    return mr.exceedWaitingTime();
                }
            }
        }
        return false;
    }

    /**
     * True only while an enter has been recorded with no exit since; updateEnterTime clears the
     * exit time again.
     */
    private boolean hasEnterMessage(String region_id){
        if (region_id != null){
            for (MessageRegion mr : messageRegionHistory){
                if (mr.region_id.equals(region_id) && mr.exitMessageTime == null){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reopens an existing record by clearing its exit time, or adds a new open one.
     */
    private synchronized void enterRegion(String region_id){
        if (region_id != null) {
            for (InRange inRange : inRangeList) {
                if (inRange.region_id.equals(region_id)) {
                    inRange.enter();
                    return;
                }
            }
            // add a new one if not exit before
            InRange inRange = new InRange(region_id);
            inRangeList.add(inRange);
        }
    }

    /**
     * Not synchronized itself; its callers hold the manager's monitor.
     */
    private boolean isRegionInRange(String region_id){
        if (region_id != null) {
            for (InRange inRange : inRangeList) {
                if (inRange.region_id.equals(region_id) && inRange.exitTime == null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every matching record is closed, not just the first.
     */
    private synchronized void exitRegion(String region_id){
        if (region_id != null) {
            for (InRange inRange : inRangeList) {
                if (inRange.region_id.equals(region_id)) {
                    inRange.exit();
                }
            }
        }
    }

    /**
     * Sums only this region's readings. The division needs at least one match, which beaconFilter
     * ensures by calling it only when the region already has stored readings.
     */
    private double getAverage(String region_id){
        double average = 0;
        if (goodSignal.size() > 0){
            double total = 0;
            int count = 0;
            for (BeaconSignal b : goodSignal){
                if (b.region_id.equals(region_id)){
                    total += b.distance;
                    count ++;
                }
            }
            average = total/count;
        }
        return average;
    }

    private int getGoodSignalCount(String region_id){
        int count = 0;
        if (goodSignal.size() > 0){
            for (BeaconSignal b : goodSignal){
                if (b.region_id.equals(region_id)){
                    count ++;
                }
            }
        }
        return count;
    }

    public boolean isBind(){
        return bind;
    }

    /**
     * For example, a stored mean of 2.2 and a new distance of 2.5 give a gap of 0.3.
     */
    private double getGoodAverageGap(String region_id, double distance){
        return Math.abs(distance - getAverage(region_id));
    }

    /**
     * Removes through the iterator so deleting while walking the list does not throw
     * ConcurrentModificationException.
     */
    private synchronized void clearGoodSignal(String region_id){
        Iterator<BeaconSignal> iteratorSignal = goodSignal.iterator();
        while (iteratorSignal.hasNext()){
            BeaconSignal bs = iteratorSignal.next();
            if (bs.region_id.equals(region_id)){
                iteratorSignal.remove();
            }
        }
    }

    private class MessageRegion {
        protected String region_id;
        protected Date enterMessageTime;
        protected Date exitMessageTime;

        public MessageRegion(String region_id){
            this.region_id = region_id;
            enterMessageTime = new Date();
        }

        /**
         * Uses whole seconds from integer division. With the default 86400, an enter stamped 86399
         * seconds ago is still within the wait, while one at 86400 seconds is past it. A null
         * enter time counts as past the wait.
         */
        protected boolean exceedWaitingTime(){  // this only checks the enter message date
            if (enterMessageTime != null){
                Date now = new Date();
                long diffSeconds = (now.getTime() - enterMessageTime.getTime())/1000;
                if (diffSeconds < MESSAGING_WAITING_TIMEOUT){
                    return false;
                }
            }
            return  true;
        }

        protected void updateEnterTime(){
            enterMessageTime = new Date();
            exitMessageTime = null;
        }

        protected void updateExitTime(){
            exitMessageTime = new Date();
        }
    }

    private class InRange {
        protected String region_id;
        protected Date enterTime;
        protected Date exitTime;

        public InRange(String region_id){
            this.region_id = region_id;
            enterTime = new Date();
        }

        protected void enter(){
            enterTime = new Date();
            exitTime = null;
        }

        protected void exit(){
            exitTime = new Date();
        }

    }

    private class BeaconSignal {
        protected String region_id;
        protected double distance;

        public BeaconSignal(String region_id, double distance){
            this.region_id = region_id;
            this.distance = distance;
        }

    }

    private class LastBeaconMessage {
        protected String region_id;
        protected Date messageTime;

        public LastBeaconMessage(String region_id){
            this.region_id = region_id;
            messageTime = new Date();
        }

        protected void updateMessageTime(){
            messageTime = new Date();
        }

        /**
         * messageTime is set in the constructor, so it is never null here.
         */
        protected boolean exceedWaitingTime(){
            Date now = new Date();
            long diffSeconds = (now.getTime() - messageTime.getTime())/1000;
            if (diffSeconds > BEACON_NO_MESSAGE_TIMEOUT){
                return  true;
            }
            return false;
        }
    }

    /**
     * Runs on the Timer thread and holds the manager's monitor so range callbacks cannot change
     * the lists mid-scan. beaconExiting only changes inRangeList, so iterating lastBeaconList
     * stays valid. A region that was exited is no longer in range, so it is not exited again on
     * the next tick.
     */
    private class BeaconMessagingTimer extends TimerTask{
        @Override
        public void run() {
            synchronized (MyBeaconManager.this) {
                for (LastBeaconMessage lastBeaconMessage : lastBeaconList){
                    if (isRegionInRange(lastBeaconMessage.region_id) && lastBeaconMessage.exceedWaitingTime()){  // time out for BEACON message: report exit for this region
                        beaconExiting(lastBeaconMessage.region_id);
                    }
                }
            }
        }
    }

}
