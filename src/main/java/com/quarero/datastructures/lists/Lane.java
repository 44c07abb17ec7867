/*
 * Holds one lane's data as public fields, including the auction currently attached to it, with
 * accessors for only some of them. clone gives a shallow copy, so the copies share the same
 * sortDate object.
 */
package com.quarero.datastructures.lists;

import java.util.Date;

public class Lane implements Cloneable {

	public String totalVehicle;
	public String laneId;
	public String name;
	public int locId;
	public byte priType;
	public String ownerId;
	public int timeStamp;
	public int timeExpire;
	public String statuscode;
	public int auctionId;
	public String auctionBeginDate;
	public String auctionBeginTime;
	public String isRunning;
	public String isClosed;
	
	public boolean hasAuction;
	public Date sortDate;
	public String laneBranding;
	public boolean auctionToday;

	
	/**
	 * Sets the two flags explicitly, though Java would already default them to false.
	 */
	public Lane(){
		hasAuction = false;
		auctionToday=false;
	   }	
	
	public String getTotalVehicle() {
		return totalVehicle;
	}
	public void setTotalVehicle(String totalVehicle) {
		this.totalVehicle = totalVehicle;
	}
	public String getLaneId() {
		return laneId;
	}
	public void setLaneId(String laneId) {
		this.laneId = laneId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getLocId() {
		return locId;
	}
	public void setLocId(int locId) {
		this.locId = locId;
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
	public int getAuctionId() {
		return auctionId;
	}
	public void setAuctionId(int auctionId) {
		this.auctionId = auctionId;
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone succeeds here because the class implements Cloneable, so the declared
		// exception is not thrown. Fields are copied by value, so the mutable Date in sortDate is
		// shared, and calling setTime on one lane's date shows up in its clone.
		return super.clone() ;
    }
}
