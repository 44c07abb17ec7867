/*
 * Holds three String values (a vendor ID, a bidder ID and a status code), each behind a getter and
 * setter with no checks; all start as null.
 */
package com.quarero.datastructures.lists;

public class Vendor {

	private String vendorID;
	private String statuscode;
	private String bidderID;

	public String getBidderID() {
		return bidderID;
	}

	public void setBidderID(String bidderID) {
		this.bidderID = bidderID;
	}

	public String getStatuscode() {
		return statuscode;
	}

	public void setStatuscode(String statuscode) {
		this.statuscode = statuscode;
	}
	public String getVendorID() {
		return vendorID;
	}

	public void setVendorID(String vendorID) {
		this.vendorID = vendorID;
	}

}
