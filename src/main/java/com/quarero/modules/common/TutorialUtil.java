/*
 * Decides, per screen key, whether a help overlay should show, using a feature flag and a boolean
 * preference stored under TOTURIAL_TAG. showToturial reads the flag, saveToturial writes it, and
 * resetTutorials sets every screen key declared here back to true.
 */
package com.quarero.modules.common;

import com.quarero.R;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.FunctionalityUtil;

public class TutorialUtil {

    public static final String VERSION_CODE = "versionCode";

    /**
     * Group name under which every per-screen flag is stored; the screen constants below are the
     * keys.
     */
    public static final String TOTURIAL_TAG = "TOTURIAL_TAG";

    public static final String TOTURIAL_LIVELANE = "LiveLaneList";
    public static final String TOTURIAL_BIDDING_SCREEN = "BiddingScreen";
    public static final String TOTURIAL_PSI_SCREEN = "PSIScreen";

    public static final String TUTORIAL_PICKLES_LOCATION_LIST = "LocationList";
    public static final String TUTORIAL_LOCATION_LANE_LIST = "LaneList";
    public static final String TUTORIAL_PICKLES_SAVED_SEARCH = "SavedSearch";
    public static final String TUTORIAL_NEW_SEARCH = "NewSearch";

    public static final String TUTORIAL_RUNLIST = "RunList";

    public static final String TUTORIAL_LIVE_RUNLIST = "LiveRunList";

    public static final String TUTORIAL_WATCHLIST = "WatchList";

    public static final String TUTORIAL_PURCHASE_LIST = "PurchaseList";

    public static final String SELLER_STOCK_MESSAGE = "StockMessage";

    /**
     * True only for a non-null screen while the help-overlay feature is enabled and the stored
     * flag is true. The call passes true as its last argument, so a screen that has never been
     * saved shows its tutorial.
     */
    public static boolean showToturial(String screen) {
        boolean result = false;

        if (screen != null) {
            if (FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_help_overlay)) {
                result = CommonUtil.getBooleanSharePreference(TOTURIAL_TAG, screen, true);
            } else {
                result = false;
            }
        }
        return result;
    }


    /**
     * Stores the given value as the screen's flag, and showToturial returns that same value, so
     * passing true keeps the tutorial showing. A null screen is ignored.
     */
    public static synchronized void saveToturial(String screen, boolean isDontShowNext) {
        if (screen != null) {
            CommonUtil.saveBooleanSharePreference(TOTURIAL_TAG, screen, isDontShowNext);
        }
    }

    public synchronized static void resetTutorials() {
        // Writing true for each of the twelve screen keys makes every tutorial show again on its
        // next check.
        saveToturial(TOTURIAL_LIVELANE, true);
        saveToturial(TOTURIAL_BIDDING_SCREEN, true);
        saveToturial(TOTURIAL_PSI_SCREEN, true);
        saveToturial(TUTORIAL_LOCATION_LANE_LIST, true);
        saveToturial(TUTORIAL_PICKLES_SAVED_SEARCH, true);
        saveToturial(TUTORIAL_NEW_SEARCH, true);
        saveToturial(TUTORIAL_PICKLES_LOCATION_LIST, true);
        saveToturial(TUTORIAL_PURCHASE_LIST, true);
        saveToturial(TUTORIAL_RUNLIST, true);
        saveToturial(TUTORIAL_LIVE_RUNLIST, true);
        saveToturial(TUTORIAL_WATCHLIST, true);

        saveToturial(SELLER_STOCK_MESSAGE, true);
    }

}
