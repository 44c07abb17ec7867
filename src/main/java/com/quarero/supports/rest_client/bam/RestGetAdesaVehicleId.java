/*
 * Resolves a vehicle id to the translated id returned by the server, and caches each pair in
 * DataManager so that a repeat lookup for the same id is answered from memory. initialize reads
 * the "adesaVehicleID" parameter that generateServiceUrl and callCache both use, so it must run
 * before either of them. A successful parse stores the pair and returns the translated id. Any
 * failure gives the shared common error result.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.rest_client.json_obj.AdesaVehicleID;

public class RestGetAdesaVehicleId extends VolleyService {

	/**
	 * Serves as both the cache key and the id placed in the request URL. It stays null until
	 * initialize runs.
	 */
	private String adesaVehicleID;
	
	public RestGetAdesaVehicleId() {
		super();
	}
	
	@Override
	protected RestResult parseResult(int comeFrom, String responseStr) {
		RestResult restResult = null;

		try {
			AdesaVehicleID adesaVehId = fromJson(responseStr, AdesaVehicleID.class);
			
			DataManager.mapAnywayVehicleId(adesaVehicleID, adesaVehId.getAdesaVehicleID());
			
			restResult = new RestResult(adesaVehId.getAdesaVehicleID());
		} catch (Exception e) {
			e.printStackTrace();
			restResult = RestResult.COMMON_ERROR_RESULT;
		}
					

		return restResult;
	}

	@Override
	protected String generateServiceUrl() {
		String serviceUrl = String.format(this.getString(R.string.url_adesa_vehicle_id),
				User.getUser().serverURL, this.adesaVehicleID, User.getUser().sessionId);
		
		return serviceUrl;
	}
	
	@Override
	public RestResult initialize() {
		this.adesaVehicleID = this.getParameter("adesaVehicleID");
		return new RestResult();
	}
	
	@Override
	protected boolean callCache() {
		
		boolean cacheCalled = false;
		String adesaVehicleIdCache = DataManager.getAnywayVehicleId(adesaVehicleID);
		// On a miss the handler is not called and false is returned.
		if(adesaVehicleIdCache != null) {
			this.getRestHandler().onReturnInner(new RestResult(adesaVehicleIdCache));
			cacheCalled = true;
		}
		
		return cacheCalled;
	}

}
