/*
 * Keeps a static registry of lifecycle-tracked objects, keyed by instance id, and passes app
 * events to the registered objects that implement a given callback interface and are currently
 * resumed. Objects implementing ListenerInstanceListener report each lifecycle step through
 * updateListener and leave through removeListener, which keeps a ListenerStatus entry in both a
 * Hashtable and a CopyOnWriteArrayList. Each dispatch method asks getSpecifyInterfaceList for the
 * resumed implementers of its interface and calls them in registration order. Query helpers scan
 * the same list to tell whether an activity type is registered or resumed, or whether MainActivity
 * is up.
 */
package com.quarero.supports.gcm;

import android.net.NetworkInfo;

import com.quarero.Liveblock;
import com.quarero.datastructures.lists.LiveLot;
import com.quarero.modules.Initial.LoginActivity;
import com.quarero.modules.common.MainActivity;
import com.quarero.modules.common.RootActivity;
import com.quarero.modules.livesale.BiddingData;
import com.quarero.modules.livesale.PsiFragment;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.BaseService;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.json_obj.LiveLotList;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.web_socket.json_obj.MessageDataPatch;
import com.quarero.supports.web_socket.json_obj.MessageNotification;
import com.quarero.supports.web_socket.json_obj.MessageUpdateRunList;
import com.quarero.supports.web_socket.json_obj.VehicleNotesUpdateNotification;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class have to be used to handle all listeners that defined by project, so that it can centralize manage the
 * lifecycle of activities.
 */
public class ListenerManager {

    /**
     * Status strings passed to updateListener; only STATUS_ONRESUME is ever compared in this
     * class, so it alone marks an object as foreground and eligible for dispatch, and every other
     * value just means not resumed.
     */
    public static final String STATUS_ONCREATE = "onCreate";
    public static final String STATUS_ONACTIVITYCREATED = "onActivityCreated";
    public static final String STATUS_ONSTART = "onStart";
    public static final String STATUS_ONRESTART = "onRestart";
    public static final String STATUS_ONRESUME = "onResume";
    public static final String STATUS_ONPAUSE = "onPause";
    public static final String STATUS_ONSTOP = "onStop";


    /**
     * Maps an instance id to its ListenerStatus so that repeated lifecycle calls from one object
     * update a single entry instead of adding duplicates.
     */
    private static Hashtable<String, ListenerStatus> statusMap = new Hashtable<>();
    /**
     * Holds the same ListenerStatus objects as statusMap, in insertion order; copy-on-write
     * iteration works on a snapshot, so a listener may register or unregister during a callback
     * without breaking the loop. Both collections must always be changed together.
     */
    private static CopyOnWriteArrayList<ListenerStatus> statusList = new CopyOnWriteArrayList<>();

    /**
     * Each dispatch method follows the same pattern: collect resumed implementers of one
     * interface, then call each in registration order; a paused or stopped object misses the event
     * entirely.
     */
    public static void onJwtExpire()
    {
        ArrayList<JwtExpireListener> list = getSpecifyInterfaceList(JwtExpireListener.class);
        if(list!= null && list.size() != 0)
        {
            for(JwtExpireListener item:list)
            {

                item.onJwtExpire();

            }
        }
    }

    public interface JwtExpireListener {
        void onJwtExpire();
    }


    /**
     * onLotChanged, onLotBidPriceChanged and onDataPatchChanged all target
     * SellerViewMessageListener, so one implementer receives all three kinds of seller-view
     * update.
     */
    public static void onLotChanged(LiveLot newLot)
    {
        ArrayList<SellerViewMessageListener> list = getSpecifyInterfaceList(SellerViewMessageListener.class);
        if(list!= null && list.size() != 0)
        {
            for(SellerViewMessageListener item:list)
            {

                item.onLotChanged(newLot);

            }
        }
    }

