/*
 * Shows the user's auction locations as a searchable list and reloads it when the server data
 * changes. Each load goes through checkLocationAndAuction with a RestHandler. On success,
 * buildListViewData turns the MyLocationList singleton into row maps sorted by city, a new
 * LocationListAdapter is installed, and any visible search query is applied again. Tapping a row
 * asks the adapter to load lanes or vehicles, depending on the user type. Pending sale updates are
 * checked on resume, on return from the next screen and on schedule callbacks, and trigger a
 * reload. The watched-only flag lives in the static SortOrderUtil.RUNLIST_LOCATION_WATCHED, so its
 * value outlasts this fragment.
 */
package com.quarero.modules.runlist;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.Lane;
import com.quarero.datastructures.lists.MyLocation;
import com.quarero.datastructures.lists.MyLocationList;
import com.quarero.datastructures.lists.WatchList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.common.TutorialUtil;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.DateTimeUtil;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.utilities.SortOrderUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class LocationListFragment extends BaseFragment implements SearchView.OnQueryTextListener, ListenerManager.SaleScheduleListener {

	private View locationListViewBackground;
	public ListView locationListView;
	/**
	 * Rows shown by the adapter, each a map keyed by "TAG", "LocationID", "Title", "Subtitle",
	 * "cityName" and the watch counts. buildListViewData replaces the whole list; the optional
	 * header row has no "LocationID".
	 */
	private ArrayList<HashMap<String, Object>> locationListViewData = new ArrayList<HashMap<String, Object>>();
	/**
	 * A new adapter is made after every successful fetch. The click listeners read this field at
	 * click time, so they always reach the latest one.
	 */
	private LocationListAdapter locationListAdapter;
	private TextView emptyView;

	MenuItem search;
	SearchView searchView;
	/**
	 * Put back into the search view when it gains focus; the close button resets it to an empty
	 * string.
	 */
	public String savedSearchQuery;
	public boolean hideKeyboard = false;
	private CheckBox watchlist_checkbox;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// Without this, onCreateOptionsMenu is never called, and the search and refresh items
		// never appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void fromNextFragment(String clzName, HashMap<String, Object> returnDataMap) {
		if (returnDataMap != null && returnDataMap.get("watchCheckboxChanged") != null) {
			if (watchlist_checkbox != null) {
				watchlist_checkbox.setChecked(SortOrderUtil.RUNLIST_LOCATION_WATCHED);
			}
			((LocationListAdapter) locationListView.getAdapter()).getFilter().filter(searchView.getQuery());
		}
		handleUpdateMessage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is kept in a field and handed back by the getView override.
		locationListViewBackground = inflater.inflate(R.layout.fragment_location_list, container, false);
		locationListView = (ListView) locationListViewBackground.findViewById(R.id.LocationListView);

		emptyView = (TextView) (locationListViewBackground.findViewById(android.R.id.empty));

		watchlist_checkbox = (CheckBox) locationListViewBackground.findViewById(R.id.watchlist_checkbox);
		// The layout may lack the checkbox; then isWatchChecked gives false and every watch count
		// stays 0.
		if (watchlist_checkbox != null) {
			// The filter header holding the checkbox is hidden unless User.isAdesa() is true.
			if (!User.getUser().isAdesa()) {
				View vFilterHeaderInclude = locationListViewBackground.findViewById(R.id.filterHeaderInclude);
				if (vFilterHeaderInclude != null) {
					vFilterHeaderInclude.setVisibility(View.GONE);
				}
			}
			watchlist_checkbox.setChecked(SortOrderUtil.RUNLIST_LOCATION_WATCHED);
			watchlist_checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The new state is written to the static flag before filtering, so
					// fromNextFragment and later instances start from the same value.
					SortOrderUtil.RUNLIST_LOCATION_WATCHED = watchlist_checkbox.isChecked();
					if (locationListView.getAdapter() != null) {
						((LocationListAdapter) locationListView.getAdapter()).getFilter().filter(searchView.getQuery());
					}
				}
			});
		}
		// The list shows emptyView whenever the adapter has no rows.
		locationListView.setEmptyView(emptyView);
		if (User.getUser().isIndy()) showOverlay();
		return locationListViewBackground;
	}

	protected boolean isWatchChecked() {
		return watchlist_checkbox == null ? false : watchlist_checkbox.isChecked();
	}

	protected void setEmptyViewText(String text) {
		emptyView.setText(text);
	}

	@Override
	public void onResume() {
		super.onResume();

		// onResume also runs for fragments that are hidden or detached; those skip tracking,
		// loading and the fetch.
		if (!isHidden() && isAdded()) {
			Liveblock.getLiveblock().trackingScreen(getString(R.string.GAI_SCREEN_SEARCH_LOCATION));

			/** Check Auction and Location  Data **/
			showProgressDialog("Loading...");

			// isIndy users open the vehicle list with a tap. Other users open lanes with a tap and
			// the vehicle list with a long press.
			if (User.getUser().isIndy()) {
				locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						locationListAdapter.loadVehicleList(position);
					}
				});
			} else {
				locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						locationListAdapter.loadLane(position);
					}
				});

				locationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						locationListAdapter.loadVehicleList(position);
						return true;
					}
				});
			}

			// Checked against the rows from the previous build, before the fresh fetch below
			// replaces them.
			handleUpdateMessage();
			// The progress dialog shown above is dismissed on both the success and the failure
			// branch. This call passes true as its first flag, where the refresh menu passes
			// false.
			checkLocationAndAuction(new RestHandler() {
				@Override
				public void onReturn(RestResult result) {
					// A null activity means the fragment was detached while the request ran, so no
					// views are touched.
					if (getMainActivity() != null) {
						recoverLastUpdated();
						if (result.isSuccess()) {
							buildListViewData();
							dismissProgressDialog();
							locationListAdapter = new LocationListAdapter(getActivity(), LocationListFragment.this, locationListViewData);
							locationListView.setAdapter(locationListAdapter);

							// searchView is null until the options menu is built, so the query is
							// only applied once it exists and is visible.
							if (searchView != null && searchView.isShown()) {
								locationListAdapter.getFilter().filter(searchView.getQuery());
							}
						} else {
							dismissProgressDialog();
							showAlertBox(result.getErrorDesc());
						}
					}
				}
			}, true, true);
		}
	}


	@Override
	public View getView() {
		return locationListViewBackground;
	}

	/**
	 * ******************************************************
	 * <p/>
	 * HELPER FUNCTIONS
	 * <p/>
	 * ******************************************************
	 */
	private void buildListViewData() {
		//If header is used
		HashMap<String, Object> locationListItem = new HashMap<String, Object>();

		// Each call starts from an empty list. The header row is added only for users who are
		// neither isIndy nor isAdesa, and it stays first because only the location rows are
		// sorted.
		locationListViewData = new ArrayList<HashMap<String, Object>>();
		MyLocation myLocation = new MyLocation();
		SimpleDateFormat sdf_ios = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		SimpleDateFormat sdf_android = new SimpleDateFormat(getString(R.string.server_date_format), Locale.ENGLISH);

		if (!User.getUser().isIndy() && !User.getUser().isAdesa()) {
			locationListItem.put("TAG", "Header");
			locationListItem.put("Title", " Locations");
			locationListViewData.add(locationListItem);
		}

		locationListItem = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> unsortLocation = new ArrayList<HashMap<String, Object>>();
		// locations is read by position with valueAt here, and by location id with get in
		// handleUpdateMessage.
		for (int i = 0; i < MyLocationList.getMyLocationList().locations.size(); i++) {
			myLocation = MyLocationList.getMyLocationList().locations.valueAt(i);
			// handle indy users.
			if (!User.getUser().isIndy() || myLocation.locationVehcileAmount != 0) {
				locationListItem.put("TAG", "LocationItem");
				locationListItem.put("LocationID", myLocation.getLocId());
				locationListItem.put("ImageUri", myLocation.auctionToday ? R.drawable.icon_location_onsale : R.drawable.icon_location_nosale);
				String titleTextHolder;
				if (User.getUser().isIndy()) {
					// isIndy rows are titled by city, others by location name. A city "Perth" with
					// 12 vehicles gives "Perth (12)".
					titleTextHolder = myLocation.cityName + " (" + myLocation.locationVehcileAmount + ")";
				} else {
					titleTextHolder = myLocation.getName() + " (" + myLocation.locationVehcileAmount + ")";
				}
				locationListItem.put("Title", titleTextHolder);

				// With no sale the subtitle is "No upcoming sale". "Next Sale: Today" appears only
				// for isIndy users who are also isAdesaPublic, on a sale date that is today. Every
				// other case shows the raw value, for example "Next Sale: " followed by the date
				// string.
				if (myLocation.locationUpComingSale == null) {
					locationListItem.put("Subtitle", "No upcoming sale");
				} else {
					if (User.getUser().isIndy()) {

						if (User.getUser().isAdesaPublic()) {
							if (DateTimeUtil.isDateToday(myLocation.locationUpComingSale)) {
								locationListItem.put("Subtitle", "Next Sale: Today");
							} else {
								locationListItem.put("Subtitle", "Next Sale: " + myLocation.locationUpComingSale);
							}
						} else {
							locationListItem.put("Subtitle", "Next Sale: " + myLocation.locationUpComingSale);
						}
					} else {
						locationListItem.put("Subtitle", "Next Sale: " + myLocation.locationUpComingSale);
					}
				}
				// Stored as the sort key, even for rows titled by location name.
				locationListItem.put("cityName", myLocation.cityName);

				unsortLocation.add(locationListItem);
				// A fresh map after each add keeps rows from sharing one map.
				locationListItem = new HashMap<String, Object>();
			}
		}

		// String.compareTo orders by character code and so is case-sensitive: "Zeta" sorts before
		// "alpha".
		Collections.sort(unsortLocation, new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
				return lhs.get("cityName").toString().compareTo(rhs.get("cityName").toString());
			}
		});


		locationListViewData.addAll(unsortLocation);

		// load number of watched items. 
		for (HashMap<String, Object> valuePair : locationListViewData) {
			int watchedCount = 0;
			int watchedCountAutoBid = 0;
			Object locationIdValue = valuePair.get("LocationID");
			// the header row has no location id
			if (watchlist_checkbox != null && locationIdValue != null) {
				int locationId = (Integer) locationIdValue;
				watchedCount = WatchList.getWatchListCountLocation(locationId, false);
				// The second count passes true, giving the auto-bid watch count for the same
				// location.
				watchedCountAutoBid = WatchList.getWatchListCountLocation(locationId, true);
			}
			valuePair.put("watchedCount", watchedCount);
			valuePair.put("watchedCountAutoBid", watchedCountAutoBid);
		}

		new ArrayList<HashMap<String, Object>>();
	}

	/**
	 * **************************************************
	 * <p/>
	 * SEARCH METHODS
	 * <p/>
	 * **************************************************
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_locationlist_fragment, menu);
		// Search is only set up on API 11 and above; below that searchView stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			search = menu.findItem(R.id.action_search_location_list);
			// Get the SearchView and set the searchable configuration
			searchView = (SearchView) MenuItemCompat.getActionView(search);
			SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
			searchView.setIconifiedByDefault(false);
			// Query edits reach onQueryTextChange in this fragment, which filters the adapter.
			searchView.setOnQueryTextListener(this);
			searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					Log.i(LocationListFragment.class.getSimpleName(), "ON FOCUSE CHANGE CALLED");
					if (!hasFocus) {
						Log.i(LocationListFragment.class.getSimpleName(), "Search Close");
					} else {
						// Gaining focus puts back the saved query and submits it, so the filter
						// matches what was last searched.
						if (savedSearchQuery != null) {
							searchView.setQuery(savedSearchQuery, true);
						}
						Log.i(LocationListFragment.class.getSimpleName(), "Search Close:" + hasFocus);
					}


				}
			});
			// The close button clears the text, the saved query and the adapter filter together.
			ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
					et.setText("");
					savedSearchQuery = "";
					if (locationListView.getAdapter() != null) {
						((LocationListAdapter) locationListView.getAdapter()).getFilter().filter("");
					}
				}
			});
			search.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
			search.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					Log.i(getClass().getName(), "searchView:expand");
					return true;
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					Log.i(getClass().getName(), "searchView:Collapse");
					// Clearing the text on collapse sends an empty query to onQueryTextChange,
					// which removes the filter.
					View v = searchView.findViewById(R.id.search_src_text);
					if (v != null) {
						((EditText) v).setText("");
					}
					return true;
				}
			});
		}

	}

	public void clearSearchViewFocus() {
		// Any exception is swallowed, including the one thrown when searchView was never created.
		try {
			searchView.clearFocus();
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onQueryTextSubmit(String queryText) {
		// Returning false leaves the submit to the SearchView's default handling.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String queryText) {
		// Before the first successful fetch there is no adapter, and edits are ignored.
		if (locationListView.getAdapter() != null) {
			if (TextUtils.isEmpty(queryText)) {
				// An empty query clears the ListView's own text filter and filters with "" so
				// every row shows again.
				locationListView.clearTextFilter();
				((LocationListAdapter) locationListView.getAdapter()).getFilter().filter("");
			} else {
				((LocationListAdapter) locationListView.getAdapter()).getFilter().filter(queryText);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// A manual refresh clears search focus, then fetches with the first flag false and
			// rebuilds exactly as onResume does.
			case R.id.action_refresh_location_list:
				clearSearchViewFocus();
				hideKeyboard = true;

				showProgressDialog("Loading...");
				checkLocationAndAuction(new RestHandler() {
					@Override
					public void onReturn(RestResult result) {
						if (getMainActivity() == null) {
							return;
						}
						recoverLastUpdated();
						if (result.isSuccess()) {
							buildListViewData();
							dismissProgressDialog();

							locationListAdapter = new LocationListAdapter(getActivity(), LocationListFragment.this, locationListViewData);
							locationListView.setAdapter(locationListAdapter);

							if (searchView.isShown()) {
								locationListAdapter.getFilter().filter(searchView.getQuery());
							}
							// Called after the adapter is set and the query applied, which redraws
							// the new rows.
							locationListAdapter.notifyDataSetChanged();

						} else {
							dismissProgressDialog();
							showAlertBox(result.getErrorDesc());
						}
					}
				}, false, true);
				return true;
			case R.id.action_search_location_list:
				// The search item hands over to the activity's search request.
				getMainActivity().onSearchRequested();
				return true;
		}
		// False lets other handlers process unknown items.
		return false;
	}

	private void showOverlay() {
		if (getMainActivity() != null) {
			// Dismissing the overlay stores false under "LocationList" through
			// TutorialUtil.saveToturial.
			if (TutorialUtil.showToturial("LocationList")) {

				final Dialog alertDialog = new Dialog(getMainActivity());
				alertDialog.getWindow().setGravity(Gravity.FILL);
				WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
				// Android requires window features to be requested before setContentView;
				// otherwise it throws.
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				alertDialog.setContentView(R.layout.help_overlay_pickles_location_list);


				// Touches outside the dialog don't close it; the close button below dismisses it.
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(final DialogInterface dialog) {
						TutorialUtil.saveToturial("LocationList", false);
					}
				});

				LinearLayout control_layout = (LinearLayout) alertDialog.findViewById(R.id.control_layout);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.topMargin = CommonUtil.dpToPx(100);
				// Centres a 220dp-wide panel. If dpToPx(220) gives 660 on a 1080px-wide screen,
				// the left margin is (1080-660)/2 = 210.
				layoutParams.leftMargin = (getScreenWidth() - CommonUtil.dpToPx(220)) / 2;
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				control_layout.setLayoutParams(layoutParams);

				Button buttonClose = (Button) alertDialog.findViewById(R.id.buttonClose);
				ViewGroup.MarginLayoutParams layoutButtonClose = (ViewGroup.MarginLayoutParams) buttonClose.getLayoutParams();
				// Places the close button 70dp above the bottom of the screen.
				layoutButtonClose.topMargin = getScreenHeight() - CommonUtil.dpToPx(70);
				// The horizontal offset comes from the screen width, the button's current width
				// and a 70dp shift.
				layoutButtonClose.leftMargin = (getScreenWidth() - CommonUtil.dpToPx(buttonClose.getWidth())) / 2 - CommonUtil.dpToPx(70) / 2;

				buttonClose.setLayoutParams(layoutButtonClose);
				buttonClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						alertDialog.dismiss();
					}
				});
				alertDialog.show();

			}
		}
	}

	@Override
	public void updateSaleSchedule() {
		// Only reloads when this fragment is on top of the stack, so no loading dialog appears
		// behind another screen.
		if (this.getLifecycleManager().isTopInStack(this.getClass())) {
			handleUpdateMessage();
		}

	}

	private void handleUpdateMessage() {
		// Any lane with a pending message sets the flag; one reload follows however many are
		// found.
		Boolean needUpdate = false;
		for (int i = 0; i < locationListViewData.size(); i++) {
			Object locationId = locationListViewData.get(i).get("LocationID");
			// the header row has no location id
			if (locationId == null) {
				continue;
			}
			// checks every lane's auction for a pending sale update
			for (Lane lane : MyLocationList.getMyLocationList().locations.get(((Integer) locationId).intValue()).lanes) {
				// The key is built from the lane's auction id: auction 42 gives "SALE_UPDATE_42".
				if (DataManager.getUpdateMessages("SALE_UPDATE_" + Integer.toString(lane.getAuctionId())) != null) {
					needUpdate = true;
				}
			}
		}
		if (needUpdate) {
			// The no-argument overload fetches with the first flag false and rebuilds the list the
			// same way as a refresh.
			showProgressDialog("Loading...");
			checkLocationAndAuction();
		}
	}

	private void checkLocationAndAuction() {
		checkLocationAndAuction(new RestHandler() {
			@Override
			public void onReturn(RestResult result) {
				// Unlike the other two handlers, this one does not check getMainActivity first.
				recoverLastUpdated();
				if (result.isSuccess()) {
					buildListViewData();
					dismissProgressDialog();

					locationListAdapter = new LocationListAdapter(getActivity(), LocationListFragment.this, locationListViewData);
					locationListView.setAdapter(locationListAdapter);

					if (searchView.isShown()) {
						locationListAdapter.getFilter().filter(searchView.getQuery());
					}
					locationListAdapter.notifyDataSetChanged();

				} else {
					dismissProgressDialog();
					showAlertBox(result.getErrorDesc());
				}
			}
		}, false, true);
	}
}
