/*
 * Callbacks for region entry, region exit and start failures.
 */
package com.quarero.regionservices;

public interface RegionStateListener {
	public void regionEntering(RegionMessage msg);
	public void regionExiting(RegionMessage msg);
	public void onFail(int statusCode, String statusMessage);
}
