/*
 * Wraps a list of Vehicle objects with list-level metadata: status code, owner id, byte type and
 * list type, int timestamp and expiry, and a list id. Every field is private behind accessors.
 */
package com.quarero.datastructures.lists;

import java.util.ArrayList;

public class VehicleList {
    private String statuscode;
    /**
     * Starts null and stays null until setVehicles is called.
     */
    private ArrayList<Vehicle> vehs;
    private byte priType;
    private String ownerId;
    private int timeStamp;
    private int timeExpire;
    private byte listType;
    private String vehListId;

    public String getVehListId() {
        return vehListId;
    }

    public void setVehListId(String vehListId) {
        this.vehListId = vehListId;
    }

    public byte getListType() {
        return listType;
    }

    public void setListType(byte listType) {
        this.listType = listType;
    }

    public byte getPriType() {
        return priType;
    }

    public void setPriType(byte priType) {
        this.priType = priType;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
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

    public String getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

    /**
     * Returns the same list object that was set, so changes callers make to it show up here.
     */
    public ArrayList<Vehicle> getVehicles() {
        return vehs;
    }

    /**
     * Stores the caller's list reference as is, without copying it.
     */
    public void setVehicles(ArrayList<Vehicle> vehicles) {
        vehs = vehicles;
    }
    
}
