/*
 * Translates a vehicle id for a given auction into a live-block vehicle id and stores the pair
 * with DataManager.mapAnywayVehicleId. initialize must run first, because it reads
 * "adesaVehicleID" and "auctionid", which feed the URL and the cache key. The cache uses the same
 * DataManager map as RestGetAdesaVehicleId and is keyed on the vehicle id alone. A cached entry is
 * therefore returned whatever auction id is given.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.rest_client.json_obj.LiveBlockVehicleID;

public class RestGetLiveBlockVehicleId extends VolleyService {

	private String adesaVehicleID;
	private String auctionid;
	
	public RestGetLiveBlockVehicleId() {
		super();
	}
	
	@Override
	protected RestResult parseResult(int comeFrom, String responseStr) {
		RestResult restResult = null;

		try {
			LiveBlockVehicleID liveblockVehId = fromJson(responseStr, LiveBlockVehicleID.class);
			
			// If the parse yields null, this call throws and the catch returns the common error
			// result without storing a mapping.
			DataManager.mapAnywayVehicleId(adesaVehicleID, liveblockVehId.getLiveBlockVehicleID());
			
			restResult = new RestResult(liveblockVehId.getLiveBlockVehicleID());
		} catch (Exception e) {
			e.printStackTrace();
			restResult = RestResult.COMMON_ERROR_RESULT;
		}
					

		return restResult;
	}

	@Override
	protected String generateServiceUrl() {
		String serviceUrl = String.format(this.getString(R.string.url_adesa_vehicle_id_translation),
				User.getUser().serverURL, this.adesaVehicleID, User.getUser().sessionId, this.auctionid);
		
		return serviceUrl;
	}
	
	@Override
	public RestResult initialize() {
		this.adesaVehicleID = this.getParameter("adesaVehicleID");
		this.auctionid = this.getParameter("auctionid");
		
		return new RestResult();
	}
	
	@Override
	protected boolean callCache() {
		
		boolean cacheCalled = false;
		String adesaVehicleIdCache = DataManager.getAnywayVehicleId(adesaVehicleID);
		if(adesaVehicleIdCache != null) {
			this.getRestHandler().onReturnInner(new RestResult(adesaVehicleIdCache));
			cacheCalled = true;
		}
		
		return cacheCalled;
	}

}
