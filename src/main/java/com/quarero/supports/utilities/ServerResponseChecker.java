/*
 * Screens raw server response strings before they are parsed: onCheck maps null and the three
 * transport markers NO_CONNECTION, HTTP ERROR! and EMPTY to themselves, then hands any other body
 * to one check method picked by the request tag. Each check method returns "OK" when the body
 * passes, or an error text: a localized login-failure string for login, and "Network Error!" for
 * the list and detail checks. Every rejection is logged under the ServerResponseChecker tag, and
 * no state is kept between calls.
 */
package com.quarero.supports.utilities;

import android.util.Log;

import com.quarero.Liveblock;
import com.quarero.R;

public class ServerResponseChecker{
		
	/**
	 * The null test comes first so that no equals or length call runs on null; the check methods
	 * below use content at once, so callers that invoke them directly must screen out null
	 * themselves. A tag that matches no case returns "OK" without the body being looked at.
	 */
	public static String onCheck(String content, int tag){
		String result;
		// A null body is reported as NO_CONNECTION, the same as the explicit marker, so a caller
		// cannot tell the two apart from the result.
		if(content==null||content.equals("NO_CONNECTION")){
			Log.i(Tags.ServerResponseChecker,"Error Code is: NO_CONNECTION");
			result = "NO_CONNECTION";
		}else if(content.equals("HTTP ERROR!")){
			Log.i(Tags.ServerResponseChecker,"Error Code is: HTTP ERROR!");
			result = "HTTP ERROR!";
		}else if(content.equals("EMPTY")){ 
			Log.i(Tags.ServerResponseChecker,"Error Code is: EMPTY");
			result="EMPTY";
		}else{			
			// The tag tells which kind of content the response should carry
			switch (tag) {
				// Tag values come from CommonCodes and must be compile-time constants to serve as
				// these case labels.
				case CommonCodes.TAG_LOGIN: 
					result = checkLoginResponse(content);
					break;
				case CommonCodes.TAG_PROXY_BID_LIST:
					result = checkProxyBidListXML(content);					
					break;
				case CommonCodes.TAG_CONFIG:
					result = checkConfigList(content);
					break;
					
				case CommonCodes.TAG_WSCONFIG:
					result = checkWsConfigList(content);
					break;
				case CommonCodes.TAG_LOCATIONLIST: 
					result = checkLocationListXML(content);
					break;
				case CommonCodes.TAG_AUCTIONLIST:
					result = checkAuctionListXML(content);
					break;
				case CommonCodes.TAG_VEHICLE_SEARCH_HISTORY:
					result = checkVehicleSearchHistoryXML(content);
					break;
				case CommonCodes.TAG_BIDDING_SCHEDULE_LIST: 
					result = checkBiddingScheduleListXML(content);
					break;
				case CommonCodes.TAG_BIDDING_LIVE_LIST: 
					result = checkBiddingLiveListXML(content);
					break;
				case CommonCodes.TAG_DEALER_LIST:
					result = checkDealerListXML(content);
					break;
				case CommonCodes.TAG_WATCH_LIST:
					result = checkWatchListXML(content);
					break;
				case CommonCodes.TAG_PURCHASE_LIST:
					result = checkPurchaseListXML(content);
					break;
				case CommonCodes.TAG_SINGLE_VEHICLE:
					result = checkSingleVehicleXML(content);
					break;
				case CommonCodes.TAG_VEHICLE_DETAIL_PAGE:
					result = checkVehicleDetailXML(content);
					break;
				default:
					result = "OK";
  			}
		}
		return result;
	}
	
	/**
	 * Accepts only a body of the form integer, underscore, integer, and tests just the first two
	 * pieces of the split. Traced: "123_456" gives OK; "abc_456" fails Integer.valueOf; "123_"
	 * splits into one piece, so tester[1] throws ArrayIndexOutOfBoundsException, which the catch
	 * of Exception also turns into the login-failure text; "1_2_3" passes because only two pieces
	 * are tested.
	 */
	public static String checkLoginResponse(String loginResponse){
		String result;
		// Comparing with the length of an empty string is a test for zero length.
		if(loginResponse.length()=="".length()){
			Log.i(Tags.ServerResponseChecker,"checkLoginResponse Error: EMPTY");
			// Needs Liveblock.context to be set, because the message is read from its string
			// resources.
			result = Liveblock.context.getString(R.string.error_login_failed);
		}else if(!loginResponse.contains("_")){ 
			Log.i(Tags.ServerResponseChecker,"checkLoginResponse Error: Response is not in the correct format");
			result = Liveblock.context.getString(R.string.error_login_failed);
		}else{				
			// Both parts around the underscore must be integers
			String[] tester = loginResponse.split("_");
			try {
				Integer.valueOf(tester[0]);
				Integer.valueOf(tester[1]);
				result = "OK";
			} catch (Exception e) {
				Log.i(Tags.ServerResponseChecker,"checkLoginResponse Error: Response format is not a Integer"); 
				result = Liveblock.context.getString(R.string.error_login_failed); 
			}
		}
		return result;
	}
	
	/**
	 * Rejects a body that is empty, exactly "<null/>", or contains the text "Error report"
	 * anywhere (case-sensitive); anything else passes with "OK". The other list and detail checks
	 * below apply this same three-part test.
	 */
	public static String checkWsConfigList(String content){
		String result;
		if(content.length()=="".length()||
				content.equals("<null/>")||
				content.indexOf("Error report") > -1){
			Log.i(Tags.ServerResponseChecker,"checkWsConfigList Error: Network Error!");
			result = "Network Error!";
		}else{
			result = "OK";
		}
		return result;
	}
	
