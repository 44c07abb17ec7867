/*
 * Fetches the XML location list, validates it with ServerResponseChecker and caches it in
 * DataManager.basicLocationList; callCache reuses that list once it holds at least one location.
 * The static helpers merge a location list with an auction list into the MyLocationList and
 * MyAuctionList singletons. buildEnhancedList resets both and fills the auction map first, because
 * basicLocationToMyLocation and buildLaneAuctionRelation scan that map to attach auctions to
 * lanes. Each matched lane becomes a cloned Lane carrying its auction's dates, state and vehicle
 * count. Each location gathers the vehicle total, the earliest sale date and a today flag.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.Auction;
import com.quarero.datastructures.lists.BasicAuctionList;
import com.quarero.datastructures.lists.BasicLocation;
import com.quarero.datastructures.lists.BasicLocationList;
import com.quarero.datastructures.lists.Lane;
import com.quarero.datastructures.lists.MyAuctionList;
import com.quarero.datastructures.lists.MyLocation;
import com.quarero.datastructures.lists.MyLocationList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.utilities.CommonCodes;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.utilities.ServerResponseChecker;
import com.quarero.supports.utilities.XmlParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RestGetLocationList extends VolleyService {

	public RestGetLocationList() {
		super();
	}

	@Override
	protected RestResult parseResult(int comeFrom, String responseStr) {
		String retString = ServerResponseChecker.onCheck(responseStr, CommonCodes.TAG_LOCATIONLIST);
		RestResult restResult;

		// Only the exact string "OK" counts as success. Any other string becomes the error
		// message. A null parse also returns CODE_COMMON_ERROR, carrying the checker's string.
		if(retString.equals("OK")){
			// get location list object
			BasicLocationList locationlist = XmlParser.parseLocationList(responseStr);
			if (locationlist != null) {
				DataManager.basicLocationList = locationlist;
				restResult = new RestResult(locationlist);
			}
			else{
				restResult = new RestResult(CODE_COMMON_ERROR, retString);
			}
		} else{
			restResult = new RestResult(CODE_COMMON_ERROR, retString);
		}

		return restResult;
	}

	@Override
	protected String generateServiceUrl() {
		String serviceUrl = String.format(this.getString(R.string.url_locationlist),
				User.getUser().serverURL, User.getUser().sessionId);
		
		return serviceUrl;
	}
	
	@Override
	protected boolean callCache() {
		
		boolean cacheCalled = false;
		// The cache is used only when the list and its locations are non-null and non-empty; an
		// empty cached list returns false.
		if(DataManager.basicLocationList != null 
				&& DataManager.basicLocationList.getLocations() != null
				&& DataManager.basicLocationList.getLocations().size() > 0)
		{
			this.getRestHandler().onReturnInner(new RestResult(DataManager.basicLocationList));
			cacheCalled = true;
		}
		
		return cacheCalled;
	}
	
	/**
	 * Both list arguments must be non-null, while their sales and locations may be null and are
	 * then skipped. Resetting both singletons first ensures that no entries from an earlier build
	 * remain.
	 */
	public static void buildEnhancedList(BasicLocationList basicLocationList, BasicAuctionList basicAuctionList,
			String server_date_format)
	{
	
		// Clear current MyAuctionList and MyLocationList
		MyLocationList.reset();
		MyAuctionList.reset();
		
		// Copy statuscode to MyLocationList and MyAuctionList
		MyLocationList.getMyLocationList().statuscode = basicLocationList.statuscode;
		MyAuctionList.getMyAuctionList().statuscode = basicAuctionList.statuscode;
	
		// Add all auction to MyAuctionList for later use
		if(basicAuctionList.sales != null ) {
			@SuppressWarnings("unused")
			SimpleDateFormat simpleLocalDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
			@SuppressWarnings("unused")
			SimpleDateFormat simpleServerDateFormat = new SimpleDateFormat(server_date_format,Locale.ENGLISH);
			for (Auction singleAuction : basicAuctionList.getSales())
			{
				// Auctions are keyed by aucId, so if two auctions share an id, only the last one
				// is kept.
				MyAuctionList.getMyAuctionList().getAuctions().put(singleAuction.aucId, singleAuction);
			}
		}
	
		// Add all locations to MyLocationList
		if(basicLocationList.locations != null) {
			
			// This loop must follow the auction loop, because converting each location matches its
			// lanes against MyAuctionList.
			for (BasicLocation basicLocation : basicLocationList.getLocations())
			{	
				MyLocation myLocation = basicLocationToMyLocation(basicLocation);
				MyLocationList.getMyLocationList().getLocations().put(basicLocation.locId, myLocation);
			}
		}
		
		Log.i("Application", "List Enhancement Complete.");
	}
	
	/**
	 * Copies the plain fields. For orgs "US" and "CA" it builds the display name from a state
	 * prefix, the client name and the city; for example, state "TX", client name "C" and city
	 * "Dallas" give "TX - C Dallas". For other orgs, name is not set here.
	 */
	public static MyLocation basicLocationToMyLocation(BasicLocation basicLocation)
	{
		MyLocation myLocation = new MyLocation();
		
		myLocation.locId = basicLocation.locId;
		myLocation.cityName = basicLocation.name;
		myLocation.priType = basicLocation.priType;
		myLocation.timeStamp = basicLocation.timeStamp;
		myLocation.timeExpire = basicLocation.timeExpire;
			
		myLocation.statuscode = basicLocation.statuscode;
	
		// For US and CA the location name is prefixed with the state and the client name.
		if (User.getUser().orgId.equals("US") || User.getUser().orgId.equals("CA"))
		{
			String clientName = Liveblock.getLiveblock().getString(R.string.client_name) + " ";
		
			try
			{
				// A null state gives no prefix, leaving only the client name and city; a thrown
				// lookup falls back to the same form in the catch.
				String stateAbbreviation = CommonUtil.getStateByLocationName(myLocation.cityName);
				myLocation.name = ((stateAbbreviation == null) ? "" : (stateAbbreviation + " - ")) + clientName + myLocation.cityName;
			}
			catch (Exception exception)
			{
				Log.i("StateAbbreviationTranslate", "Failed, use original location name.");
				myLocation.name = clientName + myLocation.cityName;
			}
		}
		
		// Each lane is tried against every auction, and only lanes that match an auction are added
		// to the location.
		for (Lane singleLane : basicLocation.getLanes())
		{
			buildLaneAuctionRelation(singleLane, myLocation);
		}
		
		return myLocation;
	}

	/**
	 * Scans every auction in MyAuctionList for those whose laneId equals this lane's. It also
	 * writes the lane's locId back onto each matching auction. Every match adds its own lane copy,
	 * so a lane with two auctions appears twice in the location.
	 */
	public static void buildLaneAuctionRelation(Lane basicLane, MyLocation myLocation)
	{
		for(int i=0; i< MyAuctionList.getMyAuctionList().getAuctions().size(); i++) {
			if (MyAuctionList.getMyAuctionList().getAuctions().valueAt(i).laneId.equals(basicLane.laneId))
			{
				MyAuctionList.getMyAuctionList().getAuctions().valueAt(i).locationId = basicLane.locId;
				Lane matchedLane = new Lane();
				
				try {
					// Cloning gives each match its own Lane, so the auction fields set below do
					// not change basicLane or other matches.
					matchedLane =  (Lane) basicLane.clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
	
				matchedLane.auctionId = MyAuctionList.getMyAuctionList().getAuctions().valueAt(i).aucId;
				matchedLane.hasAuction = true;
				matchedLane.auctionBeginDate = MyAuctionList.getMyAuctionList().getAuctions().valueAt(i).beginDate;
				matchedLane.auctionBeginTime = MyAuctionList.getMyAuctionList().getAuctions().valueAt(i).beginTime;
				matchedLane.isRunning = MyAuctionList.getMyAuctionList().getAuctions().valueAt(i).isRunning;
				matchedLane.isClosed = MyAuctionList.getMyAuctionList().getAuctions().valueAt(i).isClosed;
				
				if (MyAuctionList.getMyAuctionList().getAuctions().valueAt(i).laneBranding != null)
				{
					matchedLane.laneBranding = MyAuctionList.getMyAuctionList().getAuctions().valueAt(i).laneBranding;
				}
				
				// Keeps the earliest begin date (MM/dd/yyyy, dd/MM/yyyy for org 10075) across all
				// matched lanes. The first match sets it unconditionally.
				if (myLocation.locationUpComingSale != null)
				{
					SimpleDateFormat simpleDate = new SimpleDateFormat(User.getUser().isIndy() && User.getUser().getOrgId().equals("10075") ? "dd/MM/yyyy" : "MM/dd/yyyy",Locale.ENGLISH);
					try {
						
						// If either date fails to parse, the current earliest date is kept and
						// only a log line is written.
						Date locationBeginDate = simpleDate.parse(myLocation.locationUpComingSale);
						Date laneBeginDate = simpleDate.parse(matchedLane.auctionBeginDate);
						if (laneBeginDate.before(locationBeginDate))
						{
							myLocation.locationUpComingSale = simpleDate.format(laneBeginDate);
						}
					} catch (ParseException e) {
						e.printStackTrace();
						Log.i("LoadBaseDataAsyncTask", "Converting date failed.");
					}
				}
				else
				{
					myLocation.locationUpComingSale = matchedLane.auctionBeginDate;
				}
				
				matchedLane.totalVehicle = Integer.toString(MyAuctionList.getMyAuctionList().getAuctions().valueAt(i).totalvehicles);
				// Vehicle counts add up across all matched lanes; for example, auctions with 12
				// and 30 vehicles give the location 42.
				myLocation.locationVehcileAmount += Integer.parseInt(matchedLane.getTotalVehicle());
				
				// The third space-separated token of beginTime is turned into the sale location's
				// current date, so beginTime must hold at least three tokens or the [2] index
				// throws. If that date equals beginDate, both the lane and the location are
				// flagged as today.
				String saleLocationCurrentDate = CommonUtil.convterLocalDateToSaleLocationDate(MyAuctionList.getMyAuctionList().getAuctions().valueAt(i).beginTime.split(" ")[2]);
				if (MyAuctionList.getMyAuctionList().getAuctions().valueAt(i).beginDate.equals(saleLocationCurrentDate))
				{
					matchedLane.auctionToday = true;
					myLocation.auctionToday = true;
				}
				
				myLocation.getLanes().add(matchedLane);
			}
		}
		
	}
}
