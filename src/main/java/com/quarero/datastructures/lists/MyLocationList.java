/*
 * Keeps one process-wide SparseArray of locations keyed by location id and resolves an auction id
 * to its location name, city or lane name. Each lookup goes from the id text through MyAuctionList
 * to the auction's location id, then into this array, so both singletons must be filled for a
 * result.
 */
package com.quarero.datastructures.lists;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;

public class MyLocationList {



    private static volatile MyLocationList myLocationList = null;

    private MyLocationList() {

    }

    public static MyLocationList getMyLocationList() {
        if (myLocationList == null) {
            synchronized (MyLocationList.class) {
                if (myLocationList == null) {
                    MyLocationList created = new MyLocationList();
                    // locations is assigned after construction but before publishing, overriding
                    // the null initializer on the field.
                    created.locations = new SparseArray<MyLocation>();
                    myLocationList = created;
                }
            }
        }
        return myLocationList;
    }

    /**
     * Publishes a new empty instance; references to the previous one keep its data.
     */
    public static void reset(){
        MyLocationList created = new MyLocationList();
        created.locations = new SparseArray<MyLocation>();
        myLocationList = created;
    }

	public String statuscode;
    public SparseArray<MyLocation> locations = null;

    public static String getLocatioNameByAuction(String auctionId){
        String locationName = null;
        try {
            Auction auction = MyAuctionList.getMyAuctionList().getAuction(auctionId);
            // A missing auction or location throws NullPointerException inside the try, which
            // becomes a null result.
            locationName = MyLocationList.getMyLocationList().locations.get(auction.getLocationId()).name;
        } catch (Exception e){
            locationName = null;
        }
        return locationName;
    }

    public static String getCityNameByAuction(String auctionId){
        String cityName = null;
        try {
            Auction auction = MyAuctionList.getMyAuctionList().getAuction(auctionId);
            cityName = MyLocationList.getMyLocationList().locations.get(auction.getLocationId()).cityName;
        } catch (Exception e){
            cityName = null;
        }
        return cityName;
    }

    public static String getLaneNameByAuction(String auctionId){
        try {
            Auction auction = MyAuctionList.getMyAuctionList().getAuction(auctionId);
            ArrayList<Lane> lanes = MyLocationList.getMyLocationList().locations.get(auction.getLocationId()).lanes;
            Iterator<Lane> it = lanes.iterator();
            while (it.hasNext()){
                Lane lane = it.next();
                // Returns the first lane whose laneId equals the auction's lane id; the result is
                // null when none matches or any link in the chain is missing.
                if (	lane.laneId.equals(auction.getLaneId())
                        ){
                    return lane.name;
                }
            }
            return null;
        } catch (Exception e){
            return null;
        }
    }

	public SparseArray<MyLocation> getLocations() {
		return locations;
	}

	public void setLocations(SparseArray<MyLocation> locations) {
		this.locations = locations;
	}
	public String getStatuscode() {
		return statuscode;
	}

	public void setStatuscode(String statuscode) {
		this.statuscode = statuscode;
	}
}
