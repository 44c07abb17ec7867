/*
 * Sends acceptance of the user agreement with a URL built from the shared User: server, session
 * id, user name and org id. Success is only the exact body "97"; null or any other body gives the
 * shared COMMON_ERROR_RESULT.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

public class RestAgreement extends VolleyService {


    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {

        if (responseStr != null && responseStr.equals ("97")) {
            return new RestResult<>();
        }
        else {
            return RestResult.COMMON_ERROR_RESULT;
        }
    }


    @Override
    protected String generateServiceUrl() {
        String serviceUrl = String.format (
                getString (R.string.url_accept_agreement),
                User.getUser().getServerURL(),
                User.getUser().getSessionId(),
                User.getUser().getUserName(),
                User.getUser ().getOrgId ());
        return serviceUrl;
    }
}
