/*
 * Maps feature names to boolean resource ids and reads each one from the resources of the object
 * returned by Liveblock.getLiveblock(), so whether a feature is on depends on the bundled resource
 * value.
 */
package com.quarero.supports.utilities;

import android.content.res.Resources;

import com.quarero.Liveblock;
import com.quarero.R;

public class FunctionalityUtil {

    /**
     * Each constant holds a resource id, not the flag itself; pass it to isFunctionalityEnabled to
     * read the actual boolean.
     */
    public static final int FUNCTIONALITY_AUCTION_LIGHTS = R.bool.functionality_auction_lights;
    public static final int FUNCTIONALITY_VIDEO = R.bool.functionality_video;
    public static final int FUNCTIONALITY_LOCATIONSERVICES = R.bool.functionality_locationservices;
    public static final int FUNCTIONALITY_NOTIFICATION = R.bool.functionality_notification;
    public static final int FUNCTIONALITY_NOTIFICATION_ANNOUNCEMENT = R.bool.functionality_notification_announcement;
    public static final int FUNCTIONALITY_RIGHT_NAVIGATION = R.bool.functionality_right_navigation;
    public static final int FUNCTIONALITY_SHARED_NOTIFICATION = R.bool.functionality_shared_notification;
    public static final int FUNCTIONALITY_OFFLINE = R.bool.functionality_offline;
    public static final int FUNCTIONALITY_AUTO_LOGIN = R.bool.functionality_auto_login;
    public static final int FUNCTIONALITY_USER_NOTES = R.bool.functionality_user_notes;
    public static final int FUNCTIONALITY_VEHICLE_COUNT = R.bool.functionality_vehicle_count;
    public static final int FUNCTIONALITY_HELP_OVERLAY = R.bool.functionality_help_overlay;
    public static final int FUNCTIONALITY_VEHICLE_LIST_SWIPE = R.bool.functionality_vehicle_list_swipe;

    /**
     * Reports false when Liveblock.getLiveblock() or its resources is null, so a check made before
     * that object is available treats the feature as disabled; an id with no boolean resource
     * makes getBoolean throw instead of returning false.
     */
    public static boolean isFunctionalityEnabled(int functionResourceId) {

        boolean isFunctionFlag = false;

        if (Liveblock.getLiveblock() != null) {
            Resources resources = Liveblock.getLiveblock().getResources();
            if (resources != null) {
                isFunctionFlag = resources.getBoolean(functionResourceId);
            }
        }

        return isFunctionFlag;
    }
}
