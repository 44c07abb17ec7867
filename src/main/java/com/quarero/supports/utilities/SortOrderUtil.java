/*
 * Holds app-wide, mutable sort-order indexes for five lists and two location-watched flags as
 * public static fields, with two synchronized resets that restore them together.
 */
package com.quarero.supports.utilities;

public class SortOrderUtil {
	
	public static int SORT_ORDER_IIVE_LIST = 0;
	public static int SORT_ORDER_RUN_LIST = 0;
	public static int SORT_ORDER_WATCH_LIST = 0;
	public static int SORT_ORDER_PURCHASE_LIST = 0;
	public static int SORT_ORDER_SAVE_LIST = 0;
	
	public static boolean LIVE_SCHEDULE_LOCATION_WATCHED = false;
	public static boolean RUNLIST_LOCATION_WATCHED = false;
	
	public synchronized static void resetSortOrder(){
		SORT_ORDER_IIVE_LIST = 0;
		SORT_ORDER_RUN_LIST = 0;
		SORT_ORDER_WATCH_LIST = 0;
		SORT_ORDER_PURCHASE_LIST = 0;
		SORT_ORDER_SAVE_LIST = 0;
		
		LIVE_SCHEDULE_LOCATION_WATCHED = false;
		RUNLIST_LOCATION_WATCHED = false;
		
	}
	
	/**
	 * Differs from resetSortOrder only in setting the purchase list order to 1 instead of 0.
	 */
	public synchronized static void resetSortOrderIndy(){
		SORT_ORDER_IIVE_LIST = 0;
		SORT_ORDER_RUN_LIST = 0;
		SORT_ORDER_WATCH_LIST = 0;
		SORT_ORDER_PURCHASE_LIST = 1;
		SORT_ORDER_SAVE_LIST = 0;
		
		LIVE_SCHEDULE_LOCATION_WATCHED = false;
		RUNLIST_LOCATION_WATCHED = false;
		
	}

}
