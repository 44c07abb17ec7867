package com.quarero.supports.rest_client.base;

import com.quarero.supports.gcm.ListenerManager;

/**
 * Handler to handle response returned from request.
 * @param <T> object type in json object.
 */
public abstract class RestHandler<T> {
    private BaseService service;

    public void setService(BaseService service) {
        this.service = service;
    }

    public final void onReturnInner(RestResult<T> result) {
        // ListenerManager is notified before onReturn. The service is null when this handler never
        // went through BaseService.call, as with a BatchService outer handler or a
        // TimerCallHandler.
        ListenerManager.serviceReturn(service, result);
        onReturn(result);
    }

    /**
     * Please implement this method to handle result.
     */
    protected abstract void onReturn(RestResult<T> result);
}
