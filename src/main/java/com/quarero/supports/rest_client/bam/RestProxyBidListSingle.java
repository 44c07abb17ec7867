/*
 * Sends a single proxy-bid request for one vehicle and reports success only when the reply text
 * contains "yes". initialize reads vehicleID and dataType from the request parameters.
 * generateServiceUrl places them in the url_proxybidlist_vdp template along with the user's
 * server, session and current dealer ID, so initialize must run first.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

public class RestProxyBidListSingle extends VolleyService {
    private String vehicleID;
    private String dataType;

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        // A null reply becomes an empty string, which never contains "yes" and so gives an error.
        // Other replies are trimmed and lowercased, so " YES\n" becomes "yes" and succeeds; a
        // longer text such as "yesterday" also matches.
        String responseStringNew = responseStr;
        if (responseStringNew == null) {
            responseStringNew = "";
        } else {
            responseStringNew = responseStringNew.trim().toLowerCase();
        }
        if (responseStringNew.indexOf("yes") != -1) {
            return new RestResult<>();
        }
        return new RestResult<>(CODE_COMMON_ERROR, getDefaultErrorDesc());
    }

    @Override
    protected String generateServiceUrl() {
        // The placeholders are filled in this order: server URL, vehicle ID, session ID, data
        // type, current dealer ID.
        String serviceUrl = String.format(getString(R.string.url_proxybidlist_vdp),
                User.getUser().getServerURL(), vehicleID, User.getUser().sessionId, dataType,
                User.getUser().getCurrentDealerID());
        return serviceUrl;
    }

    @Override
    protected RestResult initialize() {
        vehicleID = getParameter("vehicleID");
        dataType = getParameter("dataType");
        return new RestResult<>();
    }

    @Override
    protected String getDefaultErrorDesc() {
        return "Failed to call getProxyBidList.";
    }
}
