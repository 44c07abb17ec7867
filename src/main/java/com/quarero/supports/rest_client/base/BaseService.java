package com.quarero.supports.rest_client.base;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quarero.Liveblock;

import java.lang.reflect.Type;

/**
 * Top level service class, to check input parameter and call cache.
 */
public abstract class BaseService {
    public static final int CODE_SUCCESS = 97;
    public static final int CODE_NO_RECORD = 100;
    public static final int CODE_COMMON_ERROR = -1;

    public static final int NETWORK_ERROR_CODE = 50;
    public static final int INPUT_ERROR_CODE = 51;
    public static final String NETWORK_ERROR_TITLE = "Network Error";
    public static final String INPUT_ERROR_TITLE = "Input Error";
    public static final String CODE_SUCCESS_STR = "97";
    public static final String CODE_NO_RECORD_STRING = "100";
    public static final String COMMON_ERROR_TITLE = "Unknown Error";
    public static final String CODE_SESSION_TIMEOUT = "116";
    public static final String CODE_PICKLES_KICKOUT = "118";

    protected static final int DATA_SOURCE_WEBSERVICE = 1;
    protected static final int DATA_SOURCE_CACHE = 2;
    protected static final int DATA_SOURCE_REALM = 3;
    private Gson gson = new Gson();
    private RestRequest restRequest;
    private RestHandler restHandler;
    private String serviceName;
    private RestCaller restCaller;

    protected abstract void callService();

    /**
     * Call a service, with parameters and handler to handle the service response.
     * Note: restHandler is required, if you don't want to handle use new RestHandler() {public void onReturn(RestResult result){}}
     *
     * @param restCaller  Caller of this request, e.g., Activity/Fragment etc.
     * @param restRequest Request contains parameters, nullable.
     * @param restHandler Caller handler to handle result from server or failed.
     */
    public final void call(RestCaller restCaller, RestRequest restRequest, RestHandler restHandler) {
        this.restCaller = restCaller;
        // A null request becomes an empty request that does not use the cache.
        if (restRequest == null) {
            restRequest = new RestRequest(false);
        }

        // Without a handler, nothing runs and no result is ever delivered; the call is only
        // logged.
        if (restHandler == null) {
            log("RestHandler is mandatory for service call.");
        } else {
            // Set service
            // Binds the handler to this service so onReturnInner can report this service to
            // ListenerManager.
            restHandler.setService(this);

            this.restRequest = restRequest;
            this.restHandler = restHandler;
            RestResult result = restRequest == null ? null : restRequest.checkParameter();
            // A parameter error goes to the handler at once, and initialize and callService are
            // skipped.
            if (result != null && !result.isSuccess()) {
                restHandler.onReturnInner(result);
            } else {
                result = initialize();
                // A non-null, unsuccessful result from initialize also stops the call before any
                // request is made.
                if (result != null && !result.isSuccess()) {
                    restHandler.onReturnInner(result);
                } else {
                    if (restRequest.isUseCache()) {
                        // When callCache returns true, the subclass must already have delivered
                        // the result to the handler, because callService is then skipped.
                        if (callCache()) {
                            log("Get object from cache");
                        } else {
                            callService();
                        }
                    } else {
                        callService();
                    }
                }
            }
        }
    }

    /**
     * Initialization before make service request
     */
    protected RestResult initialize() {
        return new RestResult();
    }

    /**
     * Child class should override this method to define its cache search logic.
     */
    protected boolean callCache() {
        return false;
    }

    protected final String getString(int resource_id) {
        return Liveblock.getLiveblock().getString(resource_id);
    }

    protected final void log(String logStr) {
        if (logStr != null) {
            Log.i(getClass().getName(), logStr);
        }
    }

    /**
     * Provide json object capability.
     */
    protected final String toJson(Object src) {
        return gson.toJson(src);
    }

    protected final <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException {
        return gson.fromJson(json, classOfT);
    }

    protected final <T> T fromJson(String json, Type typeOfT) throws JsonSyntaxException {
        return gson.fromJson(json, typeOfT);
    }

    /**
     * Parse json without throw exception to prevent app become unusable and trigger crash.
     */
    protected final <T> T fromJsonNoException(String json, Class<T> classOfT) {
        T result = null;
        try {
            result = fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parse json without throw exception to prevent app become unusable and trigger crash.
     */
    protected final <T> T fromJsonNoException(String json, Type typeOfT) {
        T result = null;

        try {
            result = fromJson(json, typeOfT);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected final RestHandler getRestHandler() {
        return restHandler;
    }

    protected final RestRequest getRestRequest() {
        return restRequest;
    }

    /**
     * Get tag for remove request( Activity id, Fragment id).
     */
    protected final String getRequestTag() {
        // Null when call was given no caller.
        return restCaller == null ? null : restCaller.getRequestTag();
    }

    public String getServiceName() {
        // BatchService keys combined results by this name, so two instances of one class share a
        // key unless one of them is renamed.
        return serviceName == null ? this.getClass().getName() : serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    // Get parameter from restRequest directly
    protected final String getParameter(String paraName) {
        return getRestRequest().getParameter(paraName);
    }

    protected final String getParameter(String paraName, String defaultValue) {
        return getRestRequest().getParameter(paraName, defaultValue);
    }

    protected final int getParameter(String paraName, int defaultValue) {
        return getRestRequest().getParameter(paraName, defaultValue);
    }

    protected final double getParameter(String paraName, double defaultValue) {
        return getRestRequest().getParameter(paraName, defaultValue);
    }

    protected final boolean getParameter(String paraName, boolean defaultValue) {
        return getRestRequest().getParameter(paraName, defaultValue);
    }

    protected final Object getParameterObject(String paraName) {
        return getRestRequest().getParameterObject(paraName);
    }
}
