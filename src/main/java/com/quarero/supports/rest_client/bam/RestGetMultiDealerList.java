/*
 * Requests the user's dealer list as JSON and parses it with Gson into the private
 * MyMultiDealerList holder. On success it copies the status, display flag and dealers into the
 * MultiDealerList singleton. The first dealer then becomes the user's current dealer, and its id,
 * display name and user id are copied onto User. A failed parse or an empty dealer array gives the
 * common error result. In the empty case, the singleton's status and display flag have already
 * been overwritten.
 */
package com.quarero.supports.rest_client.bam;

import com.google.gson.Gson;
import com.quarero.R;
import com.quarero.datastructures.lists.Dealer;
import com.quarero.datastructures.lists.MultiDealerList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.utilities.Log;

import java.util.ArrayList;

public class RestGetMultiDealerList extends VolleyService {

	public RestGetMultiDealerList() {
		super();
	}

	@Override
	protected RestResult parseResult(int comeFrom, String responseStr) {
		RestResult restResult = null;

		MyMultiDealerList multiDealerList = parseMyMultiDealerList(responseStr);
		
		// A null value here means Gson threw, which parseMyMultiDealerList logs, or returned null,
		// as it does for an empty body.
		if(multiDealerList == null) {
			restResult = RestResult.COMMON_ERROR_RESULT;
		}else {
			MultiDealerList.getMultiDealerList().statuscode = multiDealerList.statuscode;
			
			MultiDealerList.getMultiDealerList().displayDealerList = multiDealerList.displayDealerList;
					
			// The first dealer in the response becomes the default, so the server's order decides
			// which dealer is active.
			if (multiDealerList.dealers != null && multiDealerList.dealers.length > 0)
			{
				MultiDealerList.getMultiDealerList().dealers = multiDealerList.toArrayList();
				//set the 1st dealer in the DealerList as the default Active Dealer.
				User.getUser().currentDealerID = MultiDealerList.getMultiDealerList().dealers.get(0).getSDealerId();
	    				
				User.getUser().userFullName = MultiDealerList.getMultiDealerList().dealers.get(0).getSDisplayFLNames();
				log("User Full Name is: :" + User.getUser().userFullName);
				User.getUser().setUser_id(MultiDealerList.getMultiDealerList().getDealers().get(0).getAdesaUserId());
				restResult = new RestResult(MultiDealerList.getMultiDealerList());
	    	}
			else
			{
				log("The dealer list of the user is empty");
				restResult = RestResult.COMMON_ERROR_RESULT;
			}
		}
					

		return restResult;
	}

	@Override
	protected String generateServiceUrl() {
		String serviceUrl = String.format(this.getString(R.string.url_dealer_list_json),
				User.getUser().serverURL, User.getUser().sessionId);
		
		return serviceUrl;
	}
	
	

	/**
	 * Any parse exception is caught and logged and null is returned, so the caller only has to
	 * check for null.
	 */
	private MyMultiDealerList parseMyMultiDealerList(String responseString)
	{
		MyMultiDealerList myMultiDealerList = null;

	        try {
	            Gson g = new Gson();

	            myMultiDealerList = g.fromJson(responseString, MyMultiDealerList.class);
	           	
	        } catch (Exception e) {
	        
	            Log.i(this.getClass().getName(), e.toString());
	        }

	      
	        return myMultiDealerList;
	}

	/**
	 * Gson target whose field names match the JSON keys dealers, statuscode and displayDealerList.
	 */
	private class MyMultiDealerList
	{
		private Dealer[] dealers; 
		 	    
	    private String statuscode; 
	    private String displayDealerList;

		public String getStatuscode() {
			return statuscode;
		}

		public void setStatuscode(String statuscode) {
			this.statuscode = statuscode;
		}

		public Dealer[] getDealers() {
			return dealers;
		}

		public void setDealers(Dealer[] dealers) {
			this.dealers = dealers;
		}

		public String getDisplayDealerList() {
			return displayDealerList;
		}

		public void setDisplayDealerList(String displayDealerList) {
			this.displayDealerList = displayDealerList;
		}
		
		/**
		 * Copies the array into a new list in the same order; a null or empty array gives an empty
		 * list.
		 */
		public ArrayList<Dealer> toArrayList()
		{
			ArrayList<Dealer> dealerList = new ArrayList<Dealer>();
			
			if (dealers != null && dealers.length > 0)
			{
				for (Dealer dealer : dealers)
				dealerList.add(dealer);
			}
			
			return dealerList;
		}
		
	}
}
