/*
 * Holds app-wide caches in static fields: reference lists that callers assign directly, per-sale
 * schedules and live lot lists, a bounded list of single vehicles, a two-way vehicle id map with
 * notes, and pending web socket messages keyed by message key. Several methods are synchronized on
 * the class, while the two ConcurrentHashMaps are used without that lock. clearCache resets the
 * location, auction, schedule, lot and single-vehicle caches, and leaves the config lists, id map,
 * notes and messages in place.
 */
package com.quarero.supports.rest_client;

import com.quarero.datastructures.lists.BasicAuctionList;
import com.quarero.datastructures.lists.BasicLocationList;
import com.quarero.datastructures.lists.IndyLocationList;
import com.quarero.datastructures.lists.LiveScheduleList;
import com.quarero.datastructures.lists.MyLiveScheduleList;
import com.quarero.datastructures.lists.Vehicle;
import com.quarero.datastructures.userinfo.ConfigList;
import com.quarero.datastructures.userinfo.WsConfigList;
import com.quarero.supports.rest_client.json_obj.LiveLotList;
import com.quarero.supports.rest_client.json_obj.ModelRender;
import com.quarero.supports.rest_client.json_obj.SaleSchedule;
import com.quarero.supports.rest_client.json_obj.StateAbbrvication;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.web_socket.WebSocketMessageBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DataManager Class - To manage global data object
 */
public class DataManager {

    public static String externalIP;

    /**
     * Public static fields assigned directly with no locking; clearCache nulls only the first two.
     */
    public static BasicLocationList basicLocationList;
    public static BasicAuctionList basicAuctionList;
    public static MyLiveScheduleList myLiveScheduleList;
    public static LiveScheduleList liveScheduleList;
    public static StateAbbrvication stateAbbrvication;
    public static IndyLocationList indyLocationList;
    public static ConfigList configList;
    public static WsConfigList wsConfigList;

    // LiveMessage Hash
    public static Map<String, WebSocketMessageBase> LMS_MESSAGE_LIST = new ConcurrentHashMap<String, WebSocketMessageBase>();

    public static Hashtable<String, SaleSchedule> hashSaleSchedule =
            new Hashtable<String, SaleSchedule>();

    /**
     * Holds at most five lists keyed by getVehListId, as enforced by putLiveLotCache.
     */
    public static Hashtable<String, LiveLotList> hashLiveLotList = new Hashtable<String, LiveLotList>();
    /**
     * Searched linearly by getSingleVehicle; putSingleVehicle caps it at 1001 entries by dropping
     * the oldest.
     */
    private static ArrayList<Vehicle> singleVehicleList = new ArrayList<Vehicle>();
    private static ArrayList<ModelRender> arrayModelRender = new ArrayList<ModelRender>();
    /**
     * Synchronized like the put methods, so it cannot interleave with putSingleVehicle,
     * putLiveLotCache or putUpdateMessages.
     */
    public static synchronized void clearCache() {
        Log.i(DataManager.class.getName(), "clear cache");

        basicLocationList = null;
        basicAuctionList = null;

        if ( hashSaleSchedule !=null ) hashSaleSchedule.clear();
        if ( hashLiveLotList !=null ) hashLiveLotList.clear();
        if ( singleVehicleList !=null ) singleVehicleList.clear();
    }
    /**
     * Scans from the front and returns the first entry whose id equals vehId, skipping null
     * entries and null ids; it returns null for a null id or when nothing matches.
     * putSingleVehicle appends without replacing, so the oldest stored copy of a vehicle is the
     * one returned.
     */
    public static synchronized Vehicle getSingleVehicle(String vehId){
        if (vehId == null || singleVehicleList == null || singleVehicleList.size() == 0){
           return  null;
        }
        for (int i = 0; i < singleVehicleList .size(); i++){

            Vehicle vehicle = singleVehicleList.get(i);
            if (vehicle == null || vehicle.getVehId() == null )
                continue;
            if (vehicle.getVehId().equals(vehId)){
                return vehicle;
            }

        }
        return null;
    }
    /**
     * Appends without checking for an existing entry with the same id; a null vehicle or null id
     * is ignored. Once the list holds more than 1000 entries, the oldest is removed first, so a
     * list of 1001 stays at 1001.
     */
    public static synchronized void putSingleVehicle(Vehicle vehicle){
       if (vehicle == null || vehicle.getVehId() == null){
            return;
        }
        if(singleVehicleList == null){
            singleVehicleList = new ArrayList<Vehicle>();
        }
        if(singleVehicleList.size() > 1000){
            singleVehicleList.remove(0);
        }
            singleVehicleList.add(vehicle);
    }


    /**
     * Stores the caller's list reference itself, so later changes the caller makes to it show
     * through getArrayModelRender.
     */
    public static  synchronized void setArrayModelRender (ArrayList<ModelRender> models) {
        arrayModelRender = models;

    }
    public static  ArrayList<ModelRender> getArrayModelRender () {
          return arrayModelRender ;

    }



