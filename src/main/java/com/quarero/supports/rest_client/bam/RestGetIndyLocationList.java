/*
 * Loads the location list for the user's main org as JSON and accepts it only with status "97" or
 * "200". It then sorts the list and caches it in DataManager.indyLocationList. For any org other
 * than "adesapublic", callCache delivers an empty RestResult and returns true. For that org it
 * answers from the cached list once one exists.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.lists.IndyLocationList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.utilities.Log;

public class RestGetIndyLocationList extends VolleyService {

	public RestGetIndyLocationList() {
		super();
	}

	@Override
	protected RestResult parseResult(int comeFrom, String responseStr) {
		RestResult restResult = null;

		try {
			IndyLocationList indyLocationList = fromJson(responseStr, IndyLocationList.class);
			
			// A null parse result and an unaccepted status both throw into the catch block, which
			// logs the error and returns the common error result; nothing is cached in either
			// case.
			if(indyLocationList == null) {
				throw new Exception("");
			}
			
			if(!indyLocationList.getStatuscode().equals("97") 
					&& !indyLocationList.getStatuscode().equals("200")) 
			{
				throw new Exception("");
			}
			
			// The list is sorted before it is stored, so the instance callCache later serves is
			// already ordered.
			indyLocationList.sort();
			DataManager.indyLocationList = indyLocationList;
			
			restResult = new RestResult(indyLocationList);
		} catch (Exception e) {
			Log.i(this.getClass().getName(), "Error while getting indy location list:" + e.toString());
			restResult = RestResult.COMMON_ERROR_RESULT;
		}
					

		return restResult;
	}

	@Override
	protected String generateServiceUrl() {
		String serviceUrl = String.format(this.getString(R.string.indy_location_list),
				User.getUser().getServerURL(), User.getUser().getMainOrgId());
		
		return serviceUrl;
	}
	
	@Override
	protected boolean callCache() {
		boolean cacheCalled = false;
		// Orgs other than "adesapublic" get an empty result and never read or fill the cache.
		if(!User.getUser().getMainOrgId().equals("adesapublic")) {
			this.getRestHandler().onReturnInner(new RestResult());
			cacheCalled = true;
			return cacheCalled;
		}
		
		if(DataManager.indyLocationList != null) {
			this.getRestHandler().onReturnInner(new RestResult(DataManager.indyLocationList));
			cacheCalled = true;
		}
		
		return cacheCalled;
	}

}
