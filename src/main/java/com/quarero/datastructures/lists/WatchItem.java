/*
 * Describes one watched vehicle as Strings: a vehicle ID, the vehListId that WatchList compares
 * against a lane ID when counting, a group ID, a comment, a status code and dealers. Values come
 * in through the five-argument constructor or the setters, and none of them is validated.
 */
package com.quarero.datastructures.lists;

public class WatchItem {

	private String vehId;
	private String vehListId;
	private String groupId;
	private String comment;
	private String statuscode;
	private String dealers;
	private String purchaseStatus;

	private String purchasestatus;

	public WatchItem() {
	}

	/**
	 * Sets five fields; dealers stays null until setDealers is called, and the two purchase status
	 * fields are left null.
	 */
	public WatchItem(String vehId, String vehListId, String groupId,
			String comment, String statuscode) {
		super();
		this.vehId = vehId;
		this.vehListId = vehListId;
		this.groupId = groupId;
		this.comment = comment;
		this.statuscode = statuscode;
	}

	public String getVehId() {
		return vehId;
	}

	public void setVehId(String vehId) {
		this.vehId = vehId;
	}

	public String getVehListId() {
		return vehListId;
	}

	public void setVehListId(String vehListId) {
		this.vehListId = vehListId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getStatuscode() {
		return statuscode;
	}

	public void setStatuscode(String statuscode) {
		this.statuscode = statuscode;
	}

	public String getDealers() {
		return dealers;
	}

	public void setDealers(String dealers) {
		this.dealers = dealers;
	}
}
