/*
 * Wraps one Vehicle so a shared group-and-sort framework can filter it, group it and order it. The
 * constructor builds a space-joined search string from vehicle fields, plus auction date and time,
 * location and lane looked up by the vehicle's list id, and an open or closed status. filter first
 * applies the inherited group-type and tab checks, then matches each whitespace-separated term of
 * the user's text against that string. genSortList and getGroupName switch on the same group type
 * codes 0 to 6 to pick sort keys and a heading, and toVehicleRow copies the vehicle into a display
 * row.
 */
package com.quarero.modules.common;

import com.quarero.datastructures.lists.Auction;
import com.quarero.datastructures.lists.MyAuctionList;
import com.quarero.datastructures.lists.MyLocationList;
import com.quarero.datastructures.lists.ProxyBidList;
import com.quarero.datastructures.lists.Vehicle;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.runlist.VehicleRow;
import com.quarero.supports.utilities.DateTimeUtil;
import com.quarero.supports.utilities.GroupSortObject;
import com.quarero.supports.utilities.GroupSortUtil;

import java.util.ArrayList;

public class VehicleGrouppFilterObject extends GroupSortObject{

	/**
	 * Built once in the constructor, so setVehicle alone leaves it describing the previous
	 * vehicle; only setVehicleString replaces it afterwards.
	 */
	private String vehicleString;
	/**
	 * Starts true and is only read or changed through its accessors here.
	 */
	private boolean expanded = true;
	private Vehicle vehicle;
	
	public VehicleGrouppFilterObject(Vehicle vehicle) {
		super();
		this.vehicle = vehicle;
		genFilterGroupingString();
	}
	
