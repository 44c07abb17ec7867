/*
 * Fetches the live lot list for one auction. Accepted lists are cached with
 * DataManager.putLiveLotCache and read back from DataManager.hashLiveLotList by auction id.
 * initialize normalizes the "refresh" and "auctionId" parameters that the URL and cache key use. A
 * cache hit is delivered through a TimerCallHandler rather than directly. The repeat overrides
 * declare error 105 as repeatable, with a repeat count of 3.
 */
package com.quarero.supports.rest_client.bam;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.NoDataException;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.TimerCallHandler;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.rest_client.json_obj.LiveLotList;

import java.util.ArrayList;

public class RestGetLotList extends VolleyService {

	/**
	 * Built lazily on first use and shared by all instances as a static field.
	 */
	private static ArrayList<Integer> REPEAT_ERROR_LIST = null;
	private String refresh;
	private String auctionId;

	public RestGetLotList() {
		super();
	}

	@Override
	protected RestResult parseResult(int comeFrom, String responseStr) {
		RestResult restResult = null;

		try {
			LiveLotList liveLotList = fromJson(responseStr, LiveLotList.class);
			// Only status "97" is cached and returned. Status "100" becomes CODE_NO_RECORD with
			// "No Vehicle Imported!". A null or other status, or any parse exception, becomes
			// CODE_COMMON_ERROR with "Network Error".
			if (liveLotList.getStatuscode() == null) {
				throw new Exception("Network Error");
			}else {
				if (!liveLotList.getStatuscode().equals("97") && !liveLotList.getStatuscode().equals("100")) {
					throw new Exception("Network Error");
				}else {
					if (liveLotList.getStatuscode().equals("100")) {
						throw new NoDataException("No Vehicle Imported!");
					}else {
						DataManager.putLiveLotCache(liveLotList);
						restResult = new RestResult(liveLotList);
					}	
				}	
			}
		} catch (NoDataException e) {
			restResult = new RestResult(CODE_NO_RECORD, e.getMessage());
		} catch (Exception e) {
			restResult = new RestResult(CODE_COMMON_ERROR, "Network Error");
		}
		return restResult;
	}

	@Override
	protected String generateServiceUrl() {
		String serviceUrl = String.format(this.getString(R.string.json_url_lotlist),
				User.getUser().serverURL, User.getUser().sessionId, this.auctionId, this.refresh);
		
		return serviceUrl;
	}
	
	@Override
	protected RestResult initialize() {
		// Any value other than "0" becomes "1", so "true" and "2" both send "1"; a missing
		// parameter defaults to "0".
		refresh = this.getParameter("refresh", "0");
		if (!refresh.equals("0")) {
			refresh = "1";
		}
		auctionId = this.getParameter("auctionId");
		// Trimming makes the cache key and URL ignore surrounding spaces; a null id stays null.
		if (auctionId != null) {
			auctionId = auctionId.trim();
		}
		return new RestResult();
	}

	@Override
	protected boolean callCache() {
		LiveLotList liveLotListCache = DataManager.hashLiveLotList.get(auctionId);
		boolean cacheCalled = false;
		if (liveLotListCache != null) {
			new TimerCallHandler(this.getRestHandler(), new RestResult(liveLotListCache)).call();
			cacheCalled = true;
		}

		return cacheCalled;
	}

	@Override
	protected int getRepeatTimesForSpecificErrors() {
		return 3;
	}

	@Override
	protected ArrayList<Integer> getSpecificErrorsNeedRepeat() {
		if(REPEAT_ERROR_LIST == null) {
			REPEAT_ERROR_LIST = new ArrayList<Integer>();
			REPEAT_ERROR_LIST.add(105);
		}
		
		return REPEAT_ERROR_LIST;
	}
	
	
}
