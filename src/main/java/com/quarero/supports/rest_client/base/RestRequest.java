/*
 * Holds request parameters as a flat name/value varargs array. checkParameter turns the array into
 * a map and reports malformed input with INPUT_ERROR_CODE. BaseService.call runs checkParameter
 * before the service runs. Until then the map is null, and every typed getter returns its default.
 */
package com.quarero.supports.rest_client.base;

import java.util.HashMap;

/**
 * Define rest request parameters.
 */
public class RestRequest {
    private HashMap<String, Object> parameter;
    /**
     * Raw pairs from setParams. The array is read only when checkParameter builds the map.
     */
    private Object[] params;
    private boolean useCache = false;

    public RestRequest() {
    }


    public RestRequest(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * Set request param - pay attention to the order.
     *
     * @param params like follow: paraName, paraValue, paraName2, paraValue2 ...
     */
    public void setParams(Object... params) {
        this.params = params;
    }

    /**
     * Validate the params and build the parameter map from them.
     */
    protected RestResult checkParameter() {
        RestResult restResult = new RestResult();
        // Each call replaces the map, so parameters set by a later setParams take effect on the
        // next check.
        parameter = new HashMap<>();
        if (params != null) {
            // An odd length always means a name without a value. For example, ("id", 5, "name")
            // fails with INPUT_ERROR_CODE, while ("id", 5, "name", "x") gives {id=5, name=x}. With
            // no params at all, the plain new RestResult is returned.
            if (params.length % 2 == 0) {
                // valid parameter length, put each pair as <paraName, paraValue> in hashmap.
                for (int i = 0; i < params.length; i += 2) {
                    Object paraNameObject = params[i];
                    Object paraValueObject = params[i + 1];
                    if (paraNameObject instanceof String) {
                        String paraName = (String) paraNameObject;
                        // A repeated name overwrites the earlier value, so the last pair with that
                        // name wins.
                        parameter.put(paraName, paraValueObject);
                    } else {
                        // Returns at the first name that is not a String. Pairs before it stay in
                        // the map.
                        restResult.setErrorCode(BaseService.INPUT_ERROR_CODE);
                        restResult.setErrorDesc(BaseService.INPUT_ERROR_TITLE);
                        return restResult;
                    }
                }
                return restResult;
            } else {
                // invalid parameter length
                restResult.setErrorCode(BaseService.INPUT_ERROR_CODE);
                restResult.setErrorDesc(BaseService.INPUT_ERROR_TITLE);
            }
        }
        return restResult;
    }

    /**
     * Get specified name parameter, if not exist, return default Value.
     */
    public int getParameter(String paraName, int defaultValue) {
        if (paraName != null && parameter != null) {
            Object objectValue = parameter.get(paraName);
            // Matches the exact boxed type only. A stored Long 5L or String "5" gives
            // defaultValue, not 5. The double and boolean overloads below work the same way.
            if (objectValue != null && objectValue instanceof Integer) {
                return (int) objectValue;
            }
        }
        return defaultValue;
    }

    public double getParameter(String paraName, double defaultValue) {
        if (paraName != null && parameter != null) {
            Object objectValue = parameter.get(paraName);
            if (objectValue != null && objectValue instanceof Double) {
                return (double) objectValue;
            }
        }
        return defaultValue;
    }

    public boolean getParameter(String paraName, boolean defaultValue) {
        if (paraName != null && parameter != null) {
            Object objectValue = parameter.get(paraName);
            if (objectValue != null && objectValue instanceof Boolean) {
                return (boolean) objectValue;
            }
        }
        return defaultValue;
    }

    public String getParameter(String paraName, String defaultValue) {
        if (paraName != null && parameter != null) {
            Object objectValue = parameter.get(paraName);
            if (objectValue != null && objectValue instanceof String) {
                return objectValue.toString();
            }
        }
        return defaultValue;
    }

    /**
     * Returns null when the parameter is missing or not a String.
     */
    public String getParameter(String paraName) {
        return getParameter(paraName, null);
    }

    public Object getParameterObject(String paraName) {
        if (paraName != null && parameter != null) {
            return parameter.get(paraName);
        }
        return null;
    }

    public boolean isUseCache() {
        return useCache;
    }
}
