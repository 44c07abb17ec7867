/*
 * Holds a fixed set of public string constants whose values are short readable action names, such
 * as "Login", "Add AutoBid" or "Session Timeout", with no methods or state. Each field is a
 * compile-time constant, so code that reads one gets the literal copied into its own class file,
 * and a changed value here only reaches that code once it is recompiled. Several constants share a
 * value, so a value alone does not always tell which constant produced it.
 */
package com.quarero.supports.analytics;

/**
 * Only static final fields are declared, so callers read them through the class name; the implicit
 * public constructor can still create instances, which carry no data.
 */
public class EventTracking {

    /**
     * Values are case-sensitive strings: "Login" and "login" are not equal, so a comparison with
     * equals needs the exact text kept here.
     */
    public static final String GAI_EVENT_ACTION_LOGIN = "Login";
    public static final String GAI_EVENT_ACTION_LOGOUT = "Logout";
    public static final String GAI_EVENT_ACTION_CHANGE_COUNTRY = "Change Country";
    public static final String GAI_EVENT_ACTION_SWITCH_DEALERSHIP = "Switch Dealership";
    /**
     * "Load VDP" is a different string from the "Open VDP" value two lines below, even though both
     * names contain VDP.
     */
    public static final String GAI_EVENT_ACTION_LIVE_OPEN_VDP = "Load VDP";
    public static final String GAI_EVENT_ACTION_REFRESH_WATCH = "Refresh Watchlist";
    /**
     * Shares the value "Open VDP" with GAI_EVENT_ACTION_PURCHASES_OPEN_VDP, so equals between the
     * two constants is true and the string alone cannot tell them apart.
     */
    public static final String GAI_EVENT_ACTION_WATCH_OPEN_VDP = "Open VDP";
    public static final String GAI_EVENT_ACTION_ENTER_A_SALE = "Enter a Sale";
    public static final String GAI_EVENT_ACTION_AUTOBID_PUT = "Add AutoBid";
    public static final String GAI_EVENT_ACTION_AUTOBID_REM = "Remove AutoBid";
    public static final String GAI_EVENT_ACTION_AUTOBID_UPDATE = "Update AutoBid";
    public static final String GAI_EVENT_ACTION_BID = "Bid";
    public static final String GAI_EVENT_ACTION_BID_ENABLE = "Enable Bid";
    public static final String GAI_EVENT_ACTION_BID_DISABLE = "Disable Bid";
    public static final String GAI_EVENT_ACTION_START_APP = "Start App";
    public static final String GAI_EVENT_ACTION_START_APP_STORE = "Start App Store";
    /**
     * "Enable/Disable" differs only by the capital D from
     * GAI_EVENT_ACTION_Seller_View_Enable_Disable ("Enable/disable"), so equals is false while
     * equalsIgnoreCase is true.
     */
    public static final String GAI_EVENT_ACTION_ENABLE_DISABLE = "Enable/Disable";
    public static final String GAI_EVENT_ACTION_TURN_ON_VIDEO = "Turn on Video";
    public static final String GAI_EVENT_ACTION_TURN_OFF_VIDEO = "Turn off Video";
    /**
     * The name ends in RADIO while the value reads "Turn on/off Audio"; only the value is carried
     * by the string.
     */
    public static final String GAI_EVENT_ACTION_TURN_ON_OFF_RADIO = "Turn on/off Audio";
    public static final String GAI_EVENT_ACTION_REFRESH_LIVE = "Refresh Live";
    public static final String GAI_EVENT_ACTION_REFRESH_LOCATION = "Refresh LocationList";
    public static final String GAI_EVENT_ACTION_ADD_WATCH = "Add Watch";
    public static final String GAI_EVENT_ACTION_REMOVE_WATCH = "Remove Watch";
    public static final String GAI_EVENT_ACTION_NEW_SERVER_SEARCH = "New Server Search";
    public static final String GAI_EVENT_ACTION_OPEN_SAVED_SEARCH = "Open Saved Search";
    public static final String GAI_EVENT_ACTION_UPDATE_SAVED_SEARCH = "Update Saved Search";
    public static final String GAI_EVENT_ACTION_DELETE_SAVED_SEARCH = "Delete Saved Search";
    /**
     * Timeout, start and end of a session are three distinct values, and "SSO Timeout" below is a
     * fourth, separate string.
     */
    public static final String GAI_EVENT_ACTION_SESSION_TIMEOUT = "Session Timeout";
    public static final String GAI_EVENT_ACTION_SESSION_START = "Session Start";
    public static final String GAI_EVENT_ACTION_SESSION_END = "Session End";
    public static final String GAI_EVENT_ACTION_SSO_TIMEOUT = "SSO Timeout";
    public static final String GAI_EVENT_ACTION_NO_ORGANIZATION = "No Organization";
    public static final String GAI_EVENT_ACTION_OPEN_RUNLIST = "Open Runlist";
    public static final String GAI_EVENT_ACTION_VEHICLE_DETAILS_SCREEN = "Vehicle Details Screen";
    public static final String GAI_EVENT_ACTION_FILTER_RUNLIST = "Filter Runlist";
    public static final String GAI_EVENT_ACTION_FILTER_WATCH_ITEMS = "Filter Watch Items";
    public static final String GAI_EVENT_ACTION_FILTER_SALES = "Filter Sales";
    public static final String GAI_EVENT_ACTION_FILTER_PURCHASED_ITEMS = "Filter Purchased Items";
    public static final String GAI_EVENT_ACTION_SORT_RUNLIST = "Sort Runlist";
    public static final String GAI_EVENT_ACTION_SORT_WATCH_ITEMS = "Sort Watch Items";
    public static final String GAI_EVENT_ACTION_SWITCH_TO_RUNLIST_PANEL = "Switch to Runlist Panel";
    public static final String GAI_EVENT_ACTION_SWITCH_TO_SELLER_PANEL = "Switch to Seller Panel";
    public static final String GAI_EVENT_ACTION_OPEN_MESSAGE_PANEL = "Open Message Panel";
    public static final String GAI_EVENT_ACTION_RELOAD_BIDDING_PAGE = "Reload Bidding Page";
    public static final String GAI_EVENT_ACTION_CHOOSE_A_LOCATION = "Choose a Location";
    public static final String GAI_EVENT_ACTION_CHOOSE_LANE = "Choose Lane";
    public static final String GAI_EVENT_ACTION_BIDDING_SCREEN = "Bidding Screen";
    /**
     * Has the same value "Sale Details" as GAI_EVENT_ACTION_SEARCH_SALE_DETAILS on the next line;
     * identical literals are interned, so the two constants are equal both by equals and by ==.
     */
    public static final String GAI_EVENT_ACTION_LIVE_SALE_DETAILS = "Sale Details";
    public static final String GAI_EVENT_ACTION_SEARCH_SALE_DETAILS = "Sale Details";
    /**
     * "Edit/Create/Delete" and "View" do not mention notes in their text, so anything needing that
     * context must get it from somewhere other than the value.
     */
    public static final String GAI_EVENT_ACTION_EDIT_CREATE_DELETE_NOTES = "Edit/Create/Delete";
    public static final String GAI_EVENT_ACTION_VIEW_NOTES = "View";
    public static final String GAI_EVENT_ACTION_NOTIFICATION_CHANGE_SETTING ="Change Push Notification Settings";
    public static final String GAI_EVENT_ACTION_NOTIFICATION_RECEIVE_NOTIFICATION = "Receive a Push Notification";
    public static final String GAI_EVENT_ACTION_NOTIFICATION_CLICK_THROUGH = "Click-through";
    public static final String GAI_EVENT_ACTION_NOTIFICATION_WATCHLIST_SUBSCRIPTION = "Watch List Notification subscription";
    public static final String GAI_EVENT_ACTION_NOTIFICATION_SHARED_NOTIFICATION = "Shared Notification";
    /**
     * The three pre-system popup values differ only in their first word: Pending, Reject or
     * Accept.
     */
    public static final String GAI_EVENT_ACTION_NOTIFICATION_PENDING_PRESYSTEM = "Pending pre-system Notification Popup";
    public static final String GAI_EVENT_ACTION_NOTIFICATION_REJECT_PRESYSTEM = "Reject pre-system Notification Popup";
    public static final String GAI_EVENT_ACTION_NOTIFICATION_ACCEPT_PRESYSTEM = "Accept pre-system Notification Popup";
    public static final String GAI_EVENT_ACTION_ERROR_NETWORK = "Network Error";
    public static final String GAI_EVENT_ACTION_ERROR_LOGIN_FAILED = "Login Failed";
    public static final String GAI_EVENT_ACTION_LIVE_JOIN_ATTEMPTED = "Join Attempted";
    public static final String GAI_EVENT_ACTION_LIVE_JOIN_SUCCESSFUL = "Join Successful";
    public static final String GAI_EVENT_ACTION_LIVE_JOIN_DECLINED = "Join Declined";
    public static final String GAI_EVENT_ACTION_Seller_View_Sell = "Sell";
    public static final String GAI_EVENT_ACTION_Seller_View_Pass ="Pass";
    public static final String GAI_EVENT_ACTION_Seller_View_Increment_Button = "Increment Button";
    public static final String GAI_EVENT_ACTION_Seller_View_SELL_RETRACTION = "Sell Retraction";
    public static final String GAI_EVENT_ACTION_Seller_View_Manually_Open = "Manually open";
    public static final String GAI_EVENT_ACTION_Seller_View_Automatically_Open = "Automatically open";
    public static final String GAI_EVENT_ACTION_Seller_View_Enable_Disable = "Enable/disable";
    public static final String GAI_EVENT_ACTION_Seller_View_Custom_Message= "Custom Message";
    public static final String GAI_EVENT_ACTION_Seller_View_Stock_Message = "Stock Message";
    public static final String GAI_EVENT_ACTION_VDP = "VDP";
    public static final String GAI_EVENT_ACTION_LISTS = "Lists";
    public static final String GAI_EVENT_ACTION_WATCH_LIST_TAB = "Watch List Tab";
    /**
     * Second constant with the value "Open VDP"; see GAI_EVENT_ACTION_WATCH_OPEN_VDP.
     */
    public static final String GAI_EVENT_ACTION_PURCHASES_OPEN_VDP = "Open VDP";
    public static final String GAI_EVENT_ACTION_REFRESH_PURCHASE = "Refresh Purchases List";
    /**
     * "Choose Location" is not equal to GAI_EVENT_ACTION_CHOOSE_A_LOCATION, whose value is "Choose
     * a Location".
     */
    public static final String GAI_EVENT_ACTION_CHOOSE_LOCATION= "Choose Location";
    public static final String GAI_EVENT_ACTION_SELLERVIEW_RUN_LIST = "Run List";
    public static final String GAI_EVENT_ACTION_SELLERVIEW_SUMMARY = "Summary";
    public static final String GAI_EVENT_ACTION_SELLERVIEW_REMOTE_REP = "Remote Rep";
    /**
     * "Load runlist" uses a lower-case r, unlike "Open Runlist" and "Filter Runlist" above.
     */
    public static final String GAI_EVENT_ACTION_LOCATIONS_LOAD_RUNLIST = "Load runlist";
    public static final String GAI_EVENT_ACTION_AUTONIQ_APP = "Autoniq App";
    public static final String GAI_EVENT_ACTION_ADESA_PROMO = "ADESA Promotions";
    /**
     * The ampersand in "Terms & Conditions" needs escaping wherever the value is put into a URL
     * query or HTML.
     */
    public static final String GAI_EVENT_ACTION_T_AND_C = "Terms & Conditions";
    public static final String GAI_EVENT_ACTION_PRIVACY_POLICY = "Privacy Policy";
    public static final String GAI_EVENT_ACTION_LEGAL_EVENT = "Legal";
    public static final String GAI_EVENT_ACTION_INTEGRATION_START_MARKETAPP = "Start Marketplace App";
    public static final String GAI_EVENT_ACTION_INTEGRATION_START_AUTONIQAPP = "Start Autoniq App";
    public static final String GAI_EVENT_ACTION_INTEGRATION_SUGGEST_INSTALL_MARKETAPP = "Suggest to Install Marketplace App";
    public static final String GAI_EVENT_ACTION_INTEGRATION_SUGGEST_INSTALL_AUTONIQAPP = "Suggest to Install Autoniq App";
    public static final String GAI_EVENT_ACTION_PICKLES_TIMEZONE = "Pickles TimeZone";
    /**
     * Values mix title case and lower case, as in "Cross-Border Popup" here and "Manually open" at
     * GAI_EVENT_ACTION_Seller_View_Manually_Open, so no single case rule holds across the set.
     */
    public static final String GAI_EVENT_ACTION_CROSS_BORDER_POPUP = "Cross-Border Popup";
}
