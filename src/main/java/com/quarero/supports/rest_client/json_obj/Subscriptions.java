package com.quarero.supports.rest_client.json_obj;

/**
 * One app's subscriptions: the app name and its registered devices. Either may be null.
 */
class Subscriptions {

	private String appname;

	private Devices[] devices;

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public Devices[] getDevices() {
		return devices;
	}

	public void setDevices(Devices[] devices) {
		this.devices = devices;
	}

	@Override
	public String toString() {

		return "ClassPojo [appname = " + appname + ", devices = " + java.util.Arrays.toString(devices) + "]";
	}
}
