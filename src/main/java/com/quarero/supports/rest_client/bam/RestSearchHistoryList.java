/*
 * Fetches the vehicle search history as JSON and returns the parsed list on success.
 * fromJsonNoException is used, so a reply that cannot be parsed gives null instead of an
 * exception. There are three outcomes: the list itself, a common error, or the server's own status
 * code with the default "Get SearchHistoryList failed." message.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.lists.VehicleSearchHistoryList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

public class RestSearchHistoryList extends VolleyService {
    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        VehicleSearchHistoryList vehicleSearchHistoryList = fromJsonNoException(responseStr, VehicleSearchHistoryList.class);
        // isSuccess on the parsed list decides success; the status code is not compared here.
        if (vehicleSearchHistoryList != null && vehicleSearchHistoryList.isSuccess()) {
            return new RestResult<>(vehicleSearchHistoryList);
        } else if (vehicleSearchHistoryList == null) {
            // unparseable response
            return new RestResult<>(CODE_COMMON_ERROR, getDefaultErrorDesc());
        } else {
            // A reply that parses but is not a success passes its statuscode on as the RestResult
            // code, so callers see the server's code rather than CODE_COMMON_ERROR.
            return new RestResult<>(vehicleSearchHistoryList.getStatuscode(), getDefaultErrorDesc());
        }
    }

    @Override
    protected String generateServiceUrl() {
        String serviceUrl = String.format(getString(R.string.url_vehicle_search_history),
                User.getUser().serverURL, User.getUser().sessionId);
        return serviceUrl;
    }

    @Override
    protected String getDefaultErrorDesc() {
        return "Get SearchHistoryList failed.";
    }
}
