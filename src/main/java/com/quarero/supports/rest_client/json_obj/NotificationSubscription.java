/*
 * Holds a user's push subscriptions as parsed data: a status, a user id and an array of per-app
 * subscriptions, each with devices whose events hold subscribed event codes. Every query selects
 * subscriptions by an app-name prefix, startsWith on the app name, and walks their devices.
 * Subscriptions with a null app name or null devices are skipped everywhere, and a null prefix or
 * null array gives false, null, "" or no change.
 */
package com.quarero.supports.rest_client.json_obj;

public class NotificationSubscription {
    private String  status;

    private Subscriptions[]  subscriptions;

    private String  userid;

    public String getStatus ()
    {
        return status;
    }

    public void setStatus (String status)
    {
        this.status = status;
    }

    public Subscriptions[] getSubscriptions ()
    {
        return subscriptions;
    }

    public void setSubscriptions (Subscriptions[] subscriptions)
    {
        this.subscriptions = subscriptions;
    }

    public String getUserid ()
    {
        return userid;
    }

    public void setUserid (String userid)
    {
        this.userid = userid;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [status = "+status+", subscriptions = "+java.util.Arrays.toString(subscriptions)+", userid = "+userid+"]";
    }

    /**
     * Without withEvent, any matching subscription is enough. With withEvent, some device under a
     * match must also list at least one of LOB0, LOB5, LOB10 or AA. Returns on the first hit.
     */
    public boolean isAppConfig(String appNamePrefix, boolean withEvent){
        boolean result = false;

        if(appNamePrefix == null || subscriptions == null)
            return result;

        for (Subscriptions subscriptionTmp : subscriptions) {
            if (subscriptionTmp.getAppname() != null && subscriptionTmp.getDevices() != null) {
                if (withEvent) {
                    if (subscriptionTmp.getAppname().startsWith(appNamePrefix)) {
                        for (Devices devicesTmp : subscriptionTmp.getDevices()) {
                            if (devicesTmp.getEvents() != null && devicesTmp.getEvents().getSubscripted() != null &&
                                    isSubscripted(devicesTmp.getEvents().getSubscripted(), null)) {
                                return true;
                            }
                        }
                    }
                } else {
                    if (subscriptionTmp.getAppname().startsWith(appNamePrefix)) {
                        return true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the longest subscribed array among all matching devices; on equal lengths the first
     * one found is kept. Returns null when none is found.
     */
    public String[] getAppEventList(String appNamePrefix){
        String[] result = null;

        if(appNamePrefix == null || subscriptions == null)
            result = null;
        else {
            for (Subscriptions subscriptionTmp : subscriptions) {
                if (subscriptionTmp.getAppname() != null && subscriptionTmp.getDevices() != null) {
                    if (subscriptionTmp.getAppname().startsWith(appNamePrefix)) {
                        for (Devices devicesTmp : subscriptionTmp.getDevices()) {
                            if (devicesTmp.getEvents() != null && devicesTmp.getEvents().getSubscripted() != null) {
                                if(result == null)
                                    result = devicesTmp.getEvents().getSubscripted();
                                else if(devicesTmp.getEvents().getSubscripted().length > result.length)
                                    result = devicesTmp.getEvents().getSubscripted();
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Gives every matching device with events the same events array; devices without events are
     * left alone.
     */
    public void setAppEventList(String appNamePrefix, String[] events){
        if(appNamePrefix == null || subscriptions == null)
            return;
        else {
            for (Subscriptions subscriptionTmp : subscriptions) {
                if (subscriptionTmp.getAppname() != null && subscriptionTmp.getDevices() != null) {
                    if (subscriptionTmp.getAppname().startsWith(appNamePrefix)) {
                        for (Devices devicesTmp : subscriptionTmp.getDevices()) {
                            if (devicesTmp.getEvents() != null) {
                                devicesTmp.getEvents().setSubscripted(events);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Comma-joins the list from getAppEventList, e.g. {"LOB0","AA"} gives "LOB0,AA", and returns
     * "" rather than null when there is none.
     */
    public String getAppEvents(String appNamePrefix){
        String result = "";
        String[] eventList = getAppEventList(appNamePrefix);

        if(eventList != null && eventList.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < eventList.length; i++) {
                if (i != 0)
                    sb.append(",");
                sb.append(eventList[i]);
            }
            result = sb.toString();
        }

        return result;
    }

    public boolean isEventSubscripted(String appNamePrefix, String appEvent){
        boolean result = false;

        if(appNamePrefix == null || subscriptions == null)
            result = false;
        else {
            for (Subscriptions subscriptionTmp : subscriptions) {
                if (subscriptionTmp.getAppname() != null && subscriptionTmp.getDevices() != null) {
                    if (subscriptionTmp.getAppname().startsWith(appNamePrefix)) {
                        for (Devices devicesTmp : subscriptionTmp.getDevices()) {
                            if (devicesTmp.getEvents() != null && devicesTmp.getEvents().getSubscripted() != null &&
                                    isSubscripted(devicesTmp.getEvents().getSubscripted(), appEvent)) {
                                result = true;
                                // The break leaves only the device loop; other subscriptions are
                                // still scanned, but result stays true.
                                break;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * With a null appEvent, any of the four known codes counts; otherwise only an exact match
     * does. Null entries are skipped, and a null array gives false.
     */
    public boolean isSubscripted(String[] events, String appEvent){
        boolean result = false;
        if(events != null) {
            for (String eventTmp : events) {
                if (eventTmp != null) {
                    if (appEvent == null) {
                        if (eventTmp.equals(NotificationSetting.APP_EVENT_LOB0) ||
                                eventTmp.equals(NotificationSetting.APP_EVENT_LOB5) ||
                                eventTmp.equals(NotificationSetting.APP_EVENT_LOB10) ||
                                eventTmp.equals(NotificationSetting.APP_EVENT_AA)) {
                            result = true;
                            break;
                        }
                    } else {
                        if (eventTmp.equals(appEvent)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }
}
