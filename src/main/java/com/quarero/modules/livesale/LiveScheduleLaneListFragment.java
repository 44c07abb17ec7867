/*
 * Lists the lanes of one auction city, using the cached live schedule in
 * DataManager.myLiveScheduleList keyed by the city name from the fragment arguments. Each onResume
 * first checks for pending sale-update messages. It then rebuilds one string map per lane, keeps
 * those matching the search query shared with LiveScheduleListFragment, sorts them by date and
 * lane number, adds watch counts and installs a fresh adapter. A refresh reloads the autobid
 * watchlist and then the live schedule, regroups lanes by the city prefix of their captions, and
 * runs onResume again. The watchlist checkbox writes a static flag in SortOrderUtil and refilters
 * the adapter.
 */
package com.quarero.modules.livesale;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.R;
import com.quarero.datastructures.lists.LiveScheduleLane;
import com.quarero.datastructures.lists.LiveScheduleList;
import com.quarero.datastructures.lists.LiveScheduleLocation;
import com.quarero.datastructures.lists.MyLiveScheduleList;
import com.quarero.datastructures.lists.WatchList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.common.TutorialUtil;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.utilities.SortOrderUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Text typed in a search view refilters the adapter; sale-schedule notifications lead to a check
 * for update messages.
 */
public class LiveScheduleLaneListFragment extends BaseFragment implements SearchView.OnQueryTextListener, ListenerManager.SaleScheduleListener {
	private View liveScheduleLaneListBackground;
	public ListView liveScheduleLaneList;
	private LiveScheduleLaneListAdapter liveScheduleLaneListAdapter;
	/**
	 * Rows handed to the adapter, replaced wholesale by each build; keys are Title, SubTitle,
	 * IsRunning, Id, Date, SaleCaption, PSIOptions and mockField, plus watchedCount and
	 * watchedCountAutoBid added in displayList.
	 */
	private ArrayList<HashMap<String, String>> listViewData = new ArrayList<>();
	MenuItem search;
	SearchView searchView;
	private CheckBox watchlist_checkbox;
	private String cityName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		if (args != null) {
			// Must match a key of myLiveScheduleList.locations; reBuildListViewData derives those
			// keys from the caption text before "Lane".
			cityName = args.getString("CityName");
		}
		
		// Needed so onCreateOptionsMenu is called and the refresh item appears.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("LiveScheduleLaneListFragment", "onCreateView");
		liveScheduleLaneListBackground = inflater.inflate(R.layout.fragment_live_schedule_lane_list, container, false);
		// Set list view
		liveScheduleLaneList = (ListView) liveScheduleLaneListBackground.findViewById(R.id.live_schedule_lane_list);

		watchlist_checkbox = (CheckBox) liveScheduleLaneListBackground.findViewById(R.id.watchlist_checkbox);

