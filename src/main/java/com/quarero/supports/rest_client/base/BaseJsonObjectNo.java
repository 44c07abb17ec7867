package com.quarero.supports.rest_client.base;

/**
 * Json reply of the notes service: a status code given as "status" or "statuscode".
 */
public class BaseJsonObjectNo {
    /**
     * Sentinel meaning "not set by the JSON".
     */
    private static final int ERROR_CODE_NOT_USED = -111;
    private int status = ERROR_CODE_NOT_USED;
    private int statuscode = ERROR_CODE_NOT_USED;

    /**
     * @return If current response is a success response from web service.
     */
    public boolean isSuccess() {
        return getStatuscode() == BaseService.CODE_SUCCESS;
    }

    public int getStatuscode() {
        // Falls back to status while statuscode was never filled.
        if (statuscode == ERROR_CODE_NOT_USED) {
            return status;
        }
        return statuscode;
    }
}
