/*
 * Callback that hands back one string result when an async task finishes.
 */
package com.quarero.supports.utilities;

public interface AsyncTaskListener
{
    public void onAsyncTaskComplete(String s);
}
