/*
 * Starts several services at once and gathers their result objects into one RestResult, keyed by
 * each service's name. Each added service gets its own inner handler. Successes and tolerated
 * failures count down serviceCount. When the count reaches zero, the combined result goes to the
 * batch handler. The first failure that is not tolerated goes to the batch handler straight away.
 * An optional per-service handler sees every individual result.
 */
package com.quarero.supports.rest_client.base;

import java.util.ArrayList;

/**
 * Batch call service and combine results. Do nothing about data source, just counting.
 */
public class BatchService {
    private ArrayList<WrapService> serviceList = new ArrayList<>();

    private RestResult restResult = new RestResult();

    /**
     * Counts the services still pending. addService raises it and countDown lowers it, so every
     * addService must come before call.
     */
    private int serviceCount;

    private RestHandler restHandler;

    /**
     * Makes sure at most one failure that is not tolerated is passed to the batch handler.
     */
    private boolean serviceDone = false;

    private RestHandler singleServiceRestHandler;

    public void addService(BaseService service, RestRequest restRequest, boolean isAllowError) {
        if (service != null) {
            WrapService wrapService = new WrapService(service, restRequest, isAllowError);
            serviceList.add(wrapService);
            serviceCount++;
        }
    }

    /**
     * The same restCaller is passed to every wrapped service. An empty batch returns the empty
     * combined result at once.
     */
    public void call(RestCaller restCaller, RestHandler restHandler) {
        this.restHandler = restHandler;
        if (serviceList.size() > 0) {
            for (WrapService wrapService : serviceList) {
                RestHandler restHandlerInner = new RestHandler() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public synchronized void onReturn(RestResult result) {
                        // Runs before the batch logic, so the single-service handler sees each
                        // result, failures included, before any combined report.
                        if (singleServiceRestHandler != null) {
                            singleServiceRestHandler.onReturnInner(result);
                        }
                        if (result.isSuccess()) {
                            countDown(wrapService, result.getResultObject());
                        } else {
                            // With allowError set, a failure still counts as a completed service,
                            // so the batch can finish. For example, 3 services with one tolerated
                            // failure count 3, 2, 1, 0.
                            if (wrapService.isAllowError()) {
                                countDown(wrapService, result.getResultObject());
                            } else {
                                if (!serviceDone) {
                                    BatchService.this.restHandler.onReturnInner(result);
                                    serviceDone = true;
                                }
                            }
                        }
                    }
                };
                wrapService.getService().call(restCaller, wrapService.getRestRequest(), restHandlerInner);
            }
        } else {
            restHandler.onReturnInner(restResult);
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized void countDown(WrapService wrapService, Object objectResult) {
        serviceCount--;
        if (objectResult != null) {
            restResult.addResult(wrapService.getService().getServiceName(), objectResult);
        }
        if (serviceCount == 0) {
            restHandler.onReturnInner(restResult);
        }
    }

    private static class WrapService {
        private BaseService service;
        private RestRequest restRequest;
        private boolean allowError = false;

        public WrapService(BaseService service, RestRequest restRequest, boolean allowError) {
            this.service = service;
            this.restRequest = restRequest;
            this.allowError = allowError;
        }

        public RestRequest getRestRequest() {
            return restRequest;
        }

        public BaseService getService() {
            return service;
        }

        public boolean isAllowError() {
            return allowError;
        }
    }

    /**
     * This restHandler will also be trigger when each single service returns result,
     * so we provide this interface for your convenience.
     */
    public void setSingleServiceRestHandler(RestHandler singleServiceRestHandler) {
        this.singleServiceRestHandler = singleServiceRestHandler;
    }
}
