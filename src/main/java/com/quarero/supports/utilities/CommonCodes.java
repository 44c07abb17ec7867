package com.quarero.supports.utilities;

/**
 * Request tags 0-15 and dialog tags 16-20 share one int range, so a new tag needs a value not
 * already used here.
 */
public class CommonCodes {
	/**
	 * Tag for WSConfig Ajax request
	 */
	public static final int TAG_WSCONFIG = 0;

	/**
	 * Tag for Config Service Ajax request
	 */
	public static final int TAG_CONFIG = 1;
	
	/**
	 * Tag for Login Service ajax request
	 */
	public static final int TAG_LOGIN = 2;
	
	/**
	 * Tag for Location Service ajax request
	 */
	public static final int TAG_LOCATIONLIST = 3;
	
	/**
	 * Tag for auction list request
	 */
	public static final int TAG_AUCTIONLIST = 4;
	
	/**
	 * Tag for vehicle search history request
	 */
	public static final int TAG_VEHICLE_SEARCH_HISTORY = 5;	

	/**
	 * Tag for Bidding Schedule Service
	 */
	public static final int TAG_BIDDING_SCHEDULE_LIST = 6;	
	
	/**
	 * Tag for Live-Block Service
	 */
	public static final int TAG_BIDDING_LIVE_LIST = 7;
	
	/**
	 * Tag for Dealer List Service
	 */
	public static final int TAG_DEALER_LIST = 8;
	
	/**
	 * Tag for Watch List Service
	 */
	public static final int TAG_WATCH_LIST = 9;

	/**
	 * Tag for Purchase List Service
	 */
	public static final int TAG_PURCHASE_LIST = 10;	
	
	/**
	 * Tag for Single Vehicle Service
	 */
	public static final int TAG_SINGLE_VEHICLE = 11;
	
	/**
	 * Tag for Vehicle List Service
	 */
	public static final int TAG_VEHICLE_LIST = 12;
	
	/**
	 * Tag for vehicle detail view Service
	 */
	public static final int TAG_VEHICLE_DETAIL_PAGE = 13;
	
	/**
	 * Tag for image viewer view Service
	 */
	public static final int TAG_VEHICLE_IMAGE_VIEWER = 14;
	
	/**
	 * Tag for proxy bid list Service
	 */
	public static final int TAG_PROXY_BID_LIST = 15;	
	
	/**
	 * Tag: notiication Dailogs
	 */
	public static final int Agreement = 16;
	/**
	 * Tag: notiication Dailogs
	 */
	public static final int Agree_to_Agreement = 17;	
	/**
	 * Tag: notiication Dailogs
	 */
	public static final int Decline_Agreement = 18;
	/**
	 * Tag: notiication Dailogs
	 */
	public static final int IndyLocation = 19;
	
	/**
	 * Tag: notiication Dailogs for public users
	 */
	public static final int PublicChooseDealer = 20;	
	
	/**
	 * Success code from server
	 */
	public static final int HTTP_SUCCESS = 200;
	
	/**
	 * NO Record return from server
	 */
	public static final String NO_RECORD = "NO RECORD";
	
	/**
	 * NO error
	 */
	public static final String NO_ERROR = "OK";
	
	/**
	 * Blank string
	 */
	public static final String BLANK_STRING = " ";	
	
	/**
	 * Content type xml
	 */
	public static final String CONTENT_TYPE = "application/xml";
	
	/**
	 * Content type json
	 */
	public static final String CONTENT_TYPE_JSON = "application/json";
	
	/**
	 * Content type text
	 */
	public static final String CONTENT_TYPE_TEXT = "application/text";
	
	/**
	 * The stored text differs from some constant names (HTTP_FAIL holds "HTTP ERROR!", XML_ERROR
	 * holds "Network Error!"), so compare against the constant rather than a literal built from
	 * its name.
	 */
	public static final String ERROR = "ERROR";
	public static final String HTTP_FAIL = "HTTP ERROR!";	
	public static final String NO_CONNECTION = "NO_CONNECTION";
	public static final String RESPONSE_EMPTY = "EMPTY";
	public static final String XML_ERROR = "Network Error!";
	public static final String ERROR_IN_LOGIN = "ERROR_IN_LOGIN";
	
	/**
	 * Tab Title 
	 */
	public static final String TAB_SETTINGS = "Settings";
	/**
	 * These titles, like TAB_SETTINGS above, are fixed English text rather than resource strings,
	 * so changing one changes every match made on that exact text.
	 */
	public static final String TAB_BIDDING = "Bidding Schedule";
	public static final String TAB_WATCHLIST = "Watch List";
	public static final String TAB_PURCHASE = "My Purchases";
	public static final String TAB_BROWSE = "Browse";	
	
	/**
	 * Compounding string
	 */
	public static final String COMPOUND_STRING = "#";	
}
