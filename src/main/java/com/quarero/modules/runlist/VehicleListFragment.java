/*
 * Loads and shows the run list of vehicles for one or more sales whose ids arrive as the
 * "saleIdList" argument, using the list machinery of BaseVehicleListFragment. loadListData checks
 * the ids and records a tracking event. For several sales it refreshes location and auction data;
 * for a single sale it refreshes that sale's schedule. buildAndShowVehicleList then chains the
 * watchlist/autobid load with the lot list request and hands the vehicles to the base list setup.
 * The user type decides which overlay appears, which row layout is used and whether swipe, watch
 * and autobid icons are on.
 */
package com.quarero.modules.runlist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.MyLocationList;
import com.quarero.datastructures.lists.Vehicle;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseVehicleListFragment;
import com.quarero.modules.common.TutorialUtil;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.bam.RestSaleSchedule;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestRequest;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.utilities.SortOrderUtil;

import java.util.ArrayList;

public class VehicleListFragment extends BaseVehicleListFragment {

	private String[] saleIdList;
	/**
	 * "laneList" makes the tracking label include the lane name; any other value labels the event
	 * "ALL LANES" instead.
	 */
	private String comeFrom = "laneList";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		comeFrom = (b == null) ? null : b.getString("comeFrom");

		if (comeFrom == null) {
			comeFrom = "laneList";
		}
		
		// Stays null without arguments; loadListData and handleUpdateMessage treat a null list and
		// an empty list the same way.
		saleIdList = ((b != null) ? b.getStringArray("saleIdList") : null);
		
