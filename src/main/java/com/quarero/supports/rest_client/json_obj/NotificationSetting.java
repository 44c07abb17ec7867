/*
 * Holds the user's notification preferences as a small tree of Gson-mapped objects: an
 * InnerSetting with live-block, OS, push-item and watch sections, each holding YES/NO-style
 * strings. Data enters either from a URL-style string whose "setting=" part is URL-decoded JSON
 * (fromJsonInner) or from a user-settings response object (fromUserSettingsEX), and it leaves as
 * JSON through toEncodeJson. The checkFields methods cascade down the tree and fill every null
 * with a default, and most boolean getters call equals on those strings, so they expect
 * checkFields to have run first. Static fields share one instance, a subscription, and two popup
 * flags across the app.
 */
package com.quarero.supports.rest_client.json_obj;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.quarero.R;
import com.quarero.supports.rest_client.bam.RestGetUserSetting;

import java.net.URLDecoder;

public class NotificationSetting {

    /**
     * Event codes written into and read from subscription event lists; LOB5 is also the fallback
     * watch event whenever none is stored.
     */
    public final static String APP_EVENT_LOB0 = "LOB0";
    public final static String APP_EVENT_LOB5 = "LOB5";
    public final static String APP_EVENT_LOB10 = "LOB10";
    public final static String APP_EVENT_AA = "AA";
    public final static String APP_EVENT_PROM = "PROM";
    public final static String APP_LIVEBLOCK = "LiveBlock";
    public final static String APP_MARKETPLACE = "Marketplace";

    /**
     * Not final: initialize replaces this default with a string resource, so read it only after
     * initialize has run.
     */
    public static String APP_NAME_LIVEBLOCK_PREFIX = "lbmob";
    public final static String APP_NAME_MARKETPLACE_PREFIX = "olmarket";

    /**
     * Shared instance created on demand by checkNotificationSetting; getEventList reads its flags
     * rather than those of this.
     */
    public static NotificationSetting notificationSetting;
    public static NotificationSubscription notificationSubscription;

    /**
     * Set to true by fromJsonInner and fromUserSettingsEX; nothing in this class sets them back to
     * false.
     */
    public static boolean SHOWNOTIFICATIONSPOPUP = false;
    public static boolean IS_NOTIFICATIONSNOTSET = false;

    private String statuscode;
    private String value;

    private InnerSetting innerSetting;

    /**
     * Needs an Android Context to resolve the resource, so call it before anything reads
     * APP_NAME_LIVEBLOCK_PREFIX.
     */
    public static void initialize(Context context) {
        APP_NAME_LIVEBLOCK_PREFIX = context.getString(R.string.app_name_liveblock_prefix);
    }

    /**
     * Creates the shared instance if needed and then fills defaults all the way down, so
     * afterwards the getters that call equals have non-null values to compare.
     */
    public static void checkNotificationSetting() {
        if(notificationSetting == null)
            notificationSetting = new NotificationSetting();
        notificationSetting.checkFields();
    }

    /**
     * Defaults a missing status to "97", the one value isCuccess accepts, then cascades into
     * InnerSetting so every section and field is filled.
     */
    public void checkFields(){
        if(statuscode == null)
            statuscode = "97";
        if(innerSetting == null)
            innerSetting = new InnerSetting();
        innerSetting.checkFields();
    }

    public String getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public InnerSetting getInnerSetting() {
        return innerSetting;
    }

    public void setInnerSetting(InnerSetting innerSetting) {
        this.innerSetting = innerSetting;
    }

    /**
     * True only when statuscode is exactly "97"; null or any other code, such as "100", gives
     * false.
     */
    public boolean isCuccess(){
        boolean result = false;

        if(statuscode != null && statuscode.equals("97"))
            result = true;

        return result;
    }

