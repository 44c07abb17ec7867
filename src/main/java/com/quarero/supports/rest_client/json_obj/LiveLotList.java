/*
 * Data holder for a vehicle list response: an array of LiveVehicleList entries plus list metadata
 * such as owner, list ID, list and pri types, time fields and a status code. toVehicleList copies
 * the metadata into a new VehicleList and converts each entry with toVehicle, while toLiveLotArrry
 * converts each entry with toLiveLot and keeps no metadata. Both skip null entries, keep array
 * order, and return an empty list rather than null when vehs is null or empty.
 */
package com.quarero.supports.rest_client.json_obj;

import com.quarero.datastructures.lists.LiveLot;
import com.quarero.datastructures.lists.Vehicle;
import com.quarero.datastructures.lists.VehicleList;

import java.util.ArrayList;

public class LiveLotList {

    private LiveVehicleList[] vehs;

    private int timeStamp;

    private int timeExpire;

    private String ownerId;

    private byte listType;

    private String vehListId;

    private byte priType;

    /**
     * Kept as a String here and copied unchanged into VehicleList by toVehicleList.
     */
    private String statuscode;

    public LiveVehicleList[] getVehs() {
        return vehs;
    }

    public void setVehs(LiveVehicleList[] vehs) {
        this.vehs = vehs;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getTimeExpire() {
        return timeExpire;
    }

    public void setTimeExpire(int timeExpire) {
        this.timeExpire = timeExpire;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public byte getListType() {
        return listType;
    }

    public void setListType(byte listType) {
        this.listType = listType;
    }

    public String getVehListId() {
        return vehListId;
    }

    public void setVehListId(String vehListId) {
        this.vehListId = vehListId;
    }

    public byte getPriType() {
        return priType;
    }

    public void setPriType(byte priType) {
        this.priType = priType;
    }

    public String getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

    @Override
    public String toString() {
        return "ClassPojo [vehs = "
                + java.util.Arrays.toString(vehs) + ", timeStamp = "
                + timeStamp + ", timeExpire = "
                + timeExpire + ", ownerId = "
                + ownerId + ", listType = "
                + listType + ", vehListId = "
                + vehListId + ", priType = "
                + priType + ", statuscode = "
                + statuscode
                + "]";
    }

    /**
     * Example: vehs of [a, null, b] gives a VehicleList whose vehicles are a.toVehicle() then
     * b.toVehicle(), with all seven metadata fields copied across.
     */
    public VehicleList toVehicleList() {

        VehicleList vehicleList = new VehicleList();

        vehicleList.setVehListId(vehListId);
        vehicleList.setListType(listType);
        vehicleList.setPriType(priType);
        vehicleList.setOwnerId(ownerId);
        vehicleList.setTimeStamp(timeStamp);
        vehicleList.setTimeExpire(timeExpire);
        vehicleList.setStatuscode(statuscode);

        // A new list is built on each call, so every returned VehicleList has its own list.
        ArrayList<Vehicle> arrayVehicleList = new ArrayList<Vehicle>();

        if (vehs != null && vehs.length > 0) {

            for (int i = 0; i < vehs.length; i++) {

                if (vehs[i] != null) {

                    arrayVehicleList.add(vehs[i].toVehicle());
                }
            }
        }

        vehicleList.setVehicles(arrayVehicleList);

        return vehicleList;
    }

    /**
     * Walks vehs the same way as toVehicleList: [a, null, b] gives a.toLiveLot() then
     * b.toLiveLot() in a new list on each call.
     */
    public ArrayList<LiveLot> toLiveLotArrry() {

        ArrayList<LiveLot> liveLots = new ArrayList<LiveLot>();

        if (vehs != null && vehs.length > 0) {

            for (int i = 0; i < vehs.length; i++) {

                if (vehs[i] != null) {

                    liveLots.add(vehs[i].toLiveLot());
                }
            }
        }

        return liveLots;

    }

}
