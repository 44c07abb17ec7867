/*
 * POSTs the user's current dealer id to the update-dealer endpoint as a JSON body such as
 * {"dealerid": ...}. The URL carries the server URL and session id. The response is not read:
 * parseResult always returns a default RestResult.
 */
package com.quarero.supports.rest_client.bam;

import com.android.volley.Request;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

import org.json.JSONObject;

public class RestUpdateDealerSelection extends VolleyService {
	@Override
	protected RestResult parseResult(int comeForm, String responseStr) {
		return new RestResult();
	}

	@Override
	protected String generateServiceUrl() {
		String userUrl = String.format(getString(R.string.public_updatedealer),
				User.getUser().getServerURL(),
				User.getUser().sessionId);
		return userUrl;
	}

	@Override
	protected String generatePostBody() {
		JSONObject localJSONObject = new JSONObject();
		try {
			localJSONObject.accumulate("dealerid",
					User.getUser().getCurrentDealerID());
		} catch (Exception e) {
			e.printStackTrace();
		}

		String bodyStr = localJSONObject.toString();
		return bodyStr;
	}

	@Override
	protected int getRequestType() {
		return Request.Method.POST;
	}
}
