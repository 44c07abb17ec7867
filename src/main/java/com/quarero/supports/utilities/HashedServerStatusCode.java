package com.quarero.supports.utilities;

/**
 * A server status code's message and action, as stored in StatusCodesHashMap under the code.
 */
public class HashedServerStatusCode {

    private String msg;
    private String action;

    public HashedServerStatusCode() {
    }

    /** A new entry holding the given message and action. */
    public HashedServerStatusCode createHashedStatusCode(String msg, String action) {
        HashedServerStatusCode hashedServerStatusCode = new HashedServerStatusCode();
        hashedServerStatusCode.msg = msg;
        hashedServerStatusCode.action = action;
        return hashedServerStatusCode;
    }
}
