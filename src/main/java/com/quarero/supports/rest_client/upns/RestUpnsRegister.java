/*
 * Registers the device token for push notifications with an authorized HTTP PUT. The URL carries
 * the user id, an optional event list, the app name, the token and the app's unique id. The reply
 * body is never inspected, so parseResult reports success for any response that reaches it.
 */
package com.quarero.supports.rest_client.upns;

import com.android.volley.Request;
import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.rest_client.json_obj.NotificationSetting;
import com.quarero.supports.utilities.CommonUtil;

public class RestUpnsRegister extends VolleyService {

	@Override
	protected RestResult parseResult(int comeFrom, final String responseStr) {
		return new RestResult();
	}

	@Override
	protected String generateServiceUrl() {
		// "token" defaults to an empty string when the parameter is absent, but "user_id" has no
		// default.
		String user_id = getParameter("user_id");
		String devregid = getParameter("token", "");
		String appName = CommonUtil.getAppName();
		String event = "";
		// Events are sent only when a setting object exists, OS notifications are on, and watch or
		// announcement items are enabled. Otherwise the empty string is sent, registering the
		// device with no events.
		if (NotificationSetting.notificationSetting != null 
				&& NotificationSetting.notificationSetting.getOSSettingNotification() 
				&& (NotificationSetting.notificationSetting.getWatchItem() || NotificationSetting.notificationSetting.getAnnouncementItem())){
			event = NotificationSetting.notificationSetting.getEventsString(true);
		}
		// The argument order must match the placeholder order in the notification_register_new
		// template.
		return String.format(getString(R.string.notification_register_new), 
				User.getUser().getPush_server_url(), 
				user_id, 
				event, 
				appName,
				devregid,  
				Liveblock.getLiveblock().generateAppUniqueId());
	}

	@Override
	protected int getRequestType() {
		return Request.Method.PUT;
	}

	@Override
	protected boolean needAuthorization() {
		return true;
	}

}
