/*
 * Shows search results for a keyword in an "All Sales" tab and an "In Sales Today" tab, and adds
 * the keyword to the totals line. Loading follows a chain of callbacks: checkLocationAndAuction,
 * then the watchlist load, then the search. Vehicles without a MyAuctionList entry are then
 * dropped and listAndAdapterSetup runs. Each vehicle is wrapped in a
 * SearchVehicleGrouppFilterObject, whose filterByTabIndex puts it in a tab by comparing today's
 * date with its auction's begin date. The isTab flag is shared by that filter and onVehicleParsed,
 * so the keyword is appended to the totals text at most once.
 */
package com.quarero.modules.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.Auction;
import com.quarero.datastructures.lists.MyAuctionList;
import com.quarero.datastructures.lists.Vehicle;
import com.quarero.datastructures.lists.VehicleList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseVehicleListFragment;
import com.quarero.modules.common.VehicleGrouppFilterObject;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.bam.RestSearchVehicle;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestRequest;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.DateTimeUtil;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.utilities.SortOrderUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SearchResultsFilterFragment extends BaseVehicleListFragment {
	private TextView totalsItem;
	/**
	 * Set when the watchlist load returns; onVehicleParsed trims it, so it must be set before any
	 * vehicle is parsed.
	 */
	private String keyword;
	/**
	 * Set true by onVehicleParsed after it appends the keyword, and by filterByTabIndex when tab 1
	 * is filtered; while true, no keyword is appended.
	 */
	boolean isTab = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setGroupType(SortOrderUtil.SORT_ORDER_SAVE_LIST);
		setLastUpdatedEnable(true);
		setEmptyTextEnable(true);
		setDisableGroupingIfNoData(true);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_search_results_filter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);
		totalsItem = (TextView) rootView.findViewById(R.id.totalsItem);
		return rootView;
	}

	@Override
	protected void loadListData(boolean refresh) {
		super.loadListData(refresh);

		showProgressDialog(R.string.vehicle_list_loading);
		checkLocationAndAuction(new RestHandler() {
			@Override
			public void onReturn(RestResult result) {
				if (result.isSuccess()) {
					buildAndShowVehicleList();
				} else {
					showAlertBox(result.getErrorDesc());
					dismissProgressDialog();
				}
			}
		});
	}

	private void buildAndShowVehicleList() {
		ServiceUtil.loadWatchlistAutobid(true, true, null, new RestHandler() {
			@Override
			protected void onReturn(RestResult result) {
				Bundle bundle = getArguments();
				// Only the displayed keyword has %20 turned into spaces, so "red%20truck" shows as
				// "red truck"; the request below still sends the raw argument.
				keyword = bundle.getString("Keyword").replace("%20", " ");
				Log.i("Keyword", keyword);
				RestRequest restRequest = new RestRequest(true);
				restRequest.setParams("searchStr", getArguments().getString(
						"Keyword"));
				RestSearchVehicle restSearchVehicle = new RestSearchVehicle();
				restSearchVehicle.call(null, restRequest,
						new RestHandler<VehicleList>() {
							@Override
							public void onReturn(
									RestResult<VehicleList> result) {
								dismissProgressDialog();
								changeLastUpdated();
								if (result.isSuccess()) {
									// The overlay is shown only after a successful search, not on
									// an error.
									showOverlay(R.drawable.overlay_search,
											"NewSearch");
									VehicleList vehicleList = result
											.getResultObject();

									ArrayList<Vehicle> initialVehicleArrayList = vehicleList
											.getVehicles();
									ArrayList<Vehicle> filteredVehicleArrayList = new ArrayList<Vehicle>();
									// A vehicle is kept only if its list id is a key in
									// MyAuctionList's auctions map; filterByTabIndex relies on
									// this, because it looks the auction up again by the same id.
									for (Vehicle vehicle : initialVehicleArrayList) {
										if (MyAuctionList
												.getMyAuctionList().auctions
												.get(Integer
														.valueOf(vehicle
																.getVehListId())) != null) {

											filteredVehicleArrayList
													.add(vehicle);
										}
										Log.i(getClass().getName(),
												"vehicleArrayList"
														+ String.valueOf(vehicleArrayList));
									}
									vehicleArrayList = filteredVehicleArrayList;
									listAndAdapterSetup();
								} else {
									showAlertBox(result.getErrorDesc());
								}
							}
						});
			}
		});
	}

	@Override
	protected void showEmptyText(int vehicleCount) {
		if (vehicleCount == 0) {
			// Index 0 is "All Sales", in the order getTabHostItems builds the tabs.
			if (getCurrentHostTabIndex() == 0) {
				setEmptyText("You have no vehicles on your All Sales List");
			} else {
				setEmptyText("You have no vehicles scheduled for today");
			}
		}
	}

	@Override
	protected boolean isTabHostEnabled() {
		return true;
	}

	@Override
	protected ArrayList<String> getTabHostItems() {
		ArrayList<String> tabHostItems = new ArrayList<String>();
		tabHostItems.add("All Sales");
		tabHostItems.add("In Sales Today");
		return tabHostItems;
	}

	@Override
	protected void onTabHostChanged(int tabIndex) {
	}

	@Override
	protected boolean isTotalsEnabled() {
		return true;
	}

	@Override
	protected boolean isHeaderCountEnable() {
		return true;
	}

	@Override
	protected void saveGroupType(int groupType) {
		SortOrderUtil.SORT_ORDER_SAVE_LIST = groupType;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Log.i(getClass().getName(), "onQueryTextSubmit: " + query);
		return false;
	}

	@Override
	protected VehicleGrouppFilterObject genVehicleGrouppFilterObject(Vehicle vehicle) {
		return new SearchVehicleGrouppFilterObject(vehicle);
	}
	
	protected class SearchVehicleGrouppFilterObject extends VehicleGrouppFilterObject{
		public SearchVehicleGrouppFilterObject(Vehicle vehicle){
			super(vehicle);
		}
		@Override
		protected boolean filterByTabIndex(int idx){
			boolean isFiltered = true;
			// Tab 1 keeps a vehicle only when today's MM/dd/yyyy string equals the auction's begin
			// date string exactly, so a begin date written with a one-digit month never matches.
			// Any other index keeps every vehicle.
			if (idx == 1) {
				isTab = true;
	            Calendar calendar = Calendar.getInstance();
	        	SimpleDateFormat mdformat = new SimpleDateFormat("MM/dd/yyyy");
	        	String currentDate =  mdformat.format(calendar.getTime());
				Auction auction = MyAuctionList.getMyAuctionList()
					.getAuction(getVehicle().getVehListId());
				String auctionDate = auction.getBeginDate();
				// For this organisation id, today's date is reformatted with a DateTimeUtil helper
				// before the comparison; on ParseException the stack trace is printed and the
				// MM/dd/yyyy string is compared as it is.
				if(User.getUser().getOrgId().equals("10075")){
					try {
						currentDate = DateTimeUtil.parseDateToPrintStringPickles(currentDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				Log.i("current date", currentDate);
				Log.i("auction date", auctionDate);
				isFiltered = currentDate.equals(auctionDate);
			} else {
				isFiltered = true;
			}
			return isFiltered;
		}
	}
	@Override
	protected void initializeTotalsView(View rootView) {
		super.initializeTotalsView(rootView);
	}

	@Override
	protected void onVehicleParsed(int row, ArrayList<VehicleGrouppFilterObject> newData) {
		super.onVehicleParsed(row, newData);
		// Runs only until isTab is set. Each run of spaces in the trimmed keyword becomes one
		// space, so " red   truck " is appended as "red truck" after a single space.
		if (isTab == false) {
			totalsItem.setText(totalsItem.getText() + " "
					+ keyword.trim().replaceAll(" +", " "));
			totalsItem.setEllipsize(TextUtils.TruncateAt.END);
			isTab = true;
		}
	}

	@Override
	protected int getVehicleItemResourceId() {
		// The same user check that turns on swipe, the watch icon and the autobid icon picks the
		// run-list row layout; other users get the base layout.
		return User.getUser().isAdesa()
				? R.layout.vehicle_item_runlist
						: super.getVehicleItemResourceId();
	}

	@Override
	public boolean isSwipeEnable() {
		return User.getUser().isAdesa();
	}

	@Override
	public boolean isWatchIconEnable() {
		return User.getUser().isAdesa();
	}

	@Override
	public boolean isAutobidIconEnable() {
		return User.getUser().isAdesa();
	}

	@Override
	public boolean isMiniIconNotesEnable() {
		return false;
	}

	@Override
	protected void onSortingItemClickCallback(int sortingItemIndex) {
		String gaCategory = getString(R.string.GAI_EVENT_ACTION_SORT_RUNLIST);
		// A tracking event is sent only when a sort selection string is set; sortingItemIndex
		// itself is not used.
		if (sortSelectionStr != null) {
			Liveblock.getLiveblock().trackingEvent(gaCategory,
					sortSelectionStr);
		}
	}

	@Override
	public boolean handleUpdateMessage() {
		// An update message reloads the whole list with refresh set, and true reports that the
		// message was handled.
		loadListData(true);
		return true;
	}
}
