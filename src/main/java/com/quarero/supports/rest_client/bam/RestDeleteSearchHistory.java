/*
 * Deletes one saved search by id with an HTTP DELETE. initialize stores savedId, which the URL
 * uses twice along with the session id and a fixed "0". Only the exact body "97" succeeds; any
 * other body gives getDefaultErrorCode with a message about removing the saved search.
 */
package com.quarero.supports.rest_client.bam;

import com.android.volley.Request;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

public class RestDeleteSearchHistory extends VolleyService {
    private String savedId;

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {
        if (responseStr.equals ("97")) {
            return new RestResult<>();
        }
        else {
            return new RestResult <> (getDefaultErrorCode (), getDefaultErrorDesc ());
        }
    }

    @Override
    protected String generateServiceUrl() {
        // savedId fills two placeholders, so the resource string needs five arguments in this
        // order: server, id, session, id, "0".
        String serviceUrl = String.format (
                getString (R.string.url_delete_search_history),
                User.getUser ().serverURL ,
                savedId,
                User.getUser().sessionId ,
                savedId,
                "0");
        return serviceUrl;
    }

    @Override
    protected RestResult initialize() {
        savedId = getParameter("savedId");
        return new RestResult<>();
    }

    @Override
    protected int getRequestType() {
        return Request.Method.DELETE;
    }

    @Override
    protected String getDefaultErrorDesc() {
        return "Can not remove this saved search from list";
    }
}