	public static String checkConfigList(String content){
		String result;
		if(content.length()=="".length()||
				content.equals("<null/>")||
				content.indexOf("Error report") > -1){
			Log.i(Tags.ServerResponseChecker,"checkConfigList Error: Network Error!");
			result = "Network Error!";
		}else{
			result = "OK";
		}
		return result;
	}
	
	public static String checkLocationListXML(String content){
		String result;
		if(content.length()=="".length()||
				content.equals("<null/>")||
				content.indexOf("Error report") > -1){
			Log.i(Tags.ServerResponseChecker,"checkLocationListXML Error: Network Error!");
			result = "Network Error!";
		}else{
			result = "OK";
		}
		return result;
	}
	
	public static String checkAuctionListXML(String content){
		String result;
		if(content.length()=="".length()||
				content.equals("<null/>")||
				content.indexOf("Error report") > -1){
			Log.i(Tags.ServerResponseChecker,"checkAuctionListXML Error: Network Error!");
			result = "Network Error!";
		}else{
			result = "OK";
		}
		return result;
	}
	
	public static String checkVehicleSearchHistoryXML(String content){
		String result;
		if(content.length()=="".length()||
				content.equals("<null/>")||
				content.indexOf("Error report") > -1){
			Log.i(Tags.ServerResponseChecker,"checkVehicleSearchHistoryXML Error: Network Error!");
			result = "Network Error!";
		}else{
			result = "OK";
		}
		return result;
	}

	public static String checkProxyBidListXML(String content){
		String result;
		if(content.length()=="".length()||
				content.equals("<null/>")||
				content.indexOf("Error report") > -1){
			Log.i(Tags.ServerResponseChecker,"checkProxyBidListXML Error: Network Error!");
			result = "Network Error!";
		}else{
			result = "OK";
		}
		return result;
	}
	
	public static String checkBiddingScheduleListXML(String content){
		String result;
		if(content.length()=="".length()||
				content.equals("<null/>")||
				content.indexOf("Error report") > -1){
			Log.i(Tags.ServerResponseChecker,"checkBiddingScheduleListXML Error: Network Error!");
			result = "Network Error!";
		}else{
			result = "OK";
		}
		return result;
	}
	
	/**
	 * Adds a fourth rejection: a body that is exactly "98", with no other characters, is also
	 * reported as "Network Error!".
	 */
	public static String checkBiddingLiveListXML(String content){
		String result;
		if(content.length()=="".length()||
				content.equals("<null/>")||
				content.indexOf("Error report") > -1 ||
				content.equals("98") ){
			Log.i(Tags.ServerResponseChecker,"checkBiddingLiveListXML Error: Network Error!");
			result = "Network Error!";
		}else{
			result = "OK";
		}
		return result;
	}
	
	/**
	 * This is the only check that removes a leading XML declaration first, so a body like "<?xml
	 * version="1.0"?><null/>" reduces to "<null/>" and is rejected, while the other checks would
	 * pass it.
	 */
	public static String checkDealerListXML(String content){
		String result;
		// Strip the XML declaration before checking the content
		if(content.startsWith("<?xml")){
			// The header runs up to and including the first ">"; replace then drops every
			// occurrence of that exact text, not only the leading one.
			String xmlheader = content.substring(0, content.indexOf(">")+1);
			content = content.replace(xmlheader, "");
		}
		if(content.length()=="".length()||
				content.equals("<null/>")||
				content.indexOf("Error report") > -1){
			Log.i(Tags.ServerResponseChecker,"checkDealerListXML Error: Network Error!");
			result = "Network Error!";
		}else{
			result = "OK";
		}
		return result;
	}
	
	public static String checkWatchListXML(String content){
		String result;
		if(content.length()=="".length()||
				content.equals("<null/>")||
				content.indexOf("Error report") > -1){
			Log.i(Tags.ServerResponseChecker,"checkWatchListXML Error: Network Error!");
			result = "Network Error!";
		}else{
			result = "OK";
		}
		return result;
	}
	
	public static String checkSingleVehicleXML(String content){
		String result;
		if(content.length()=="".length()||
				content.equals("<null/>")||
				content.indexOf("Error report") > -1){
			Log.i(Tags.ServerResponseChecker,"checkSingleVehicleXML Error: Network Error!");
			result = "Network Error!";
		}else{
			result = "OK";
		}
		return result;
	}
	
	public static String checkVehicleDetailXML(String content){
		String result;
		if(content.length()=="".length()||
				content.equals("<null/>")||
				content.indexOf("Error report") > -1){
			Log.i(Tags.ServerResponseChecker,"checkVehicleDetailXML Error: Network Error!");
			result = "Network Error!";
		}else{
			result = "OK";
		}
		return result;
	}
	
	public static String checkPurchaseListXML(String content){
		String result;
		if(content.length()=="".length()||
				content.equals("<null/>") ||
				content.indexOf("Error report") > -1){
			Log.i(Tags.ServerResponseChecker,"checkVehicleDetailXML Error: Network Error!");
			result = "Network Error!";
		}else{
			result = "OK";
		}
		return result;
	}
	
};
