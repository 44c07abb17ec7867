/*
 * Fetches the purchase list and returns the raw XML reply as the result data when the server check
 * passes. Before that general check, it tests for one case: if the user's org ID is "10075" and
 * the reply contains a statuscode element of 118, the result code is 118 and there is no message.
 * Any other failed check is logged and reported as a common error that asks the user to refresh.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.utilities.CommonCodes;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.utilities.ServerResponseChecker;

public class RestPurchaseList extends VolleyService {
    private static final String PURCHASE_FAIL_ERROR = "Failed to get Purchase List.";

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        RestResult result;
        // The check runs before the branches below, so it runs even when the 118 case wins.
        String errorCode = ServerResponseChecker.onCheck(responseStr, CommonCodes.TAG_PURCHASE_LIST);
        // The org ID test comes first, so the 118 result takes priority over an "OK" from the
        // checker.
        if (User.getUser().getOrgId().equals("10075") && responseStr.contains("<statuscode>118</statuscode>")) {
            result = new RestResult<>(118, null);
        } else if (errorCode.equals("OK")) {
            // On success, the unparsed response string itself is the result data.
            result = new RestResult<>(responseStr);
        } else {
            Log.i(getServiceName(), "Purchase List XML contians Error");
            result = new RestResult<>(CODE_COMMON_ERROR, "There is an error on purchase list, please refresh.");
        }
        return result;
    }

    @Override
    protected String generateServiceUrl() {
        String serviceUrl = String.format(getString(R.string.url_purchase_list),
                User.getUser().serverURL, User.getUser().sessionId);
        return serviceUrl;
    }

    @Override
    protected String getDefaultErrorDesc() {
        return PURCHASE_FAIL_ERROR;
    }
}
