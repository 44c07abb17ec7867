/*
 * Delivers a given RestResult to a RestHandler after a delay, by posting to this Handler's looper.
 * A null result is replaced with an empty new RestResult when the delay ends. A null handler makes
 * call do nothing.
 */
package com.quarero.supports.rest_client.base;

import android.os.Handler;

/**
 * Timer to call a async handler with specified request result.
 */
public class TimerCallHandler extends Handler {
    private static final int DEFAULT_SLEEP_TIME = 100;


    private RestHandler restHandler;
    private RestResult restResult;
    /**
     * Delay in milliseconds before onReturnInner runs. The default is 100.
     */
    private int sleepTime = DEFAULT_SLEEP_TIME; //ms

    public TimerCallHandler(RestHandler restHandler, RestResult restResult, int sleepTime) {
        this.restHandler = restHandler;
        this.restResult = restResult;
        this.sleepTime = sleepTime;
    }

    public TimerCallHandler(RestHandler restHandler, RestResult restResult) {
        this(restHandler, restResult, DEFAULT_SLEEP_TIME); //default sleep 100 ms
    }

    public void call() {
        // The result is read when the runnable runs, not when call is made.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TimerCallHandler.this.restHandler != null) {
                    TimerCallHandler.this.restHandler.onReturnInner(
                            TimerCallHandler.this.restResult == null ? new RestResult() : TimerCallHandler.this.restResult);
                }
            }
        }, sleepTime);
    }
}
