/*
 * Runs the service's work on a background thread through an AsyncTask and returns the result
 * through the handler. Subclasses put the request in executeAsynTask; the result comes back to
 * getRestHandler() on the main thread.
 */
package com.quarero.supports.rest_client.base;

import android.os.AsyncTask;

/**
 * For asyn service, extends this class
 */
public abstract class AsynService extends BaseService {

    @Override
    protected final void callService() {
        // A new AsyncTask is built on each call because an AsyncTask instance can be executed only
        // once.
        new AsyncTaskInner().execute();
    }

    protected abstract RestResult executeAsynTask();

    private class AsyncTaskInner extends AsyncTask<Void, Void, RestResult> {

        @Override
        protected RestResult doInBackground(Void... params) {
            return executeAsynTask();
        }

        @Override
        protected void onPostExecute(RestResult result) {
            // onPostExecute runs on the UI thread, so the handler's onReturn runs there as well.
            getRestHandler().onReturnInner(result);
        }
    }
}
