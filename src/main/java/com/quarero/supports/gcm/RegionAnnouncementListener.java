package com.quarero.supports.gcm;

import android.content.Context;

import com.quarero.regionservices.RegionMessage;
import com.quarero.regionservices.RegionStateListener;
import com.quarero.supports.utilities.Log;

/**
 * Shows the location service's announcement for a region the device enters or leaves: in the
 * app's notification panel while the app is logged in and in the foreground, otherwise as a
 * system notification.
 */
public class RegionAnnouncementListener implements RegionStateListener {

    private Context context;

    public RegionAnnouncementListener(Context context) {
        this.context = context;
    }

    @Override
    public void regionEntering(RegionMessage msg) {
        showAnnouncement(msg.getAnnouncement());
    }

    @Override
    public void regionExiting(RegionMessage msg) {
        showAnnouncement(msg.getAnnouncement());
    }

    @Override
    public void onFail(int statusCode, String statusMessage) {
        Log.i(getClass().getName(), "region services, statusCode:" + statusCode + ", " + statusMessage);
    }

    private void showAnnouncement(String announcement) {
        if (ListenerManager.isAppLoggedInAndForeground()) {
            ListenerManager.notificationComing(null, announcement);
        } else {
            NotificationUtil.sendNotification(context, null, null, announcement);
        }
    }
}