		this.setPurpose("detail");
		this.setGroupType(SortOrderUtil.SORT_ORDER_RUN_LIST);
		this.setLastUpdatedEnable(false);
		this.setEmptyTextEnable(false);
	}

	@Override
	protected void loadListData(final boolean refresh) {
		super.loadListData(refresh);
		
		// The progress dialog has not been shown yet, so nothing needs dismissing. Indy users are
		// sent back to the previous fragment, while others stay on the empty list with the toast.
		if (saleIdList == null || saleIdList.length == 0) {
			if (User.getUser().isIndy()) {
				showToastText("Sale doesn't exit anymore!");
				backToPreviousFragment();
				return;
			} else {
				showToastText("No Vehicle Imported!");
				return;
			}
		} 
		
		showProgressDialog(getString(R.string.vehicle_list_loading));
		// Only the first sale id feeds the city and lane names used in the tracking label.
		String cityName = MyLocationList.getLocatioNameByAuction(saleIdList[0]);
		if (comeFrom.equals("laneList")) {
			String laneName = MyLocationList.getLaneNameByAuction(saleIdList[0]);
			Liveblock.getLiveblock().trackingEvent("Load runlist", cityName + " " + laneName);
		} else {
			Liveblock.getLiveblock().trackingEvent("Load runlist", cityName + " ALL LANES");
		}

		// With more than one sale, only location and auction data are checked before the lots are
		// fetched, and the inverse of refresh is passed along.
		if (saleIdList.length > 1) {
			checkLocationAndAuction(new RestHandler() {
				@Override
				public void onReturn(RestResult result) {
					buildAndShowVehicleList(refresh);
				}
			}, !refresh);
		} else {
			int saleId;
			// A single id must parse as an int. An id such as "abc" ends here: the dialog shown
			// above is dismissed and the same empty-list handling applies.
			try {
				saleId = Integer.parseInt(saleIdList[0]);
			} catch (Exception e) {
				dismissProgressDialog();
				if (User.getUser().isIndy()) {
					showToastText("Sale doesn't exit anymore!");
					backToPreviousFragment();
					return;
				} else {
					showToastText("No Vehicle Imported!");
					return;
				}
			}
			RestRequest requestSingleAuction = new RestRequest();
			// Requests a refreshed schedule for this one auction; the result is not inspected, and
			// the list is built in either case.
			requestSingleAuction.setParams("refresh", "1", "auctionId", ""+saleId);

			new RestSaleSchedule().call(null, requestSingleAuction, new RestHandler() {
				@Override
				protected void onReturn(RestResult result) {
					buildAndShowVehicleList(refresh);
				}
			});
		}
	}

	/**
	 * The lot request starts only after the watchlist/autobid call returns, and the dialog is
	 * dismissed when the lots come back, whether the request succeeded or not.
	 */
	private void buildAndShowVehicleList(final boolean refresh) {
		ServiceUtil.loadWatchlistAutobid(false, false, null, new RestHandler() {
			@Override
			protected void onReturn(RestResult result) {
				ServiceUtil.getLotListBySaleList(refresh, saleIdList, new RestHandler<ArrayList<Vehicle>>() {
					@Override
					protected void onReturn(RestResult<ArrayList<Vehicle>> result) {
						dismissProgressDialog();

						///////////////////////  BEGIN Show overlay  ///////////////////////////
						if (User.getUser().isIndy()) {
							showOverlayIndy();
						} else {
							showOverlay(R.drawable.overlay_runlist, "RunList");
						}
						///////////////////////  END Show overlay  ///////////////////////////

						if (result.isSuccess()) {
							// Replaces the base class's vehicle list before listAndAdapterSetup
							// builds the adapter from it.
							vehicleArrayList = result.getResultObject();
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
	protected void saveGroupType(int groupType) {
		// Writes a static shared setting, so the chosen grouping carries over to later instances
		// in the same process.
		SortOrderUtil.SORT_ORDER_RUN_LIST = groupType;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Log.i(getClass().getName(), "onQueryTextSubmit: " + query);
		Liveblock.getLiveblock().trackingEvent("Filter Runlist", query);
		// Returning false leaves the query to the SearchView's default handling; this method only
		// records the query for tracking.
		return false;
	}

	@Override
	protected void onItemClickCallback(int itemId) {
		switch (itemId) {
		case R.id.action_refresh_vehicle_list:
			Liveblock.getLiveblock().trackingEvent("Refresh LocationList", "SEARCH TAB");
			break;
		}
	}

	@Override
	protected void onSortingItemClickCallback(int sortingItemIndex) {
		String gaCategory = getString(R.string.GAI_EVENT_ACTION_SORT_RUNLIST);
		if (sortSelectionStr != null) {
			Liveblock.getLiveblock().trackingEvent(gaCategory, sortSelectionStr);
		}
	}
	
	/**
	 * Shown only when a main activity exists and the "LaneList" tutorial flag allows it;
	 * dismissing the dialog in any way stores false under that same key.
	 */
	private void showOverlayIndy() {
		if (getMainActivity() == null || !TutorialUtil.showToturial("LaneList")) {
			return;
		}

		final Dialog dialog = new android.app.Dialog(getMainActivity());
		dialog.getWindow().setGravity(Gravity.FILL);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.help_overlay_pickles_sale_list);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				TutorialUtil.saveToturial("LaneList", false);
			}
		});
		
		LinearLayout controller = (LinearLayout) dialog.findViewById(R.id.control_layout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Pins the control block to the top right, 125 dp below the top.
		params.topMargin = CommonUtil.dpToPx(125);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		controller.setLayoutParams(params);

		Button buttonClose = (Button) dialog.findViewById(R.id.buttonClose);

		ViewGroup.MarginLayoutParams closeButtonParams = (ViewGroup.MarginLayoutParams) buttonClose.getLayoutParams();
		// Puts the close button's top edge 70 dp above the screen height, and the next line
		// centres it horizontally. For a 1080 px wide screen, a converted button width of 300 and
		// 70 dp as 210 px, the left margin is (1080 - 300) / 2 - 105 = 285.
		closeButtonParams.topMargin = getScreenHeight() - CommonUtil.dpToPx(70);
		closeButtonParams.leftMargin = (getScreenWidth() - CommonUtil.dpToPx(buttonClose.getWidth()))/2 - CommonUtil.dpToPx(70)/2;
		buttonClose.setLayoutParams(closeButtonParams);

		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	@Override
	protected int getVehicleItemResourceId() {
		// Adesa users get the run-list row layout; all other users keep the base layout.
		return User.getUser().isAdesa() ? R.layout.vehicle_item_runlist : super.getVehicleItemResourceId();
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
	public boolean handleUpdateMessage() {
		boolean needUpdate = false;
		if (this.saleIdList == null || this.saleIdList.length == 0) {
			return needUpdate;
		}
	    // Only the first sale's key is checked, even when several sales are listed. Any non-null
	    // entry counts as an update and triggers a refreshing reload.
	    Object updates = DataManager.getUpdateMessages("RUN_UPDATE_" + saleIdList[0]);
	    	    
	    if (updates != null) {
	    	needUpdate = true;
	    }

	    if (needUpdate) {
	    	loadListData(true);
	    }
	    
	    return needUpdate;
	}
}
