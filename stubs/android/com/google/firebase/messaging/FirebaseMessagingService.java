// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the push service; not servable beside this app's support library).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's push receiver, declared in the manifest with the action
 * com.google.firebase.MESSAGING_EVENT. FirebaseMessaging.deliver hands it each message.
 */
public class FirebaseMessagingService extends Service {

    /** Called for every push message delivered to the app. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Gives a service created by FirebaseMessaging.deliver its context. */
    void attachContext(Context context) {
        attachBaseContext(context);
    }
}
