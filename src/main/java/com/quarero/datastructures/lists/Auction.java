/*
 * Carries one auction's data as public fields. Most fields have plain getter and setter pairs, but
 * those from mockField on, apart from increment, are reached only directly. updateContent rewrites
 * an existing instance from another one in place, so every holder of the same object sees the new
 * values without swapping references. Status-like values such as isRunning and isClosed are kept
 * as strings. BasicAuctionList reads aucId and isRunning from here to decide whether an auction
 * runs.
 */
package com.quarero.datastructures.lists;

public class Auction {

	/**
	 * BasicAuctionList matches this both as a number and, in getSingleAuction, as its decimal
	 * text, so an ID of 7 matches "7" but not "07".
	 */
	public int aucId;
	public String laneId;
	public String beginDate;
	public String beginTime;
	public int totalvehicles;
	public String vehListId;
	/**
	 * Stored as a byte, so it holds only -128 to 127, and a caller passing a larger int must cast
	 * it, which wraps the value.
	 */
	public byte priType;
	public String ownerId;
	/**
	 * timeStamp and timeExpire are plain ints, and nothing here checks that one comes before the
	 * other.
	 */
	public int timeStamp;
	public int timeExpire;
	public String statuscode;
	public String caption;
	public int locationId;
	public String dealers;
	public String description;
	public String detailHtml;
	public String isClosed;
	/**
	 * BasicAuctionList counts any value other than "0" as running, including "1", "" or "false". A
	 * null value makes its equals call throw.
	 */
	public String isRunning;
	public int autobidWindow;
	public int PSI;
	public String displayName;
	public String role;
	public String vendorID;
	public String mockField;
	public String laneBranding;
	public String increment; 
	public String liveblockOnly;
	public String port;
	public String server;
	public String uid;
	public String video_url;
	public String dealer_pwd;
	public String audio_url;

	/**
	 * Copies field by field from auction, which must be non-null, or a NullPointerException is
	 * thrown on the first read before anything changes. Strings are shared rather than copied,
	 * which is harmless because they are immutable. totalvehicles, locationId and mockField are
	 * not touched and keep this instance's old values; for example, an instance with locationId 3
	 * updated from one with locationId 9 still reports 3.
	 */
	public void updateContent(Auction auction){
		this.aucId= auction.aucId;
		this.autobidWindow = auction.autobidWindow;
		this.beginDate = auction.beginDate; 
		this.beginTime = auction.beginTime;
		this.caption = auction.caption;
		this.dealers = auction.dealers ;
		this.description = auction.description; 
		this.detailHtml = auction.detailHtml ; 
		this.isClosed = auction.isClosed; 
		this.isRunning = auction.isRunning; 
		this.laneId = auction.laneId;
		this.ownerId= auction.ownerId;
		this.PSI= auction.PSI;
		this.priType= auction.priType;
		this.statuscode= auction.statuscode;
		this.timeExpire= auction.timeExpire;
		this.timeStamp= auction.timeStamp;
		this.vehListId= auction.vehListId;
		this.displayName= auction.displayName;
		this.role= auction.role;
		this.vendorID= auction.vendorID;
		this.laneBranding= auction.laneBranding;
		this.increment= auction.increment;
		this.liveblockOnly= auction.liveblockOnly;
		this.port= auction.port;
		this.server= auction.server;
		this.uid= auction.uid;
		this.video_url= auction.video_url;
		this.dealer_pwd= auction.dealer_pwd;
		this.audio_url= auction.audio_url;
	}
	
	public int getAucId() {
		return aucId;
	}
	public void setAucId(int aucId) {
		this.aucId = aucId;
	}
	public String getLaneId() {
		return laneId;
	}
	public void setLaneId(String laneId) {
		this.laneId = laneId;
	}
	public String getBeginDate() {
		return beginDate;
	}
	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public int getTotalvehicles() {
		return totalvehicles;
	}
	public void setTotalvehicles(int totalvehicles) {
		this.totalvehicles = totalvehicles;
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
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public int getLocationId() {
		return locationId;
	}
	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}
	public String getDealers() {
		return dealers;
	}
	public void setDealers(String dealers) {
		this.dealers = dealers;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDetailHtml() {
		return detailHtml;
	}
	public void setDetailHtml(String detailHtml) {
		this.detailHtml = detailHtml;
	}
	public String getIsClosed() {
		return isClosed;
	}
	public void setIsClosed(String isClosed) {
		this.isClosed = isClosed;
	}
	public String getIsRunning() {
		return isRunning;
	}
	public void setIsRunning(String isRunning) {
		this.isRunning = isRunning;
	}
	public int getAutobidWindow() {
		return autobidWindow;
	}
	public void setAutobidWindow(int autobidWindow) {
		this.autobidWindow = autobidWindow;
	}
	public int getPSI() {
		return PSI;
	}
	public void setPSI(int PSI) {
		this.PSI = PSI;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public String getVendorID() {
		return vendorID;
	}
	public void setVendorID(String vendorID) {
		this.vendorID = vendorID;
	}

	public String getIncrement() {
		return increment;
	}

	public void setIncrement(String increment) {
		this.increment = increment;
	}

}
