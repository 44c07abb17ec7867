/*
 * Shows a swipeable pager of vehicle detail pages over a row array held in a static field, which
 * callers fill with setVehicleRow before this fragment builds its view. onCreateView reads the
 * "vehicleId" argument and the optional "purpose" argument, then picks the index of the matching
 * row as the starting page. It then waits on two chained asynchronous calls, the watchlist/autobid
 * load and then checkLocationAndAuction, before it creates the adapter and wires up the pager.
 * Page selections feed analytics through logGA, and dragging past either end of the pager raises a
 * "no more vehicles" toast.
 */
package com.quarero.modules.runlist;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.MyLocationList;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.common.WatchUpdateListener;
import com.quarero.modules.livesale.BiddingScreenFragment;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.Log;

import java.util.HashMap;

public class VdpSwipeFragment extends BaseFragment implements ViewPager.OnPageChangeListener{

	private VehicleStatePagerAdapter vehicleStatePagerAdapter;
	/**
	 * Static, so every instance shares it and it outlives any one fragment; whatever was set last
	 * is what the next view is built from.
	 */
	private static VehicleRow[] vehicleRow;
	private CustomViewPager mViewPager;
	private View rootView;
	private String vehicleId;
	private Integer tabIndex;
	private String purpose="detail";
	/**
	 * Index of the row whose id matches the "vehicleId" argument; it stays 0 when no row matches
	 * or no id is given, so the pager then opens on the first vehicle.
	 */
	private int current_position;
	private WatchUpdateListener watchUpdateListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static void setVehicleRow(VehicleRow[] vehicleInfo){
		vehicleRow = vehicleInfo;
	}

	public static VehicleRow[] getVehicleRow(){
		return vehicleRow;
	}

	@Override
	public View getView() {
		return rootView;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_vdp_swipe, container, false);

		Bundle b = getArguments();
		if (b != null) {
			vehicleId = b.getString("vehicleId");

			if(vehicleRow!=null){
				for(int i=0; i<vehicleRow.length; i++){
					Log.i(getClass().getName(), "vehicleRow:" + vehicleRow[i].getYear() 
							+ ",make:" + vehicleRow[i].getMake() 
							+ ",model:"+vehicleRow[i].getModle()
							+ ",run:"+vehicleRow[i].getRun()
							+ ",consignerid:"+vehicleRow[i].getConsignorid()
							+ ",consignername:"+vehicleRow[i].getConsignorname());

				}
			}
			String purposeTemp = b.getString("purpose");
			if (purposeTemp != null) {
				purpose = purposeTemp;
			}

			// The linear search stops at the first match, so with duplicate ids the earliest row
			// wins. For rows with ids A, B, C and the argument "B", the pager opens at index 1 and
			// logGA(1) is called here. The page listener is attached only after setCurrentItem, so
			// onPageSelected never fires for this first page.
			if (vehicleRow != null && vehicleId != null) {
				for (int i = 0; i < vehicleRow.length; i++) {
					if (vehicleRow[i].getVehicleId().equals(vehicleId)) {
						current_position = i;
						// for GA tracking
						logGA(i);
						break;
					}
				}
			}
		}
		showProgressDialog(R.string.settings_webview_loading);
		// Captured because inside the anonymous handlers "this" refers to the handler, not the
		// fragment, and the pager needs the fragment as its page change listener.
		final VdpSwipeFragment fragment = this;
		ServiceUtil.loadWatchlistAutobid(true, false, null, new RestHandler() {
			@Override
			protected void onReturn(RestResult result) {
				checkLocationAndAuction(new RestHandler() {
					@Override
					public void onReturn(RestResult checkResult) {
						if (getActivity() != null) {
							// The watch update listener is read when the adapter is built, so
							// setWatchUpdateListener has to run before this callback fires for the
							// pages to get it.
							vehicleStatePagerAdapter = new VehicleStatePagerAdapter(getChildFragmentManager(), vehicleRow, vehicleId, purpose, watchUpdateListener);
							mViewPager = (CustomViewPager) rootView.findViewById(R.id.pager);
							mViewPager.setAdapter(vehicleStatePagerAdapter);	
							mViewPager.setCurrentItem(current_position);	
							mViewPager.setOnPageChangeListener(fragment);
							dismissProgressDialog();
						}		
					}
				});
			}
		});
		return rootView;
	}

	@Override
	public void fromNextFragment(String tag, HashMap<String, Object> hashMap) {
		if (hashMap != null) {
			Object aim_status_obj = hashMap.get("aim_status");

			if (aim_status_obj != null
					&& aim_status_obj.toString().equals("timeout")) {
			}
		}
		
		if (vehicleStatePagerAdapter != null) {
			vehicleStatePagerAdapter.fromNextFragment(tag, hashMap);
		}
	}

	@Override
	public void onDestroy(){
	
		super.onDestroy();
	}

	@Override
	public void onPageSelected(int pos) {
		logGA(pos);
	}
	
	/**
	 * Guards the index against the array bounds and requires the main activity and its lifecycle
	 * manager; with a 3-row array, pos 3 or -1 logs nothing. The lot event goes out only while a
	 * BiddingScreenFragment is registered, but the screen hit goes out whenever the guard passes.
	 */
	private void logGA(int pos) {
		if (vehicleRow != null && pos >= 0 && pos < vehicleRow.length && getMainActivity() != null && getMainActivity().getLifecycleManager() != null) {
			VehicleRow vehicle = vehicleRow[pos];
			// Lot tracking
			if (getMainActivity().getLifecycleManager().getSpecifyFragment(BiddingScreenFragment.class) != null) {
				String cityName = MyLocationList.getLocatioNameByAuction(vehicle.getAuctionId());
				String laneName = MyLocationList.getLaneNameByAuction(vehicle.getAuctionId());
				Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_LIVE), "Load VDP", 
						cityName + " " + laneName + " " + vehicle.getVehicleId());
			}
			
			Liveblock.getLiveblock().trackingScreen(getString(R.string.GAI_SCREEN_VDP));
		}
	}
	

	@Override
	public void onPageScrollStateChanged(int status) {
		currentPageScrollStatus = status;
		
	}

	private int currentPageScrollStatus;
	
	/**
	 * A zero pixel offset on the first or last page while dragging means the user is pulling past
	 * an edge. The adapter is used without a null check, which holds because this listener is
	 * attached only after the adapter is set.
	 */
	@Override
	public void onPageScrolled(int currentPosition, float positionOffset,
			int positionOffsetPixels) {
		if (currentPosition == 0) {
			if (positionOffsetPixels == 0) {
				if (currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING)
					showToastText(getString(R.string.no_more_vehicles));
			}
		} else if (currentPosition == (vehicleStatePagerAdapter.getCount() - 1)) {
			if (positionOffsetPixels == 0) {
				if (currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING)
					showToastText(getString(R.string.no_more_vehicles));
			}
		}
		
	}

	public void setWatchUpdateListener(WatchUpdateListener mListener){
		watchUpdateListener = mListener;
	}
}
