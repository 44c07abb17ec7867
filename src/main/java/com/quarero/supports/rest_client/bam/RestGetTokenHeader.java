/*
 * Calls the user session-check URL and returns whatever getHeaders yields as the result, without
 * reading the response body.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

public class RestGetTokenHeader extends VolleyService {


    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {

        return new RestResult(this.getHeaders());
    }

    @Override
    protected String generateServiceUrl() {
        // The session id goes into the URL, so it must already be set on the shared User before
        // the call.
        String url = String.format(getString(R.string.url_user_session_check), User.getUser().serverURL, User.getUser().sessionId);
        return url;
    }

    @Override
    protected boolean returnSuccessEvenHasError() {
        return true;
    }
}
