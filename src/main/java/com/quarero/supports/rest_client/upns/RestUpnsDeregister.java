/*
 * Deregisters this app installation from the push server for a user with an authorized HTTP
 * DELETE. The URL comes from a string-resource template filled with the user's push server URL,
 * the "user_id" request parameter, the app name and the app's unique id. The reply counts as
 * success only when its JSON status is "97".
 */
package com.quarero.supports.rest_client.upns;

import com.android.volley.Request;
import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.rest_client.json_obj.ResultObject;
import com.quarero.supports.utilities.CommonUtil;

public class RestUpnsDeregister extends VolleyService {

	@Override
	protected RestResult parseResult(int comeFrom, final String responseStr) {
		RestResult innerResult;
		try {
			// A parse failure, a null object, a null status and any status other than "97" all end
			// in the catch and give the same network-error result.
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
		// The user id is taken from this request's parameters, not from the User singleton that
		// supplies the server URL.
		String user_id = getParameter("user_id");
		String appName = CommonUtil.getAppName();
		return String.format(getString(R.string.notification_deregister_new), 
				User.getUser().getPush_server_url(), 
				user_id, 
				appName,
				Liveblock.getLiveblock().generateAppUniqueId());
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
