/*
 * Sends the app version name, org id and session id to the version check endpoint and maps the
 * JSON reply to a result. Only a reply that parses, reports success and has a nonzero result code
 * becomes an error carrying the server's message. An unparsable or unsuccessful reply passes as a
 * default result. getDefaultErrorCode gives the base class SYSTEM_ERROR_CODE_VERSION_CHECK instead
 * of its own code.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.BaseJsonObject;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;

public class RestVersionCheck extends VolleyService {
	public static final int SYSTEM_ERROR_CODE_VERSION_CHECK = 95;

	@Override
	protected RestResult parseResult(int comeFrom, String responseStr) {
		RestResult modelResult;
		VersionCheckObj obj = fromJsonNoException(responseStr,
				VersionCheckObj.class);
		// Three cases end in the default result: obj is null, isSuccess is false, or result is 0.
		if (obj == null)
			modelResult = new RestResult();
		else {
			if (!obj.isSuccess())
				modelResult = new RestResult();
			else {
				if (obj.getResult() == 0)
					modelResult = new RestResult();
				else {
					modelResult = new RestResult(CODE_COMMON_ERROR, obj.getMessage());
				}
			}
		}
		return modelResult;
	}

	@Override
	protected String generateServiceUrl() {
		String versionName = Liveblock.getLiveblock()
				.getAppVersionName();
		String versioncheckUrl = String.format(getString(R.string.url_versioncheckEX),
				User.getUser().serverURL,
				User.getUser().sessionId == null ? "0" : User.getUser().sessionId,
				User.getUser().orgId,
				versionName);
		return versioncheckUrl;
	}

	@Override
	protected int getDefaultErrorCode() {
		return SYSTEM_ERROR_CODE_VERSION_CHECK;
	}

	/**
	 * Filled from the reply by fromJsonNoException. Only result and message are read here; the two
	 * version bounds are only kept.
	 */
	private static class VersionCheckObj extends BaseJsonObject {
		private String message;
		private String version_max;
		private int result;
		private String version_min;

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public int getResult() {
			return result;
		}

		public void setResult(int result) {
			this.result = result;
		}

		public String getVersion_max() {
			return version_max;
		}

		public void setVersion_max(String version_max) {
			this.version_max = version_max;
		}

		public String getVersion_min() {
			return version_min;
		}

		public void setVersion_min(String version_min) {
			this.version_min = version_min;
		}
	}
}