    public static void onLotBidPriceChanged(String sbid, int textcolor, int backColor)
    {
        ArrayList<SellerViewMessageListener> list = getSpecifyInterfaceList(SellerViewMessageListener.class);
        if(list!= null && list.size() != 0)
        {
            for(SellerViewMessageListener item:list)
            {

                item.onLotBidPriceChanged(sbid, textcolor, backColor);

            }
        }
    }

    public static void onDataPatchChanged(String noSale, String legalMessage)
    {
        ArrayList<SellerViewMessageListener> list = getSpecifyInterfaceList(SellerViewMessageListener.class);
        if(list!= null && list.size() != 0)
        {
            for(SellerViewMessageListener item:list)
            {

                item.onDataPatchChanged(noSale, legalMessage);

            }
        }
    }

    /**
     * Passes the whole MessageDataPatch to its own interface, unlike onDataPatchChanged, which
     * passes only two strings.
     */
    public static void dataPatchMessage(MessageDataPatch dataPatch)
    {
        ArrayList<DataPatchMessageListener> list = getSpecifyInterfaceList(DataPatchMessageListener.class);
        if(list!= null && list.size() != 0)
        {
            for(DataPatchMessageListener item:list)
            {

                item.dataPatchMessage(dataPatch);

            }
        }
    }



    public interface SellerViewMessageListener {
        void onLotChanged(LiveLot newLot);
        void onLotBidPriceChanged(String sbid, int textcolor, int backColor);
        void onDataPatchChanged(String noSale, String legalMessage);
    }

    public interface DataPatchMessageListener {
        void dataPatchMessage(MessageDataPatch dataPatch);
    }


    /**
     * No filtering by auctionid happens here; every resumed listener gets every auction's audio
     * flag.
     */
    public static void audioStatusChanged(String auctionid, boolean activitedAudio)
    {
        ArrayList<BiddingAudioStatusListener> list = getSpecifyInterfaceList(BiddingAudioStatusListener.class);
        if(list!= null && list.size() != 0)
        {
            for(BiddingAudioStatusListener item:list)
            {

                item.audioStatusChanged(auctionid, activitedAudio);

            }
        }

    }

    public interface BiddingAudioStatusListener {
        void audioStatusChanged(String auctionid, boolean activitedAudio);
    }



    /**
     * The same array reference goes to every listener, so a listener that changes its contents
     * changes what later listeners receive.
     */
    public static void lightStatusChanged(String auctionid, int[] flashlights)
    {
        ArrayList<BiddingLightStatusListener> list = getSpecifyInterfaceList(BiddingLightStatusListener.class);
        if(list!= null && list.size() != 0)
        {
            for(BiddingLightStatusListener item:list)
            {

                item.lightStatusChanged(auctionid, flashlights);

            }
        }

    }

    public interface BiddingLightStatusListener {
        void lightStatusChanged(String auctionid, int[] flashlights);
    }
    public static void navigationDrawerUpdate(boolean isOpen)
    {

        ArrayList<NavigationDrawerListener> list = getSpecifyInterfaceList(NavigationDrawerListener.class);
        if(list!= null && list.size() != 0)
        {
            for(NavigationDrawerListener item:list)
            {

                item.navigationDrawerUpdate(isOpen);

            }
        }

    }

    public interface NavigationDrawerListener {
        void navigationDrawerUpdate(boolean isOpen);
    }

    /**
     * This overload delivers straight away, without the login, foreground and duplicate checks
     * that the MessageNotification overload applies.
     */
    public static void notificationComing(String auctionid, String content)
    {
        ArrayList<NotificationListener> list = getSpecifyInterfaceList(NotificationListener.class);
        if(list!= null && list.size() != 0)
        {
            for(NotificationListener item:list)
            {

                item.notificationComing(auctionid, content);

            }
        }

    }


