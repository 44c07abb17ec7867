/*
 * Asks the server to reset the org ID for the current session. The ID comes from the "countryCode"
 * parameter, or the user's own orgId when that parameter is absent. initialize sets the field
 * before generateServiceUrl reads it. Only a reply of exactly "97" counts as success.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

public class RestResetOrgid extends VolleyService {
    private String orgId;
    private static final String RESET_FAIL_ERROR = "Reset server side orgid failed.";

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        // The match is exact, so a reply such as " 97" with a leading space, or a null reply,
        // gives the reset-failed error.
        if (responseStr != null) {
            if (responseStr.equals("97")) {
                // Success
                return new RestResult<>();
            } else {
                return new RestResult<>(CODE_COMMON_ERROR, RESET_FAIL_ERROR);
            }
        }
        return new RestResult<>(CODE_COMMON_ERROR, RESET_FAIL_ERROR);
    }

    @Override
    protected String generateServiceUrl() {
        String serviceUrl = String.format(getString(R.string.url_reset_orgid_on_server),
                User.getUser().getServerURL(), User.getUser().sessionId, orgId);
        return serviceUrl;
    }

    @Override
    protected RestResult initialize() {
        orgId = getParameter("countryCode", User.getUser().orgId);
        return new RestResult<>();
    }

    @Override
    protected String getDefaultErrorDesc() {
        return RESET_FAIL_ERROR;
    }
}
