/*
 * Holds a mutable integer region type and announcement text, which RegionStateListener receives
 * when a region is entered or exited.
 */
package com.quarero.regionservices;

public class RegionMessage {
	private int region_type;
	private String announcement;

	public RegionMessage(int region_type, String announcement) {
		this.region_type = region_type;
		this.announcement = announcement;
	}

	public int getRegion_type() {
		return region_type;
	}

	public void setRegion_type(int region_type) {
		this.region_type = region_type;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

}
