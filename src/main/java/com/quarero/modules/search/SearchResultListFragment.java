/*
 * Shows vehicle search results for the Keyword argument, keeping only vehicles whose auction is in
 * the shared MyAuctionList. Loading is a chain of callbacks: checkLocationAndAuction, then
 * loadWatchlistAutobid, then the search request, and only the last step fills vehicleArrayList and
 * calls listAndAdapterSetup. The chosen grouping is kept in the static
 * SortOrderUtil.SORT_ORDER_SAVE_LIST, which onCreate reads back.
 */
package com.quarero.modules.search;

import android.os.Bundle;

import com.quarero.R;
import com.quarero.datastructures.lists.MyAuctionList;
import com.quarero.datastructures.lists.Vehicle;
import com.quarero.datastructures.lists.VehicleList;
import com.quarero.modules.common.BaseVehicleListFragment;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.bam.RestSearchVehicle;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestRequest;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.utilities.SortOrderUtil;

import java.util.ArrayList;

public class SearchResultListFragment extends BaseVehicleListFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// SearchResultsFilterFragment reads and writes this same static field, so both fragments
		// share one grouping.
		setGroupType(SortOrderUtil.SORT_ORDER_SAVE_LIST);
	}

	@Override
	protected void loadListData(boolean refresh) {
		super.loadListData(refresh);

		// The dialog is closed on the failure branch below or in the search callback, so it stays
		// up through the watchlist load.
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
	
	@Override
	protected void saveGroupType(int groupType) {
		SortOrderUtil.SORT_ORDER_SAVE_LIST = groupType;
	}

	private void buildAndShowVehicleList() {
		// The search runs in this callback whether or not the watchlist load succeeded, because
		// result is not inspected.
		ServiceUtil.loadWatchlistAutobid(true, true, null, new RestHandler() {
			@Override
			protected void onReturn(RestResult result) {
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

									VehicleList vehicleList = result
											.getResultObject();

									ArrayList<Vehicle> initialVehicleArrayList = vehicleList
											.getVehicles();
									ArrayList<Vehicle> filteredVehicleArrayList = new ArrayList<Vehicle>();
									// A vehicle is kept only if its list id is a key in the
									// auctions map; for example, list id 12 is dropped when
									// auctions has no entry for 12.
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
									// The inherited list is replaced before listAndAdapterSetup
									// builds the view from it.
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
	public boolean onQueryTextSubmit(String s) {
		Log.i(getClass().getName(), "onQueryTextSubmit: " + s);
		// Returning false leaves the submitted query to the default search view handling.
		return false;
	}
	
}