		// set header to distinguish ADESA/OPENLANE
		if (watchlist_checkbox != null) {
			if (!User.getUser().isAdesa()) {
				View searchHead = liveScheduleLaneListBackground.findViewById(R.id.filterHeaderInclude);
				if (searchHead != null) {
					searchHead.setVisibility(View.GONE);
				}
			}
			
			TextView list_header = (TextView) liveScheduleLaneListBackground.findViewById(R.id.list_header);
			if (list_header != null ) {
				list_header.setText("Lanes");
			}

			if (watchlist_checkbox != null) {
				// The checkbox is restored from the static flag, so its state survives the
				// fragment being recreated.
				watchlist_checkbox.setChecked(SortOrderUtil.LIVE_SCHEDULE_LOCATION_WATCHED);
			}
			
			watchlist_checkbox.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	// The flag is stored globally before the adapter is refiltered with the
		        	// current search text.
		        	SortOrderUtil.LIVE_SCHEDULE_LOCATION_WATCHED = watchlist_checkbox.isChecked();
		        	((LiveScheduleLaneListAdapter)liveScheduleLaneList.getAdapter()).getFilter().filter(getSearchViewText());
		        }
		    });

		}
		
		showOverlay();
		
		return liveScheduleLaneListBackground;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// don't present any sheets if this isn't the active page
		if (isHidden() || !isAdded()) {
			return;
		}

		// Runs against the previous listViewData, which is still empty on the first resume; if it
		// starts a refresh, that refresh later calls onResume again.
		handleUpdateMessage();

		showProgressDialog("Loading...");
		buildListViewData();
		// Load all information into list view
		displayList();

		// Add on click listener to the list view view
		liveScheduleLaneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				liveScheduleLaneListAdapter.loadBiddingScreen(position);
			}
		});
		
		liveScheduleLaneList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				liveScheduleLaneListAdapter.loadConsignorsInfo(position);
				return true;
			}	
		});
		
	}

	@Override
	public View getView() {
		// Returns the inflated root, which is null until onCreateView has run.
		return liveScheduleLaneListBackground;
	}

	/**
	 * Reads the current city's lanes from the cache, turns each into a row map, keeps only rows
	 * that match the search query and sorts the result.
	 */
	public void buildListViewData() {
		MyLiveScheduleList myLiveScheduleList = DataManager.myLiveScheduleList;
		HashMap<String, String> laneListViewItem = new HashMap<>();

		listViewData = new ArrayList<>();
		// Static query shared with the city list, so a search made there also narrows this lane
		// list.
		String searchQuery = LiveScheduleListFragment.searchQuery;
		
		// A city that a refresh dropped from the cached schedule has no lanes left to list.
		LiveScheduleLocation location = myLiveScheduleList.locations.get(cityName);
		for (LiveScheduleLane lane : location == null ? new ArrayList<LiveScheduleLane>() : location.getLanes()) {
			
			// The sort later reads the second-to-last space-separated token of this title as the
			// lane number, e.g. "Atlanta Lane 12 (40)" gives "12".
			laneListViewItem.put("Title", lane.getCaption() + " (" + lane.getVehicleCount() + ")");
			
			if (lane.getLaneBranding() != null && !lane.getLaneBranding().isEmpty()) {
				// Branding, when present, goes on its own line above the description; IsClosed "1"
				// reads Closed and any other value Open.
				laneListViewItem.put("SubTitle", lane.getLaneBranding() + "\r\n" + lane.getDesc() + " (" + (lane.getIsClosed().equals("1") ? "Closed" : "Open" ) + ")");
			} else {
				laneListViewItem.put("SubTitle", lane.getDesc() + " (" + (lane.getIsClosed().equals("1") ? "Closed" : "Open" ) + ")");
			}
			
			laneListViewItem.put("IsRunning", lane.getIsRunning());
			laneListViewItem.put("Id", lane.getId());
			// The lane description doubles as the date string that the comparator parses.
			laneListViewItem.put("Date", lane.getDesc());
			laneListViewItem.put("SaleCaption", lane.getCaption());
			laneListViewItem.put("PSIOptions", lane.getPSI());
			laneListViewItem.put("mockField", lane.getMockField());
			
			// A null or empty query keeps every lane.
			if (searchQuery == null || searchQuery.length() == 0) {
				listViewData.add(laneListViewItem);
			} else {
				String searchInfo = lane.getCaption().toLowerCase() +" "+lane.getId()+" "+lane.getDesc()+" " + lane.getStateName() + " " + (lane.getIsClosed().equals("1") ? "closed" : "open");
				String stateName = CommonUtil.getStateByLocationName(cityName);
				if (stateName != null) {
					searchInfo += stateName + " ";
				}
				int nCount = 0;
				searchInfo = searchInfo.toLowerCase();
				searchQuery = searchQuery.toLowerCase();
							
				String [] words = searchQuery.split(" ");
				int wordCount = words.length;
				// A row matches if the whole query is a substring of its search text, or failing
				// that if every space-separated word is. For example "12 open" against "atlanta
				// lane 12 … open" gives nCount 2 equal to wordCount 2, so the row is kept.
				if (searchInfo.contains(searchQuery)) {
					listViewData.add(laneListViewItem);
				} else {
					for (String word : words) {
						if (searchInfo.contains(word)) {
							nCount++;
						}				
					}
					if (nCount == wordCount) {
						listViewData.add(laneListViewItem);
					}
				}
			}
						
			// A new map for the next lane; reusing the added one would make every kept row show
			// the last lane's values.
			laneListViewItem = new HashMap<>();
		}
		
		Collections.sort(listViewData, new Comparator<HashMap<String, String>>() {
			
			@Override
			public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
				//sort by date
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyy hh:mm aa zzz", Locale.ENGLISH);
				// Stays 0 when either date fails to parse, so such rows fall through to the
				// lane-number comparison.
				int dateCompare = 0;
				
				try {
					Date aDate = simpleDateFormat.parse(lhs.get("Date").toString());
					Date bDate = simpleDateFormat.parse(rhs.get("Date").toString());
					dateCompare = aDate.compareTo(bDate);
				} catch (ParseException e) {
					e.printStackTrace();
					Log.i("LiveScheduleLaneListFragment", "Date translate failed.");
				}							

				// Lane numbers compare numerically, so lane 9 comes before lane 12 (9 − 12 = −3).
				// If either token is not an integer, both are compared as strings, where "12"
				// sorts before "9".
				if (dateCompare == 0) {
					//lane number
					String [] TitleComponentsA = (lhs.get("Title")).split(" ");
					String [] TitleComponentsB = (rhs.get("Title")).split(" ");
					
					String LaneNameA = TitleComponentsA[TitleComponentsA.length - 2];
					String LaneNameB = TitleComponentsB[TitleComponentsB.length - 2];
					
					try {
						int laneNumA = Integer.parseInt(LaneNameA);
						int laneNumB = Integer.parseInt(LaneNameB);
						
						return laneNumA - laneNumB;
					} catch (NumberFormatException e) {
						return LaneNameA.compareTo(LaneNameB);
					}	
				}
				
				return dateCompare;
			}
		});
	}

	/**
	 * Attaches watch counts to each row, then replaces the adapter and closes the dialog opened by
	 * onResume or the refresh.
	 */
	public void displayList() {
		for (HashMap<String, String> valuePair : listViewData) {
			int watchedCount = 0;
			int watchedCountAutoBid = 0;
			
			// Without the checkbox in the layout both counts stay 0 and are stored as "0".
			if (watchlist_checkbox != null) {
				String auctionId=valuePair.get("Id");
				// The same lane id is counted once with false and once with true, giving the two
				// stored counts.
				watchedCount = WatchList.getWatchListCountLane(auctionId, false);
				watchedCountAutoBid = WatchList.getWatchListCountLane(auctionId, true);
			}
			
			valuePair.put("watchedCount", "" + watchedCount);
			valuePair.put("watchedCountAutoBid", "" + watchedCountAutoBid);	
		}
		
		liveScheduleLaneListAdapter = new LiveScheduleLaneListAdapter(this, getActivity(), listViewData);
		liveScheduleLaneList.setAdapter(liveScheduleLaneListAdapter);
		dismissProgressDialog();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_lives_schedule_lane_list, menu);
		}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the refresh item does anything, yet true is returned for every item.
		switch(item.getItemId()) {
			case R.id.action_refresh_live_schedule_lane_list:
				refreshLiveScheduleLaneList();
				break;
			default:
				break;
		}
		
		return true;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to the SearchView.
		return false;
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// Text changes before the first adapter exists are ignored; an empty query clears the list
		// view's text filter rather than calling the adapter filter.
		if (liveScheduleLaneList.getAdapter() != null) {
			if (TextUtils.isEmpty(newText)) { 
				liveScheduleLaneList.clearTextFilter();
			} else {
				((LiveScheduleLaneListAdapter)liveScheduleLaneList.getAdapter()).getFilter().filter(newText);
			}
		}
	    return true;
	   }
	
	/**
	 * Shows the full-screen, transparent lane-list tutorial when TutorialUtil asks for it, and
	 * records "LiveLaneList" as false once the dialog is dismissed.
	 */
	private void showOverlay() {
		if (getMainActivity() == null || !TutorialUtil.showToturial("LiveLaneList")) {
			return;
		}
		final Dialog dialog = new Dialog(getMainActivity());
		
		dialog.getWindow().setGravity(Gravity.FILL);
		
		new WindowManager.LayoutParams();
		
		// Android requires window features to be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		
		dialog.setContentView(R.layout.help_overlay_live_lane);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				TutorialUtil.saveToturial("LiveLaneList",false);
			}
		});
		LinearLayout controller = (LinearLayout)dialog.findViewById(R.id.control_layout);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = CommonUtil.dpToPx(150);
		// Centres a 220dp-wide block: with a 1080px screen and 3px per dp, (1080 − 660) / 2 =
		// 210px left margin, 150dp from the top.
		layoutParams.leftMargin = (getScreenWidth() - CommonUtil.dpToPx(220))/2;
		controller.setLayoutParams(layoutParams);
		
		Button buttonClose = (Button)dialog.findViewById(R.id.buttonClose);		
		ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams)buttonClose.getLayoutParams();
		// Places the close button 70dp above the bottom of the screen.
		mLayoutParams.topMargin = getScreenHeight() - CommonUtil.dpToPx(70);
		mLayoutParams.leftMargin = (getScreenWidth() - CommonUtil.dpToPx(buttonClose.getWidth()))/2 - CommonUtil.dpToPx(70)/2;
		buttonClose.setLayoutParams(mLayoutParams);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	protected boolean isWatchChecked() {
		// Reports false when the layout has no watchlist checkbox.
		return watchlist_checkbox == null ? false : watchlist_checkbox.isChecked();
	}	

	@Override
	public void updateSaleSchedule() {
		// Only the instance on top of the stack reacts, so instances further down the back stack
		// do not start refreshes.
		if (getLifecycleManager().isTopInStack(getClass())) {
			handleUpdateMessage();
		}
	}
	
	private void handleUpdateMessage() {
		boolean needUpdate = false;
		// One row with a pending "SALE_UPDATE_<Id>" message is enough; the loop still finishes,
		// but at most one refresh starts.
		for (int i = 0; i < listViewData.size(); i ++) {
			if (DataManager.getUpdateMessages("SALE_UPDATE_" + listViewData.get(i).get("Id")) != null) {
				needUpdate = true;
			}
		}
		
		if (needUpdate) {
			refreshLiveScheduleLaneList();
		}
	}
	
	// data has been updated
	public void refreshLiveScheduleLaneList() {
		showProgressDialog("Loading...");
		
		// The live schedule is requested only after the autobid watchlist call returns, whatever
		// its result, so the watch counts shown afterwards come from the reloaded list.
		ServiceUtil.loadWatchlistAutobid(false, true, null, new RestHandler() {

			@Override
			protected void onReturn(RestResult result) {
				ServiceUtil.getLiveSchedule(true, false, new RestHandler<LiveScheduleList>() {

					@Override
					public void onReturn(RestResult<LiveScheduleList> result) {
						changeLastUpdated();
						if (result.isSuccess()) {
							LiveScheduleList liveScheduleList = result.getResultObject();
							// A successful response with no schedule shows a toast and leaves the
							// cached schedule as it was.
							if (liveScheduleList == null) {
								dismissProgressDialog();
								showToastText("There are no sales scheduled for today.");
							} else {
								reBuildListViewData(liveScheduleList);
								// onResume rebuilds the rows from the new cache and redisplays
								// them. It returns early on a hidden screen, so the dialog is
								// closed here first.
								dismissProgressDialog();
								onResume();
							}
						} else {
							errorHandler(result.getErrorDesc());
						}
					}
				});
			}
		});
		
		
	}
	
	/**
	 * Replaces the shared cache with a new MyLiveScheduleList and groups lanes into locations
	 * keyed by city. For example "Atlanta Lane 12" gives indexOf("Lane") = 8 and the key
	 * "Atlanta". Every caption must contain "Lane".
	 */
	public void reBuildListViewData(LiveScheduleList liveScheduleList) {
		DataManager.myLiveScheduleList = new MyLiveScheduleList();
		MyLiveScheduleList myLiveScheduleList = DataManager.myLiveScheduleList;
		
		for (LiveScheduleLane lane : liveScheduleList.getLiveScheduleLanes()) {
			
			int laneWordIndex = lane.getCaption().indexOf("Lane");
			// This local name shadows the field; the fragment's own city is not changed here.
			String cityName = lane.getCaption().substring(0, laneWordIndex).trim();
			String stateName = CommonUtil.getStateByLocationName(cityName);
			
			if (myLiveScheduleList.locations.containsKey(cityName)) {
				LiveScheduleLocation location = myLiveScheduleList.locations.get(cityName);
				// Vehicle counts are parsed as integers and summed per city; any IsRunning value
				// other than "0" marks the location as having a running sale.
				location.vehicelCount += Integer.parseInt(lane.getVehicleCount());
				if (!lane.getIsRunning().equals("0")) {
					location.animatedSale = true;
				}
				
				String openOrClose = lane.getIsClosed().equals("1") ? "Closed" : "Open";
				// Appends this lane's caption, id, description, state and open state to the
				// location's search text.
				location.searchQuery += lane.getCaption().toLowerCase()+" "+lane.getId()+" "+lane.getDesc()+" "+(stateName == null ? "" : stateName) + " " + openOrClose;
				
				location.getLanes().add(lane);
			} else {
				LiveScheduleLocation location = new LiveScheduleLocation();
				location.setCityName(cityName);
				location.setStateName(stateName == null ? "" : stateName);
				// Produces "State - ADESA City", or just "ADESA City" when no state is known for
				// the city.
				location.displayFullName = stateName == null ? "" : stateName + " - ";
				location.displayFullName += "ADESA " + cityName;

				
				location.vehicelCount += Integer.parseInt(lane.getVehicleCount());
				if (!lane.getIsRunning().equals("0")) {
					location.animatedSale = true;
				}

				String openOrClose = lane.getIsClosed().equals("1") ? "Closed" : "Open";
				location.searchQuery += lane.getCaption().toLowerCase()+" "+lane.getId()+" "+lane.getDesc()+" "+(stateName == null ? "" : stateName) + " " + openOrClose + " ";
				
				location.getLanes().add(lane);
				
				myLiveScheduleList.locations.put(cityName, location);
			}
		}
	}
	
	@Override
	public void fromNextFragment(String queryStr, HashMap<String, Object> params) {
		// When the user comes back from the next screen, pending sale updates are checked again
		// and may start a refresh.
		handleUpdateMessage();
	}
}
