package com.quarero.datastructures.lists;

/**
 * Reply of the auction info call: a status code ("97" success, "100" none) and the result, the
 * sale id of the auction.
 */
public class AuctionInfo {

	private String statuscode;
	private String result;

	public String getStatuscode() {
		return statuscode;
	}

	public String getResult() {
		return result;
	}
}