	// Builds the space-separated text that filter terms are matched against.
	private void genFilterGroupingString() {
		// Every field is followed by one space, so the result ends with a trailing space;
		// StringBuilder appends a null value as the text "null", so a missing auction adds "null
		// null" for date and time.
		StringBuilder sb = new StringBuilder();
		final String sp = " ";
		sb.append(getVehicle().getMake()).append(sp);
		sb.append(getVehicle().getModel()).append(sp);
		sb.append(getVehicle().getYear()).append(sp);
		// The auction is found by the vehicle's list id and may be null, which the date, time and
		// status steps below allow for.
		Auction auction = MyAuctionList.getMyAuctionList().getAuction(getVehicle().getVehListId());
		String date = auction==null?null:auction.getBeginDate();
		String time = auction==null?null:auction.getBeginTime();
		String location = MyLocationList.getLocatioNameByAuction(getVehicle().getVehListId());
		String lane = MyLocationList.getLaneNameByAuction(getVehicle().getVehListId());
		sb.append(location).append(sp);
		sb.append(lane).append(sp);
		sb.append(date).append(sp);
		sb.append(time).append(sp);
		sb.append(getVehicle().getOdometer()).append(sp);
		sb.append(getVehicle().getVin()).append(sp);
		sb.append(getVehicle().getRunId()).append(sp);
		sb.append(getVehicle().getConsignor()).append(sp);
		sb.append(getVehicle().getConsignorid()).append(sp);
		sb.append(getVehicle().getGrade()).append(sp);
		sb.append(getVehicle().getAutograde()).append(sp);
		sb.append(getVehicle().getColour()).append(sp);
		// A missing auction or a null flag counts as closed, and so does "1"; any other flag
		// value, such as "0", appends "open".
		if(auction==null || auction.getIsClosed()==null || auction.getIsClosed().equals("1"))
			sb.append("closed").append(sp);
		else
			sb.append("open").append(sp);
		this.vehicleString = sb.toString();
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	@Override
	protected GroupSortObject copy() {
		// Building a fresh wrapper recomputes the search string from the current auction and
		// location lookups; expanded is not carried over, so the copy always starts expanded.
		VehicleGrouppFilterObject vgfo = new VehicleGrouppFilterObject(vehicle);
		vgfo.setGroupType(this.getGroupType());
		vgfo.setTabIndex(this.getTabIndex());
		return vgfo;
	}

	@Override
	public boolean filter(int byGroupType, int byTabIndex, String filterString) {
		// A null vehicle makes the result false before any group, tab or text check runs.
		boolean ret = false;
		if(getVehicle() != null){
			if(filterByGroupType(byGroupType)){
				if(filterByTabIndex(byTabIndex)){
					// A null or empty filter accepts every vehicle that passed the group and tab
					// checks.
					if(filterString == null || filterString.length()==0){
						ret = true;
					}else{
						// Terms are combined with AND: each piece must pass contain against
						// vehicleString, and one miss makes the result false. With filter text "
						// red" (leading space), split yields an empty first term followed by
						// "red", and both are tested.
						String[] aFilterStr = filterString.split("\\s+");
						ret = true;
						if(aFilterStr != null){
							for(String filterStrSplit :aFilterStr){
								if(!contain(vehicleString, filterStrSplit)){
									ret = false;
								}								
							}
						}
					}
				}
			}
		}
		return ret;
	}

	@Override
	public ArrayList<GroupSortUtil.SortDefinition> genSortList() {
		// Keys are added in a fixed order for each group type; a group type outside 0 to 6 returns
		// an empty list.
		ArrayList<GroupSortUtil.SortDefinition> sortDefinitionList = new ArrayList<GroupSortUtil.SortDefinition>();
		if(getGroupType() == 0){
			// Type 0 orders by city, then lane, then auction begin date, then run id.
			GroupSortUtil.SortDefinition sd1 = new GroupSortUtil.SortDefinition(MyLocationList.getCityNameByAuction(getVehicle().getVehListId()), false);
			sortDefinitionList.add(sd1);
			GroupSortUtil.SortDefinition sd2 = new GroupSortUtil.SortDefinition(MyLocationList.getLaneNameByAuction(getVehicle().getVehListId()), false);
			sortDefinitionList.add(sd2);
			Auction auction = MyAuctionList.getMyAuctionList().getAuction(getVehicle().getVehListId());
			// With no auction the date key is left out, so such vehicles get three keys instead of
			// four.
			if(auction != null){
				GroupSortUtil.SortDefinition sd3 = new GroupSortUtil.SortDefinition(auction.getBeginDate(), false);
				sortDefinitionList.add(sd3);
			}
			GroupSortUtil.SortDefinition sd4 = new GroupSortUtil.SortDefinition(true, getVehicle().getRunId(), false);
			sortDefinitionList.add(sd4);
		}else if(getGroupType() == 1){
			// Types 1 and 2 end with run id after make and model, or after year and make.
			GroupSortUtil.SortDefinition sd1 = new GroupSortUtil.SortDefinition(getVehicle().getMake(), false);
			sortDefinitionList.add(sd1);			
			GroupSortUtil.SortDefinition sd2 = new GroupSortUtil.SortDefinition(getVehicle().getModel(), false);
			sortDefinitionList.add(sd2);
			GroupSortUtil.SortDefinition sd3 = new GroupSortUtil.SortDefinition(true, getVehicle().getRunId(), false);
			sortDefinitionList.add(sd3);
		}else if(getGroupType() == 2){
			GroupSortUtil.SortDefinition sd1 = new GroupSortUtil.SortDefinition(getVehicle().getYear(), false);
			sortDefinitionList.add(sd1);			
			GroupSortUtil.SortDefinition sd2 = new GroupSortUtil.SortDefinition(getVehicle().getMake(), false);
			sortDefinitionList.add(sd2);
			GroupSortUtil.SortDefinition sd3 = new GroupSortUtil.SortDefinition(true, getVehicle().getRunId(), false);
			sortDefinitionList.add(sd3);
		}else if(getGroupType() == 3){
			// Types 3 and 4 use year or make, then odometer, with no run id key.
			GroupSortUtil.SortDefinition sd1 = new GroupSortUtil.SortDefinition(getVehicle().getYear(), false);
			sortDefinitionList.add(sd1);			
			GroupSortUtil.SortDefinition sd2 = new GroupSortUtil.SortDefinition(true, getVehicle().getOdometer(), false);
			sortDefinitionList.add(sd2);
		}else if(getGroupType() == 4){
			GroupSortUtil.SortDefinition sd1 = new GroupSortUtil.SortDefinition(getVehicle().getMake(), false);
			sortDefinitionList.add(sd1);			
			GroupSortUtil.SortDefinition sd2 = new GroupSortUtil.SortDefinition(true, getVehicle().getOdometer(), false);
			sortDefinitionList.add(sd2);
		}else if(getGroupType() == 5){
			// Type 5 looks up a proxy-bid dealer name by vehicle id, then falls back on run id,
			// make, model, year and odometer.
			String dealerName = ProxyBidList.getAutoBidDealerName(getVehicle().getVehId());
			GroupSortUtil.SortDefinition sd1 = new GroupSortUtil.SortDefinition(dealerName, false);
			sortDefinitionList.add(sd1);
			GroupSortUtil.SortDefinition sd2 = new GroupSortUtil.SortDefinition(true, getVehicle().getRunId(), false);
			sortDefinitionList.add(sd2);
			GroupSortUtil.SortDefinition sd3 = new GroupSortUtil.SortDefinition(getVehicle().getMake(), false);
			sortDefinitionList.add(sd3);
			GroupSortUtil.SortDefinition sd4 = new GroupSortUtil.SortDefinition(getVehicle().getModel(), false);
			sortDefinitionList.add(sd4);
			GroupSortUtil.SortDefinition sd5 = new GroupSortUtil.SortDefinition(getVehicle().getYear(), false);
			sortDefinitionList.add(sd5);
			GroupSortUtil.SortDefinition sd6 = new GroupSortUtil.SortDefinition(true, getVehicle().getOdometer(), false);
			sortDefinitionList.add(sd6);
		}else if(getGroupType() == 6){
			// Type 6 orders by consignor first, then follows the same city, lane and run id order
			// as type 0 without the date.
			GroupSortUtil.SortDefinition sd1 = new GroupSortUtil.SortDefinition(getVehicle().getConsignor(), false);
			sortDefinitionList.add(sd1);
			
			GroupSortUtil.SortDefinition sd2 = new GroupSortUtil.SortDefinition(MyLocationList.getCityNameByAuction(getVehicle().getVehListId()), false);
			sortDefinitionList.add(sd2);
			GroupSortUtil.SortDefinition sd3 = new GroupSortUtil.SortDefinition(MyLocationList.getLaneNameByAuction(getVehicle().getVehListId()), false);
			sortDefinitionList.add(sd3);
			GroupSortUtil.SortDefinition sd4 = new GroupSortUtil.SortDefinition(true, getVehicle().getRunId(), false);
			sortDefinitionList.add(sd4);
		}
		return sortDefinitionList;
	}

	@Override
	public String getGroupName() {
		// The name stays null when the vehicle is null or the group type is outside 0 to 6.
		String name = null;
		if(getVehicle() != null){
			if(getGroupType() == 0){
				Auction auction = MyAuctionList.getMyAuctionList().getAuction(getVehicle().getVehListId());
				// For Indy users the heading is city and begin date. For other users it is city, "
				// Lane ", lane, then two spaces and the date. A missing auction leaves the date
				// part empty, not "null".
				if(User.getUser().isIndy()) {
					name = MyLocationList.getCityNameByAuction(getVehicle().getVehListId())+ " " + (auction == null?"":auction.getBeginDate());
				} else {
					name = MyLocationList.getCityNameByAuction(getVehicle().getVehListId()) + " Lane " + MyLocationList.getLaneNameByAuction(getVehicle().getVehListId()) + "  " + (auction == null?"":auction.getBeginDate());
				}
			}else if(getGroupType() == 1){
				name = getVehicle().getMake();
			}else if(getGroupType() == 2){
				// Types 2 and 3 share one heading built from the year value, so headings differ
				// from the sort keys only in format.
				name = DateTimeUtil.parseYearMonthString(getVehicle().getYear());
			}else if(getGroupType() == 3){
				name = DateTimeUtil.parseYearMonthString(getVehicle().getYear());
			}else if(getGroupType() == 4){
				name = getVehicle().getMake();
			}else if(getGroupType() == 5){
				// Matches the dealer-name key used as the first type 5 sort key.
				name = ProxyBidList.getAutoBidDealerName(getVehicle().getVehId());
			}else if(getGroupType() == 6){
				name = getVehicle().getConsignor();
			}
		}
		return name;
	}
	
	public VehicleRow toVehicleRow(){ 
		VehicleRow vehicleRow = new VehicleRow();
		// Needs a non-null vehicle, since every field is read through getVehicle without a check.
		Auction auction = MyAuctionList.getMyAuctionList().getAuction(getVehicle().getVehListId());
		final String date= auction==null?null:auction.getBeginDate();
		final String time = auction==null?null:auction.getBeginTime();
		
		final String location = MyLocationList.getLocatioNameByAuction(getVehicle().getVehListId());
		final String lane = MyLocationList.getLaneNameByAuction(getVehicle().getVehListId());
		
		vehicleRow.setVehicleId(getVehicle().getVehId());
		vehicleRow.setAuctionId(getVehicle().getVehListId());
		vehicleRow.setYear(getVehicle().getYear());
		vehicleRow.setMake(getVehicle().getMake());
		vehicleRow.setModle(getVehicle().getModel());
		vehicleRow.setMandatoryBPP(getVehicle().getMandatoryBPP());
		vehicleRow.setBodyyType(getVehicle().getBodytype());
		vehicleRow.setVin(getVehicle().getVin());
		vehicleRow.setOdometer(getVehicle().getOdometer());
		vehicleRow.setMileage_type(getVehicle().getMileage_type());
		vehicleRow.setExterior_color(getVehicle().getColour());
		vehicleRow.setRun(getVehicle().getRunId());
		vehicleRow.setConsignorid(getVehicle().getConsignorid());
		vehicleRow.setConsignorname(getVehicle().getConsignor());
		vehicleRow.setAuction(location);
		vehicleRow.setLane(lane);
		// Date and time are joined with one space; with no auction the start date becomes the text
		// "null null".
		vehicleRow.setStart_date(date +" "+ time);
		vehicleRow.setEngine(getVehicle().getEngine());
		vehicleRow.setTransmission(getVehicle().getTransmission());
		vehicleRow.setSeries(getVehicle().getSeries()); 
		vehicleRow.setPhotoLink(getVehicle().getPhotoLink());
		vehicleRow.setGrade(getVehicle().getGrade());
		vehicleRow.setAutograde(getVehicle().getAutograde());
		return vehicleRow;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getVehicleString() {
		return vehicleString;
	}

	/**
	 * The value set here lasts until a copy rebuilds the string from the vehicle.
	 */
	public void setVehicleString(String vehicleString) {
		this.vehicleString = vehicleString;
	}
	
}
