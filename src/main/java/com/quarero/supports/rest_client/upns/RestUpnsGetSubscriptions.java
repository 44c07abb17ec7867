/*
 * Fetches the current user's notification subscriptions with an authorized request and accepts
 * status "97" or "100". On success the parsed object is both returned in the result and stored in
 * the static NotificationSetting.notificationSubscription, where other code can read it. Every
 * other outcome becomes a generic network-error result.
 */
package com.quarero.supports.rest_client.upns;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.rest_client.json_obj.NotificationSetting;
import com.quarero.supports.rest_client.json_obj.NotificationSubscription;

public class RestUpnsGetSubscriptions extends VolleyService {

	@Override
	protected RestResult parseResult(int comeFrom, final String responseStr) {
		RestResult innerResult;
		try {
			NotificationSubscription notificationSubscription = fromJson(responseStr, NotificationSubscription.class);
			if (notificationSubscription == null) {
				throw new Exception("Network Error");
			} else if (notificationSubscription.getStatus() == null) {
				throw new Exception("Network Error");
			} else if (!notificationSubscription.getStatus().equals("97") && !notificationSubscription.getStatus().equals("100")) {
				throw new Exception("Network Error");
			}
			// Assigned only after the status check passes, so a failed fetch leaves the previously
			// stored subscription in place.
			NotificationSetting.notificationSubscription = notificationSubscription; 
			innerResult = new RestResult(notificationSubscription);
		} catch (Exception e) {
			innerResult = new RestResult(NETWORK_ERROR_CODE, "Network Error");
		}
		return innerResult;
	}

	@Override
	protected String generateServiceUrl() {
		// The push server URL and the user id both come from the User singleton, and the
		// template's last two placeholders are filled with empty strings.
		return String.format(getString(R.string.notification_get_subscriptions), 
				User.getUser().getPush_server_url(),
				User.getUser().getUser_id(),
				"",
				"");
	}

	@Override
	protected boolean needAuthorization() {
		return true;
	}

}
