/*
 * Reads the auction ID and message extras from the launching intent. It drops the ID unless the
 * user passes isAdesa(), and logs a click-through when an ID remains. When the app is running, it
 * passes the ID on and closes; otherwise it opens LoginActivity and closes.
 */
package com.quarero.modules.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.Initial.LoginActivity;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.gcm.NotificationUtil;
import com.quarero.supports.utilities.Log;

/**
 * <p>This class receives taps on push notifications and routes them to the login screen or the running app.</p>
 */
public class BlankActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String auctionIdNotification = null;
        Intent intent = getIntent();
        // A null intent is tolerated and gives no auction ID.
        auctionIdNotification = (intent == null) ? null : intent.getStringExtra("AUCTIONID_NOTIFICATION");
        //if the user is not an ADESA user, the notification auctionid will be null
        if (!User.getUser().isAdesa()) auctionIdNotification = null;

        String messageNotification = null;
        messageNotification = (intent == null) ? null : intent.getStringExtra("MESSAGE_NOTIFICATION");
        Log.i(getClass().getName(), "Auctionid from device notification tapping:" + auctionIdNotification);

        if (auctionIdNotification != null) {
            NotificationUtil.ga_notification_link_ClickThrough(messageNotification);
        }

        // If logged in with an auction ID, a running bidding screen for that auction gets the
        // back-to-bidding command; otherwise the ID goes to setTapAuctionId. With a login screen
        // only, or without an ID, the activity just closes.
        if (ListenerManager.isLoginActivityExists() || ListenerManager.isAppLoggedIn()){
            if (ListenerManager.isAppLoggedIn() && auctionIdNotification != null){
                if (ListenerManager.isBiddingScreenRunning(auctionIdNotification)){
                    NotificationUtil.setBackToBiddingCommand();
                } else {
                    NotificationUtil.setTapAuctionId(auctionIdNotification);
                }
            }
            finish();
        } else {
            Intent startAppIntent = new Intent(getApplicationContext(), LoginActivity.class);
            // The activity is started from the application context, not this activity, and Android
            // requires FLAG_ACTIVITY_NEW_TASK for that.
            startAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startAppIntent);
            finish();
        }
    }
}
