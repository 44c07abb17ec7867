package com.quarero.datastructures.lists;

import java.util.ArrayList;

/**
 * Vehicle search reply (element "laiVehSearchResultList"): list-wide values and the found vehicles,
 * one "results" element each.
 */
public class VehicleSearchResultList {
    public String statuscode;
    public byte priType;
    public String ownerId;
    public int timeStamp;
    public int timeExpire;

    /**
     * Null when the reply holds no "results" element.
     */
    public ArrayList<Vehicle> results;

    /**
     * The same values as a VehicleList; its vehicles are null when nothing was found.
     */
    public VehicleList toVehicleList() {
        VehicleList vehicleList = new VehicleList();
        vehicleList.setStatuscode(statuscode);
        vehicleList.setPriType(priType);
        vehicleList.setOwnerId(ownerId);
        vehicleList.setTimeStamp(timeStamp);
        vehicleList.setTimeExpire(timeExpire);
        vehicleList.setVehicles(results);
        return vehicleList;
    }
}
