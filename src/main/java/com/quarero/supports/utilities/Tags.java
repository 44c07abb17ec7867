/*
 * Holds the string constants passed as tags to android.util.Log, grouped by screen area;
 * ServerResponseChecker, for one, logs all its rejections under its own entry. Only the string
 * values reach the log, so log filters must use the values, not the field names.
 */
package com.quarero.supports.utilities;

public class Tags {
	//Main Activities
	public static final String LiveVehicleList = "LiveVehicleListFragment";
	public static final String BIDDING_SERVICES = "BiddingServices";
	public static final String BIDDING_SCHEDULE_LIST = "BiddingScheduleListFragment";
	public static final String BIDDING_LIVE_LIST = "BiddingLiveListFragment";
	public static final String BIDDING_SCREEN = "BiddingScreenFragment";
	public static final String VEHICLE_IMAGE_VIEWER = "VehicleImageViewer";
	public static final String AutoBidScreen = "AutoBidScreen";
	public static final String BiddingVehicleDetail = "BiddingVehicleDetailActivity";
	
	public static final String LiveVehicleDetailPage = "LiveVehicleDetailPage";
	public static final String LiveVehicleImageViewer = "LiveVehicleImageViewer";
	/**
	 * Field name and value differ here: PsiBppSelectionPage logs as PsiBppFragment.
	 */
	public static final String PsiBppSelectionPage = "PsiBppFragment";
	
	
	public static final String LiveScheduleList = "LiveScheduleList";
	public static final String LiveScheduleLaneList = "LiveScheduleLaneListFragment";
	public static final String WATCHLIST = "WatchListFragment";
	public static final String WATCHLIST_VDP = "WatchListVdpFragment";
	public static final String PURCHASELIST = "PurchaseListFragment";
	public static final String PURCHASELIST_VDP = "PurchaseListVdpFragment";
	public static final String SettingsActivity = "SettingsActivity";
	public static final String SettingsActivityGroup = "SettingsActivityGroup";
	public static final String LOCATIONLIST = "LocationListFragment";
	public static final String LANELIST = "LaneListFragment";
	
	/**
	 * Values here end in Fragment, while the field names use upper case with underscores.
	 */
	public static final String LOCATION_VEHICLELIST = "LocationVehicleListFragment";
	public static final String LOCATION_VEHICLE_VDP = "LocationVehicleVdpFragment";
	
	//Navigation UI
	public static final String NavigationTabsActivity = "NavigationTabsActivity";
	//Dealers UI
	public static final String DEALER_SELECTION_LIST = "DealerSelectionFragment";
	/**
	 * Unlike its neighbour, this value is exactly the field name.
	 */
	public static final String ChangeIndyLocation = "ChangeIndyLocation";
	
	//Search UI
	public static final String SPLASH_SCREEN = "SplashScreen";
	public static final String NEWSEARCH = "NewSearchFragment";
	public static final String SEARCHRESULTLIST = "SearchResultListFragment";
	public static final String SAVEDSEARCHLIST = "SavedSearchFragment";
	
	//Login Info
	public static final String LOGIN_ACTIVITY = "Login";
	public static final String LoginAsyncTask = "LoginAsyncTask";
	public static final String LoadBaseDataAsyncTask = "LoadBaseDataAsyncTask";
	public static final String LoadConfigListAsyncTask = "LoadConfigListAsyncTask";
	public static final String ConsignorsInfo = "ConsignorsInfoFragment";
	
	//QA Log Tags
	public static final String BaseActivity = "BaseActivity";
	public static final String APPLICATION = "Application";
	public static final String ServerResponseChecker = "ServerResponseChecker";
	
	//Disclaimer & Terms
	public static final String LegalFragment = "LegalFragment";
	public static final String TermFragment = "TermFragment";
	public static final String PrivacyFragment = "PrivacyFragment";	
	/**
	 * This value contains a space, so a log filter must quote it.
	 */
	public static final String AGREEMENT_ACTIVITY = "Agreement Activity";
	
	//Country
	public static final String COUNTRY_SELECTION_LIST = "CountrySelectionList";
}
