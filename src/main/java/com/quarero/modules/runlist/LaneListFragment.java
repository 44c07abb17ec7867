/*
 * Shows the lanes of one location as a sorted list and keeps that list current as sale updates
 * arrive. Each lane becomes a row map holding its name, IDs, title, subtitle, icon and parsed
 * start time, plus watch counts added by displayLaneList before a new LaneListAdapter is built.
 * onResume and handleUpdateMessage both rebuild rows in the same order: buildListViewData, then
 * displayLaneList. The watched checkbox state lives in SortOrderUtil and is passed back to the
 * previous fragment through forPreviousData. The location comes from the "LocationID" argument,
 * which is the key used to look up lanes in MyLocationList.
 */
package com.quarero.modules.runlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.R;
import com.quarero.datastructures.lists.Lane;
import com.quarero.datastructures.lists.MyLocationList;
import com.quarero.datastructures.lists.WatchList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.core.BaseActivity;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.utilities.SortOrderUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class LaneListFragment extends BaseFragment implements ListenerManager.SaleScheduleListener{

	/**
	 * Row maps for the list, rebuilt by buildListViewData and shared with the adapter built in
	 * displayLaneList.
	 */
	private ArrayList<HashMap<String, Object>> laneListViewData = new ArrayList<HashMap<String,Object>>();
	private TextView emptyView;
	public ListView laneListView;
	private View laneListViewBackground;
	private int LocationID;
	private LaneListAdapter laneListAdapter;
	private CheckBox watchlist_checkbox;
	/**
	 * Set once the user taps the checkbox, so forPreviousData can tell the previous fragment that
	 * the filter changed.
	 */
	private boolean watchCheckboxChanged = false;
	private Button next;
	/**
	 * Flag shared with the list adapter so it can decide whether to hide the keyboard after
	 * filtering.
	 */
	public boolean hideKeyboard = false;

	@Override
	public void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);

		Bundle bundle = getArguments();
		// Without arguments the fragment falls back to location key 0.
		LocationID = bundle == null ? 0 : bundle.getInt("LocationID");

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		laneListViewBackground = inflater.inflate(R.layout.fragment_lane_list, container, false);

		laneListView = (ListView)laneListViewBackground.findViewById(R.id.LaneListView);
		emptyView = (TextView)laneListViewBackground.findViewById(android.R.id.empty);
		watchlist_checkbox = (CheckBox)laneListViewBackground.findViewById(R.id.watchlist_checkbox);

		// Layouts without the checkbox skip the header setup, and watch counts stay at zero.
		if (watchlist_checkbox != null) {
			if (!User.getUser().isAdesa()) {
				View filterHeaderInclude = laneListViewBackground.findViewById(R.id.filterHeaderInclude);
				if (filterHeaderInclude != null) {
					filterHeaderInclude.setVisibility(View.GONE);
				}
			}

			((TextView)laneListViewBackground.findViewById(R.id.list_header)).setText("Lanes");

			// Restores the last watched-only choice, which is kept in a static field rather than
			// in the fragment.
			watchlist_checkbox.setChecked(SortOrderUtil.RUNLIST_LOCATION_WATCHED);

			watchlist_checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					watchCheckboxChanged = true;
					// Filtering with an empty string applies only the watched rule, because there
					// is no search text.
					SortOrderUtil.RUNLIST_LOCATION_WATCHED = watchlist_checkbox.isChecked();
					((LaneListAdapter)laneListView.getAdapter()).getFilter().filter("");
				}
			});
		}

		return laneListViewBackground;
	}

	@Override
	protected HashMap<String, Object> forPreviousData() {
		// Null tells the previous fragment there is nothing to refresh; a map is sent only after
		// the checkbox has been tapped.
		HashMap<String, Object> dataBack = null;

		if (watchCheckboxChanged) {
			dataBack = new HashMap<String, Object>();
			dataBack.put("watchCheckboxChanged", watchCheckboxChanged);
		}

		return dataBack;
	}

	@Override
	public void onResume(){
		super.onResume();

		// Skips the rebuild while the fragment is hidden or detached, since getActivity() is
		// needed for the progress dialog.
		if(!isHidden()&&isAdded()){
			((BaseActivity)getActivity()).showProgressDialog("Loading...");

			// Checks for pending sale updates first; if any exist, a refresh starts and rebuilds
			// the list again when it returns.
			handleUpdateMessage();

			buildListViewData();
			displayLaneList();

			((BaseActivity)getActivity()).dismissProgressDialog();

		}

	}

	@Override
	public View getView(){
		return laneListViewBackground;
	}

	public void buildListViewData(){
		// Reused across passes: after each row is added, a new map replaces it so later puts do
		// not change stored rows.
		HashMap<String,Object> laneListItem = new HashMap<String,Object>();

		String locationTitle = MyLocationList.getMyLocationList().locations.get(LocationID).getName();
		laneListViewData = new ArrayList<HashMap<String, Object>>();

		for(Lane laneItem : MyLocationList.getMyLocationList().locations.get(LocationID).lanes)
		{
			String titleTextHolder;
			// A missing vehicle total shows as "(0)", giving titles like "<location> - Lane 3
			// (12)".
			if(laneItem.totalVehicle != null)
				titleTextHolder = locationTitle + " - Lane " + laneItem.getName() + " (" + laneItem.totalVehicle + ")";
			else
				titleTextHolder = locationTitle + " - Lane " + laneItem.getName() + " (0)";

			laneListItem.put("LaneName", laneItem.getName());
			laneListItem.put("LaneID", laneItem.getLaneId());
			laneListItem.put("Title", titleTextHolder);
			laneListItem.put("AuctionID", laneItem.getAuctionId());

			if (laneItem.auctionToday)
				laneListItem.put("ImageUri",  R.drawable.icon_location_onsale);
			else
				laneListItem.put("ImageUri",  R.drawable.icon_location_nosale);

			if(laneItem.hasAuction)
			{
				String tempSubtitleHolder = "Start Time: " + laneItem.auctionBeginDate + " - " + laneItem.auctionBeginTime;

				//turn date and time into a time format
				String translateDateTime = laneItem.auctionBeginDate + " " + laneItem.auctionBeginTime;
				// The pattern expects a month/day/year date, a 12-hour time with an AM/PM marker
				// and a time zone; English locale keeps the marker parse stable.
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyy hh:mm aa zzz", Locale.ENGLISH);
				Date date;

				try
				{
					date = dateFormat.parse(translateDateTime);
					laneListItem.put("DateTime", date);
				} catch (ParseException e) {
					Log.i("LaneListFragment", "date tranlating faild");
					e.printStackTrace();
				}

				// Only the string "1" counts as closed; any other value shows "(Open)".
				if(laneItem.isClosed.equals("1"))
				{
					tempSubtitleHolder += " (Closed)";
				} else {
					tempSubtitleHolder += " (Open)";
				}

				// Non-empty branding goes on its own line above the start time, separated by CRLF.
				if((laneItem.laneBranding != null) && !laneItem.laneBranding.equals("")) tempSubtitleHolder = laneItem.laneBranding + "\r\n" + tempSubtitleHolder;

				laneListItem.put("Subtitle", tempSubtitleHolder);
			} else {
				laneListItem.put("Subtitle", "No Upcoming Sale");
			}

			// Lanes with no sale are kept too, under the fixed subtitle "No Upcoming Sale".
			laneListViewData.add(laneListItem);	//add anyway
			laneListItem = new HashMap<String, Object>();

			//Sort the list by date time
			ArrayList<HashMap<String, Object>> noUpComingSaleItems = new ArrayList<HashMap<String, Object>>();
			Iterator<HashMap<String, Object>> itemIterator = laneListViewData.iterator();
			while(itemIterator.hasNext())
			{
				HashMap<String, Object> item = itemIterator.next();
				// Rows are split by matching the exact subtitle text, so the subtitle set above
				// must stay in sync with this check.
				if (item.get("Subtitle").equals("No Upcoming Sale")) {
					noUpComingSaleItems.add(item);
					itemIterator.remove();
				}
			}

			Log.i("LaneListFragment", "DEBUG");

			// Earlier DateTime first; for equal times, lane names compare numerically when both
			// parse as integers ("2" before "10"), otherwise as strings. Items without DateTime
			// sort after those that have one.
			Collections.sort(laneListViewData, new Comparator<HashMap<String, Object>>() {

				@Override
				public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
					Date itemA = (Date)lhs.get("DateTime");
					Date itemB = (Date)rhs.get("DateTime");
					// When only one side has a date, the dated one comes first: a null lhs returns
					// 1 and a null rhs returns -1.
					int sComp = (itemA == null || itemB == null) ? (itemA == null ? (itemB == null ? 0 : 1) : -1) : itemA.compareTo(itemB);

					if (sComp == 0) {
						String laneA = (String)lhs.get("LaneName");
						String laneB = (String)rhs.get("LaneName");

						try {
							int iA = Integer.parseInt(laneA);
							int iB = Integer.parseInt(laneB);

							sComp = iA - iB;
						} catch (NumberFormatException nfe) {
							// If either name is not an integer, both compare as strings, so "2" vs
							// "A" uses character order.
							sComp = laneA.compareTo(laneB);
						}
					}

					return sComp;
				}
			});

			// Rows with no sale are sorted by LaneID string and added after every dated row.
			if(noUpComingSaleItems.size() != 0)
			{
				//rearrange noUpComingSaleItems
				Collections.sort(noUpComingSaleItems, new Comparator<HashMap<String, Object>>() {

					@Override
					public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
						String laneA = (String)lhs.get("LaneID");
						String laneB = (String)rhs.get("LaneID");
						return laneA.compareTo(laneB);
					}

				});
				//appending
				laneListViewData.addAll(noUpComingSaleItems);
			}

		}// end of component lanes of a single location

	}

	public void displayLaneList(){

		// Adds the watch counts for each row; they stay 0 when the layout has no checkbox.
		for (HashMap<String, Object> valuePair : laneListViewData) {
			int auctionId;
			int watchedCount = 0;
			int watchedCountAutoBid = 0;

			if (watchlist_checkbox != null) {
				// AuctionID must be an Integer here; it is turned into a string key for the
				// WatchList lookup.
				auctionId = (Integer)valuePair.get("AuctionID");

				watchedCount = WatchList.getWatchListCountLane(String.valueOf(auctionId), false);
				watchedCountAutoBid = WatchList.getWatchListCountLane(String.valueOf(auctionId), true);
			}

			valuePair.put("watchedCount", watchedCount);
			valuePair.put("watchedCountAutoBid", watchedCountAutoBid);
		}

		// A new adapter is built on each call, so the list always shows the latest
		// laneListViewData.
		laneListAdapter = new LaneListAdapter(getActivity(), this, laneListViewData);

		laneListView.setAdapter(laneListAdapter);

	}

	private void setListOnClickListener(){

		laneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Log.i("LaneListFragment", "Lane ID is: " + laneListViewData.get(position).get("LaneID"));
				Log.i("LaneListFragment", "AuctionID is: " + laneListViewData.get(position).get("AuctionID"));

				VehicleListFragment locationVehicleListFragment = new VehicleListFragment();
				Bundle bundle = new Bundle();
				// The vehicle list gets a one-element sale list holding only the tapped lane's
				// auction ID.
				String[] saleIdList = {laneListViewData.get(position).get("AuctionID").toString()};
				bundle.putStringArray("saleIdList", saleIdList);
				bundle.putString("comeFrom", "laneList");
				locationVehicleListFragment.setArguments(bundle);

				appendToNavigator(locationVehicleListFragment, false);

			}

		});
	}

	private void setListOnLongClickListener(){

		laneListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Returning true consumes the long press so no click follows; rows without an
				// AuctionID return false and keep default handling.
				if(laneListViewData.get(position).get("AuctionID") != null)
				{
					Bundle bundle = new Bundle();

					bundle.putInt("auctionId", (Integer) laneListViewData.get(position).get("AuctionID"));

					LaneConsignorsInfoFragment laneConsignorsInfoFragment = new LaneConsignorsInfoFragment();
					laneConsignorsInfoFragment.setArguments(bundle);

					appendToNavigator(laneConsignorsInfoFragment, false);

					return true;
				}

				return false;
			}

		});

	}

	protected boolean isWatchChecked() {
		// Layouts without the checkbox always report unchecked, which turns off watched-only
		// filtering.
		return (watchlist_checkbox == null) ? false : watchlist_checkbox.isChecked();
	}

	public void setEmptyViewText(String s) {
		emptyView.setText(s);
	}

	@Override
	public void updateSaleSchedule() {
		// Reacts only while this fragment is on top of the stack, so hidden instances don't start
		// refreshes.
		if(getLifecycleManager().isTopInStack(getClass()))
		{
			handleUpdateMessage();	//check out the location info update first
		}
	}

	private void handleUpdateMessage(){

		boolean needUpdate = false;

		// Any lane with a pending message under "SALE_UPDATE_<auctionId>" triggers a single
		// refresh for the whole location.
		for(Lane laneItem : MyLocationList.getMyLocationList().locations.get(LocationID).lanes)
		{
			if(DataManager.getUpdateMessages("SALE_UPDATE_" + Integer.toString(laneItem.getAuctionId())) != null)
				needUpdate = true;
		}

		if (needUpdate) {
			//show the progress diaglog
			((BaseActivity)this.getActivity()).showProgressDialog("Loading...");

			checkLocationAndAuction(new RestHandler() {

				@Override
				public void onReturn(RestResult result) {
					// Runs before the success check, so it happens on both success and failure.
					recoverLastUpdated();

					// can get the result now
					if(result.isSuccess()){
						//fill info out
						buildListViewData();
						displayLaneList();

						//dismiss the progress diaglog
						if(((BaseActivity)getActivity()).isProgressDialogShowing()) ((BaseActivity)getActivity()).dismissProgressDialog();
					}else{
						((BaseActivity)getActivity()).dismissProgressDialog();
						showAlertBox(result.getErrorDesc());
						return;
					}

				}

			}, false, true);
		}

	}

	@Override
	public void fromNextFragment(String tag, HashMap<String, Object> hashMap) {

		// Returning from a child screen checks again for sale updates that arrived in the
		// meantime.
		this.handleUpdateMessage();

	}

}
