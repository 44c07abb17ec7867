/*
 * Receives Firebase Cloud Messaging data messages, reads the id, message, auctionid and category
 * fields from the payload, logs them, and hands id, auctionid and message to
 * NotificationUtil.sendNotification.
 */
package com.quarero.supports.gcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quarero.supports.utilities.Log;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        message.getFrom();
        Map<String,String> data = message.getData();
        String message_id = data.get("id");
        String message_content = data.get("message");
        String auctionid = data.get("auctionid");
        String msg_type = data.get("category");

        Log.i("Received Message from server", "original data:"+data+ " ,auctionid:"+auctionid+" ,msg_type"+msg_type+" ,message: "+ message);

        // category must be present but is not passed on; id and auctionid may still be null.
        if (message_content != null && msg_type != null) {
            NotificationUtil.sendNotification(this.getApplicationContext(),message_id, auctionid, message_content);
        }


    }

}