    /**
     * messageNotification is read only when at least one resumed NotificationListener exists and a
     * MainActivity is resumed; otherwise the message is dropped without any check.
     */
    public static void notificationComing(MessageNotification messageNotification)
    {
        ArrayList<NotificationListener> list = getSpecifyInterfaceList(NotificationListener.class);
        if(list!= null && list.size() != 0)
        {
            //Notification is only shown when the user is logged in and MainActivity is in foreground.
            if(ListenerManager.isAppLoggedInAndForeground()) {

                //Notifications with an already seen Notification ID are not shown.
                if(NotificationUtil.isDuplicateMessage(messageNotification.getId()))
                {
                    // Returning here skips all listeners, so a repeated id reaches none of them.
                    return;
                }

                for (NotificationListener item : list) {
                    item.notificationComing(messageNotification);
                }
            }
        }

    }



    public interface NotificationListener {
        void notificationComing(String auctionid, String content);
        void notificationComing(MessageNotification messageNotification);
    }

    /**
     * The notes are stored in DataManager before any listener runs, so a listener reading
     * DataManager inside its callback sees the new notes; the store happens even when no listener
     * is resumed.
     */
    public static void notesUpdateComing(VehicleNotesUpdateNotification messageNotesUpdate)
    {

        DataManager.putVehicleNotes(messageNotesUpdate.getAdesaVehicleID(),messageNotesUpdate.getVehicleNotes());
        ArrayList<VehicleNotesUpdateListener> list = getSpecifyInterfaceList(VehicleNotesUpdateListener.class);
        if(list!= null && list.size() != 0)
        {
            for(VehicleNotesUpdateListener item:list)
            {

                item.notesUpdateComing(messageNotesUpdate);

            }
        }

    }



    public interface VehicleNotesUpdateListener {
        void notesUpdateComing(VehicleNotesUpdateNotification messageNotesUpdate);
    }

    public interface ConnectionChangedListener {
        void onConnectionChanged(NetworkInfo networkInfo);
    }



    /**
     * The app-wide network flag is set before listeners run, so they can read the new state from
     * Liveblock. A null info counts as offline and is still passed on, unchanged, to each
     * listener.
     */
    public static void connectionChanged(NetworkInfo info)
    {

        if (info != null && info.isConnected()) {

            Log.i("connectionChanged", "The device is online.");
            Liveblock.getLiveblock().setNetworkAvailable(true);
        } else {
            Log.i("connectionChanged", "The device is offline.");
            Liveblock.getLiveblock().setNetworkAvailable(false);
        }

        ArrayList<ConnectionChangedListener> list = getSpecifyInterfaceList(ConnectionChangedListener.class);

        // getSpecifyInterfaceList always returns a list, never null, so an empty result simply
        // skips this loop.
        for(ConnectionChangedListener item:list)
        {

            item.onConnectionChanged(info);

        }


    }

    public interface VideoStateChangedListener {
        void onVideoStateChanged(int state);
    }

    public interface BidButtonStatusChangeListener {
        void bidButtonStatusChanged(String auctionid, String nextBidValue, String uiValue, String leadingBidValue);
    }

    public static void onSellRetracted(String saleId, String runId)
    {

        ArrayList<BiddingSellRetractedListener> list = getSpecifyInterfaceList(BiddingSellRetractedListener.class);

        for(BiddingSellRetractedListener item:list) {
            item.onSellRetracted(saleId, runId);
        }

    }

    public interface BiddingSellRetractedListener {
        void onSellRetracted(String saleId, String runId);
    }

    /**
     * Differs from SellerViewMessageListener.onLotChanged: this callback carries an auction id and
     * run id instead of a LiveLot.
     */
    public interface BiddingLotChangeListener {
        void onLotChanged(String auctionid, String changedRunId);
    }

    public interface BiddingLogsChangeListener {
        void onBidLogsChanged(String auctionid, String sequence);
    }


    public interface SellerViewSellStateListener {
        void onSellStateChange(String auctionId, String runId, boolean newState);
    }

    public interface SellerViewLockChangeListener {
        void onLockChange(String auctionId, String runId, boolean newState);
    }

    public interface SellerViewPassStateListener {
        void onPassStateChange(String auctionId, String runId, boolean newState);
    }

