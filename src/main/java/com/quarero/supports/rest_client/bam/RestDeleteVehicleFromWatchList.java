/*
 * Removes a vehicle from the watch list with an HTTP DELETE whose URL holds the server, the
 * vehicleId from initialize and the session id. The exact body "97" counts as success and records
 * a "Remove Watch" tracking event for that vehicle; any other body gives the common error with the
 * watch-list message.
 */
package com.quarero.supports.rest_client.bam;

import com.android.volley.Request;
import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

public class RestDeleteVehicleFromWatchList extends VolleyService {
    private String vehicleId;

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        RestResult restResult;
        if (responseStr.equals ("97")) {
            // Recorded only after success, matching the "Add Watch" event of the add request.
            Liveblock.getLiveblock().trackingEvent("Remove Watch", vehicleId);
            restResult = new RestResult<>();
        }
        else {
            restResult = new RestResult<>(CODE_COMMON_ERROR, getDefaultErrorDesc());
        }
        return restResult;
    }

    @Override
    protected String generateServiceUrl() {
        String serviceUrl = String.format (
                getString (R.string.url_delete_vehicle_from_watchlist),
                User.getUser ().serverURL ,
                vehicleId,
                User.getUser().sessionId);
        return serviceUrl;
    }

    @Override
    protected RestResult initialize() {
        vehicleId = getParameter("vehicleId");
        return new RestResult<>();
    }

    @Override
    protected int getRequestType() {
        return Request.Method.DELETE;
    }

    @Override
    protected String getDefaultErrorDesc() {
        return "Can not remove this car from watchlist";
    }
}