    /**
     * Keeps everything after the first "setting=", URL-decodes it as UTF-8 and parses it with
     * Gson, replacing innerSetting. For example "a=1&setting=%7B%7D" becomes "{}", which gives an
     * InnerSetting whose four sections are all null, so no flag is raised. Any parse or decode
     * error is swallowed, leaving innerSetting as it was before the parse.
     */
    public void fromJsonInner(){
        if(value == null)
            return;

        int startindex = value.indexOf("setting=");
        if(startindex == -1)
            return;

        // Overwrites value itself, so after a call it holds the decoded JSON instead of the
        // original string.
        value = value.substring(startindex + "setting=".length(), value.length());
        try {
            value = URLDecoder.decode(value, "UTF-8");
            Gson gson = new Gson();
            innerSetting = gson.fromJson(value, InnerSetting.class);

            // checkFields is not run here, so a parsed null notification is treated like "NOTSET"
            // and raises both flags. The flags are only ever raised in this class, never
            // cleared.
            if (innerSetting != null && innerSetting.getLiveBlockSettings() != null &&
                    (innerSetting.getLiveBlockSettings().getNotification() == null ||
                            innerSetting.getLiveBlockSettings().getNotification().equals("NOTNOW") ||
                            innerSetting.getLiveBlockSettings().getNotification().equals("NOTSET"))) {
                SHOWNOTIFICATIONSPOPUP = true;
                IS_NOTIFICATIONSNOTSET = true;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Builds a fresh InnerSetting from the response's app settings, so the sections come from the
     * response, not from any earlier state. A null argument or null app settings leaves this
     * object untouched.
     */
    public void fromUserSettingsEX(RestGetUserSetting.UserSettingsEX userSettingsEX){
        if(userSettingsEX == null || userSettingsEX.getAppUserSetting() == null)
            return;

        // Stores the numeric status as a string, e.g. 97 becomes "97".
        statuscode = "" + userSettingsEX.getStatuscode();

        innerSetting = new InnerSetting();
        innerSetting.setLiveBlockSettings(userSettingsEX.getAppUserSetting().getLiveBlockSettings());
        innerSetting.setMyWatches(userSettingsEX.getAppUserSetting().getMyWatches());
        innerSetting.setOSSettings(userSettingsEX.getAppUserSetting().getOSSettings());
        innerSetting.setPushNotificationItem(userSettingsEX.getAppUserSetting().getPushNotificationItem());

        try {
            // checkFields runs before the comparison below, so a missing notification counts as
            // "NOTSET" and raises the flags.
            innerSetting.checkFields();

            if (innerSetting != null && innerSetting.getLiveBlockSettings() != null &&
                    (innerSetting.getLiveBlockSettings().getNotification().equals("NOTNOW") ||
                            innerSetting.getLiveBlockSettings().getNotification().equals("NOTSET"))) {
                SHOWNOTIFICATIONSPOPUP = true;
                IS_NOTIFICATIONSNOTSET = true;
            }
        } catch (Exception ex) {
        }

        // Status 100 raises both flags whatever the stored settings say.
        if(userSettingsEX.getStatuscode() == 100){
            SHOWNOTIFICATIONSPOPUP = true;
            IS_NOTIFICATIONSNOTSET = true;
        }
    }

    /**
     * Fills defaults on this object first, then serializes only innerSetting, so statuscode and
     * value are left out. The result is plain Gson JSON with no URL encoding, or null if anything
     * throws.
     */
    public String toEncodeJson(){
        String json = null;
        try{
            checkFields();

            Gson gson = new Gson();
            json = gson.toJson(innerSetting);
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * A null argument is stored as "NOTSET". When innerSetting or its live-block section is null,
     * nothing changes.
     */
    public void setNotificationPopupSetting(String value){
        if(value == null)
            value = "NOTSET";

        if(innerSetting != null && innerSetting.getLiveBlockSettings() != null)
            innerSetting.getLiveBlockSettings().setNotification(value);
    }

    /**
     * Turning OS notifications off forces watch-item and announcement to NO, while promotion and
     * playSound keep the values passed in. getMyWatches is not null-checked here, so the watches
     * section must already exist, for example through checkFields.
     */
    public void setNotificationOSSetting(boolean osNotification, boolean watchItem, boolean promotion,
                                         boolean playSound, boolean announcement,
                                         String watchNotificationItem, String sharedNotifications){
        if(innerSetting != null && innerSetting.getOSSettings() != null &&
                innerSetting.getPushNotificationItem() != null){
            if(!osNotification){
                watchItem = false;
                announcement = false;
            }
            innerSetting.getOSSettings().setNotification(osNotification ? "YES" : "NO");
            innerSetting.getPushNotificationItem().setWatchItem(watchItem ? "YES" : "NO");
            innerSetting.getPushNotificationItem().setPromotion(promotion ? "YES" : "NO");
            innerSetting.getPushNotificationItem().setPlaySound(playSound ? "YES" : "NO");
            innerSetting.getPushNotificationItem().setiBeaconWelcomeMessage(announcement ? "YES" : "NO");
            innerSetting.getMyWatches().setWatchNotification(watchNotificationItem);
            innerSetting.getPushNotificationItem().setSharedNotifications(sharedNotifications);
        }
    }

    /**
     * Merges partial changes: a null string argument leaves that field as it is. Either an
     * announcement or a watch item switches the OS notification to YES, but only when it already
     * holds a value. For example OS "NO" with announcement true becomes YES and the announcement
     * is stored as YES, while OS null with announcement true stays null and the announcement is
     * stored as NO.
     */
    public void replaceNotificationOSSetting(boolean announcement,
                                             String watchNotificationItem,
                                             String watchNotificationItemFromMP,
                                             String sharedNotifications){
        if(innerSetting != null && innerSetting.getOSSettings() != null &&
                innerSetting.getPushNotificationItem() != null){
            if((announcement || watchNotificationItem != null) && innerSetting.getOSSettings().getNotification() != null)
                innerSetting.getOSSettings().setNotification("YES");

            boolean osNotification = false;
            if(innerSetting.getOSSettings().getNotification() != null && innerSetting.getOSSettings().getNotification().equals("YES"))
                osNotification = true;

            if(!osNotification)
                announcement = false;
            innerSetting.getPushNotificationItem().setiBeaconWelcomeMessage(announcement ? "YES" : "NO");
            if(watchNotificationItem != null){
                innerSetting.getPushNotificationItem().setWatchItem("YES");
                innerSetting.getMyWatches().setWatchNotification(watchNotificationItem);
            }
            // Applied after the watch item above, so this value wins when both are given.
            if(watchNotificationItemFromMP != null)
                innerSetting.getMyWatches().setWatchNotification(watchNotificationItemFromMP);
            if(sharedNotifications != null)
                innerSetting.getPushNotificationItem().setSharedNotifications(sharedNotifications);
        }
    }

    /**
     * Each of these getters returns false when the section is missing, but calls equals on the
     * field, so a present section with a null field would throw; checkFields prevents that.
     */
    public boolean getOSSettingNotification(){
        return innerSetting != null && innerSetting.getOSSettings() != null &&
                innerSetting.getOSSettings().getNotification().equals("YES");
    }

    public boolean getWatchItem(){
        return innerSetting != null && innerSetting.getPushNotificationItem() != null &&
                innerSetting.getPushNotificationItem().getWatchItem().equals("YES");
    }

    public boolean getPromotion(){
        return innerSetting != null && innerSetting.getPushNotificationItem() != null &&
                innerSetting.getPushNotificationItem().getPromotion().equals("YES");
    }

    public boolean getPlaySound(){
        return innerSetting != null && innerSetting.getPushNotificationItem() != null &&
                innerSetting.getPushNotificationItem().getPlaySound().equals("YES");
    }

    public boolean getAnnouncementItem(){
        return innerSetting != null && innerSetting.getPushNotificationItem() != null &&
                innerSetting.getPushNotificationItem().getiBeaconWelcomeMessage().equals("YES");
    }

    /**
     * Falls back to LOB5 when the watches section or its value is missing, or when the value holds
     * a space; "LOB0 LOB5" therefore yields "LOB5".
     */
    public String getAppEvents(){
        String result = innerSetting != null && innerSetting.getMyWatches() != null
                ? innerSetting.getMyWatches().getWatchNotification() : APP_EVENT_LOB5;

        if(result == null || result.indexOf(" ") != -1)
            result = APP_EVENT_LOB5;

        return result;
    }

    /**
     * Joins the list from getEventList with commas, e.g. {"LOB5","AA"} gives "LOB5,AA", and
     * returns null when that list is null or empty.
     */
    public String getEventsString(boolean liveblock){
        String result = null;

        String[] eventList = getEventList(liveblock);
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

    /**
     * With liveblock true: watch only gives the app event, announcement only gives AA, both give
     * both, neither gives null. With liveblock false: watch only gives AA, announcement only gives
     * the app event, neither gives both, and both gives null.
     */
    public String[] getEventList(boolean liveblock){
        String[] result = null;

        if (liveblock) {
            if (notificationSetting.getWatchItem() && !notificationSetting.getAnnouncementItem())
                result = new String[]{getAppEvents()};
            if (!notificationSetting.getWatchItem() && notificationSetting.getAnnouncementItem())
                result = new String[]{APP_EVENT_AA};
            if (notificationSetting.getWatchItem() && notificationSetting.getAnnouncementItem())
                result = new String[]{getAppEvents(), APP_EVENT_AA};
        } else {
            if (notificationSetting.getWatchItem() && !notificationSetting.getAnnouncementItem())
                result = new String[]{APP_EVENT_AA};
            if (!notificationSetting.getWatchItem() && notificationSetting.getAnnouncementItem())
                result = new String[]{getAppEvents()};
            if (!notificationSetting.getWatchItem() && !notificationSetting.getAnnouncementItem())
                result = new String[]{getAppEvents(), APP_EVENT_AA};
        }

        return result;
    }

    /**
     * Returns LiveBlock only when the structure is missing. A present push section returns its
     * stored field as it is, which may be null if checkFields has not run.
     */
    public String getSharedNotificationItem(){
        return innerSetting != null && innerSetting.getPushNotificationItem() != null ?
                innerSetting.getPushNotificationItem().getSharedNotifications() : APP_LIVEBLOCK;
    }

    /**
     * Root of the JSON tree; SerializedName maps the lower-camel JSON keys onto these capitalised
     * fields.
     */
    public static class InnerSetting {

        @SerializedName("liveBlockSettings")
        private LiveBlockSettings LiveBlockSettings;
        @SerializedName("myWatches")
        private MyWatches MyWatches;
        @SerializedName("oSSettings")
        private OSSettings OSSettings;
        @SerializedName("pushNotificationItem")
        private PushNotificationItem PushNotificationItem;

        /**
         * Creates each missing section and then fills that section's own defaults, so after this
         * call no section and no field is null.
         */
        public void checkFields(){
            if(LiveBlockSettings == null)
                LiveBlockSettings = new LiveBlockSettings();
            LiveBlockSettings.checkFields();
            if(OSSettings == null)
                OSSettings = new OSSettings();
            OSSettings.checkFields();
            if(PushNotificationItem == null)
                PushNotificationItem = new PushNotificationItem();
            PushNotificationItem.checkFields();
            if(MyWatches == null)
                MyWatches = new MyWatches();
            MyWatches.checkFields();
        }

        public LiveBlockSettings getLiveBlockSettings() {
            return LiveBlockSettings;
        }

        public void setLiveBlockSettings(LiveBlockSettings LiveBlockSettings) {
            this.LiveBlockSettings = LiveBlockSettings;
        }

        public OSSettings getOSSettings() {
            return OSSettings;
        }

        public void setOSSettings(OSSettings OSSettings) {
            this.OSSettings = OSSettings;
        }

        public PushNotificationItem getPushNotificationItem() {
            return PushNotificationItem;
        }

        public void setPushNotificationItem(PushNotificationItem PushNotificationItem) {
            this.PushNotificationItem = PushNotificationItem;
        }

        public MyWatches getMyWatches() {
            return MyWatches;
        }

        public void setMyWatches(MyWatches myWatches) {
            MyWatches = myWatches;
        }
    }

    /**
     * The single watch-notification value, an event code or a comma list; getAppEvents rejects any
     * value with a space.
     */
    public static class MyWatches {
        @SerializedName("watchNotification")
        private String WatchNotification;

        public void checkFields() {
            if (WatchNotification == null)
                WatchNotification = NotificationSetting.APP_EVENT_LOB5;
        }

        public String getWatchNotification() {
            return WatchNotification;
        }

        public void setWatchNotification(String watchNotification) {
            WatchNotification = watchNotification;
        }
    }

    /**
     * Same shape and defaults as OSSettings; fromJsonInner and fromUserSettingsEX check its
     * Notification against "NOTNOW" and "NOTSET".
     */
    public static class LiveBlockSettings {
        @SerializedName("notification")
        private String Notification;
        @SerializedName("touchID")
        private String TouchID;

        /**
         * Defaults TouchID to "NO" and Notification to "NOTSET".
         */
        public void checkFields(){
            if(TouchID == null)
                TouchID = "NO";
            if(Notification == null)
                Notification = "NOTSET";
        }

        public String getTouchID() {
            return TouchID;
        }

        public void setTouchID(String TouchID) {
            this.TouchID = TouchID;
        }

        public String getNotification() {
            return Notification;
        }

        public void setNotification(String Notification) {
            this.Notification = Notification;
        }
    }

    /**
     * Its Notification is set to "YES" or "NO" by the setters above, and only "YES" makes
     * getOSSettingNotification true.
     */
    public static class OSSettings {

        @SerializedName("notification")
        private String Notification;
        @SerializedName("touchID")
        private String TouchID;

        public void checkFields(){
            if(TouchID == null)
                TouchID = "NO";
            if(Notification == null)
                Notification = "NOTSET";
        }

        public String getTouchID() {
            return TouchID;
        }

        public void setTouchID(String TouchID) {
            this.TouchID = TouchID;
        }

        public String getNotification() {
            return Notification;
        }

        public void setNotification(String Notification) {
            this.Notification = Notification;
        }
    }

    /**
     * Push toggles stored as "YES"/"NO" strings, plus the name of the app that receives shared
     * notifications.
     */
    public static class PushNotificationItem {
        @SerializedName("watchItem")
        private String WatchItem;
        @SerializedName("iBeaconWelcomeMessage")
        private String iBeaconWelcomeMessage;
        @SerializedName("sharedNotifications")
        private String SharedNotifications;
        @SerializedName("promotion")
        private String Promotion;
        @SerializedName("playSound")
        private String playSound;

        public String getSharedNotifications() {
            return SharedNotifications;
        }

        public void setSharedNotifications(String sharedNotifications) {
            SharedNotifications = sharedNotifications;
        }

        public String getiBeaconWelcomeMessage() {
            return iBeaconWelcomeMessage;
        }

        public void setiBeaconWelcomeMessage(String iBeaconWelcomeMessage) {
            this.iBeaconWelcomeMessage = iBeaconWelcomeMessage;
        }

        /**
         * Every toggle defaults to "NO"; the shared-notification target defaults to LiveBlock.
         */
        public void checkFields(){
            if(WatchItem == null)
                WatchItem = "NO";
            if(iBeaconWelcomeMessage == null)
                iBeaconWelcomeMessage = "NO";
            if(SharedNotifications == null)
                SharedNotifications = APP_LIVEBLOCK;
            if(Promotion == null)
                Promotion = "NO";
            if(playSound == null)
                playSound = "NO";
        }

        public String getWatchItem() {
            return WatchItem;
        }

        public void setWatchItem(String WatchItem) {
            this.WatchItem = WatchItem;
        }

        public String getPromotion() {
            return Promotion;
        }

        public void setPromotion(String promotion) {
            Promotion = promotion;
        }

        public String getPlaySound() {
            return playSound;
        }

        public void setPlaySound(String playSound) {
            this.playSound = playSound;
        }
    }
}