    public static void videoStateChanged(int state)
    {

        ArrayList<VideoStateChangedListener> list = getSpecifyInterfaceList(VideoStateChangedListener.class);
        if(list!= null && list.size() != 0)
        {
            for(VideoStateChangedListener item:list)
            {
                item.onVideoStateChanged(state);
            }

        }

    }

    public static void bidButtonStatusChanged(String auctionid, String nextBidValue, String uiValue, String leadingBidValue)
    {

        ArrayList<BidButtonStatusChangeListener> list = getSpecifyInterfaceList(BidButtonStatusChangeListener.class);
        for(BidButtonStatusChangeListener item:list)
        {
            item.bidButtonStatusChanged(auctionid, nextBidValue, uiValue, leadingBidValue);
        }

    }

    public static void biddingLotChanged(String auctionid, String changedRunId)
    {

            ArrayList<BiddingLotChangeListener> list = getSpecifyInterfaceList(BiddingLotChangeListener.class);
        if(list!= null && list.size() != 0)
        {
            for(BiddingLotChangeListener item:list)
            {
                item.onLotChanged(auctionid, changedRunId);
            }

        }

    }

    public static void biddingLogsChanged(String auctionid, String sequence)
    {

        ArrayList<BiddingLogsChangeListener> list = getSpecifyInterfaceList(BiddingLogsChangeListener.class);
        if(list!= null && list.size() != 0)
        {
            for(BiddingLogsChangeListener item:list)
            {
                item.onBidLogsChanged(auctionid, sequence);
            }

        }

    }

    /**
     * The itemReference argument is delivered as the runId parameter of the listener interface;
     * the same holds for onSellStateChange and onPassStateChange.
     */
    public static void onLockChange(String auctionId, String itemReference, boolean newStage)
    {

        ArrayList<SellerViewLockChangeListener> list = getSpecifyInterfaceList(SellerViewLockChangeListener.class);
        if(list!= null && list.size() != 0)
        {
            for(SellerViewLockChangeListener item:list)
            {
                item.onLockChange(auctionId, itemReference, newStage);
            }

        }

    }


    public static void onSellStateChange(String auctionId, String itemReference, boolean newStage)
    {



        ArrayList<SellerViewSellStateListener> list = getSpecifyInterfaceList(SellerViewSellStateListener.class);
        if(list!= null && list.size() != 0)
        {
            for(SellerViewSellStateListener item:list)
            {
                item.onSellStateChange(auctionId, itemReference, newStage);
            }

        }

    }

    public static void onPassStateChange(String auctionId, String itemReference, boolean newStage)
    {


        ArrayList<SellerViewPassStateListener> list = getSpecifyInterfaceList(SellerViewPassStateListener.class);
        if(list!= null && list.size() != 0)
        {
            for(SellerViewPassStateListener item:list)
            {
                item.onPassStateChange(auctionId, itemReference, newStage);
            }

        }



    }

    /**
     * Carries no data; each resumed RunListManualRefreshListener reloads in its own way.
     */
    public static void runListManualRefresh()
    {

        ArrayList<RunListManualRefreshListener> list = getSpecifyInterfaceList(RunListManualRefreshListener.class);
        if(list!= null && list.size() != 0)
        {
            for(RunListManualRefreshListener item:list)
            {
                item.onRunListManualRefresh();
            }

        }




    }

    public interface RunListManualRefreshListener {
        void onRunListManualRefresh();
    }

    public static void inventoryUpdated(LiveLotList items)
    {

        ArrayList<InventoryUpdateListener> list = getSpecifyInterfaceList(InventoryUpdateListener.class);
        if(list!= null && list.size() != 0)
        {
            for(InventoryUpdateListener item:list)
            {
                item.onInventoryUpdated(items);
            }

        }






    }

    public interface InventoryUpdateListener {
        void onInventoryUpdated(LiveLotList inventory);
    }