    /**
     * When five lists are already cached, the whole table is cleared, not just one entry, so the
     * sixth distinct list leaves a single entry. Hashtable rejects null keys, so getVehListId must
     * not return null.
     */
    public static synchronized void putLiveLotCache(LiveLotList liveLotList) {
        if (hashLiveLotList == null) {
            hashLiveLotList = new Hashtable<String, LiveLotList>();
        }

        // Keep only a small number of sale lists cached.
        if (hashLiveLotList.size() >= 5) hashLiveLotList.clear();

        hashLiveLotList.put(liveLotList.getVehListId(), liveLotList);
    }

// START FOR ADESA/ANYWAY
    //This variable "adesaVehicleIdMap" is for translation between Laiauction vehicle id and adesa vehicle id
    //so use the method as below.
    //to get the LiveBlock Vehicle ID, 'getAnywayVehicleId(String adesaVehicleId)
    //to get the Adesa Vehicle ID, 'getAnywayVehicleId(String liveblockVehicleID)
    private final static ConcurrentHashMap<String, String> adesaVehicleIdMap = new ConcurrentHashMap<String, String>();

    /***
     * map the adesa vehicle id and laiauction vehicle id to each other
     */
    public static void mapAnywayVehicleId(String adesaVehicleId, String liveBlockAuctionId) {
        // Stores both ids as keys in the one map, each pointing to the other, so one lookup
        // translates in either direction; ConcurrentHashMap rejects nulls, so a null on either
        // side skips the mapping.
        if (adesaVehicleId == null) return;
        if (liveBlockAuctionId == null) return;

        adesaVehicleIdMap.put(adesaVehicleId, liveBlockAuctionId);
        adesaVehicleIdMap.put(liveBlockAuctionId, adesaVehicleId);

    }

    /**
     * get the vehicle id mapped to 'vehicleAnyway'
     *
     * @param vehicleAnyway
     * @return, null if 'vehicleAnyway' is null or not mapped
     */
    public static String getAnywayVehicleId(String vehicleAnyway) {
        // ConcurrentHashMap.get throws on a null key, hence the guard.
        if (vehicleAnyway == null) return null;
        return adesaVehicleIdMap.get(vehicleAnyway);
    }

    /**
     * Notes are keyed by whichever id the caller passes; putVehicleNotes does not store empty or
     * null notes, so earlier text for that id remains.
     */
    private final static ConcurrentHashMap<String, String> vehicleNotesMap = new ConcurrentHashMap<String, String>();

    public static void putVehicleNotes(String adesaVehicleId, String notes) {
        if (adesaVehicleId == null) return;
        if (notes == null || notes.length() == 0) return;
        vehicleNotesMap.put(adesaVehicleId, notes);
    }

    /**
     * Release all notes, if you don't need anymore notes
     */
    public static void clearNotesCache() {
        // Drops the notes for every vehicle at once.
        vehicleNotesMap.clear();
    }

    public static void clearNotesCache(String adesaVehicleId) {
        if (adesaVehicleId == null) return;

        // Removes the notes under the given id and also under its mapped partner, so notes stored
        // under either id of a pair are cleared.
        vehicleNotesMap.remove(adesaVehicleId);
        String liveblockVehicleId = getAnywayVehicleId(adesaVehicleId);
        if (liveblockVehicleId != null) vehicleNotesMap.remove(liveblockVehicleId);
    }

    /**
     * get vehicle notes from local memory if the notes were stored already.
     *
     * @param adesaVehicleId
     */
    public static String getVehicleNotesByAdesaVehicleId(String adesaVehicleId) {
        if (adesaVehicleId == null) return null;
        return vehicleNotesMap.get(adesaVehicleId);
    }

    /**
     * get vehicle notes from local memory if the notes were stored already.
     *
     * @param laiVehicleId
     */
    public static String getVehicleNotesByLaiVehicleId(String laiVehicleId) {
        if (laiVehicleId == null) return null;

        // Translates through the id map first; an unmapped id gives null, which in turn returns
        // null notes, and notes stored directly under laiVehicleId are not looked up.
        String adesaVehicleId = getAnywayVehicleId(laiVehicleId);
        return getVehicleNotesByAdesaVehicleId(adesaVehicleId);
    }
//END FOR ADESA/ANYWAY

    public static synchronized void putUpdateMessages(WebSocketMessageBase message) {
        // The first message stored for a key is kept; a later message with the same key is ignored
        // until getUpdateMessages takes out the earlier one.
        if (message == null || message.getMessageKey() == null) return;

        if (LMS_MESSAGE_LIST.get(message.getMessageKey()) == null) {
            LMS_MESSAGE_LIST.put(message.getMessageKey(), message);
        }
    }

    /**
     * Hands each message out once: a hit is removed and returned, so a second call with the same
     * key returns null. If two threads race, the map's atomic remove returns the message to only
     * one of them.
     */
    public static WebSocketMessageBase getUpdateMessages(String messageKey) {
        if (messageKey == null || LMS_MESSAGE_LIST == null || LMS_MESSAGE_LIST.size() == 0) return null;

        if (LMS_MESSAGE_LIST.get(messageKey) != null) {
            return LMS_MESSAGE_LIST.remove(messageKey);
        } else {
            return null;
        }
    }
}
