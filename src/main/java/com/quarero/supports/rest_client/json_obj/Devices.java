/*
 * Package-private data holder for an Events object and two strings, pit and devhid; toString
 * prints all three, the nested Events through its own toString and unset fields as null.
 */
package com.quarero.supports.rest_client.json_obj;

class Devices {

	private Events events;

	private String pit;

	private String devhid;

	public Events getEvents() {
		return events;
	}

	public void setEvents(Events events) {
		this.events = events;
	}

	public String getPit() {
		return pit;
	}

	public void setPit(String pit) {
		this.pit = pit;
	}

	public String getDevhid() {
		return devhid;
	}

	public void setDevhid(String devhid) {
		this.devhid = devhid;
	}

	@Override
	public String toString() {

		return "ClassPojo [events = " + events + ", pit = " + pit
				+ ", devhid = " + devhid + "]";
	}
}
