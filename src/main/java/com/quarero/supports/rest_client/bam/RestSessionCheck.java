/*
 * Asks the server whether the shared user's session is still alive, using a URL built from the
 * user's server URL and session id. Only a parsed response whose status code is 116 becomes an
 * error result. Every other outcome, including a body that cannot be parsed, becomes a default
 * RestResult.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.BaseJsonObject;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

public class RestSessionCheck extends VolleyService {
	@Override
	protected RestResult parseResult(int comeFrom, String responseStr) {
		BaseJsonObject result = fromJsonNoException(responseStr,
				BaseJsonObject.class);
		RestResult serviceResult = null;
		if (result != null)
			// 116 is the server's session timeout status code
			if (result.getStatuscode() == 116) {
				serviceResult = new RestResult(result.getStatuscode(),
						"Session timeout");
			}
		// A null here covers both an unparsable body and any status other than 116, and both give
		// the default result.
		serviceResult = serviceResult == null ? new RestResult() : serviceResult;
		return serviceResult;
	}

	@Override
	protected String generateServiceUrl() {
		String userServerUrl = String.format(getString(R.string.url_user_session_check),
				User.getUser().serverURL,
				User.getUser().sessionId);
		return userServerUrl;
	}

	@Override
	protected boolean returnSuccessEvenHasError() {
		return true;
	}
}
