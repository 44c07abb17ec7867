/*
 * Holds one auction location's values as public fields with matching accessors, including its
 * lanes. MyLocationList reads these fields directly when it resolves names for an auction. No
 * value is checked or derived here.
 */
package com.quarero.datastructures.lists;

import java.util.ArrayList;

public class MyLocation {
    public int locId;
    public int locationVehcileAmount;
    public String locationUpComingSale;
    public boolean auctionToday;

    public String getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

    public String statuscode;
    /**
     * name and cityName are read directly, not through getters, by MyLocationList's lookups by
     * auction id.
     */
    public String name;
    public byte priType;
    public int timeStamp;
    public int timeExpire;

    public String cityName;

    /**
     * Starts as an empty list, so getLanes returns a non-null list unless setLanes is given null;
     * MyLocationList scans it for the lane matching an auction's lane id.
     */
    public ArrayList<Lane> lanes = new ArrayList<Lane>();

    public int getLocId() {
        return locId;
    }

    public void setLocId(int locId) {
        this.locId = locId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getPriType() {
        return priType;
    }

    public void setPriType(byte priType) {
        this.priType = priType;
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

    public int getLocationVehcileAmount() {
        return locationVehcileAmount;
    }

    public void setLocationVehcileAmount(int locationVehcileAmount) {
        this.locationVehcileAmount = locationVehcileAmount;
    }

    public String getLocationUpComingSale() {
        return locationUpComingSale;
    }

    public void setLocationUpComingSale(String locationUpComingSale) {
        this.locationUpComingSale = locationUpComingSale;
    }

    public boolean isAuctionToday() {
        return auctionToday;
    }

    public void setAuctionToday(boolean auctionToday) {
        this.auctionToday = auctionToday;
    }

    public ArrayList<Lane> getLanes() {
        return lanes;
    }

    public void setLanes(ArrayList<Lane> lanes) {
        this.lanes = lanes;
    }
}
