/*
 * Broadcast receiver that, for every broadcast it gets, reads the current active network and
 * passes it to ListenerManager.connectionChanged.
 */
package com.quarero.supports.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quarero.supports.gcm.ListenerManager;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // activeNetInfo is null when there is no default network, and it is passed on unchecked.
        ListenerManager.connectionChanged(activeNetInfo);
    }
}
