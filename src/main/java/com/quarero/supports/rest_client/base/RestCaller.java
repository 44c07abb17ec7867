package com.quarero.supports.rest_client.base;

/**
 * Any object which may send request to server should implement this interface, e.g., Activity/Fragment etc.
 */
public interface RestCaller {
    /**
     * Get request tag which use to pick all related request.
     */
    public String getRequestTag();
}
