/*
 * Loads the user's notification settings and converts them into a NotificationSetting. It installs
 * that as the static NotificationSetting.notificationSetting and then runs
 * checkNotificationSetting. The check runs on each path shown: success, a bad status code, a parse
 * failure and a Volley error response. initialize clears the two static notification flags before
 * the request.
 */
package com.quarero.supports.rest_client.bam;

import com.android.volley.VolleyError;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.BaseJsonObject;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.rest_client.json_obj.NotificationSetting;

public class RestGetUserSetting extends VolleyService {
    public static class UserSettingsEX extends BaseJsonObject {
        private NotificationSetting.InnerSetting appUserSetting;

        public NotificationSetting.InnerSetting getAppUserSetting() {
            return appUserSetting;
        }

        public void setAppUserSetting(NotificationSetting.InnerSetting appUserSetting) {
            this.appUserSetting = appUserSetting;
        }
    }

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        RestResult result;
        try {

            UserSettingsEX origin = fromJson(responseStr, UserSettingsEX.class);
            // A no-record status is accepted as well as success, so a user with no saved settings
            // still gets a fresh NotificationSetting built from origin.
            if (origin.getStatuscode() == CODE_SUCCESS || origin.getStatuscode() == CODE_NO_RECORD) {

                NotificationSetting userSetting = new NotificationSetting();
                userSetting.fromUserSettingsEX(origin);
                NotificationSetting.notificationSetting = userSetting;
                NotificationSetting.checkNotificationSetting();
                result = new RestResult(userSetting);
            } else {
                // Any other status code is thrown into the catch below, so it shares the failure
                // handling there.
                throw new Exception("Network Error");
            }

        } catch (Exception e) {
            // The check still runs on failure, using whatever setting was installed before.
            NotificationSetting.checkNotificationSetting();
            result = RestResult.COMMON_ERROR_RESULT;
        }

        return result;
    }

    @Override
    protected void errorResponseCallback(VolleyError error) {

        NotificationSetting.checkNotificationSetting();
    }

    @Override
    protected String generateServiceUrl() {
        String url = String.format(getString(R.string.json_url_usersettingsEX), User.getUser().serverURL, User.getUser().sessionId);
        return url;
    }

    @Override
    protected RestResult initialize() {
        // Both flags are reset at the start of each call, so values from an earlier run do not
        // carry over.
        NotificationSetting.SHOWNOTIFICATIONSPOPUP = false;
        NotificationSetting.IS_NOTIFICATIONSNOTSET = false;
        return new RestResult<>();
    }
}
