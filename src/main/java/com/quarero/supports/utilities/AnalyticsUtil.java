/*
 * Sends app usage to Google Analytics as screen views and events, and holds them back in two
 * in-memory lists while the bidding screen runs without WiFi. The constructor builds one tracker
 * and copies its tracking id into a static field that every instance shares. trackingEvent turns a
 * fixed action name into a category, an action and a label, and hands them to sendEventTracking,
 * which either sends them or caches them. Each label carries the time, the user name and a hashed
 * session tag. The two synchronized flush methods replay the cached lists in insertion order and
 * then empty them; they only run when called from outside this class once sending is allowed
 * again.
 */
package com.quarero.supports.utilities;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.analytics.TrackingEvent;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.rest_client.bam.RestGetExternalIPAddress;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestRequest;
import com.quarero.supports.rest_client.base.RestResult;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AnalyticsUtil
{
    /**
     * Holds the tracking id of the first tracker built by any instance and is never overwritten
     * afterwards, because getDefaultTracker assigns it only while it is still empty. Until some
     * instance has been constructed, getGaTrackingId returns the empty initial value.
     */
    private static String GA_TRACKING_ID = "";

    /**
     * Used to look up the tracker and to resolve category and action names from string resources
     * on every event.
     */
    private Context applicationContext;
    /**
     * Built once in the constructor; every send and both cache flushes go through this same
     * tracker.
     */
    private Tracker tracker;

    /**
     * Events held back while the bidding screen runs off WiFi, in arrival order. sendEventTracking
     * adds to it and sendTrackingEventCache drains it.
     */
    public ArrayList<TrackingEvent> cachedEvents;
    /**
     * Screen names held back under the same condition. The list is kept apart from cachedEvents,
     * so a flush sends all cached screens together, and the original interleaving of screens and
     * events is lost.
     */
    public ArrayList<String> cachedScreen;

    /**
     * Builds the tracker before the caches exist; both send paths and the flushes call the tracker
     * field directly, so it must be set first.
     */
    public AnalyticsUtil(Context appContext)
    {
        applicationContext = appContext;

        // The field is still null at this point, so getDefaultTracker always builds a new tracker
        // for each instance.
        tracker = getDefaultTracker();

        cachedEvents = new ArrayList<TrackingEvent>();
        cachedScreen = new ArrayList<String>();
    }

    /* Synchronized so that the tracker is only initialized by one thread at a time. */
    private synchronized Tracker getDefaultTracker()
    {
        // Lazy guard: once a tracker exists, later calls return it unchanged.
        if (tracker == null)
        {
            GoogleAnalytics analytics;
            analytics = GoogleAnalytics.getInstance(applicationContext);
            // The tracker's configuration, including its tracking id, comes from the XML resource.
            tracker = analytics.newTracker(R.xml.ga_tracker);
            // Screen hits are sent only through trackingScreen, never automatically per activity,
            // and the library reports uncaught exceptions.
            tracker.enableAutoActivityTracking(false);
            tracker.enableExceptionReporting(true);

            // Only the first tracker sets the shared id; trackers built by later instances leave
            // it as it is.
            if (GA_TRACKING_ID.length() == 0)
            {
                // Reads the tracking id field that the XML configuration set on the tracker.
                GA_TRACKING_ID = tracker.get("&tid");
            }
        }
        return tracker;
    }

    /**
     * Static, so callers can read the id without an instance; it returns whatever the first
     * constructed tracker stored.
     */
    public static String getGaTrackingId()
    {
        return GA_TRACKING_ID;
    }

    /* Short one-way digest of the session id, so events of one session can be grouped. */
    private static String sessionTag(String sessionId)
    {
        // Takes the first 8 of the 32 SHA-256 bytes and writes each as two lowercase hex digits,
        // which gives a 16-character tag; the session id itself never goes into the label.
        try
        {
            MessageDigest digest;
            digest = MessageDigest.getInstance("SHA-256");
            // getBytes with a charset name throws a checked exception, and the catch below absorbs
            // it along with a missing algorithm.
            byte[] hash = digest.digest(sessionId.getBytes("UTF-8"));

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++)
            {
                // %02x formats a negative byte as its unsigned value, so byte -1 becomes "ff" and
                // byte 10 becomes "0a", and every pair stays two characters wide.
                sb.append(String.format("%02x", hash[i]));
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            // On any failure the label still builds, only with an empty tag in place of the hash.
            return "";
        }
    }

    /**
     * Sends or caches one screen view.
     */
    public void trackingScreen(String screenName)
    {
        // The name is logged before the null check, so a null name appears in the log but is never
        // sent or cached.
        Log.i("Application", "Setting screen name to: " + screenName);

        if(screenName != null)
        {
            // While bidding without WiFi, hits are cached and sent later.
            if(ListenerManager.isBiddingScreenRunning() && !Liveblock.getLiveblock().isWIFI())
            {
                // Cached names wait here in arrival order until sendTrackingScreenCache replays
                // them.
                cachedScreen.add(screenName);

                Log.i("Application", "Tracking Cached(screen),screenName:"+screenName);
            }
            else
            {
                // Send a screen view.
                tracker.setScreenName(screenName);
                // The screen name set on the tracker stays for its later hits, so events sent
                // after this one also carry it.
                tracker.send(new HitBuilders.ScreenViewBuilder().build());

                Log.i("Application", "Tracking Info, screen: " + screenName);
            }
        }
    }

    /**
     * Every event from trackingEvent ends up here. The bidding and WiFi check runs at send time,
     * so for Login it is made when the IP lookup returns, not when the login was tracked.
     */
    public void sendEventTracking(String curCategory, String curAction, String curLable)
    {
        // While bidding without WiFi, hits are cached and sent later.
        if(ListenerManager.isBiddingScreenRunning() && !Liveblock.getLiveblock().isWIFI())
        {
            TrackingEvent cachedEvent;
            cachedEvent = new TrackingEvent(curCategory,curAction,curLable);
            // Stored as a TrackingEvent so the flush can later rebuild a hit with the same
            // category, action and label.
            cachedEvents.add(cachedEvent);

            Log.i("Application", "Tracking Cached(event),category:"+curCategory+",action:"+curAction+",lable:"+curLable);
        }
        else
        {
            // Build and send an Event.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(curCategory)   // category
                    .setAction(curAction)   // action
                    .setLabel(curLable)    // label
                    .build());

            // The same three values are logged whether the hit is sent or cached, and only the log
            // prefix differs.
            Log.i("Application", "Tracking Info: " + curCategory + " | " + curAction + " | " + curLable);
        }
    }

    /**
     * Replays cached screens in insertion order and then empties the list; an empty list does
     * nothing. It is synchronized on this instance, as sendTrackingEventCache is, so the two
     * flushes never run at the same time.
     */
    public synchronized void sendTrackingScreenCache()
    {
        if(cachedScreen.size() != 0)
        {
            for(String curCachedScreen : cachedScreen)
            {
                // Send a screen view.
                tracker.setScreenName(curCachedScreen);
                // After the loop the tracker's screen name is the last cached one, and later hits
                // carry it.
                tracker.send(new HitBuilders.ScreenViewBuilder().build());

                Log.i("Application", "Tracking Info(screen,cache), screen: " + curCachedScreen);
            }

            // The list is cleared only after every entry has been handed to the tracker.
            cachedScreen.clear();
        }
    }

    /**
     * Works like sendTrackingScreenCache but for events, rebuilding each hit from the stored
     * category, action and lable fields.
     */
    public synchronized void sendTrackingEventCache()
    {
        if(cachedEvents.size() != 0)
        {
            for(TrackingEvent curCachedEvent : cachedEvents)
            {
                // Build and send an Event.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(curCachedEvent.category)   // category
                        .setAction(curCachedEvent.action)   // action
                        .setLabel(curCachedEvent.lable)    // label
                        .build());

                Log.i("Application", "Tracking Info(event,cache): " + curCachedEvent.category + " | " + curCachedEvent.action + " | " + curCachedEvent.lable);
            }

            // Emptied after the loop, so the next flush starts with only the events cached after
            // this one.
            cachedEvents.clear();
        }
    }

    /**
     * Passes a null category, so the category-aware cases below fall back to their default
     * resource category.
     */
    public void trackingEvent(String curAction,String paramaters)
    {
        trackingEvent(null,curAction,paramaters);
    }

    /**
     * Maps a known action name to a category and an action, builds the label and passes all three
     * to sendEventTracking. An action name that matches no case sends nothing. Nothing is tracked
     * until a user with both a user name and a session id exists.
     */
    public void trackingEvent(String curCategory,String curAction,String paramaters)
    {
        User user;
        user = User.getUser();

        // sessionId must be non-null past this point because sessionTag calls getBytes on it.
        if(user == null || user.userName == null || user.sessionId == null)
        {
            return;
        }

        Log.i("Application", "Tracking Event is: " + curAction);

        DateTimeFormatter dtf;
        // Month first with a 24-hour clock, printed in the default time zone of the new DateTime
        // below.
        dtf = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");

        DateTime dt;
        dt = new DateTime();

        final String defaultLabel;
        // Declared final so the Login callback can read it; its time is taken when trackingEvent
        // runs, not when that callback fires. The result has the shape "Android: MM/dd/yyyy
        // HH:mm:ss (userName, 16-hex-digit tag)".
        defaultLabel = "Android: "+dtf.print(dt)+" (" + user.userName + ", " + sessionTag(user.sessionId) + ")";

        String label;
        // Most cases append " : " and paramaters to this; Login builds its own suffix instead.
        label = defaultLabel;

        // Matching is exact and case-sensitive, and a null curAction throws NullPointerException
        // at this switch. For example, "Sort Runlist" with paramaters "price" sends category
        // GAI_EVENT_CATEGORY_SEARCH_LOCATIONS, action "Sort Runlist" and label defaultLabel + " :
        // price". A null paramaters appends the text "null".
        switch(curAction)
        {
            //Search Details Screen

            case "New Server Search":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SEARCH_NEW), curAction, label);
            }
            break;

            case "Open Saved Search":
            {
                label = label + " : " + paramaters;

                // Open, Update and Delete Saved Search share one category and differ only by the
                // action text.
                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SEARCH_SAVED), curAction, label);
            }
            break;

            case "Update Saved Search":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SEARCH_SAVED), curAction, label);
            }
            break;

            case "Delete Saved Search":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SEARCH_SAVED), curAction, label);
            }
            break;

            case "Sort Runlist":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SEARCH_LOCATIONS), curAction, label);
            }
            break;

            case "Filter Runlist":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SEARCH_LOCATIONS), curAction, label);
            }
            break;

            case "Load runlist":
            {
                label = label + " : " + paramaters;

                // Only this case, Load VDP, Join Successful and Join Declined use a passed
                // category; every other case ignores curCategory.
                if(curCategory == null)
                    sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SEARCH_LOCATIONS), curAction, label);
                else
                    sendEventTracking(curCategory, curAction, label);
            }
            break;

            case "Load VDP":
            {
                label = label + " : " + paramaters;

                if(curCategory == null)
                    sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SEARCH_LOCATIONS), curAction, label);
                else
                    sendEventTracking(curCategory, curAction, label);
            }
            break;

            case "Refresh LocationList":
            {
                label = label + " : " + paramaters;

                // The action sent is the shared refresh resource string, not curAction, so the
                // refresh actions of several screens report under one action name and differ only
                // by category.
                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SEARCH_LOCATIONS), applicationContext.getString(R.string.GAI_EVENT_ACTION_REFRESH), label);
            }
            break;

            //Global Navigation

            case "Session Start":
            {
                label = label + " : " + paramaters;

                // Lifecycle events such as session start and end all share this one category.
                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_LIFE_CYCLE), curAction, label);
            }
            break;

            case "Session End":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_LIFE_CYCLE), curAction, label);
            }
            break;

            case "Login":
            {
                RestRequest request;
                // Login ignores paramaters; the callback builds the label from device data
                // instead.
                request = new RestRequest(true);

                RestGetExternalIPAddress restService;
                restService = new RestGetExternalIPAddress();

                // The login label carries device info and the external IP address.
                restService.call(null, request, new RestHandler<String>() {
                    @Override
                    public void onReturn(RestResult<String> json) {
                        String externalIp;

                        // This value is kept when the lookup fails, so the event is still sent,
                        // only without an address.
                        externalIp = "No IP";

                        if (json.isSuccess()) {
                            externalIp = json.getResultObject();
                        }

                        String label;
                        // Holds the device name, kernel version, build incremental, external IP
                        // and app version name, in that order.
                        label = Build.DEVICE + " " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + " " + externalIp + " " + Liveblock.getLiveblock().getAppVersionName() + ")";
                        // Prefixes the shared time, user and session part so that the Login label
                        // starts like every other label.
                        label = defaultLabel + " : " + label;

                        // Sent from the callback, so this hit goes out after the lookup completes
                        // and may be queued after events tracked later.
                        sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_LIFE_CYCLE), curAction, label);

                    }
                });
            }
            break;

            case "Session Timeout":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_LIFE_CYCLE), curAction, label);
            }
            break;

            case "Logout":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_LIFE_CYCLE), curAction, label);
            }
            break;

            case "Change Country":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_LIFE_CYCLE), curAction, label);
            }
            break;

            case "Cross-Border Popup":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_LIFE_CYCLE), curAction, label);
            }
            break;

            case "Start Marketplace App":
            {
                label = label + " : " + paramaters;

                // The integration cases send curAction unchanged under one integration category.
                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_INTEGRATION), curAction, label);
            }
            break;

            case "Suggest to Install Marketplace App":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_INTEGRATION), curAction, label);
            }
            break;

            case "Start Autoniq App":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_INTEGRATION), curAction, label);
            }
            break;

            case "Suggest to Install Autoniq App":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_INTEGRATION), curAction, label);
            }
            break;

            //Autobid Screen

            case "Add AutoBid":
            {
                label = label + " : " + paramaters;

                // Each autobid and bid action sends curAction unchanged under the bid and buy
                // category.
                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_BID_BUY), curAction, label);
            }
            break;

            case "Update AutoBid":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_BID_BUY), curAction, label);
            }
            break;

            case "Remove AutoBid":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_BID_BUY), curAction, label);
            }
            break;

            case "Enable Bid":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_BID_BUY), curAction, label);
            }
            break;

            case "Disable Bid":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_BID_BUY), curAction, label);
            }
            break;

            case "Bid":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_BID_BUY), curAction, label);
            }
            break;

            //Bidding Screen - Unused

            case "Enable/Disable":
            {

            }
            break;

            //Modals - Unused

            case "SSO Timeout":
            {

            }
            break;

            case "No Organization":
            {

            }
            break;

            case "Network Error":
            {

            }
            break;

            //Terms of Use Screen

            case "Terms & Conditions":
            {
                label = label + " : " + paramaters;

                // This is the only action sent under the legal category.
                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_LEGAL), curAction, label);
            }
            break;

            //Watch events

            case "Add Watch":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_WATCH), curAction, label);
            }
            break;

            case "Remove Watch":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_WATCH), curAction, label);
            }
            break;

            case "Sort Watch Items":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_WATCH), curAction, label);
            }
            break;

            case "Filter Watch Items":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_WATCH), curAction, label);
            }
            break;

            case "Refresh Watchlist":
            {
                label = label + " : " + paramaters;

                // Sends the shared refresh action under the watch category, which is how it is
                // told apart from Refresh Live and the other refresh actions.
                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_WATCH),applicationContext.getString(R.string.GAI_EVENT_ACTION_REFRESH), label);
            }
            break;

            case "Watch List Tab":
            {
                label = label + " : " + paramaters;

                // The action comes from a resource rather than from curAction, so the text sent
                // can differ from the name matched here.
                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_WATCH), applicationContext.getString(R.string.GAI_EVENT_ACTION_WATCH_LIST_TAB), label);
            }
            break;

            //Purchases Screen

            case "Filter Purchased Items":
            {
                label = label + " : " + paramaters;

                // Filtering purchases keeps curAction, while refreshing purchases below swaps in
                // the shared refresh action.
                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_PURCHASES), curAction, label);
            }
            break;

            case "Refresh Purchases List":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_PURCHASES), applicationContext.getString(R.string.GAI_EVENT_ACTION_REFRESH), label);
            }
            break;

            //Bidding Screen

            case "Turn on/off Audio":
            {
                label = label + " : " + paramaters;

                // The bidding-screen audio, video and reload actions share the live category with
                // the live landing actions below.
                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_LIVE), curAction, label);
            }
            break;

            case "Turn on Video":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_LIVE), curAction, label);
            }
            break;

            case "Turn off Video":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_LIVE), curAction, label);
            }
            break;

            case "Reload Bidding Page":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_LIVE), curAction, label);
            }
            break;

            //Live Landing Screen

            case "Filter Sales":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_LIVE), curAction, label);
            }
            break;

            case "Switch Dealership":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_LIVE), curAction, label);
            }
            break;

            case "Join Attempted":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_LIVE), curAction, label);
            }
            break;

            case "Join Successful":
            {
                label = label + " : " + paramaters;

                // When a category is given, it replaces the live category for this join outcome,
                // as it does for Join Declined.
                if(curCategory == null)
                    sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_LIVE), curAction, label);
                else
                    sendEventTracking(curCategory, curAction, label);
            }
            break;

            case "Join Declined":
            {
                label = label + " : " + paramaters;

                if(curCategory == null)
                    sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_LIVE), curAction, label);
                else
                    sendEventTracking(curCategory, curAction, label);
            }
            break;

            case "Refresh Live":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_LIVE), applicationContext.getString(R.string.GAI_EVENT_ACTION_REFRESH), label);
            }
            break;

            //Settings Screen

            case "Pending pre-system Notification Popup":
            {
                label = label + " : " + paramaters;

                // Every settings case replaces curAction with a notification action string
                // resource, so the action sent may differ from the name matched here.
                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SETTING), applicationContext.getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_PENDING_PRESYSTEM), label);
            }
            break;

            case "Accept pre-system Notification Popup":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SETTING), applicationContext.getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_ACCEPT_PRESYSTEM), label);
            }
            break;

            case "Reject pre-system Notification Popup":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SETTING), applicationContext.getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_REJECT_PRESYSTEM), label);
            }
            break;

            case "Change Push Notification Settings":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SETTING), applicationContext.getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_CHANGE_SETTING), label);
            }
            break;

            case "Receive a Push Notification":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SETTING), applicationContext.getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_RECEIVE_NOTIFICATION), label);
            }
            break;

            case "Watch List Notification subscription":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SETTING), applicationContext.getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_WATCHLIST_SUBSCRIPTION), label);
            }
            break;

            case "Shared Notification":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SETTING), applicationContext.getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_SHARED_NOTIFICATION), label);
            }
            break;

            //Notifications

            case "Click-through":
            {
                label = label + " : " + paramaters;

                // Click-through is reported under the watchlist alert category, not under the
                // settings category of the other notification actions.
                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_WATCHLIST_ALERT), applicationContext.getString(R.string.GAI_EVENT_ACTION_NOTIFICATION_CLICK_THROUGH), label);
            }
            break;

            //Seller View events

            case "Run List":
            {
                // The seller view cases all share one category and send curAction unchanged.
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW), curAction, label);
            }
            break;

            case "Summary":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW), curAction, label);
            }
            break;

            case "Remote Rep":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW), curAction, label);
            }
            break;

            case "Sell Retraction":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW), curAction, label);
            }
            break;

            case "Manually open":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW), curAction, label);
            }
            break;

            case "Automatically open":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW), curAction, label);
            }
            break;

            case "Enable/disable":
            {
                // Differs from the earlier "Enable/Disable" case only by the case of one letter,
                // which is enough for a separate match; only this spelling sends an event.
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW), curAction, label);
            }
            break;

            case "Sell":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW), curAction, label);
            }
            break;

            case "Pass":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW), curAction, label);
            }
            break;

            case "Custom Message":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW), curAction, label);
            }
            break;

            case "Stock Message":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW), curAction, label);
            }
            break;

            case "Increment Button":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW), curAction, label);
            }
            break;

            //Notes events

            case "Bidding Screen":
            {
                // Notes actions are told apart only by the screen name used as the action, all
                // under the notes category.
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_NOTES), curAction, label);
            }
            break;

            case "Vehicle Details Screen":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_NOTES), curAction, label);
            }
            break;

            case "Lists":
            {
                label = label + " : " + paramaters;

                sendEventTracking(applicationContext.getString(R.string.GAI_EVENT_CATEGORY_NOTES), curAction, label);
            }
            break;
        }
    }
}
