/*
 * Fetches the autobid rules document from the URL stored on the current user and returns the raw
 * response text unparsed as the result.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

public class RestGetAutobidRuleUrl extends VolleyService {

	public RestGetAutobidRuleUrl() {
		super();
	}

	@Override
	protected RestResult parseResult(int comeFrom, String responseStr) {
		return new RestResult(responseStr);
	}

	@Override
	protected String generateServiceUrl() {
		return User.getUser().autobidRules;
	}
}