    /**
     * Get the list of foreground objects that implement specify interface.
     */
    public static <T> ArrayList<T> getSpecifyInterfaceList(Class specifyInterface)
    {
        // Passing false limits the result to entries whose status equals STATUS_ONRESUME; every
        // dispatch method and isBiddingScreenRunning rely on this filter.
        return getSpecifyInterfaceList(specifyInterface, false);
    }


    /**
     * Get the list of objects that implement specify interface; background objects only when includeBackgroundObject is set.
     */
    private static <T> ArrayList<T> getSpecifyInterfaceList(Class specifyInterface, boolean includeBackgroundObject)
    {
        ArrayList<T> list = new ArrayList<>();

        for(ListenerStatus item:statusList)
        {

            Object listenerObject = item.getListenerObject();
            // Entries whose object was released are skipped. The status check uses equals, so an
            // activity that reported onResume and then onPause drops out until it reports onResume
            // again.
            if(listenerObject!=null && (includeBackgroundObject || item.getStatus().equals(STATUS_ONRESUME))) {
                if (specifyInterface.isInstance(listenerObject)) {
                    // Unchecked cast: T is not checked against specifyInterface, so a caller
                    // declaring the wrong element type gets a ClassCastException only when an
                    // element is used.
                    list.add((T)listenerObject);
                }
            }

        }

        return list;
    }


    /**
     * Call this method when lifecycle changed.
     *
     * Any actives which implement interface "ListenerInstanceListener", it must call this method to make sure it can be managed
     * by ListenerManager.
     */
    public static void updateListener(Object listenerObj, String status)
    {
        // Objects that don't implement ListenerInstanceListener are ignored silently, since the
        // instance id is the only key the registry uses.
        if(listenerObj == null || status ==null || !(listenerObj instanceof ListenerInstanceListener))
        {
            return;
        }
        ListenerInstanceListener obj = (ListenerInstanceListener)listenerObj;


        String instanceId = obj.getInstanceId();

        Log.i("ListenerManager,updateListener_before", "Status:"+status+",statusMap.size:"+statusMap.size()+",statusList.size:"+statusList.size()+",instanceId:"+instanceId);

        // The first call for an id creates the entry with whatever status it carries; later calls
        // only overwrite the status and keep the original object, even if another object reports
        // the same id.
        ListenerStatus listenerStatus = statusMap.get(instanceId);
        if(listenerStatus == null)
        {
            listenerStatus = new ListenerStatus(listenerObj, status);
            statusMap.put(instanceId,listenerStatus);
            // Adding to both collections keeps them in step; removeListener removes from both.
            statusList.add(listenerStatus);
        }
        else
        {
            listenerStatus.setStatus(status);
        }

        Log.i("ListenerManager,updateListener_after","Status:"+status+",statusMap.size:"+statusMap.size()+",statusList.size:"+statusList.size()+",instanceId:"+instanceId);


    }

    /**
     * This method will remove the instance from list.
     *
     * The activities implement interface "ListenerInstanceListener" must call this method when destroyed.
     * This method would make sure the instance which destroy not be managed by ListenerManager.
     */
    public static void removeListener(Object listenerObj)
    {
        if(listenerObj == null || !(listenerObj instanceof ListenerInstanceListener))
        {
            return;
        }
        ListenerInstanceListener obj = (ListenerInstanceListener)listenerObj;


        String instanceId = obj.getInstanceId();

        Log.i("ListenerManager,removeListener_before","statusMap.size:"+statusMap.size()+",statusList.size:"+statusList.size()+",instanceId:"+instanceId);

        // Unknown ids are ignored, so a second removeListener call for the same object does
        // nothing.
        ListenerStatus listenerStatus = statusMap.get(instanceId);
        if(listenerStatus != null)
        {
            // The reference is cleared before removal, so a loop still walking an older snapshot
            // of statusList sees null for this entry and skips it.
            listenerStatus.releaseReference();
            statusMap.remove(instanceId);
            statusList.remove(listenerStatus);
        }

        Log.i("ListenerManager,removeListener_after", "statusMap.size:"+statusMap.size()+",statusList.size:"+statusList.size()+",instanceId:"+instanceId);


    }

