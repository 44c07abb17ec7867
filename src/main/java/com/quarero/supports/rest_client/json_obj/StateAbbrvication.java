/*
 * Keeps a lookup from location names to state abbreviations. An array of name/abbreviation records
 * is set first, and setupData then copies it into a hash table. getStateByLocationName reads only
 * that table, never the array. The table starts empty, so every lookup returns the caller's
 * default until setupData has run after setLocStAbbrs.
 */
package com.quarero.supports.rest_client.json_obj;

import java.util.HashMap;

public class StateAbbrvication {
	private LocStAbbrs[] locStAbbrs;
	/**
	 * Filled only by setupData, with both keys and values trimmed; lookups never fall back to the
	 * array.
	 */
	private HashMap<String, String> hashAbbreviation;
	
	public StateAbbrvication() {
		hashAbbreviation = new HashMap<String, String>();
	}
	
	public LocStAbbrs[] getLocStAbbrs() {
		return locStAbbrs;
	}
	/**
	 * True as soon as a non-empty array is set, whether or not setupData has built the table from
	 * it yet.
	 */
	public boolean dataAvailable() {
		return locStAbbrs != null && locStAbbrs.length > 0;
	}
	public void setLocStAbbrs(LocStAbbrs[] locStAbbrs) {
		this.locStAbbrs = locStAbbrs;
	}
	/**
	 * Return abbreviation of a state based on location name.
	 * 
	 * Value for LocationName is case sensitive.
	 * 
	 * @param locationName
	 * @return
	 */
	public String getStateByLocationName(String locationName, String defaultVal) {
		// A null name is treated like a blank one. Blank and unknown names both return defaultVal.
		// A padded name such as " X " is trimmed to "X" before the lookup, and the lookup is case
		// sensitive.
		if (locationName == null)
			locationName = "";
		locationName = locationName.trim();
		if (locationName.length() != 0) {
			String s = hashAbbreviation.get(locationName);
			if (s != null)
				defaultVal = s;
		}
		return defaultVal;
	}
	
	public void setupData() {
		// With a null or empty array this returns early, so any table built by an earlier call is
		// kept rather than cleared.
		if (locStAbbrs == null || locStAbbrs.length == 0)
			return;
		if (hashAbbreviation == null) {
			hashAbbreviation = new HashMap<String, String>();
		} else {
			hashAbbreviation.clear();
		}
		for (int i = 0; i < locStAbbrs.length; i++) {
			// Records with a null name or a null abbreviation are skipped. If two records share a
			// trimmed name, the later one overwrites the earlier.
			if (locStAbbrs[i].getLocation_name() == null || locStAbbrs[i].getLocation_state_abbr() == null)
				continue;
			hashAbbreviation.put(locStAbbrs[i].getLocation_name().trim(), locStAbbrs[i].getLocation_state_abbr().trim());
		}
	}
	
	@Override
	public String toString() {
		// Record strings are joined with no separator. Without an array this falls back to
		// Object's identity string.
		if (locStAbbrs != null) {
			StringBuffer sbOut = new StringBuffer();
			for (int i = 0; i < locStAbbrs.length; i++) {
				sbOut.append(locStAbbrs[i].toString());
			}
			return sbOut.toString();
		}
		return super.toString();
	}

	/**
	 * One name/abbreviation pair. Either field may be null, and setupData skips such pairs.
	 */
	private class LocStAbbrs {
		private String location_name;
		private String location_state_abbr;
		public String getLocation_name() {
			return location_name;
		}
		public void setLocation_name(String location_name) {
			this.location_name = location_name;
		}
		public String getLocation_state_abbr() {
			return location_state_abbr;
		}
		public void setLocation_state_abbr(String location_state_abbr) {
			this.location_state_abbr = location_state_abbr;
		}
		public String toString() {
			return new StringBuilder().append("[location_name = ").append(location_name)
								   .append(", location_state_abbr = ").append(location_state_abbr)
								   .append("]")
								   .toString();
		}
	}
}
