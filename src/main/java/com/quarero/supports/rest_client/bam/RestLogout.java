/*
 * Logs the user out with a GET that carries the session id. On the server's confirming reply, it
 * records tracking events and clears the user and location and auction lists. It also clears the
 * cached DataManager lists, the LMS messages and the stored user info. Any other reply leaves that
 * state in place and returns the fixed failure message.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.MyAuctionList;
import com.quarero.datastructures.lists.MyLocationList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

public class RestLogout extends VolleyService {
    private static final String LOGOUT_FAIL_MESSAGE = "Can not logout at this time, please try again.";

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        RestResult result;
        // Only the exact reply "97" counts as a confirmed logout. A null reply is checked first
        // and treated as a failure.
        if ((responseStr != null) && (responseStr.equals("97"))) {
            Liveblock.getLiveblock().trackingEvent("Logout", "");
            Liveblock.getLiveblock().trackingEvent("Session End", "");
            User.clearUser();
            MyLocationList.reset();
            MyAuctionList.reset();
            DataManager.wsConfigList = null;
            DataManager.configList = null;
            DataManager.basicLocationList = null;
            DataManager.basicAuctionList = null;
            DataManager.myLiveScheduleList = null;

            // This list is cleared in place, not set to null like the fields above.
            DataManager.LMS_MESSAGE_LIST.clear();

            User.removeCachedUserInfo();
            result = new RestResult();
        } else {
            result = new RestResult(CODE_COMMON_ERROR, LOGOUT_FAIL_MESSAGE);
        }


        return result;
    }

    @Override
    protected String generateServiceUrl() {
        String url = String.format(getString(R.string.url_logout), User.getUser().serverURL, User.getUser().sessionId);
        return url;
    }

    @Override
    protected String getDefaultErrorDesc() {
        return LOGOUT_FAIL_MESSAGE;
    }
}