    /**
     * Returns the first entry in registration order whose object is an instance of objectClass or
     * a subclass, whatever its status; returns null when objectClass is null or nothing matches.
     */
    private static ListenerStatus getObjectStatus(Class objectClass)
    {
        if(objectClass != null) {

            for (ListenerStatus item : statusList) {
                Object listenerObject = item.getListenerObject();
                if (listenerObject != null && objectClass.isInstance(listenerObject)) {

                    return item;

                }
            }
            return null;
        }

        return null;
    }

    /**
     * Collects every match instead of the first; returns null for a null class and an empty list
     * when nothing matches.
     */
    private static ArrayList<ListenerStatus> getObjectStatuses(Class objectClass)
    {
        ArrayList<ListenerStatus> objectStatuses = null;
        if(objectClass != null) {
            objectStatuses = new ArrayList<>();
            for (ListenerStatus item : statusList) {
                Object listenerObject = item.getListenerObject();
                if (listenerObject != null && objectClass.isInstance(listenerObject)) {

                    objectStatuses.add(item);

                }
            }

        }
        return objectStatuses;
    }


    /**
     * Matches by runtime class, so the entry found can belong to any registered instance of that
     * class, not necessarily this object.
     */
    private static ListenerStatus getObjectStatus(Object object)
    {
        return object == null ? null : getObjectStatus(object.getClass());
    }

    private static ArrayList<ListenerStatus> getObjectStatuses(Object object)
    {
        return object == null ? null : getObjectStatuses(object.getClass());
    }
    /**
     * This method will check if any activity exists in list.
     * @param activityClass e.g. check if LoginActivity exist
     */
    public static boolean isActivityExists(Class activityClass)
    {
        ListenerStatus listenerStatus = getObjectStatus(activityClass);
        return listenerStatus != null ? true : false;
    }

    public static boolean isActivityExists(RootActivity rootActivity)
    {
        return rootActivity == null ? false : isActivityExists(rootActivity.getClass());
    }

    /**
     * The status comes from the first registered instance of rootActivity's class. With two
     * instances of one activity class, the older one decides the answer; a null rootActivity gives
     * false.
     */
    public static boolean isActivityInForeground(RootActivity rootActivity)
    {
        ListenerStatus listenerStatus = getObjectStatus(rootActivity);
        return listenerStatus != null && listenerStatus.getStatus().equals(ListenerManager.STATUS_ONRESUME) ? true : false;
    }

    /**
     * This method will check if LoginActivity exists in list.
     */
    public static boolean isLoginActivityExists()
    {
        return isActivityExists(LoginActivity.class);
    }

    /**
     * This method will check if user logged in successfully and the MainActivity is in foreground.
     */
    public static boolean isAppLoggedInAndForeground(){

        for(ListenerStatus item:statusList)
        {

            Object listenerObject = item.getListenerObject();
            if (listenerObject != null){
                if(listenerObject instanceof MainActivity)
                {
                    if(item.getStatus().equals(ListenerManager.STATUS_ONRESUME)){
                        return true;
                    }
                }
            }

        }

        return false;
    }

    /**
     * This method will check if user logged in successfully.
     */
    public static boolean isAppLoggedIn(){

        for(ListenerStatus item:statusList)
        {

            Object listenerObject = item.getListenerObject();
            if (listenerObject != null){
                if(listenerObject instanceof MainActivity)
                {
                    return true;
                }
            }

        }

        return false;
    }


    public static boolean isBiddingScreenRunning()
    {
        return ListenerManager.isBiddingScreenRunning(null);
    }

