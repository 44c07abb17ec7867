/*
 * Posts the current notification settings to the user-settings endpoint as JSON. generatePostBody
 * calls NotificationSetting.checkNotificationSetting before reading the shared
 * notificationSetting, and serializes only its inner setting object with Gson. parseResult ignores
 * the reply, so every completed call reports a default RestResult.
 */
package com.quarero.supports.rest_client.bam;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.rest_client.json_obj.NotificationSetting;

public class RestPutUserSetting extends VolleyService {

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        return new RestResult<>();
    }

    @Override
    protected String generateServiceUrl() {
        String serviceUrl = String.format(getString(R.string.json_url_usersettingsEX), User.getUser().serverURL, User.getUser().sessionId);
        return serviceUrl;
    }

    @Override
    protected int getRequestType() {
        return Request.Method.POST;
    }

    @Override
    protected String generatePostBody() {
        NotificationSetting.checkNotificationSetting();
        return new Gson().toJson(NotificationSetting.notificationSetting.getInnerSetting());
    }
}
