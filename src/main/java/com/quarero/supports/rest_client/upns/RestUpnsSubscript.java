/*
 * Updates one app's event subscriptions with an authorized POST. The URL carries the push server
 * URL and the user id. The JSON body, built from PostObject with Gson, holds the app name, the
 * chosen events, and those of four fixed event names that were not chosen, listed for deletion.
 * The reply is a success only when its status is "97".
 */
package com.quarero.supports.rest_client.upns;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.rest_client.json_obj.ResultObject;
import com.quarero.supports.utilities.Log;

import java.util.ArrayList;

public class RestUpnsSubscript extends VolleyService {

	@Override
	protected RestResult parseResult(int comeFrom, final String responseStr) {
		RestResult innerResult;
		try {
			ResultObject resultObject = fromJson(responseStr, ResultObject.class);
			if (resultObject == null) {
				throw new Exception();
			} else if (resultObject.getStatus() == null) {
				throw new Exception();
			} else if (!resultObject.getStatus().equals("97")) {
				throw new Exception();
			}
			innerResult = new RestResult();
		} catch (Exception e) {
			innerResult = new RestResult(NETWORK_ERROR_CODE, "Network Error");
		}
		return innerResult;
	}

	@Override
	protected String generateServiceUrl() {
		return String.format(getString(R.string.notification_subscript), 
				User.getUser().getPush_server_url(),
				User.getUser().getUser_id());
	}

	@Override
	protected int getRequestType() {
		return Request.Method.POST;
	}

	@Override
	protected boolean needAuthorization() {
		return true;
	}

	@Override
	protected String generatePostBody() {
		String appToBeUpdate = getParameter("updateAppName");
		// The "events" parameter object must be a String[], or this cast throws
		// ClassCastException.
		String[] events = (String[]) getParameterObject("events");
		PostObject postObject = new PostObject();
		postObject.setApp(appToBeUpdate);
		postObject.setEvents(events);
		Gson gson = new Gson();
		String content = gson.toJson(postObject);
		Log.i(getServiceName(), "Post Body: " + content);
		return content;
	}
	
	/**
	 * Gson serializes these fields under their own names. devhid is never set here, so it stays
	 * null, and Gson leaves null fields out by default.
	 */
	private class PostObject {
		private String app;
		private String devhid;
		private String[] events;
		private String[] alsodelevents;
		public String getApp() {
			return app;
		}
		public void setApp(String app) {
			this.app = app;
		}
		public String getDevhid() {
			return devhid;
		}
		public void setDevhid(String devhid) {
			this.devhid = devhid;
		}
		public String[] getEvents() {
			return events;
		}
		/**
		 * The field is assigned first because isInEvent reads it. For example, events
		 * {"LOB5","AA"} gives alsodelevents {"LOB0","LOB10"}. Null or empty events list all four
		 * for deletion. If all four are chosen, alsodelevents stays null.
		 */
		public void setEvents(String[] events) {
			this.events = events;
			ArrayList<String> arrayDeleteEvent = new ArrayList<String>();
			if (!isInEvent("LOB0")) {
				arrayDeleteEvent.add("LOB0");
			}
			if (!isInEvent("LOB5")) {
				arrayDeleteEvent.add("LOB5");
			}
			if (!isInEvent("LOB10")) {
				arrayDeleteEvent.add("LOB10");
			}
			if (!isInEvent("AA")) {
				arrayDeleteEvent.add("AA");
			}
			if (arrayDeleteEvent.size() > 0) {
				alsodelevents = new String[arrayDeleteEvent.size()];
				for (int i = 0; i < alsodelevents.length; i++) {
					alsodelevents[i] = arrayDeleteEvent.get(i);
				}
			}
		}
		
		public String[] getAlsodelevents() {
			return alsodelevents;
		}

		public void setAlsodelevents(String[] alsodelevents) {
			this.alsodelevents = alsodelevents;
		}

		private boolean isInEvent(String eventName) {
			// A null or empty events array counts as containing nothing, even when eventName is
			// null.
			if (events == null || events.length == 0) {
				return false;
			}
			if (eventName == null) {
				return true;
			}
			for (String event : events) {
				// Exact, case-sensitive match against each chosen event.
				if (event.equals(eventName)) {
					return true;
				}
			}
			return false;
		}
	}
	
}
