/*
 * Fetches the server time from the auth server and caches it in a static field. If the response
 * cannot be used, it falls back to the device's local time. Later calls are answered from that
 * static value once both the time and JWT_TOKEN are set, so no new request is made.
 */
package com.quarero.supports.rest_client.base;

import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.utilities.DateTimeUtil;

public class RestAuthGetCurrentTime extends VolleyService {
    private static String AUTH_URL = null;
    private static String AUTH_SERVER_TIME = null;
    private static final String AUTH_URL_POSTFIX = "servertime";

    /**
     * Always returns a non-null result holding a time string. A response that is not a success, a
     * JSON parse exception, or a null parsed object all lead to the device-time branch, and that
     * value is stored in AUTH_SERVER_TIME too.
     */
    @Override
    protected RestResult<String> parseResult(int comeFrom, String responseStr) {
        RestResult<String> result = null;
        boolean ok = false;

        try {
            TimeObject t = fromJson(responseStr, TimeObject.class);
            if (t.isSuccess()) {
                // If success, return server time
                AUTH_SERVER_TIME = t.getServertime();
                result = new RestResult<>(AUTH_SERVER_TIME);
                ok = true;
            }
        } catch (Exception e) {
            // json parsing failed.
        }

        if (!ok) {
            log("Failed to get server time, now device time will be returned.");
            AUTH_SERVER_TIME = DateTimeUtil.getLocalTime();
            result = new RestResult<>(AUTH_SERVER_TIME);
        }

        return result;
    }

    @Override
    protected String generateServiceUrl() {
        // The URL is built from the user's auth server URL on the first call and reused from the
        // static field afterwards.
        if (AUTH_URL == null) {
            AUTH_URL = User.getUser().getAuth_server_url() + AUTH_URL_POSTFIX;
        }
        return AUTH_URL;
    }

    @Override
    protected boolean callCache() {
        // The cache counts only when a token is already held as well, so the time is fetched again
        // whenever JWT_TOKEN is null.
        boolean loaded = JWT_TOKEN != null && AUTH_SERVER_TIME != null;
        if (loaded) {
            getRestHandler().onReturnInner(new RestResult<>(AUTH_SERVER_TIME));
        }
        return loaded;
    }

    @Override
    protected boolean needAuthorization() {
        return false;
    }

    private static class TimeObject extends BaseJsonObject {
        private String servertime;

        public String getServertime() {
            return servertime;
        }

        public void setServertime(String servertime) {
            this.servertime = servertime;
        }
    }
}
