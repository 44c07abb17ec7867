package com.quarero.supports.rest_client.base;

import java.util.HashMap;

/**
 * Outcome of a service call: an error code with its description, the parsed object, and the
 * per-service results a BatchService collects. Code 97 is success; any other code is an error.
 */
public class RestResult<T> {

    public static final int SUCCESS_CODE = 97;

    public static final RestResult COMMON_ERROR_RESULT = new RestResult(BaseService.CODE_COMMON_ERROR, "Unknown Error");

    private int errorCode = SUCCESS_CODE;
    private String errorDesc = "";
    private T resultObject;
    private HashMap<String, Object> results = new HashMap<String, Object>();

    public RestResult() {
    }

    public RestResult(T resultObject) {
        this.resultObject = resultObject;
    }

    public RestResult(int errorCode, String errorDesc) {
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS_CODE;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public T getResultObject() {
        return resultObject;
    }

    public synchronized void addResult(String name, Object result) {
        results.put(name, result);
    }

    public synchronized Object getResult(String name) {
        return results.get(name);
    }
}
