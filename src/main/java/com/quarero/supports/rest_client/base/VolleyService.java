/*
 * Base for REST calls sent through Volley: subclasses supply the URL, request type, body, content
 * type and result parser, and this class runs the call and passes both outcomes to the handler
 * from getRestHandler. When authorization is needed, callService first runs a server-time request
 * and then a token request with that time as a parameter, and only then sends the real request
 * through VolleyUtil. The instance is itself the Volley success and error listener.
 * service_retry_time counts every callService on the instance and is shared by both retry paths,
 * while the static token fields are shared by all services.
 */
package com.quarero.supports.rest_client.base;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quarero.supports.utilities.DateTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class VolleyService extends BaseService implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Status code that checkAuthentication treats as a rejected token.
     */
    private static final int SC_UNAUTHORIZED = 401;
    /**
     * Text searched for in a NoConnectionError message when there is no network response; a match
     * counts the same as a 401.
     */
    private static final String AUTHENTICATION_ERROR = "No authentication challenges found";

    /**
     * These values are passed to Volley as the HTTP method in VolleyUtil.post_other, where 1, 2
     * and 3 match Volley's POST, PUT and DELETE codes.
     */
    protected static final int REQUEST_TYPE_GET = 0;
    protected static final int REQUEST_TYPE_POST = 1;
    protected static final int REQUEST_TYPE_PUT = 2;
    protected static final int REQUEST_TYPE_DELETE = 3;

    protected static final String REQUEST_CONTENT_TYPE_XML = "application/xml; charset=utf-8";
    protected static final String REQUEST_CONTENT_TYPE_JSON = "application/json; charset=utf-8";
    protected static final String REQUEST_CONTENT_TYPE_FORM_URLENCODED = "application/x-www-form-urlencoded";

    /**
     * Sent alone as the Authorization value when no token is held.
     */
    protected static final String JWT_TOKEN_PREFIX = "Bearer ";
    /**
     * Static, so a token held or cleared by one service applies to every service; clearJWTToken
     * resets both forms together.
     */
    protected static String JWT_TOKEN_ONLY = null;
    protected static String JWT_TOKEN = null;

    public static final String JWT_TOKEN_PARA_SERVERTIME = "servertime";

    /**
     * Highest attempt count at which an auth failure still calls again: with 2, a 401 at count 1
     * retries, a 401 at count 2 retries, and a 401 at count 3 gives up, so three calls in all.
     */
    protected static int TOKEN_EXPIRED_RETRY = 2;
    /**
     * Bumped at the start of every callService and never reset here, so it counts all attempts by
     * this instance on both retry paths.
     */
    private int service_retry_time;

    private String serviceUrl;

    protected int getRequestType() {
        return REQUEST_TYPE_GET;
    }

    /**
     * Returns null when needAuthorization is false, and VolleyUtil then sends an empty map;
     * otherwise each call builds a new map from the current static token.
     */
    protected Map<String, String> getHeaders() {

        Map<String, String> map = null;

        if (needAuthorization()) {

            map = new HashMap<String, String>();

            String authorization = JWT_TOKEN == null ? JWT_TOKEN_PREFIX : JWT_TOKEN;

            map.put("Authorization", authorization);

            map.put("Client", "EXAMPLE_APP_ANDROID");

        }

        return map;

    }

    protected boolean needAuthorization() {
        return true;
    }

    protected String getBodyContentType() {
        return REQUEST_CONTENT_TYPE_JSON;
    }

    /**
     * A HashMap makes VolleyUtil.post_other send a key-value body; any other object is sent as its
     * toString(), and null sends no body.
     */
    protected <T> T generatePostBody() {
        return null;
    }

    protected abstract String generateServiceUrl();

    /**
     * Hook run in onErrorResponse just before the handler is told, once no retry will be made.
     */
    protected void errorResponseCallback(VolleyError e) {

    }

    /**
     * Caches the first non-null URL from generateServiceUrl, so retries reuse it; a null result is
     * not cached and generation runs again next time.
     */
    protected final String getServiceUrl() {

        if (serviceUrl == null) serviceUrl = generateServiceUrl();

        return serviceUrl;
    }

    @Override
    protected final void callService() {

        log("Calling service, url:" + getServiceUrl());

        service_retry_time++;

        if (needAuthorization()) {

            final RestRequest tokenRequest = new RestRequest(true);

            RestAuthGetCurrentTime getTimeService = new RestAuthGetCurrentTime();

            getTimeService.call(null, tokenRequest, new RestHandler<String>() {

                @Override
                protected void onReturn(RestResult<String> result) {

                    // Falls back to the local time from DateTimeUtil when the time request fails,
                    // so the token request is still made.
                    String encodeTime = result.isSuccess() ? result.getResultObject() : DateTimeUtil.getLocalTime();

                    tokenRequest.setParams(JWT_TOKEN_PARA_SERVERTIME, encodeTime);

                    RestAuthGetToken getTokenService = new RestAuthGetToken();

                    getTokenService.call(null, tokenRequest, new RestHandler() {

                        @Override
                        protected void onReturn(RestResult result) {

                            // The real request is sent whatever the token call returned; its
                            // result is not inspected here.
                            callVolley();

                        }

                    });

                }

            });

        } else {

            callVolley();

        }
    }

    /**
     * GET uses VolleyUtil.get; every other value, including unknown ones, goes through post_other,
     * which takes getRequestType as the method.
     */
    private void callVolley() {

        int requestType = getRequestType();

        switch (requestType) {

            case REQUEST_TYPE_GET:

                VolleyUtil.get(this, this, this);

                break;

            case REQUEST_TYPE_POST:

                VolleyUtil.post_other(this, this, this);

                break;

            case REQUEST_TYPE_PUT:

                VolleyUtil.post_other(this, this, this);

                break;

            case REQUEST_TYPE_DELETE:

            default:

                VolleyUtil.post_other(this, this, this);

                break;

        }

    }

    /**
     * Called with DATA_SOURCE_WEBSERVICE from onResponse, which turns a null return into a generic
     * error result.
     */
    protected abstract RestResult parseResult(int comeFrom, String response);

    @Override
    public final void onResponse(String response) {

        log("Called service successfully. ResponseObject:" + response);

        //check if there is error might we need to retry for

        int specificErrorRepeatTimes = getRepeatTimesForSpecificErrors();

        // Status-code retry runs only when a subclass gives a positive repeat count and a
        // non-empty code list; the response is then read as a BaseJsonObject to get its status
        // code.
        if (specificErrorRepeatTimes > 0) {

            ArrayList<Integer> errorList = getSpecificErrorsNeedRepeat();

            if (errorList != null && errorList.size() > 0) {

                try {

                    BaseJsonObject baseJsonObject = fromJson(response, BaseJsonObject.class);

                    if (!baseJsonObject.isSuccess() && errorList.contains(baseJsonObject.getStatuscode())) {

                        // With a repeat count of 1, a listed code at count 1 calls again and one
                        // at count 2 gives up, so the handler gets the second response.
                        if (service_retry_time <= specificErrorRepeatTimes) {

                            log("Experiencing error code:" + baseJsonObject.getStatuscode() + ", the service will be called again.");

                            callService();

                            // Returning keeps this response from the handler, so only the final
                            // attempt's result is delivered.
                            return;

                        } else {

                            log("Continued getting error code:" + baseJsonObject.getStatuscode() + " and reach the maximum retry times.");

                        }
                    }

                } catch (Exception e) {

                    // A response that cannot be read this way is not retried and goes on to
                    // parseResult.
                    e.printStackTrace();
                }
            }

        }

        RestResult restResult = parseResult(DATA_SOURCE_WEBSERVICE, response);

        if (restResult == null) {
            restResult = new RestResult();
            restResult.setErrorCode(CODE_COMMON_ERROR);
            restResult.setErrorDesc("Unknown Error");
        }

        getRestHandler().onReturnInner(restResult);


    }

    /**
     * Returns false when the failure looks like a rejected token: a 401 status, or, with no
     * network response, a NoConnectionError whose message contains AUTHENTICATION_ERROR. Returns
     * true otherwise, and always when needAuthorization is false or error is null.
     */
    private boolean checkAuthentication(VolleyError error) {

        if (needAuthorization() && error != null) {

            NetworkResponse response = error.networkResponse;

            if (response != null) {

                if (response.statusCode == SC_UNAUTHORIZED) {

                    return false;

                }

            } else {

                if (error instanceof NoConnectionError) {

                    String message = error.getMessage();

                    if (message != null && message.indexOf(AUTHENTICATION_ERROR) != -1) {

                        return false;
                    }
                }

                error.printStackTrace();

            }

        }

        return true;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {

        log("Failed to call service:" + error.toString());


        if (!checkAuthentication(error)) {

            if (service_retry_time <= TOKEN_EXPIRED_RETRY) {

                log("Token has been expired, the service will be called again.");

                // Clears both static token forms before the retry, and that retry again runs the
                // time and token requests before the real call.
                clearJWTToken();

                callService();

                return;

            } else {

                log("Token has been expired and reach the max retry time.");
            }

        }

        // Reached for failures that are not auth failures, and for auth failures past
        // TOKEN_EXPIRED_RETRY.
        errorResponseCallback(error);

        // A subclass returning true makes failures reach the handler as an empty RestResult
        // instead of one carrying getDefaultErrorCode and getDefaultErrorDesc.
        if (!returnSuccessEvenHasError()) {

            getRestHandler().onReturnInner(new RestResult(getDefaultErrorCode(), getDefaultErrorDesc()));

        } else {

            getRestHandler().onReturnInner(new RestResult());
        }
    }

    protected boolean returnSuccessEvenHasError() {
        return false;
    }

    protected int getDefaultErrorCode() {
        return NETWORK_ERROR_CODE;
    }

    protected String getDefaultErrorDesc() {
        return "Network Error";
    }

    /**
     * Highest attempt count at which a code from getSpecificErrorsNeedRepeat calls again; 0 turns
     * that retry path off.
     */
    protected int getRepeatTimesForSpecificErrors() {

        return 0;
    }

    /**
     * @return error codes which need to be repeated
     */
    protected ArrayList<Integer> getSpecificErrorsNeedRepeat() {

        return null;
    }

    /**
     * Synchronized on the class. Clearing the shared token makes every later request send only the
     * bare prefix until a token is set again.
     */
    public static synchronized void clearJWTToken() {

        JWT_TOKEN = null;
        JWT_TOKEN_ONLY = null;

    }

    public static String getJwtTokenOnly() {
        return JWT_TOKEN_ONLY;
    }
}
