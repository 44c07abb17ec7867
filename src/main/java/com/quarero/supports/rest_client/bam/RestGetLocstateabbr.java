/*
 * Downloads the state abbreviation table as JSON, prepares it with setupData and caches it in
 * DataManager.stateAbbrvication. callCache answers from the cache only when the object exists and
 * reports dataAvailable; otherwise it returns false. Parse and setup failures are logged and
 * turned into the shared common error result, and the cache is left unchanged.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.rest_client.json_obj.StateAbbrvication;
import com.quarero.supports.utilities.Log;

public class RestGetLocstateabbr extends VolleyService {

	public RestGetLocstateabbr() {
		super();
	}

	@Override
	protected RestResult parseResult(int comeFrom, String responseStr) {
		RestResult restResult = null;

		try {
			StateAbbrvication stateAbbrvication = fromJson(responseStr, StateAbbrvication.class);
			// setupData runs before the object is stored, so only prepared data reaches the cache;
			// if it throws, nothing is stored.
			stateAbbrvication.setupData();
			DataManager.stateAbbrvication = stateAbbrvication;
			
			restResult = new RestResult(stateAbbrvication);
		} catch (Exception e) {
			Log.i(this.getClass().getName(), "Error while getting state abbreviation:" + e.toString());
			restResult = RestResult.COMMON_ERROR_RESULT;
		}
					

		return restResult;
	}

	@Override
	protected String generateServiceUrl() {
		String serviceUrl = String.format(this.getString(R.string.json_url_locstateabbr),
				User.getUser().serverURL, User.getUser().sessionId);
		
		return serviceUrl;
	}
	
	@Override
	protected boolean callCache() {
		
		boolean cacheCalled = false;
		if(DataManager.stateAbbrvication != null && DataManager.stateAbbrvication.dataAvailable()) {
			this.getRestHandler().onReturnInner(new RestResult(DataManager.stateAbbrvication));
			cacheCalled = true;
		}
		
		return cacheCalled;
	}

}
