package com.quarero.supports.rest_client.base;

/**
 * Basic Json object.
 */
public class BaseJsonObject {
    /**
     * Sentinel meaning "not set by the JSON". Gson fills status or statuscode by field name, so a
     * response may carry either one.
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

    /**
     * @return if the token is already expired.
     */
    public boolean isTokenExpired() {
        return getStatuscode() == 123 || getStatuscode() == 124;
    }

    public int getStatuscode() {
        // Falls back to status while statuscode was never filled.
        if (statuscode == ERROR_CODE_NOT_USED) {
            return status;
        }
        return statuscode;
    }

    public void setStatuscode(int statuscode) {
        if (this.statuscode == ERROR_CODE_NOT_USED) {
            this.status = statuscode;
        } else {
            this.statuscode = statuscode;
        }
    }
}
