/*
 * Fetches the configuration for this device and org from a gateway. On success it stores the
 * result in DataManager and sets the user's server URL, org id and wsconfig parameter path from
 * it. The other services in these files build their URLs from that server URL. callCache returns
 * the stored configuration once one exists, so later calls skip the network.
 */
package com.quarero.supports.rest_client.bam;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.datastructures.userinfo.WsConfigList;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.utilities.Log;

public class RestWsconfiglist extends VolleyService {

	@Override
	protected RestResult parseResult(int comeFrom, String responseStr) {
		WsConfigList wsConfigList = null;
		try {
			wsConfigList = fromJson(responseStr, WsConfigList.class);
		} catch (Exception e) {
			Log.i(getClass().getName(), e.toString());
		}

		RestResult modelResult;
		// No parse gives the shared common error result. A parse with a null orgid gives "NO
		// RECORD", and nothing is stored.
		if (wsConfigList == null) {
            modelResult = RestResult.COMMON_ERROR_RESULT;
		} else if (wsConfigList.getOrgid() == null) {
			modelResult = new RestResult(CODE_COMMON_ERROR, "NO RECORD");
		} else {
			Log.i(getServiceName(), "Parsed service result successfully.");
			DataManager.wsConfigList = wsConfigList;
			User.getUser().setServerURL(wsConfigList.getProtocol() + "://"
					+ wsConfigList.getServer() + ":" + wsConfigList.getPort()
					+ wsConfigList.getPath());
			User.getUser().setOrgId(wsConfigList.getOrgid());
			User.getUser().wsconfigParas = wsConfigList.getParampath();

			modelResult = new RestResult(wsConfigList);
		}

		return modelResult;

	}

	@Override
	protected String generateServiceUrl() {
		// The gateway is the resource default unless devMode is "1" and a non-empty gateway is
		// saved in the "LoginToken" preferences.
		String INIT_GATEWAY = "";
		SharedPreferences pre = Liveblock.getLiveblock().getSharedPreferences("LoginToken", Context.MODE_PRIVATE);
		if (pre == null)
		{
			INIT_GATEWAY = getString(R.string.init_gateway);
		}
		else
		{
			if (pre.getString("devMode", "").equals("1") )
			{
				if (pre.getString("gateway", "") == null)
				{
					INIT_GATEWAY = getString(R.string.init_gateway);
				}
				else if (pre.getString("gateway", "").equals(""))
				{
					INIT_GATEWAY = getString(R.string.init_gateway);
				}
				else {
					INIT_GATEWAY = pre.getString("gateway", "");
				}
			}
			else
			{
				INIT_GATEWAY = getString(R.string.init_gateway);
			}
		}

		// A non-null ServiceUtil.INIT_GATEWAY is applied last, so it overrides both the preference
		// and the default.
		if (ServiceUtil.INIT_GATEWAY != null)
		{
			INIT_GATEWAY = ServiceUtil.INIT_GATEWAY;
		}

		// The URL carries the gateway, device id and org id, and no session id.
		String wsconfigurlEX = String.format(getString(R.string.url_wsconfiglistEX),
				INIT_GATEWAY,
				User.getUser().getDeviceId(),
				User.getUser().getOrgId());
		return wsconfigurlEX;
	}

	@Override
	protected boolean needAuthorization() {
		// The request is sent without authorization.
		return false;
	}

	@Override
	protected boolean callCache() {
		boolean hasCache = false;
		// Any stored configuration counts as cache, whatever it holds.
		if (DataManager.wsConfigList != null) {
			getRestHandler().onReturnInner(new RestResult(DataManager.wsConfigList));
            hasCache = true;
		}

		return hasCache;
	}
}
