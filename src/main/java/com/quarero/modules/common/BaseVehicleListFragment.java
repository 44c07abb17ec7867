/*
 * Abstract base fragment for the vehicle list screens: it shows a filterable, groupable list with
 * an action-bar search box, a sort-option dialog, an optional tab strip, a totals bar and
 * watch-list actions. onCreate reads the run id to scroll to, onCreateView inflates the layout and
 * builds the sort dialog, image loader, tabs and totals, and onStart loads data unless a pushed
 * update was already handled; onCreateOptionsMenu then wires the search view. Every text, grouping
 * or tab change goes through parseData, which stores the group type through the subclass, runs the
 * adapter's filter and then updates the sort item. Before the detail or image screen opens, the
 * filter text is saved and filter changes are put on hold; fromNextFragment later replays that
 * text on a 100 ms timer and lifts the hold. uiLock blocks item clicks while a watch-list request
 * is pending.
 */
package com.quarero.modules.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.custom_widget.MyTabHost;
import com.quarero.custom_widget.ViewHeaderHolder;
import com.quarero.custom_widget.ViewVehicleHolder;
import com.quarero.datastructures.lists.Auction;
import com.quarero.datastructures.lists.MyAuctionList;
import com.quarero.datastructures.lists.MyLocationList;
import com.quarero.datastructures.lists.ProxyBidList;
import com.quarero.datastructures.lists.Vehicle;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.runlist.VehicleRow;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.DateTimeUtil;
import com.quarero.supports.utilities.FunctionalityUtil;
import com.quarero.supports.utilities.Log;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseVehicleListFragment extends BaseFragment implements DialogInterface.OnClickListener,
		SearchView.OnQueryTextListener, ListenerManager.NavigationDrawerListener, ListenerManager.RunlistListener {

	/**
	 * Task that fromNextFragment schedules on untouchTimer to re-apply the saved filter; onDestroy
	 * cancels both so the task cannot run after the fragment is gone.
	 */
	private BackDisplayTimer backDisplayTimer;
	private Timer untouchTimer;
	private View rootView;
	private ListView listView;
	private TextView emptyText, totalsCount;
	private LinearLayout vehicleTotalsLayout;
	/**
	 * Run id from the fragment arguments; after each initial filter pass, setSelectionVehicle
	 * scrolls the list near the row that carries this id.
	 */
	private String currentRunId;

	private MyTabHost tabHost;
	/**
	 * Set from getDefaultTabHostItem when the fragment is constructed, set again in onCreate, and
	 * updated whenever the user switches tab.
	 */
	private int currentHostTabIndex = getDefaultTabHostItem();

	private MenuItem searchMenuItem, sortMenuItem;

	private SearchView searchView;
	private EditText searchEditText;

	/**
	 * onCreateView reads these display flags, so subclasses must set emptyTextEnable and
	 * lastUpdatedEnable before the view is created for them to take effect.
	 */
	private boolean emptyTextEnable = false;
	private boolean lastUpdatedEnable = false;
	private boolean watchCheckboxEnable = true;
	private boolean toastAfterGrouping = false;
	private boolean disableGroupingIfNoData = false;

	protected Menu menu;

	private DisplayImageOptions imageOptions;
	private ImageLoader imageLoader;

	/**
	 * Kept as a builder; onOptionsItemSelected calls show() on it each time the sort action is
	 * tapped, and this fragment receives the chosen index in onClick.
	 */
	private AlertDialog.Builder sortOptionMenu;

	/**
	 * Index from 0 to 6 that getGroupType(int) derives from the tapped sort label; parseData
	 * passes it to saveGroupType on every run.
	 */
	private int groupType;

	// flag : avoid vehicle item click event
	private boolean uiLock = false;

	// flag : hold for some time to avoid empty filter criteria
	private boolean holdonFilterChange = false;

	// always save filter str before go to next fragment(VDP)
	private String savedFilterStr;

	/**
	 * Passed unchanged to loadVDP when a row is opened.
	 */
	private String purpose = "detail";

	/**
	 * Text of the last sort option that getGroupType(int) resolved; an out-of-range index leaves
	 * it unchanged.
	 */
	protected String sortSelectionStr;
	protected BaseVehicleListAdapter vehicleListAdapter;
	protected ArrayList<Vehicle> vehicleArrayList;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// setHasOptionsMenu is needed, otherwise onCreateOptionsMenu never runs and the search
		// view and sort item are never wired.
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// get current run id -- for auto-scroll
		Bundle args = getArguments();
		// Missing arguments give a null run id, and setSelectionVehicle then skips auto-scrolling.
		setCurrentRunId(args == null ? null : args.getString("currentRunId"));

		// set tab resource
		currentHostTabIndex = getDefaultTabHostItem();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutResourceId(), container, false);
		listView = (ListView) rootView.findViewById(getListViewResourceId());
		if (!showDivider()) {
			listView.setDividerHeight(0);
		}
		// Disabling motion-event splitting keeps one gesture from reaching two rows at once, so
		// two vehicles cannot be tapped together.
		listView.setMotionEventSplittingEnabled(false);

		emptyText = (TextView) rootView.findViewById(android.R.id.empty);
		if (emptyTextEnable)
			emptyText.setVisibility(View.VISIBLE);
		else
			emptyText.setVisibility(View.INVISIBLE);

		// create last updated header
		enableLastUpdated(lastUpdatedEnable);
		// Tapping the last-updated header asks the adapter to close swipes with no row excluded.
		if (lastUpdatedEnable) {
			View view = rootView.findViewById(R.id.last_updated);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (vehicleListAdapter != null)
							vehicleListAdapter.closeSwipesExceptSelf(null);
					}
				});
			}
		}

		// These steps need rootView, so they run only after it has been inflated above.
		initSortOptions();
		initImageLoader();
		initTabHost();

		initializeTotalsView(rootView);

		return rootView;
	}

	/**
	 * The tab host may be missing from the layout; it is hidden when tabs are disabled and only
	 * set up when isTabHostEnabled returns true.
	 */
	private void initTabHost() {
		tabHost = (MyTabHost) rootView.findViewById(getTabHostResourceId());

		// hide tabhost
		if (tabHost != null && !isTabHostEnabled()) {
			tabHost.setVisibility(View.GONE);
		}

		if (isTabHostEnabled()) {

			tabHost.setup();

			ArrayList<String> tabHostItems = getTabHostItems();
			// Adds one tab for each name, in list order; a null or empty list adds none.
			if (tabHostItems != null && tabHostItems.size() > 0) {
				for (String itemName : tabHostItems) {
					tabHost.newTab(itemName);
				}
			}

			tabHost.setCurrentTab(getCurrentHostTabIndex());

			tabHost.setMyOnTabChangedListener(new MyTabHost.MyOnTabChangeListener() {

				@Override
				public void onTabChanged(int tabIndex) {

					// The index is recorded before the hook runs, so getCurrentHostTabIndex
					// already returns the new tab inside onTabHostChanged.
					currentHostTabIndex = tabIndex;
					onTabHostChanged(tabIndex);

					// Re-filters with the current search text as source 3; this depends on
					// onCreateOptionsMenu having already found searchEditText.
					String filterStr = searchEditText.getText().toString();
					// source 3: tab change
					parseData(3, filterStr);
					clearSearchViewFocus();
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loads only when visible and attached; handleUpdateMessage returns true when it has
		// already refreshed the list, which avoids a second load.
		if (!isHidden() && isAdded()) {
			// flag: the update message has already been handled
			boolean fromPushMsg = handleUpdateMessage();

			if (!fromPushMsg) {
				loadListData(false);
			}
		}
	}

	protected void initSortOptions() {

		sortOptionMenu = new AlertDialog.Builder(getActivity());

		String optionsTitle = getSortOptionsTitle();
		if (optionsTitle != null) {
			sortOptionMenu.setTitle(optionsTitle);
		}

		// The items are the raw sort labels; getGroupType(int) later matches the tapped label's
		// text, not its position, to pick the group type.
		sortOptionMenu.setItems(getSortOptionsItems(), this);
		sortOptionMenu.create();
	}

	/**
	 * disable-enable list view divider
	 */
	protected boolean showDivider() {
		return true;
	}

	protected abstract void saveGroupType(int vehicleListGroupType);

	private void initImageLoader() {
		// The same placeholder is used while loading, for an empty URI and on failure; RGB_565
		// stores two bytes per pixel instead of four, which halves bitmap memory at the cost of
		// alpha.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.noimage)
				.showImageForEmptyUri(R.drawable.noimage).showImageOnFail(R.drawable.noimage).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView() {
		// Returns the inflated root directly, so callers get the same view that onCreateView
		// produced.
		return rootView;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// cancel pending timers
		try {
			if (backDisplayTimer != null) {
				backDisplayTimer.cancel();
				backDisplayTimer = null;
			}
			if (untouchTimer != null) {
				untouchTimer.cancel();
				untouchTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// lastOne is true only for the final entry; for example, with five options, which == 4
		// gives lastOne, and onOptionMenuClick then leaves the grouping unchanged.
		boolean lastOne = false;
		CharSequence[] optionsItems = getSortOptionsItems();
		if (optionsItems != null) {
			lastOne = which == optionsItems.length - 1;
		}

		// getGroupType(which) also stores the tapped label in sortSelectionStr as a side effect.
		Log.i(getClass().getName(), "The group type of this sort is:" + getGroupType(which));
		onOptionMenuClick(lastOne, getGroupType(which));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		Log.i(getClass().getName(), "onCreateOptionsMenu");
		inflater.inflate(getActionBarLayout(), menu);
		this.menu = menu;

		searchMenuItem = menu.findItem(getSearchViewResourceId());
		sortMenuItem = menu.findItem(getSortViewResourceId());

		// associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(
				android.content.Context.SEARCH_SERVICE);

		// A menu without the search item leaves searchView null, and everything that depends on
		// the search box is skipped.
		searchView = searchMenuItem == null ? null : (SearchView) searchMenuItem.getActionView();

		if (searchView != null) {

			searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);

			searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
			searchView.setIconifiedByDefault(false);
			searchView.setOnQueryTextListener(this);

			// Restores the filter that was saved before leaving for another screen; setText fires
			// onQueryTextChange, which is ignored while the filter is on hold.
			if (savedFilterStr != null && savedFilterStr.length() > 0) {
				searchMenuItem.expandActionView();
				searchEditText.setText(savedFilterStr);
				clearSearchViewFocus();
			}

			searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						Log.i(getClass().getName(), "SearchView lost focus");
					} else {
						Log.i(getClass().getName(), "SearchView got focus");
					}
				}
			});

			// The close button only empties the text; the resulting query change re-filters with
			// an empty string.
			ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchEditText.setText("");
				}
			});
		}

		onOptionsMenuCreated();
	}

	/**
	 * Right after OnCreateOptionsMenu, should add after overwritten
	 */
	protected void onOptionsMenuCreated() {
		// Sets the sort item's state as soon as it exists, because filtering may already have
		// finished before the menu was created.
		validateForSort();
	}

	@Override
	public final boolean onQueryTextChange(String s) {
		Log.i(getClass().getName(), "onQueryTextChange");

		// flag: avoid empty filter while the filter change is on hold
		if (!holdonFilterChange) {
			// source 1: filter change
			parseData(1, s);
		}
		return true;
	}

	protected final void clearSearchViewFocus() {
		// Focus-clearing errors are swallowed, so callers can use this at any point in the
		// lifecycle.
		try {
			if (searchView != null) {
				searchView.clearFocus();
			}
		} catch (Exception e) {
		}
	}

	public final boolean isUiLock() {
		return uiLock;
	}

	public boolean expandable() {
		return false;
	}

	/**
	 * Runs on the Timer thread, so the filter work is posted to the UI thread; the activity check
	 * stops it from posting after the fragment has been detached.
	 */
	private class BackDisplayTimer extends TimerTask {

		@Override
		public void run() {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Passing true keeps the groups' expanded or collapsed state while the
						// saved filter is re-applied, and only after that is the hold on text
						// changes lifted.
						parseData(getGroupType(), savedFilterStr, true);
						lockFilterChange(false);
					}
				});
			}
		}
	}

	/**
	 * Returns true and shows an alert when the vehicle already has an auto-bid amount; the
	 * organisation id picks which of two message strings is shown.
	 */
	public final boolean checkAutoBid(String vehicleId) {
		boolean hasAutoBid = false;
		if (ProxyBidList.getAutoBidAmount(vehicleId) != null) {
			if (User.getUser().getOrgId().equals("10075")) {
				showAlertBox(getResources().getString(R.string.pickles_autobid_watch_check_message), null, 1);
			} else {
				showAlertBox(getResources().getString(R.string.autobid_watch_check_message), null, 1);
			}
			hasAutoBid = true;
		}
		return hasAutoBid;
	}

	public final void addVehicleToWatchList(final Vehicle vehicle, final RestHandler restHandler) {

		// The UI lock is set before the request and cleared in the callback, so row clicks are
		// ignored while the call is pending.
		lockUI(true);
		String vehicleId = vehicle.getVehId();
		String auctionId = vehicle.getVehListId();

		ServiceUtil.addVehicleToWatchList(vehicleId, auctionId, false, new RestHandler() {
			@Override
			public void onReturn(RestResult result) {
				if (result.isSuccess()) {
					Log.i(getClass().getName(), "Added car to watchlist.");
					watchListAdded(vehicle);
				} else {
					showToastText("Can not add this car to watchlist");
					Log.i(getClass().getName(), "Failed to add car to watchlist:" + result.getErrorDesc());
				}
				lockUI(false);
				// The caller's handler is called after the unlock on both success and failure, so
				// restHandler must not be null.
				restHandler.onReturnInner(result);
			}
		});
	}

	/**
	 * Hooks that run only after the server confirms a watch-list change; they are empty by
	 * default.
	 */
	protected void watchListAdded(Vehicle vehicle) {
	}

	protected void watchListDeleted(Vehicle vehicle) {
	}

	public final void deleteVehicleFromWatchList(final Vehicle vehicle, final RestHandler restHandler) {

		// Mirrors addVehicleToWatchList: lock, request, success hook or toast, unlock, then
		// forward the result.
		lockUI(true);
		String vehicleId = vehicle.getVehId();

		ServiceUtil.deleteVehicleFromWatchList(vehicleId, false, new RestHandler() {
			@Override
			public void onReturn(RestResult result) {
				if (result.isSuccess()) {
					Log.i(getClass().getName(), "Deleted car to watchlist.");
					watchListDeleted(vehicle);
				} else {
					showToastText("Can not remove this car from watchlist");
					Log.i(getClass().getName(), "Failed to add car to watchlist:" + result.getErrorDesc());
				}
				lockUI(false);
				restHandler.onReturnInner(result);
			}
		});
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;

		switch (item.getItemId()) {
		// Refresh reports itself as not consumed, so other menu handlers still receive the item
		// after the list reloads.
		case R.id.action_refresh_vehicle_list:
			onItemClickCallback(item.getItemId());

			loadListData(true);
			clearSearchViewFocus();
			consumed = false;
			break;
		case R.id.action_sort_vehicle_list:

			// no data to group -> show message & do nothing
			if (disableGroupingIfNoData && (vehicleListAdapter == null || vehicleArrayList.size() == 0)) {
				toastNoDataGrouping();
			} else {

				onItemClickCallback(item.getItemId());
				if (sortOptionMenu != null) {
					sortOptionMenu.show();
				}
			}
			break;
		case R.id.action_search_vehicle_list:
			onItemClickCallback(item.getItemId());

			// Search is delegated to the activity's search request instead of being handled here.
			getActivity().onSearchRequested();
			break;
		default:
			consumed = false;
		}
		return consumed;
	}

	protected void onItemClickCallback(int itemId) {
	}

	protected final void onOptionMenuClick(boolean lastOne, int groupType) {

		// will be executed when a sort option is selected
		if (!lastOne) {
			setGroupType(groupType);
			String filterStr = searchEditText.getText().toString();
			// source 2: grouping change
			parseData(2, filterStr);

			onSortingItemClickCallback(groupType);
		}
		clearSearchViewFocus();
	}

	protected void onSortingItemClickCallback(int itemId) {
	}

	public String getFilterStr() {
		// Returns the raw box text; parseData trims and lowercases it later.
		return searchEditText.getText().toString();
	}

	/*
	 * show vehicle image viewer
	 */
	public final void loadVehicleImageViewer(String vehicleId, boolean replacePrevious) {

		// avoid duplicate
		if (uiLock || vehicleId == null || vehicleId.length() == 0) {
			return;
		}

		Bundle args = new Bundle();
		args.putString("vehicleId", vehicleId);
		VehicleImageViewer vehicleImageViewer = new VehicleImageViewer();
		vehicleImageViewer.setArguments(args);

		// filter is cleared when returning from VDP
		savedFilterStr = getFilterStr();
		lockFilterChange(true);
		appendToNavigator(vehicleImageViewer, replacePrevious);
	}

	private synchronized void lockUI(boolean uiLock) {
		this.uiLock = uiLock;
	}

	private synchronized void lockFilterChange(boolean holdonFilterChange) {
		this.holdonFilterChange = holdonFilterChange;
	}

	protected final void listAndAdapterSetup() {
		// Builds the adapter over vehicleArrayList, which the subclass must fill before calling
		// this.
		vehicleListAdapter = new BaseVehicleListAdapter(BaseVehicleListFragment.this, this.vehicleArrayList);
		getListView().setAdapter(vehicleListAdapter);
		// Image loading pauses during scroll and fling, which keeps scrolling smooth.
		getListView().setOnScrollListener(new PauseOnScrollListener(getImageLoader(), true, true));

		getListView().setTextFilterEnabled(true);

		BaseVehicleListAdapter.MyFilter filter = (BaseVehicleListAdapter.MyFilter) ((BaseVehicleListAdapter) getListView()
				.getAdapter()).getFilter();
		// The first pass does not keep expand state, so every group starts in the adapter's
		// default state.
		filter.setRetainExpandStatus(false);

		filter.filter(getFilterStr(), new Filter.FilterListener() {

			@Override
			public void onFilterComplete(int count) {

				validateForSort();
				clearSearchViewFocus();
				showVehicleCount(count);
				if (isEmptyTextEnable()) {
					showEmptyText(count);
				}
				setSelectionVehicle();
			}
		});

	}

	public final ImageLoader getImageLoader() {
		return imageLoader;
	}

	public final DisplayImageOptions getImageOptions() {
		return imageOptions;
	}

	public final ListView getListView() {
		return listView;
	}

	public final void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public final int getGroupType() {
		return groupType;
	}

	public final String getPurpose() {
		return purpose;
	}

	public final void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	/**
	 * Opens the detail screen with the adapter's whole vehicle list so it can page between rows;
	 * the filter is saved and frozen first, as for the image viewer.
	 */
	public final void onListItemClick(int position) {

		if (!isUiLock() && vehicleListAdapter != null) {

			String vehicleId = vehicleListAdapter.getVehicleIdByPosition(position);
			VehicleRow[] vehicleList = vehicleListAdapter.getVehicleList();

			if (vehicleId != null && vehicleList != null) {
				// filter is cleared when returning from VDP
				savedFilterStr = getFilterStr();
				lockFilterChange(true);
				loadVDP(vehicleListAdapter.getVehicleList(), vehicleId, purpose, null);
			}
		}

	}

	/**
	 * Same as the position variant but takes the id directly; it does nothing while the UI is
	 * locked or when the id is null.
	 */
	public final void onListItemClick(String vehicleId) {

		if (!isUiLock() && vehicleListAdapter != null && vehicleId != null) {

			VehicleRow[] vehicleList = vehicleListAdapter.getVehicleList();

			if (vehicleId != null && vehicleList != null) {
				// filter is cleared when returning from VDP
				savedFilterStr = getFilterStr();
				lockFilterChange(true);
				loadVDP(vehicleListAdapter.getVehicleList(), vehicleId, purpose, null);
			}
		}
	}

	// expand or collapse
	protected final void onHeaderItemClick(int position) {
		// Header taps change nothing unless a subclass makes the list expandable.
		if (expandable()) {
			vehicleListAdapter.expandOrCollapse(position);
		}
	}

	protected final void parseData(int source, String filterStr) {
		parseData(source, filterStr, false);
	}

	public boolean updateNotesMiniIcon() {
		return false;
	}

	/**
	 * Source tells the caller: 1 for text change, 2 for grouping change, 3 for tab change. The
	 * group type is saved even when no adapter is set yet.
	 */
	protected final void parseData(final int source, String filterStr, boolean retainExpandStatus) {

		// save current grouping-filter-expand status for later recreate
		saveGroupType(getGroupType());

		if (filterStr != null) {
			// Normalises the query, so "  Ford " becomes "ford" before filtering.
			filterStr = filterStr.trim().toLowerCase();
		}

		if (getListView().getAdapter() != null) {

			BaseVehicleListAdapter.MyFilter filter = (BaseVehicleListAdapter.MyFilter) ((BaseVehicleListAdapter) getListView()
					.getAdapter()).getFilter();
			filter.setRetainExpandStatus(retainExpandStatus);

			filter.filter(filterStr, new Filter.FilterListener() {

				@Override
				public void onFilterComplete(int count) {

					// Only a grouping change clears focus and, when toastAfterGrouping is set,
					// toasts the new count.
					if (source == 2) {
						clearSearchViewFocus();
					}
					if (source == 2) {
						if (isToastAfterGrouping()) {
							showVehicleCount(count);
						}
					}
					validateForSort();
				}
			});
		}
	}

	/**
	 * Adapter count decides sorting: 2 or fewer rows disables it and 3 or more enables it; with no
	 * adapter it is disabled.
	 */
	private void validateForSort() {
		if (getListView().getAdapter() == null) {
			disableSort();
		} else if (((BaseVehicleListAdapter) getListView().getAdapter()).getCount() <= 2) {
			disableSort();
		} else {
			enableSort();
		}
	}

	private void disableSort() {
		// When a subclass returns false from enableSortLessTwo, the sort item's icon and enabled
		// state are left untouched.
		if (enableSortLessTwo()) {
			if (sortMenuItem != null) {
				sortMenuItem.setIcon(R.drawable.ic_action_sort_by_size_disabled);
				sortMenuItem.setEnabled(false);
			}
		}
	}

	private void enableSort() {
		if (enableSortLessTwo()) {
			if (sortMenuItem != null) {
				sortMenuItem.setIcon(R.drawable.ic_action_sort_by_size);
				sortMenuItem.setEnabled(true);
			}
		}
	}

	// enable sort when row count less than 2
	protected boolean enableSortLessTwo() {
		return true;
	}

	/**
	 * If u wanna add or change sort option, do it below
	 * */
	protected int getGroupType(int which) {

		// Matches the tapped label against the string resources, so the array order does not
		// affect the result; for example, a label equal to year_odo gives 3.
		CharSequence[] options = getSortOptionsItems();

		// A null array or an index past its end falls back to type 0 and leaves sortSelectionStr
		// unchanged.
		if (options == null || which >= options.length) {
			which = 0;
		} else {

			sortSelectionStr = options[which].toString();
			// unknown options fall back to the first group type
			which = 0;

			final String runTitle = Liveblock.getContext().getResources().getString(R.string.lane_run);
			final String makeModelTitle = Liveblock.getContext().getResources().getString(R.string.make_model);
			final String yearMakeTitle = Liveblock.getContext().getResources().getString(R.string.year_make);
			final String yearOdoTitle = Liveblock.getContext().getResources().getString(R.string.year_odo);
			final String makeOdoTitle = Liveblock.getContext().getResources().getString(R.string.make_odo);
			final String dealershipRunTitle = Liveblock.getContext().getResources().getString(R.string.dealership_run);
			final String consignorRunTitle = Liveblock.getContext().getResources().getString(R.string.consignor_run);
			if (sortSelectionStr.equals(runTitle)) {
				which = 0;
			} else if (sortSelectionStr.equals(makeModelTitle)) {
				which = 1;
			} else if (sortSelectionStr.equals(yearMakeTitle)) {
				which = 2;
			} else if (sortSelectionStr.equals(yearOdoTitle)) {
				which = 3;
			} else if (sortSelectionStr.equals(makeOdoTitle)) {
				which = 4;
			} else if (sortSelectionStr.equals(dealershipRunTitle)) {
				which = 5;
			} else if (sortSelectionStr.equals(consignorRunTitle)) {
				which = 6;
			}
		}

		return which;
	}

	protected CharSequence[] getSortOptionsItems() {
		return getResources().getStringArray(R.array.vehicle_sort_array);
	}

	protected void showVehicleCount(int vehicleCount) {
		// For example, a count of 12 shows "Successfully Imported 12 Vehicles", and 0 shows the
		// no-vehicle message.
		if (vehicleCount == 0) {
			showToastText("No Vehicle Imported!");
		} else {
			showToastText("Successfully Imported " + vehicleCount + " Vehicles");
		}
	}

	protected void showEmptyText(int vehicleCount) {
		if (vehicleCount == 0) {
			setEmptyText("No Vehicle Imported!");
		} else {
			setEmptyText("");
		}
	}

	protected void toastNoDataGrouping() {
		showToastText("There is no vehicles to sort");
	}

	/*
	 * Dialog people choose which option for sorting
	 */
	protected String getSortOptionsTitle() {
		return getString(R.string.sort_option_dialog_new);
	}

	public static String assembleVehicleTitle(boolean includeRunId, Vehicle vehicle) {

		if (vehicle == null) {
			return "";
		}

		StringBuilder stringBuilder = new StringBuilder();

		// A non-null lot type other than "vehicle" gives "#" plus the combined description, and
		// the user type is not checked.
		if (vehicle.getLot_type() != null && !vehicle.getLot_type().equals("vehicle")) {
			stringBuilder.append("#").append(vehicle.getConcat_desc());
		} else if (User.getUser().isIndy()) {
			if (includeRunId) {
				stringBuilder.append("#").append(vehicle.getRunId()).append(" ");
			}
			stringBuilder.append(DateTimeUtil.parseYearMonthString(vehicle.getYear())).append(" ")
					.append(vehicle.getMake()).append(" ").append(vehicle.getModel()).append(" ");
		} else if (User.getUser().isAdesa()) {

			if (includeRunId) {
				stringBuilder.append("#").append(vehicle.getRunId()).append(" ");
			}

			stringBuilder.append(vehicle.getYear()).append(" ").append(vehicle.getMake()).append(" ")
					.append(vehicle.getModel());

			if (vehicle.getSeries() != null) {
				stringBuilder.append(" ").append(vehicle.getSeries());
			}
		}
		return stringBuilder.toString();
	}

	public static String assembleVehicleTitle(boolean includeRunId, VehicleGrouppFilterObject vehicleObject) {

		if (vehicleObject == null) {
			return "";
		}
		return assembleVehicleTitle(includeRunId, vehicleObject.getVehicle());
	}

	/**
	 * Builds HTML lines joined by <br>; a user who matches neither branch gets an empty string.
	 */
	public String assembleVehicleSubTitle(VehicleGrouppFilterObject vehicleObject) {

		String vehicleInfoSubtitle = "";

		Auction auction = MyAuctionList.getMyAuctionList().getAuction(
				vehicleObject.getVehicle().getVehListId());
		String auctionDate = auction == null ? null : auction.getBeginDate();
		String auctionTime =  (auction == null ? null : auction.getBeginTime());
		String locationName = MyLocationList.getLocatioNameByAuction(vehicleObject.getVehicle().getVehListId());
		String laneName = MyLocationList.getLaneNameByAuction(vehicleObject.getVehicle().getVehListId());

		if (User.getUser().isIndy()) {
			vehicleInfoSubtitle = "Odo: " + vehicleObject.getVehicle().getOdometer() + " "
					+ vehicleObject.getVehicle().getMileage_type() + "<br>"
					+ auctionDate + " "
					+ auctionTime;
			String autoBidAmount = ProxyBidList.getAutoBidAmount(vehicleObject.getVehicle().getVehId());
			if (autoBidAmount != null) {
				vehicleInfoSubtitle += "<br>" + getResources().getString(R.string.autobid_name_caped)
						+ ": " + User.getUser().getCurrencySymbol() + autoBidAmount;
			}

		} else if ("US".equals(User.getUser().orgId) || "CA".equals(User.getUser().orgId)) {

			vehicleInfoSubtitle = "VIN: " + vehicleObject.getVehicle().getVin() + "<br>Odo: "
					+ vehicleObject.getVehicle().getOdometer() + " "
					+ vehicleObject.getVehicle().getMileage_type() + "<br>" + locationName
					+ "<br>Lane: " + laneName + " ";

			// The grade text goes straight after the lane, and the date is appended right after
			// it.
			vehicleInfoSubtitle += CommonUtil.convertGrade(
					vehicleObject.getVehicle().getGrade(),
					vehicleObject.getVehicle().getAutograde());

			vehicleInfoSubtitle += auctionDate + " "
					+ auctionTime + " ";
			// A missing auction or a missing closed flag counts as "1", which shows as Closed; any
			// other value shows Open.
			String isClosed = "1";
			if (auction == null) {
				isClosed = "1";
			} else if (auction.getIsClosed() == null) {
				isClosed = "1";
			} else {
				isClosed = auction.getIsClosed();
			}

			vehicleInfoSubtitle += isClosed.equals("1") ? "Closed" : "Open";
			String autoBidAmount = ProxyBidList.getAutoBidAmount(vehicleObject.getVehicle().getVehId());
			if (autoBidAmount != null) {
				vehicleInfoSubtitle += "<br>" + "AutoBid: $" + autoBidAmount;
			}
		}
		return vehicleInfoSubtitle;
	}

	@Override
	public final void navigationDrawerUpdate(boolean isOpen) {

		// Opening the drawer while this fragment is on top clears the saved filter, so it is not
		// restored later.
		if (isTopInStack() && isOpen) {
			savedFilterStr = "";
		}
	}

	protected final void setEmptyText(String text) {
		// Only writes to the views while attached; the empty view is reassigned each time.
		if (isAttach()) {
			emptyText.setText(text);
			listView.setEmptyView(emptyText);
		}
	}

	protected final boolean isEmptyTextEnable() {
		return emptyTextEnable;
	}

	protected final void setEmptyTextEnable(boolean emptyTextEnable) {
		this.emptyTextEnable = emptyTextEnable;
	}

	protected final boolean isLastUpdatedEnable() {
		return lastUpdatedEnable;
	}

	protected final void setLastUpdatedEnable(boolean lastUpdatedEnable) {
		this.lastUpdatedEnable = lastUpdatedEnable;
	}

	public boolean isWatchCheckboxEnable() {
		return watchCheckboxEnable;
	}

	public void setWatchCheckboxEnable(boolean watchCheckboxEnable) {
		this.watchCheckboxEnable = watchCheckboxEnable;
	}

	public boolean isToastAfterGrouping() {
		return toastAfterGrouping;
	}

	public void setToastAfterGrouping(boolean toastAfterGrouping) {
		this.toastAfterGrouping = toastAfterGrouping;
	}

	public boolean isDisableGroupingIfNoData() {
		return disableGroupingIfNoData;
	}

	public void setDisableGroupingIfNoData(boolean disableGroupingIfNoData) {
		this.disableGroupingIfNoData = disableGroupingIfNoData;
	}

	public boolean showPurchaseStatus() {
		return false;
	}

	/**
	 * Rows of context left above the target row when auto-scrolling.
	 */
	protected int getSelectionCount() {
		return 3;
	}

	public void setSelectionVehicle() {

		// Does nothing without an adapter or a run id, or when the adapter reports -1 for the id.
		if (vehicleListAdapter != null && currentRunId != null) {

			final int vehicleIndex = vehicleListAdapter.getVehicleIndex(currentRunId);

			if (vehicleIndex != -1) {
				// Posted so the selection applies after the list has laid out the new data.
				listView.post(new Runnable() {
					@Override
					public void run() {
						try {
							// avoid NPE null reference
							if (vehicleIndex - getSelectionCount() > 0) {
								listView.setSelection(vehicleIndex - getSelectionCount());
							} else {
								listView.setSelection(vehicleIndex);
							}
						} catch (Exception e) {
						}
					}
				});
			}
		}
	}

	// go back from next fragment and parse data again
	@Override
	public void fromNextFragment(String tag, HashMap<String, Object> hashMap) {

		// The hold blocks text changes while the search box is rebuilt; the timer lifts it after
		// applying savedFilterStr.
		lockFilterChange(true);

		// Delay the action after 0.1 second to avoid empty criteria
		try {
			// A pending timer is cancelled first, so a quick return replaces the earlier replay
			// instead of running it twice.
			if (untouchTimer != null) {
				untouchTimer.cancel();
			}
			untouchTimer = new Timer();
			backDisplayTimer = new BackDisplayTimer();
			untouchTimer.schedule(backDisplayTimer, 100);
		} catch (Exception e) {
		}

		handleUpdateMessage();
	}

	protected int getSortViewResourceId() {
		return R.id.action_sort_vehicle_list;
	}

	/**
	 * Override the original method by given resource id
	 **/
	protected int getActionBarLayout() {
		return R.menu.menu_vehicle_list_type_fragment;
	}

	protected int getSearchViewResourceId() {
		return R.id.action_search_vehicle_list;
	}

	/**
	 * Override to use another layout resource id
	 * */
	protected int getLayoutResourceId() {
		return R.layout.layout_vehicle_list;
	}

	/**
	 * Override to use another list view resource id
	 * */
	protected int getListViewResourceId() {
		return R.id.vehicleListView;
	}

	public String getCurrentRunId() {
		return currentRunId;
	}

	public void setCurrentRunId(String currentRunId) {
		this.currentRunId = currentRunId;
	}

	protected int getHeaderResourceId() {
		return R.layout.list_header;
	}

	protected int getVehicleItemResourceId() {
		return R.layout.vehicle_item;
	}

	protected ViewHeaderHolder createViewHeaderHolder(View convertView, VehicleGrouppFilterObject vehicleObject,
			int position) {

		if (convertView == null || vehicleObject == null) {
			return null;
		}

		ArrayList<VehicleGrouppFilterObject> vehicleListParsed = vehicleListAdapter.getVehicleListParsed();

		ViewHeaderHolder viewHeaderHolder = new ViewHeaderHolder(convertView, expandable(),
				vehicleObject.isExpanded(), vehicleObject.getGroupName());

		if (isHeaderCountEnable()) {
			viewHeaderHolder.setVehicleCount(getVehicleCountByHeader(vehicleListParsed, position));
		}
		return viewHeaderHolder;
	}

	/**
	 * Counts the non-header rows after a header, up to the next header; for [H, v, v, H, v],
	 * position 0 gives 2 and position 3 gives 1.
	 */
	protected int getVehicleCountByHeader(ArrayList<VehicleGrouppFilterObject> vehicleListParsed, int headerPosition) {

		int vehicleCount = 0;

		// A header in the last slot, a negative position or a null list gives 0.
		if (vehicleListParsed == null || headerPosition < 0 || headerPosition >= vehicleListParsed.size() - 1) {
			return vehicleCount;
		}

		for (int i = headerPosition + 1; i < vehicleListParsed.size(); i++) {
			VehicleGrouppFilterObject filterObject = vehicleListParsed.get(i);
			if (filterObject.isHeader()) {
				break;
			} else {
				vehicleCount++;
			}
		}
		return vehicleCount;
	}

	protected ViewVehicleHolder createViewVehicleHolder(View convertView, VehicleGrouppFilterObject vehicleObject) {
		return new ViewVehicleHolder(getContext(), this, convertView, vehicleObject);
	}

	/*
	 * Load list data from server or DataManager when refresh clicked Override
	 * this method if you wanna change the source
	 */
	protected void loadListData(boolean refresh) {
		// Notes cache is cleared on every load, and focus is cleared only on a user refresh; the
		// last-updated display is then refreshed.
		DataManager.clearNotesCache();
		if (refresh) {
			clearSearchViewFocus();
		}

		changeLastUpdated();
	}

	protected boolean isTabHostEnabled() {
		return false;
	}

	protected int getTabHostResourceId() {
		return android.R.id.tabhost;
	}

	protected ArrayList<String> getTabHostItems() {
		return null;
	}

	protected int getDefaultTabHostItem() {
		return 0;
	}

	protected int getCurrentHostTabIndex() {
		return currentHostTabIndex;
	}

	protected void onTabHostChanged(int tabIndex) {
		// hook
	}

	protected boolean isTotalsEnabled() {
		return true;
	}

	/**
	 * The totals bar starts hidden; only onVehicleParsed shows it. If the lookup throws,
	 * totalsCount is never assigned.
	 */
	protected void initializeTotalsView(View rootView) {
		try {
			vehicleTotalsLayout = (LinearLayout) rootView.findViewById(R.id.vehicleTotalsLayout);
			if (vehicleTotalsLayout != null) {
				vehicleTotalsLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (vehicleListAdapter != null)
							vehicleListAdapter.closeSwipesExceptSelf(null);
					}
				});
			}
			if (vehicleTotalsLayout != null)
				vehicleTotalsLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			return;
		}
		totalsCount = (TextView) rootView.findViewById(R.id.totalsCount);

	}

	protected void onVehicleParsed(int vehicleCount, ArrayList<VehicleGrouppFilterObject> vehicleList) {

		// Writes the count, then shows the bar only when there are at least two group headers; one
		// or none hides it.
		if (isTotalsEnabled()) {
			totalsCount.setText(vehicleCount + "");
			int headerCount = getHeaderCount(vehicleList);

			// show totals only when there is more than one group
			if (headerCount > 1 && isTotalsEnabled()) {
				if (vehicleTotalsLayout != null)
					vehicleTotalsLayout.setVisibility(View.VISIBLE);
			} else {
				if (vehicleTotalsLayout != null)
					vehicleTotalsLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A null or empty list gives 0 headers.
	 */
	protected final int getHeaderCount(ArrayList<VehicleGrouppFilterObject> vehicleList) {
		int headerCount = 0;
		if (vehicleList == null || vehicleList.size() == 0) {
			return headerCount;
		}

		for (VehicleGrouppFilterObject filterObject : vehicleList) {

			if (filterObject.isHeader()) {
				headerCount++;
			}
		}
		return headerCount;
	}

	/**
	 * Whether header count enable
	 **/
	protected boolean isHeaderCountEnable() {
		return true;
	}

	/*
	 * child class could override this method is swipe enable or not
	 * functionality_vehicle_list_swipe
	 */
	public boolean isSwipeEnable() {
		// Swipe support comes from a boolean functionality resource unless a subclass overrides
		// this.
		return FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_vehicle_list_swipe);
	}

	public boolean isNoteIconEnable() {
		// Note icons need the user-type check to pass and a non-empty notes service URL.
		return User.getUser().isAdesa() && !CommonUtil.isEmpty(User.getUser().getUsernotes_microservice_url());
	}

	public boolean isWatchIconEnable() {
		return true;
	}

	public boolean isAutobidIconEnable() {
		return true;
	}

	public boolean isMiniIconPurchaseStaticEnable() {
		return false;
	}

	public boolean isMiniIconNotesEnable() {
		return false;
	}

	public boolean isMiniIconAutobidEnable() {
		return true;
	}
	public boolean isMiniIconWatchEnable() {
		return true;
	}

	public String getVehicleVIN(VehicleGrouppFilterObject vehicle) {
		return vehicle.getVehicle().getVin();
	}

	public String getVehicleODO(VehicleGrouppFilterObject vehicle) {
		return vehicle.getVehicle().getOdometer() + " " + vehicle.getVehicle().getMileage_type();
	}

	public String getVehicleColor(VehicleGrouppFilterObject vehicle) {
		return vehicle.getVehicle().getColour();
	}

	public String getVehicleEngineType(VehicleGrouppFilterObject vehicle) {
		return vehicle.getVehicle().getEngine();
	}

	public String getVehicleEngineAndTransmission(VehicleGrouppFilterObject vehicle) {
		return vehicle.getVehicle().getEngine() + ", " + vehicle.getVehicle().getTransmission();
	}

	public String getVehicleTransmission(VehicleGrouppFilterObject vehicle) {
		return vehicle.getVehicle().getTransmission();
	}

	public String getVehicleAutograde(VehicleGrouppFilterObject vehicle) {
		return CommonUtil.convertGradeNew(vehicle.getVehicle().getGrade(), vehicle.getVehicle().getAutograde());
	}

	public String getVehicleConsignor(VehicleGrouppFilterObject vehicle) {
		return vehicle.getVehicle().getConsignor();
	}

	public static String getAuctionLocation(VehicleGrouppFilterObject vehicle) {
		return getAuctionLocation(vehicle.getVehicle());
	}

	public static String getAuctionLocation(Vehicle vehicle) {
		// Client name plus a space plus the city found from the vehicle's auction id.
		String auction_location = Liveblock.getContext().getString(R.string.client_name) + " ";
		String locationName = MyLocationList.getCityNameByAuction(vehicle.getVehListId());
        auction_location += locationName;
		return auction_location;
	}

	public static String getLaneRunSaleType(VehicleGrouppFilterObject vehicle) {

		return getLaneRunSaleType(vehicle.getVehicle());
	}

	/**
	 * Example: lane "3", run "42" on an open auction gives "Lane 3 (Run 42)&nbsp; &nbsp;OPEN". A
	 * missing auction or missing closed flag prints CLOSED.
	 */
	public static String getLaneRunSaleType(Vehicle vehicle) {

		String lane_run_saleType = "";
		Auction auction = MyAuctionList.getMyAuctionList().getAuction(vehicle.getVehListId());
		String laneName = MyLocationList.getLaneNameByAuction(vehicle.getVehListId());
		lane_run_saleType += "Lane " + laneName + " (Run " + vehicle.getRunId() + ")&nbsp; &nbsp;";
		String isClosed = "1";

		if (auction == null) {
			isClosed = "1";
		} else if (auction.getIsClosed() == null) {
			isClosed = "1";
		} else {
			isClosed = auction.getIsClosed();
		}
		lane_run_saleType += (isClosed.equals("1") ? "CLOSED" : "OPEN");
		return lane_run_saleType;
	}

	public String getRunNumber(VehicleGrouppFilterObject vehicle) {
		String sale_run = "";
		sale_run += "(Run " + vehicle.getVehicle().getRunId() + ")";
		return sale_run;
	}

	public static String getAuctionDateTime(VehicleGrouppFilterObject vehicle) {
		return getAuctionDateTime(vehicle.getVehicle());
	}
	
	public static String getAuctionDateTime(Vehicle vehicle) {
		String date_time = "";
		Auction auction = MyAuctionList.getMyAuctionList().getAuction(vehicle.getVehListId());
		String auctionDate = auction == null ? null : auction.getBeginDate();
		String auctionTime =  (auction == null ? null : auction.getBeginTime());
		// Joins the auction's begin date and begin time with one space.
		date_time = date_time + auctionDate + " " + auctionTime;
		return date_time;
	}

	public String getAutobidAmount(VehicleGrouppFilterObject vehicle) {
		// Empty when the vehicle has no auto-bid; otherwise currency symbol plus the formatted
		// price.
		String autobid_amount = "";
		String autoBidAmount = ProxyBidList.getAutoBidAmount(vehicle.getVehicle().getVehId());
		if (autoBidAmount != null) {
			autobid_amount += "AutoBid: " + User.getUser().currencySymbol + CommonUtil.formatPrice(autoBidAmount);
		}
		return autobid_amount;
	}

	protected VehicleGrouppFilterObject genVehicleGrouppFilterObject(Vehicle vehicle) {
		return new VehicleGrouppFilterObject(vehicle);
	}

	protected void showOverlay(int overlayImageResourceId, final String closeOpenTag) {

		// Skips the overlay with no activity, a resource id of -1, a null tag, or when
		// TutorialUtil reports the tutorial should not be shown for the tag.
		if(getMainActivity() == null || overlayImageResourceId == -1 || closeOpenTag == null)
			return;
		
		if(! TutorialUtil.showToturial(closeOpenTag))
			return;
		
		final Dialog dialog = new Dialog(getMainActivity());
		dialog.getWindow().setGravity(Gravity.FILL);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(overlayImageResourceId);
		dialog.setContentView(R.layout.help_overlay_image_based);

		dialog.setCanceledOnTouchOutside(false);

		// Dismissing stores false for this tag through TutorialUtil.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				TutorialUtil.saveToturial(closeOpenTag, false);
			}
		});

		Button buttonClose = (Button) dialog.findViewById(R.id.buttonClose);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) buttonClose.getLayoutParams();
		// Puts the close button 70dp above the bottom of the screen and offsets it horizontally
		// from the screen width and the button width.
		layoutParams.topMargin = getScreenHeight() - CommonUtil.dpToPx(70);
		layoutParams.leftMargin = (getScreenWidth() - CommonUtil.dpToPx(buttonClose.getWidth())) / 2 - CommonUtil.dpToPx(70) / 2;

		buttonClose.setLayoutParams(layoutParams);

		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void updateRunlist() {
		// update vehicle list when receive push message and in on the top of
		// stack
		if (getLifecycleManager().isTopInStack(getClass())) {
			// triggered by push message
			handleUpdateMessage();
		}
	}

	/**
	 * true: the update message has been handled
	 **/
	public boolean handleUpdateMessage() {
		// Empty method for overriding
		return false;
	}
}
