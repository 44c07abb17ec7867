/*
 * Removes subscriptions for the app named by the "deleteAppName" parameter with an authorized HTTP
 * DELETE. The URL carries the user id, that app name and an events string, and the reply is a
 * success only when its status is "97". Parse failures and other statuses become a generic
 * network-error result.
 */
package com.quarero.supports.rest_client.upns;

import com.android.volley.Request;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.rest_client.json_obj.ResultObject;

public class RestUpnsUnsubscript extends VolleyService {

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
		String appUnSubscript = getParameter("deleteAppName");
		// Here events is a single string parameter placed in the URL as is, unlike the String[]
		// that RestUpnsSubscript puts in its body. The template's fourth placeholder gets an empty
		// string.
		String events = getParameter("events");
		return String.format(getString(R.string.notification_un_subscript), 
				User.getUser().getPush_server_url(),
				User.getUser().getUser_id(),
				appUnSubscript,
				"",
				events);
	}

	@Override
	protected int getRequestType() {
		return Request.Method.DELETE;
	}

	@Override
	protected boolean needAuthorization() {
		return true;
	}

}
