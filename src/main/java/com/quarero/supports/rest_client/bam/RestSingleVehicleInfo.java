/*
 * Fetches one vehicle's basic info as XML and caches the parsed Vehicle in DataManager. initialize
 * reads the vehicleId parameter, which both callCache and generateServiceUrl read, so they depend
 * on it having run first. callCache hands a stored vehicle to the rest handler and reports whether
 * it did.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.lists.Vehicle;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.utilities.CommonCodes;
import com.quarero.supports.utilities.ServerResponseChecker;
import com.quarero.supports.utilities.XmlParser;

public class RestSingleVehicleInfo extends VolleyService {
	private String vehicleId;

	@Override
	protected RestResult parseResult(int comeFrom, String responseStr) {
		RestResult modelResult;
		String errorDesc = ServerResponseChecker.onCheck(responseStr,
				CommonCodes.TAG_SINGLE_VEHICLE);
		// ServerResponseChecker gives "OK" for an acceptable body; any other string is used as the
		// error description.
		if (!errorDesc.equals("OK"))
			modelResult = new RestResult(CODE_COMMON_ERROR, errorDesc);
		else {
			Vehicle vehicle = XmlParser.parseSingleVehicleInfoXml(responseStr);
			// A body that passes the check but fails to parse still yields an error, carrying this
			// class's default description.
			if (vehicle == null)
				modelResult = new RestResult(CODE_COMMON_ERROR, getDefaultErrorDesc());
			else {
				// Storing the vehicle lets callCache find it through getSingleVehicle on a later
				// request for the same id.
				DataManager.putSingleVehicle(vehicle);
				modelResult = new RestResult(vehicle);
			}
		}
		return modelResult;
	}

	@Override
	protected String generateServiceUrl() {
		String modelUrl = String.format(getString(R.string.url_single_vehicle_basic_info),
				User.getUser().serverURL,
				vehicleId,
				User.getUser().sessionId);
		return modelUrl;
	}

	@Override
	protected RestResult initialize() {
		vehicleId = getParameter("vehicleId");
		return new RestResult<>();
	}

	@Override
	protected boolean callCache() {
		boolean hasCache = false;
		Vehicle vehicle = DataManager.getSingleVehicle(vehicleId);
		if (vehicle != null) {
			getRestHandler().onReturnInner(new RestResult(vehicle));
			hasCache = true;
		}
		// True means the cached vehicle was already delivered to the handler.
		return hasCache;
	}

	@Override
	protected String getDefaultErrorDesc() {
		return "Get VehicleBaseInfo failed.";
	}
}