    /**
     * With a null auctionId any resumed BiddingDataReference counts; otherwise one must report
     * that id. Example: one resumed bidding screen on auction "A" gives true for null and "A",
     * false for "B".
     */
    public static boolean isBiddingScreenRunning(String auctionId)
    {
        ArrayList<BiddingData.BiddingDataReference> list = getSpecifyInterfaceList(BiddingData.BiddingDataReference.class);
        if(list!= null && list.size() != 0)
        {
           if(auctionId != null)
            {
                for(BiddingData.BiddingDataReference biddingDataReference: list)
                {

                    if(biddingDataReference.getCurrentAuctionId() != null && biddingDataReference.getCurrentAuctionId().equals(auctionId))
                    {
                        return true;
                    }
                }

                return false;
            }

            return true;
        }

        return false;
    }


    /**
     * A registered PsiFragment in any status counts, so a paused fragment still makes this true.
     */
    public static boolean isPsiScreenOpen()
    {
        ListenerStatus listenerStatus = getObjectStatus(PsiFragment.class);
        return listenerStatus != null ? true : false;
    }

    /**
     * Holds a managed listener object together with its current lifecycle status.
     */
    private static class ListenerStatus
    {
        /**
         * Set to null by releaseReference; every reader in this class checks for null before use.
         */
        private Object listenerObject;
        private String className;
        /**
         * The constructor always overwrites this initializer, so the stored status is whatever the
         * first updateListener call passed.
         */
        private String status = ListenerManager.STATUS_ONCREATE;

        public ListenerStatus(Object listenerObject, String status) {
            this.listenerObject = listenerObject;
            // A null object would throw here; updateListener rejects null before constructing an
            // entry.
            this.className = listenerObject.getClass().getName();
            this.status = status;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }



        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }


        public Object getListenerObject() {
            return listenerObject;
        }


        /**
         * Called by removeListener so the entry stops holding the object even if an iteration
         * snapshot still references this ListenerStatus.
         */
        public void releaseReference()
        {
            this.listenerObject = null;
        }
    }



    /**
     * The returned id is the registry's only key: if it changes between calls, a second entry is
     * created and the first is never removed, and two objects returning one id share a single
     * entry.
     */
    public interface ListenerInstanceListener {
        String getInstanceId();
    }

    /**
     * Routes by exact msg_type match; a null message, a null type or any other type does nothing.
     * Both targets reach only resumed listeners.
     */
    public static void updateSaleOrRunList(MessageUpdateRunList message){

        if(message != null){
            if(message.getMsg_type() != null){
                if(message.getMsg_type().equals("SALE_UPDATE")){
                    updateSaleScheduleList();
                }else if(message.getMsg_type().equals("RUN_UPDATE")){
                    updateRunList();
                }
            }

        }
    }

    public interface SaleScheduleListener {
        void updateSaleSchedule();
    }

    public interface RunlistListener {
        void updateRunlist();
    }

    public static void updateSaleScheduleList(){
        ArrayList<SaleScheduleListener> list = getSpecifyInterfaceList(SaleScheduleListener.class);
        if(list!= null && list.size() != 0)
        {
            for(SaleScheduleListener item:list)
            {
                item.updateSaleSchedule();
            }
        }
    }

    public static void updateRunList(){
        ArrayList<RunlistListener> list = getSpecifyInterfaceList(RunlistListener.class);
        if(list!= null && list.size() != 0)
        {
            for(RunlistListener item:list)
            {
                item.updateRunlist();
            }
        }
    }

    /**
     * Matched by raw interface, so each resumed implementer receives every service result whatever
     * its T; nothing here filters by service.
     */
    public interface RestReturnListener<T> {
        void onServiceReturn(BaseService baseService, RestResult<T> data);
    }

    /**
     * A null service or null result drops the call entirely, including the log line.
     */
    public static void serviceReturn(BaseService baseService, RestResult data)
    {
        if(baseService != null && data != null) {

            Log.i(baseService.getServiceName(), "Got result from service, errorCode:" + data.getErrorCode() + ",errorDesc:" + data.getErrorDesc());

            ArrayList<RestReturnListener> list = getSpecifyInterfaceList(RestReturnListener.class);
            if (list != null && list.size() != 0) {
                for (RestReturnListener item : list) {
                    item.onServiceReturn(baseService, data);
                }
            }
        }
    }


}
