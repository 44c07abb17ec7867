/*
 * Fetches the user agreement for the current session and sorts the plain-text reply into three
 * outcomes. A null body, or an all-digit code other than "97", gives the shared common error. "97"
 * gives an empty success, and any other text becomes the message of a FETCH_AGREEMENT_ERROR
 * result.
 */
package com.quarero.supports.rest_client.bam;

import android.text.TextUtils;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

public class RestFetchAgreement extends VolleyService {

    /**
     * Result code paired with the raw reply text when the reply is not numeric.
     */
    public static final int FETCH_AGREEMENT_ERROR = 999;

    @Override
    protected RestResult parseResult(int comeFrom, String responseStr) {

        if (responseStr == null) {
            return RestResult.COMMON_ERROR_RESULT;
        }

        // "97" means success, any other numeric code is a common error,
        // and any other text is passed on as the error message.
        if (responseStr.equals ("97")) {
            return new RestResult<>();
        }
        else if (TextUtils.isDigitsOnly(responseStr)) {

            return RestResult.COMMON_ERROR_RESULT;
        }
        else {
            return new RestResult<>(FETCH_AGREEMENT_ERROR, responseStr);
        }
    }

    @Override
    protected String generateServiceUrl() {
        String serviceUrl = String.format(
                    getString(R.string.url_fetchagreement),
                User.getUser().getServerURL(),
                User.getUser ().sessionId);
        return serviceUrl;
    }
}
