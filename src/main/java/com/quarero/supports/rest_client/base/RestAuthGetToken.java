/*
 * Requests a JWT token for API authorization and stores it in JWT_TOKEN_ONLY and, with a "Bearer "
 * prefix, in JWT_TOKEN. The request carries an accesskey header: a JWT signed with HS256 over the
 * applyDate, version and user claims. applyDate comes from the "servertime" request parameter, so
 * the caller must pass that value, for example one fetched by RestAuthGetCurrentTime. Once both
 * token fields are set, callCache answers without a request.
 */
package com.quarero.supports.rest_client.base;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.HashMap;
import java.util.Map;

/**
 * Get jwt token for API authorization
 */
public class RestAuthGetToken extends VolleyService {
    private static String AUTH_URL = null;
    private static final String AUTH_URL_POSTFIX = "token?client=LIVEBLOCK_APP_ANDROID";
    public static final String AUTH_CLIENT = "LIVEBLOCK_APP_ANDROID";

    /**
     * On success the result object is the raw token, not the Bearer form. A non-success response
     * gives its status code with the common error title. Any exception, including a null parsed
     * object, gives NETWORK_ERROR_CODE with the exception message.
     */
    @Override
    protected RestResult<String> parseResult(int comeFrom, String responseStr) {
        RestResult<String> result;

        try {
            TokenObject t = fromJson(responseStr, TokenObject.class);
            if (t.isSuccess()) {
                // If success, return token
                JWT_TOKEN_ONLY = t.getToken();
                JWT_TOKEN = "Bearer " + t.getToken();
                result = new RestResult<>(JWT_TOKEN_ONLY);
            } else {
                result = new RestResult<>(t.getStatuscode(), BaseService.COMMON_ERROR_TITLE);
            }
        } catch (Exception e) {
            result = new RestResult<>(BaseService.NETWORK_ERROR_CODE, e.getMessage());
        }

        return result;
    }

    @Override
    protected String generateServiceUrl() {
        // Built once from the user's auth server URL plus the token path, then reused.
        if (AUTH_URL == null) {
            AUTH_URL = User.getUser().getAuth_server_url() + AUTH_URL_POSTFIX;
        }
        return AUTH_URL;
    }

    @Override
    protected boolean callCache() {
        boolean loaded = JWT_TOKEN != null && JWT_TOKEN_ONLY != null;
        if (loaded) {
            getRestHandler().onReturnInner(new RestResult<>(JWT_TOKEN_ONLY));
        }
        return loaded;
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        Map<String, Object> headerValues = new HashMap<>();
        // getParameter returns null when "servertime" is missing or is not a String, and null is
        // then placed as the claim value.
        headerValues.put("applyDate", getParameter("servertime"));
        headerValues.put("version", "1.1");
        String userId = User.getUser().getUser_id();
        headerValues.put("user", userId);

        // The signing key is read from a string resource, and the compact signed JWT becomes the
        // accesskey header value.
        String jws = Jwts.builder()
                .setClaims(headerValues)
                .setHeaderParam("typ", "JWT")
                .signWith(SignatureAlgorithm.HS256, getString(R.string.auth_key))
                .compact();

        headers.put("accesskey", jws);

        return headers;
    }

    @Override
    protected boolean needAuthorization() {
        return false;
    }

    private static class TokenObject extends BaseJsonObject {
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
