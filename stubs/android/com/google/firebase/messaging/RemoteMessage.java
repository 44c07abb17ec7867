// Stand-in for Firebase Cloud Messaging's RemoteMessage (the push service; not servable beside this app's support library).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One push message: its sender and its data pairs.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    /** The sender; null for a message built on the device. */
    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {

        private final Map<String, String> data = new HashMap<String, String>();

        /**
         * @param to the destination (sender id + "@fcm.googleapis.com"); a message handed to
         *           FirebaseMessaging.deliver goes to this app whatever it says
         */
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(null, data);
        }
    }
}
