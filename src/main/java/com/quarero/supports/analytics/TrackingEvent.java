package com.quarero.supports.analytics;

/**
 * This class contains information about CustomEvent tracking values.
 *
 */

public class TrackingEvent {

	/**
	 * This is the name you supply to represent the type of interaction with the object
	 */
	public String category;

	/**
	 * This is the type of event
	 */
	public String action;

	/*
	* Label is an optional string you can use to provide additional
	* information about the event label
	*/
	public String lable;

	/**
	 *
	 * @param category category of event
	 * @param action   application-defined type of event
	 * @param label    Category, action, and label provide a way to assign a hierarchy to events
	 *
	 */
	public TrackingEvent (String category, String action, String label){
		this.category = category;
		this.action = action;
		// The label argument is stored in the field spelled lable, and callers must read it by
		// that name. Values are kept as given, null included.
		this.lable = label;
	}

}
