/*
 * Fetches a plain-text address from ip.php on the image server and keeps it in the static
 * DataManager.externalIP. callCache answers from that value whenever it is non-null and non-empty.
 * An error response sets it back to null, so the next call has no cached value to use.
 */
package com.quarero.supports.rest_client.bam;

import com.android.volley.VolleyError;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

public class RestGetExternalIPAddress extends VolleyService {

	public RestGetExternalIPAddress() {
		super();
	}

	@Override
	protected RestResult parseResult(int comeFrom, String responseStr) {
	
		DataManager.externalIP = responseStr;
		
		return new RestResult(DataManager.externalIP);
	}

	@Override
	protected String generateServiceUrl() {
		String serviceUrl = User.getUser().imageServerUrl + "/bam/htmltpls/ip.php";
		
		return serviceUrl;
	}
	
	@Override
	protected boolean callCache() {
		
		boolean cacheCalled = false;
		if(DataManager.externalIP != null && DataManager.externalIP.length() > 0) {
			this.getRestHandler().onReturnInner(new RestResult(DataManager.externalIP));
			cacheCalled = true;
		}
		
		return cacheCalled;
	}
	
	@Override
	protected void errorResponseCallback(VolleyError error) {
		DataManager.externalIP = null;
	}
	
}
