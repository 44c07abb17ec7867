/*
 * Builds the list of schedule lanes from a BasicAuctionList, turning each Auction that passes a
 * filter chosen by the current User into a LiveScheduleLane, in the sales' order. For CA or US
 * organisations the filter compares each sale's begin date with today's date in the sale's own
 * time zone, which is taken from its description.
 */
package com.quarero.datastructures.lists;

import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.DateTimeUtil;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LiveScheduleList {
	 public ArrayList<LiveScheduleLane> liveScheduleLanes;

	public LiveScheduleList() {
	}

	public LiveScheduleList(BasicAuctionList myAuctionList){
		liveScheduleLanes = new ArrayList<LiveScheduleLane>();
		// A null list, null sales or no sales gives an empty, non-null lane list.
		if (myAuctionList != null && myAuctionList.getSales() != null && myAuctionList.getSales().size() > 0){
			for (Auction auction : myAuctionList.getSales()){
				// CA and US users skip auctions with no begin date or description, and skip those
				// for which the date helper returns 1 when comparing the begin date with the
				// sale-local date, both as MM/dd/yyyy.
				if (User.getUser().getOrgId().equals("CA") || User.getUser().getOrgId().equals("US")){
					if(auction == null || auction.getBeginDate() == null || auction.getDescription() == null ){
						continue;
					}
					String locTime = getLocalDateOfTimezone(auction.getDescription());
					if (DateTimeUtil.compareDateWithoutTimeZone(auction.getBeginDate(), locTime, "MM/dd/yyyy") == 1){
						continue;
					}
				} else if(User.getUser().isIndy() && (auction == null || auction.getBeginDate() == null || auction.getDescription() == null || auction.getIsRunning().equals("0"))){
					continue;
				}				
				LiveScheduleLane lane = new LiveScheduleLane(auction);				
				liveScheduleLanes.add(lane);
			}
		}
	}

	// The time zone is the last word of the sale description.
	private String getLocalDateOfTimezone(String description){
		// Falls back to EST when the description is null or has no space; for example, "Lane A
		// PST" gives "PST", which convertTimeZone maps before Joda looks it up.
		String timeZoneStr = "EST";
		if (description != null){
			int spaceIndex = description.lastIndexOf(" ");
			if (spaceIndex != -1){
				timeZoneStr = description.substring(spaceIndex + 1, description.length());
			}
		}
		timeZoneStr = CommonUtil.convertTimeZone(timeZoneStr);
		DateTime now = new DateTime();
		// DateTimeZone.forID throws IllegalArgumentException if the converted id is not a known
		// zone.
		DateTime saleLocationDateTime = now.withZone(DateTimeZone.forID(timeZoneStr));
		String dateFormat = User.getUser().isIndy() ? "dd/MM/yyyy" : "MM/dd/yyyy";
        DateTimeFormatter fmt = DateTimeFormat.forPattern(dateFormat);
        return fmt.print(saleLocationDateTime);
	}
	    
	 public ArrayList<LiveScheduleLane> getLiveScheduleLanes() {
			return liveScheduleLanes;
	  }
			
	 public void setLiveScheduleLanes(ArrayList<LiveScheduleLane> liveScheduleLanes) {
			this.liveScheduleLanes = liveScheduleLanes;
	  }

	 public void initialLiveScheduleList(BasicAuctionList auctionList) {
	  }
	}
