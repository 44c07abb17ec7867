/*
 * Holds one vehicle row of a search result as plain mutable data with no logic or validation. Most
 * values are public fields that also have a matching getter and setter, so code may read or write
 * either way and both reach the same storage. A few values (mileage_type, stock_number and the two
 * purchase status values) are private and reachable only through their accessors. Nearly every
 * value is kept as a String, including year and odometer, so any numeric handling falls to
 * callers.
 */
package com.quarero.datastructures.lists;

public class VehicleSearchResultItem {

	/**
	 * An int here, while WatchItem keeps its vehListId as a String, so matching the two needs a
	 * conversion such as "" + vehListId; an unset value reads as 0.
	 */
	public int vehListId;
	public String vehId;
	public String runId;
	public String autograde;
	public String grade;
	public String comment;
	public String announcement;
	public String conReport;
	public String vin;
	public String make;
	public String model;
	public String statuscode;
	public String year;
	/**
	 * Stored as a raw byte with no range check, and 0 until set.
	 */
	public byte priType;
	public String bodytype;
	public String odometer;
	public String engine;
	public String colour;
	public String photoLink;
	public String ownerId;
	public String consignor;
	public String consignorid;
	public String sale_type;
	public String mandatoryBPP;
	public String intcolor;
	public String transmission;
	public String lot_type;
	/**
	 * timeStamp and timeExpire are plain ints with no unit or ordering enforced here; both read 0
	 * until set.
	 */
	public int timeStamp;
	public int timeExpire;
	public String concat_desc;
	/**
	 * can_watch and can_proxybid are Strings, not booleans, and nothing in this class converts
	 * them, so callers decide how a value is read.
	 */
	public String can_watch;
	public String can_proxybid;
	/**
	 * Private unlike its neighbours, so it is read and written only via getMileage_type and
	 * setMileage_type.
	 */
	private String mileage_type;
	public String vendor_consignors;

	public String getStock_number() {
		return stock_number;
	}

	public void setStock_number(String stock_number) {
		this.stock_number = stock_number;
	}

	private String stock_number;

	public String getPurchasestatus() {
		return purchasestatus;
	}

	public void setPurchasestatus(String purchasestatus) {
		this.purchasestatus = purchasestatus;
	}

	/**
	 * purchasestatus and purchaseStatus are two separate fields with their own accessor pairs;
	 * setting one never changes the other, so a caller must read through the same pair it wrote
	 * with.
	 */
	private String purchasestatus;

	/**
	 * Differs from getPurchasestatus only in letter case, and reads the other field.
	 */
	public String getPurchaseStatus() {
		return purchaseStatus;
	}

	public void setPurchaseStatus(String purchaseStatus) {
		this.purchaseStatus = purchaseStatus;
	}

	private String purchaseStatus;

	public String getMileage_type() {
		return mileage_type;
	}

	public void setMileage_type(String mileage_type) {
		this.mileage_type = mileage_type;
	}

	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getSale_type() {
		return sale_type;
	}
	public void setSale_type(String sale_type) {
		this.sale_type = sale_type;
	}
	public String getVin() {
		return vin;
	}
	public void setVin(String vin) {
		this.vin = vin;
	}
	public String getAutograde() {
		return autograde;
	}
	public void setAutograde(String autograde) {
		this.autograde = autograde;
	}
	public String getMandatoryBPP() {
		return mandatoryBPP;
	}
	public void setMandatoryBPP(String mandatoryBPP) {
		this.mandatoryBPP = mandatoryBPP;
	}
	public String getConsignor() {
		return consignor;
	}
	public void setConsignor(String consignor) {
		this.consignor = consignor;
	}
	public String getBodytype() {
		return bodytype;
	}
	public void setBodytype(String bodytype) {
		this.bodytype = bodytype;
	}
	public String getAnnouncement() {
		return announcement;
	}
	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}
	public String getConsignorid() {
		return consignorid;
	}
	public void setConsignorid(String consignorid) {
		this.consignorid = consignorid;
	}
	public String getIntcolor() {
		return intcolor;
	}
	public void setIntcolor(String intcolor) {
		this.intcolor = intcolor;
	}
	public String getColour() {
		return colour;
	}
	public void setColour(String colour) {
		this.colour = colour;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getConReport() {
		return conReport;
	}
	public void setConReport(String conReport) {
		this.conReport = conReport;
	}
	public String getEngine() {
		return engine;
	}
	public void setEngine(String engine) {
		this.engine = engine;
	}
	public String getMake() {
		return make;
	}
	public void setMake(String make) {
		this.make = make;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getOdometer() {
		return odometer;
	}
	public void setOdometer(String odometer) {
		this.odometer = odometer;
	}
	public String getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	public String getPhotoLink() {
		return photoLink;
	}
	public void setPhotoLink(String photoLink) {
		this.photoLink = photoLink;
	}
	public byte getPriType() {
		return priType;
	}
	public void setPriType(byte priType) {
		this.priType = priType;
	}
	public String getRunId() {
		return runId;
	}
	public void setRunId(String runId) {
		this.runId = runId;
	}
	public String getStatuscode() {
		return statuscode;
	}
	public void setStatuscode(String statuscode) {
		this.statuscode = statuscode;
	}
	public int getTimeExpire() {
		return timeExpire;
	}
	public void setTimeExpire(int timeExpire) {
		this.timeExpire = timeExpire;
	}
	public int getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}
	public String getTransmission() {
		return transmission;
	}
	public void setTransmission(String transmission) {
		this.transmission = transmission;
	}
	public String getVehId() {
		return vehId;
	}
	public void setVehId(String vehId) {
		this.vehId = vehId;
	}
	public int getVehListId() {
		return vehListId;
	}
	public void setVehListId(int vehListId) {
		this.vehListId = vehListId;
	}
	/**
	 * year is a String, so a value like "2015" is neither parsed nor range-checked, and
	 * comparisons on it are textual.
	 */
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getConcat_desc() {
		return concat_desc;
	}
	public void setConcat_desc(String concat_desc) {
		this.concat_desc = concat_desc;
	}
	public String getLot_type() {
		return lot_type;
	}
	public void setLot_type(String lot_type) {
		this.lot_type = lot_type;
	}
	public String getCan_proxybid() {
		return can_proxybid;
	}
	public void setCan_proxybid(String can_proxybid) {
		this.can_proxybid = can_proxybid;
	}

	public String getCan_watch() {
		return can_watch;
	}

	public void setCan_watch(String can_watch) {
		this.can_watch = can_watch;
	}

	/**
	 * vendor_consignors is one String; if it holds several entries, this class does not split
	 * them.
	 */
	public String getVendor_consignors() {
		return vendor_consignors;
	}

	public void setVendor_consignors(String vendor_consignors) {
		this.vendor_consignors = vendor_consignors;
	}
}
