/*
 * Shows the day's live sales as a filterable list. Each resume (and each refresh or server update
 * notice) loads the watchlist and autobid data, then the live schedule, and turns the schedule's
 * lanes into one HashMap per row. For users where isIndy is true, each running lane becomes its
 * own row; for everyone else, lanes are grouped by the city name taken from their caption, and the
 * grouping is kept in DataManager.myLiveScheduleList. setupListToDisplay then adds watch counts,
 * hands the rows to a new LiveScheduleListAdapter and reapplies any search text. The search view,
 * the watchlist checkbox and the static searchQuery all drive that adapter's filter.
 */
package com.quarero.modules.livesale;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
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
import com.quarero.datastructures.lists.LiveScheduleLane;
import com.quarero.datastructures.lists.LiveScheduleList;
import com.quarero.datastructures.lists.LiveScheduleLocation;
import com.quarero.datastructures.lists.MultiDealerList;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class LiveScheduleListFragment extends BaseFragment implements SearchView.OnQueryTextListener, ListenerManager.SaleScheduleListener {
    // DATA
    private LiveScheduleList liveScheduleList;
    /**
     * Row data for the adapter, one map per row. Every row has Title, SearchQuery, IsRunning and
     * VehicleCount, and each builder adds its own extra keys. The list is rebuilt from scratch on
     * each successful load.
     */
    private ArrayList<HashMap<String, Object>> biddingScheduleListData;

    // Android OBJECTS
    private View biddingScheduleListBackground;
    /**
     * The adapter is cast to LiveScheduleListAdapter wherever filtering happens, so any adapter
     * set here must be of that type.
     */
    public ListView liveScheduleListView;
    private TextView emptyView;
    private LiveScheduleListAdapter liveScheduleListAdapter;
    private ProgressDialog progressDialog;
    /**
     * search and searchView are assigned only in onCreateOptionsMenu on Honeycomb or later. They
     * stay null until then, which is why several methods check searchView for null or guard it
     * with try/catch.
     */
    MenuItem search;
    SearchView searchView;
    /**
     * Null when the inflated layout has no watchlist checkbox; in that case watch counts stay 0
     * and isWatchChecked returns false.
     */
    private CheckBox watchlist_checkbox;

    // FLAGS
    public boolean hideKeyboard = false;

    // OTHER VARIABLES
    public static String searchQuery;

    //******************************************************************
    // Callbacks from android activity life-cycles
    //******************************************************************

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        Log.i("BiddingScheduleListFragment", "onCreate");
        // Must be set before the options menu is built, because onCreateOptionsMenu reads
        // searchQuery to expand the search item and refill its text.
        searchQuery = getSavedSearchViewText();
        // Without this, onCreateOptionsMenu is never called, and the search view and refresh
        // action never exist.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        biddingScheduleListBackground = inflater.inflate(R.layout.fragment_live_schedule_list, container, false);
        liveScheduleListView = (ListView) biddingScheduleListBackground.findViewById(R.id.BiddingScheduleList);
        emptyView = (TextView) biddingScheduleListBackground.findViewById(android.R.id.empty);
        // Default empty message; setupListToDisplay and the search expand/collapse listeners
        // overwrite it later.
        emptyView.setText("There are no sales scheduled for today.");
        watchlist_checkbox = (CheckBox) biddingScheduleListBackground.findViewById(R.id.watchlist_checkbox);

        if (watchlist_checkbox != null) {
            // only ADESA users keep the watchlist filter header
            if (!User.getUser().isAdesa()) {
                View filterHeaderInclude = biddingScheduleListBackground.findViewById(R.id.filterHeaderInclude);
                if (filterHeaderInclude != null) {
                    filterHeaderInclude.setVisibility(View.GONE);
                }
            }

            // Toggling the box stores its state in the shared static flag and reruns the filter
            // with the current search text. updateAndShowLiveScheduleList reads the same flag back
            // to re-sync the box after reloads.
            watchlist_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SortOrderUtil.LIVE_SCHEDULE_LOCATION_WATCHED = watchlist_checkbox.isChecked();
                    // No adapter exists before the first load finishes, so the click only stores
                    // the flag in that case.
                    if (liveScheduleListView.getAdapter() != null)
                        ((LiveScheduleListAdapter) liveScheduleListView.getAdapter()).getFilter().filter(getSearchViewText());
                }
            });
        }

        liveScheduleListView.setEmptyView(emptyView);
        return biddingScheduleListBackground;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden or detached fragment skips screen tracking, loading and listener setup
        // entirely.
        if (!isHidden() && isAdded()) { // Track screen if this fragment is visible

            Liveblock.getLiveblock().trackingScreen(getString(R.string.GAI_SCREEN_LIVE_SCHEDULE));
            showProgressDialog("Loading...");
            // refresh is false here; whether cached data may be used depends on
            // isConfigurationsChanged.
            updateAndShowLiveScheduleList(false, isConfigurationsChanged());
            // The listener is replaced on every resume; the adapter turns the clicked position
            // into the lane list for that row.
            liveScheduleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    liveScheduleListAdapter.loadLaneList(position);
                }

            });
            // Runs right after the normal load starts; if any lane already has a pending update
            // message, it starts a second, forced load.
            handleUpdateMessage();
        }
    }

    @Override
    public View getView() {
        return biddingScheduleListBackground;
    }

    /**
     * Chains two requests: watchlist/autobid first, then the schedule, so the watch counts added
     * in setupListToDisplay use fresh watchlist data. A successful result with a list is built and
     * shown; a null list only dismisses the dialog and leaves the old adapter; a failure goes to
     * errorHandler.
     */
    public void updateAndShowLiveScheduleList(final boolean refresh, final boolean cache) {

        if (watchlist_checkbox != null) {
            // Re-syncs the checkbox with the static flag, which may have been changed by another
            // instance.
            watchlist_checkbox.setChecked(SortOrderUtil.LIVE_SCHEDULE_LOCATION_WATCHED);
        }

        // Replaced with a fresh object while the request is in flight, so handleUpdateMessage sees
        // the new object and not the previous load's lanes.
        this.liveScheduleList = new LiveScheduleList();

        // load watchlist first before live locations
        ServiceUtil.loadWatchlistAutobid(!refresh, true, null, new RestHandler() {
            @Override
            protected void onReturn(RestResult restResult) {
                ServiceUtil.getLiveSchedule(refresh, cache, new RestHandler<LiveScheduleList>() {
                    @Override
                    public void onReturn(RestResult<LiveScheduleList> result) {
                        // Both calls run before the success check, so the last-updated time and
                        // loading state are finished on failure too.
                        changeLastUpdated();
                        finishLoading();
                        if (result.isSuccess()) {
                            // These users get the tutorial overlay and a multi-dealer list
                            // request. The request's handler is empty, so its result is not used
                            // here.
                            if (User.getUser().isIndy()) {
                                showPicklesOverLay();
                                ServiceUtil.GetMultiDealerList(new RestHandler<MultiDealerList>() {
                                    @Override
                                    public void onReturn(RestResult<MultiDealerList> multiDealerListRestResult) {

                                    }
                                });
                            }
                            LiveScheduleListFragment.this.liveScheduleList = result.getResultObject();
                            if (liveScheduleList == null) {
                                dismissProgressDialog();
                            } else if (getMainActivity() != null) {
                                buildListViewData();
                                setupListToDisplay();
                            }
                        } else {
                            errorHandler(result.getErrorDesc());
                        }
                    }
                });
            }
        });
    }

    //******************************************************************
    // Build the list view data
    //******************************************************************
    public void buildListViewData() {
        // Picks the per-lane builder for isIndy users and the per-city builder for everyone else;
        // both fill biddingScheduleListData.
        if (User.getUser().isIndy())
            buildListViewData_pickles();
        else
            buildListViewData_adesa();
    }

    /**
     * Makes one row per lane whose IsRunning value is not "0", so non-running lanes vanish, and a
     * day with none running leaves the list empty and shows emptyView.
     * DataManager.myLiveScheduleList is reset but not filled, and rows get no CityName key.
     */
    public void buildListViewData_pickles() {
        if (getMainActivity() != null) {
            DataManager.myLiveScheduleList = new MyLiveScheduleList();

            biddingScheduleListData = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> biddingScheduleItem = new HashMap<String, Object>();

            for (LiveScheduleLane lane : liveScheduleList.getLiveScheduleLanes()) {

                // String comparison: any value other than exactly "0" counts as running.
                if (!lane.getIsRunning().equals("0")) {
                    biddingScheduleItem.put("IsRunning", true);
                    biddingScheduleItem.put("Title", lane.getCaption());
                    if (User.getUser().isAdesaPublic()) {
                        biddingScheduleItem.put("SubTitle", "Sale LIVE Now!");
                    } else {
                        biddingScheduleItem.put("SubTitle", lane.getDesc());
                    }

                    // Caption and description are joined with no separator, e.g. "Lane 1" and
                    // "Cars" give "Lane 1Cars", which the filter searches.
                    biddingScheduleItem.put("SearchQuery", lane.getCaption() + lane.getDesc());
                    biddingScheduleItem.put("IsRunning", !lane.getIsRunning().equals("0"));
                    // Integer.parseInt throws NumberFormatException if the count is not a plain
                    // integer.
                    biddingScheduleItem.put("VehicleCount", Integer.parseInt(lane.getVehicleCount()));
                    biddingScheduleItem.put("Id", lane.getId());
                    biddingScheduleItem.put("SaleCaption", lane.getCaption());
                    biddingScheduleItem.put("PSIOptions", lane.getPSI());
                    biddingScheduleListData.add(biddingScheduleItem);

                    // A new map after each add; reusing the old one would make every row alias the
                    // same map.
                    biddingScheduleItem = new HashMap<String, Object>();
                }
            }
        }
    }

    /**
     * Groups lanes by the city name before the word "Lane" in the caption. Each location adds up
     * vehicle counts, is marked running if any lane runs, collects its lanes and builds a combined
     * search string. The locations are then turned into rows sorted by city.
     */
    public void buildListViewData_adesa() {
        if (getMainActivity() != null) {

            DataManager.myLiveScheduleList = new MyLiveScheduleList();

            for (LiveScheduleLane lane : liveScheduleList.getLiveScheduleLanes()) {

                // For "Springfield Lane 3", indexOf returns 12 and the city becomes "Springfield".
                // A caption without "Lane" gives -1, and substring then throws
                // StringIndexOutOfBoundsException.
                int laneWordIndex = lane.getCaption().indexOf("Lane");
                String cityName = lane.getCaption().substring(0, laneWordIndex).trim();
                // May return null; null is later replaced with "" on the lane and on the location.
                String stateName = CommonUtil.getStateByLocationName(cityName);

                // Both branches do the same per-lane work; the new-location branch also sets the
                // names and inserts the location into the map.
                if (DataManager.myLiveScheduleList.locations.containsKey(cityName)) {
                    LiveScheduleLocation liveScheduleLocation = DataManager.myLiveScheduleList.locations.get(cityName);

                    // Sums counts across a city's lanes, e.g. lanes with "40" and "25" give 65.
                    liveScheduleLocation.vehicelCount += Integer.parseInt(lane.getVehicleCount());

                    // Only ever set to true, so one running lane is enough to mark the whole
                    // location as running.
                    if (!lane.getIsRunning().equals("0")) {
                        liveScheduleLocation.animatedSale = true;
                    }


                    String openOrClose;
                    // Only "1" means closed; any other value, including an empty one, shows
                    // "Open".
                    if (lane.getIsClosed().equals("1"))
                        openOrClose = "Closed";
                    else
                        openOrClose = "Open";

                    // Builds "count lower-cased-caption id desc [state] Open|Closed" plus a "|"
                    // separator. Each lane's segment is appended to the location's searchQuery, so
                    // the filter can match any lane's fields.
                    StringBuffer laneInfo = new StringBuffer();
                    laneInfo.append(lane.getVehicleCount()).append(" ");
                    laneInfo.append(lane.getCaption().toLowerCase()).append(" ");
                    laneInfo.append(lane.getId()).append(" "); // ADESA adding sale id to the list
                    laneInfo.append(lane.getDesc()).append(" "); // ADESA adding sale desc to the list
                    if (stateName != null)
                        laneInfo.append(stateName).append(" ");
                    laneInfo.append(openOrClose).append("|");
                    liveScheduleLocation.searchQuery += laneInfo.toString(); // ADESA

                    if (stateName == null)
                        stateName = "";
                    // The lane stores "" rather than null, so later readers of its state name
                    // never see null.
                    lane.setStateName(stateName);
                    liveScheduleLocation.getLanes().add(lane);

                } else {
                    LiveScheduleLocation liveScheduleLocation = new LiveScheduleLocation();
                    liveScheduleLocation.setCityName(cityName);
                    liveScheduleLocation.setStateName(stateName == null ? "" : stateName);

                    // The "state - " prefix is added only when a state was found; otherwise the
                    // name is just the fixed label and the city.
                    liveScheduleLocation.displayFullName = (stateName == null ? "" : stateName + " - ") + "ADESA " + cityName;

                    liveScheduleLocation.vehicelCount += Integer.parseInt(lane.getVehicleCount());

                    if (!lane.getIsRunning().equals("0")) {
                        liveScheduleLocation.animatedSale = true;
                    }

                    String openOrClose;
                    if (lane.getIsClosed().equals("1"))
                        openOrClose = "Closed";
                    else
                        openOrClose = "Open";

                    StringBuffer laneInfo = new StringBuffer();

                    laneInfo.append(lane.getVehicleCount()).append(" ");
                    laneInfo.append(lane.getCaption().toLowerCase()).append(" ");
                    laneInfo.append(lane.getId()).append(" "); // ADESA adding sale id to the list
                    laneInfo.append(lane.getDesc()).append(" "); // ADESA adding sale desc to the list

                    if (stateName != null)
                        laneInfo.append(stateName).append(" ");
                    laneInfo.append(openOrClose).append("|");
                    liveScheduleLocation.searchQuery += laneInfo.toString(); // ADESA


                    if (stateName == null)
                        stateName = "";
                    lane.setStateName(stateName);

                    liveScheduleLocation.getLanes().add(lane);

                    // Keyed by city, so later lanes with the same caption prefix merge into this
                    // location.
                    DataManager.myLiveScheduleList.locations.put(cityName, liveScheduleLocation);
                }
            }

            biddingScheduleListData = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> biddingScheduleItem = new HashMap<String, Object>();
            // Map iteration order is not relied on; the sort below sets the final order.
            for (LiveScheduleLocation location : DataManager.myLiveScheduleList.locations.values()) {
                biddingScheduleItem.put("Title", location.displayFullName);
                biddingScheduleItem.put("SearchQuery", location.getSearchQuery());
                biddingScheduleItem.put("IsRunning", location.isAnimatedSale());
                biddingScheduleItem.put("VehicleCount", location.vehicelCount);
                biddingScheduleItem.put("CityName", location.getCityName());
                biddingScheduleListData.add(biddingScheduleItem);

                biddingScheduleItem = new HashMap<String, Object>();
            }

            // Sorts rows by CityName using String.compareTo, which is case-sensitive, so uppercase
            // initials come before lowercase ones.
            Collections.sort(biddingScheduleListData, new Comparator<HashMap<String, Object>>() {
                @Override
                public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
                    String s1 = (String) o1.get("CityName");
                    String s2 = (String) o2.get("CityName");
                    return s1.compareTo(s2);
                }
            });
        }
    }

    /**
     * Must run after a builder has filled biddingScheduleListData. It adds watch counts to each
     * row, installs a new adapter, picks the empty message, reapplies the search field's text and
     * finally dismisses the progress dialog.
     */
    public void setupListToDisplay() {
        // putting watchList count in, as we create list adapter here.
        for (HashMap<String, Object> valuePair : biddingScheduleListData) {
            int watchedCount = 0;
            int watchedCountAutoBid = 0;
            // Counts are looked up only when the checkbox exists; otherwise both stay 0. Per-lane
            // rows have no CityName, so null is passed for them.
            if (watchlist_checkbox != null) {
                String cityName = (String) valuePair.get("CityName");
                watchedCount = WatchList.getWatchListCountLocation(cityName, false);
                watchedCountAutoBid = WatchList.getWatchListCountLocation(cityName, true);
            }
            valuePair.put("watchedCount", watchedCount);
            valuePair.put("watchedCountAutoBid", watchedCountAutoBid);
        }

        // A fresh adapter drops any previous filter state, which is why the current search text is
        // reapplied below.
        liveScheduleListAdapter = new LiveScheduleListAdapter(getActivity(), this, biddingScheduleListData);
        liveScheduleListView.setAdapter(liveScheduleListAdapter);

        // No message while the search view is missing or showing, so an empty filter result does
        // not read as "no sales".
        if (searchView == null || searchView.isShown()) {
            emptyView.setText("");
        } else if (User.getUser().isIndy() && !User.getUser().isAdesaPublic()) {
            // getOrgId is compared against a fixed id to choose between two messages; a null org
            // id would throw here.
            if (User.getUser().getOrgId().equals("10075")) {
                emptyView.setText(R.string.pickles_no_live_sale_message);
            } else {
                emptyView.setText(R.string.indy_no_sale_message);
            }
        } else {
            emptyView.setText("There are no sales scheduled for today.");
        }
        liveScheduleListView.setEmptyView(emptyView);

        liveScheduleListView.setTextFilterEnabled(true);

        // FILTER
        try {
            // searchView may be null; the resulting exception is swallowed so that
            // dismissProgressDialog still runs.
            View searchSrcText = searchView.findViewById(R.id.search_src_text);
            if (searchSrcText != null) {
                EditText searchEditText = (EditText) searchSrcText;
                String searchText = searchEditText.getText().toString();
                if (searchText.length() > 0) {
                    ((LiveScheduleListAdapter) liveScheduleListView.getAdapter()).getFilter().filter(searchText);
                }
            }
        } catch (Exception e) {
        }
        dismissProgressDialog();
    }

    private void refreshList() {
        // Repeats the whole resume path: screen tracking, progress dialog and a non-forced reload.
        onResume();
    }

    /**
     * Expects a description of the form "name, a/b/c time period". It swaps the first two date
     * parts and drops the space after the comma, so "X, a/b/c t p" becomes "X,b/a/c t p". Fewer
     * parts throw ArrayIndexOutOfBoundsException.
     */
    public String picklesSubtitleCreator(LiveScheduleLane lane) {
        String[] DescParts = lane.getDesc().split(",");
        DescParts[1] = DescParts[1].trim();
        String[] DateandTime = DescParts[1].split(" ");
        String[] Date = DateandTime[0].split("/");
        DateandTime[0] = Date[1] + "/" + Date[0] + "/" + Date[2];

        return DescParts[0] + "," + DateandTime[0] + " " + DateandTime[1] + " " + DateandTime[2];
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(getClass().getName(), "onCreateOptionsMenu");

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_live_schedule_list_fragment, menu);
        // On older SDKs the search setup is skipped, and search and searchView stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            search = menu.findItem(R.id.action_search_live_schedule_list);

            searchView = (SearchView) MenuItemCompat.getActionView(search);
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

            // Keeps the query field expanded instead of showing only an icon.
            searchView.setIconifiedByDefault(false);
            // Routes typing to onQueryTextChange and submission to onQueryTextSubmit.
            searchView.setOnQueryTextListener(this);

            // Restores a saved query by expanding the item and refilling the field. The field's
            // text change reaches onQueryTextChange, which filters only once an adapter exists;
            // setupListToDisplay reapplies the text after loading.
            if (searchQuery != null && searchQuery.trim().length() > 0) {
                search.expandActionView();
                this.clearSearchViewFocus();
                View searchSrcText = searchView.findViewById(R.id.search_src_text);
                if (searchSrcText != null) {
                    EditText searchEditText = (EditText) searchSrcText;
                    searchEditText.setText(searchQuery.trim());
                }
            }

            // Both branches only log; focus changes do not affect filtering.
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        Log.i("LocationListFragment", "Search Close:" + hasFocus);
                    } else {
                        Log.i("LocationListFragment", "Search Close:" + hasFocus);
                    }
                }
            });

            // Clicking close clears the field and resets the filter to show every row.
            ImageView closeButton = (ImageView) this.searchView.findViewById(R.id.search_close_btn);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
                    et.setText("");
                    if (liveScheduleListView.getAdapter() != null)
                        ((LiveScheduleListAdapter) liveScheduleListView.getAdapter()).getFilter().filter("");
                }
            });
        }

        // The item collapses into the action bar when not in use and shows only if there is room.
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Expanding blanks the empty message so a search with no matches shows nothing; collapsing
        // restores the default message.
        search.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                Log.i(getClass().getName(), "searchView:expand");
                emptyView.setText("");
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                Log.i(getClass().getName(), "searchView:Collapse");
                emptyView.setText("There are no sales scheduled for today.");
                return true;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for refresh, and the superclass result for every other item.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // The refresh action forces a server reload without cache and clears the static
                // query. It does not clear the field's text, which setupListToDisplay reapplies.
                clearSearchViewFocus();
                hideKeyboard = true;
                showProgressDialog("Loading...");
                searchQuery = "";
                updateAndShowLiveScheduleList(true, false);
                Liveblock.getLiveblock().trackingEvent("Refresh Live", "LIVE SALE TAB");
                break;
            case R.id.action_search_live_schedule_list:
                // Opens the query field, then deliberately falls through so the superclass also
                // sees the item.
                searchView.setIconified(false);
                // falls through to the default handling
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void clearSearchViewFocus() {
        // Guarded because searchView is null until the menu is built and on older SDKs.
        try {
            searchView.clearFocus();
        } catch (Exception e) {
        }
    }

    // SEARCH
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submission is only tracked; returning false leaves the default submit handling to the
        // search view.
        Liveblock.getLiveblock().trackingEvent("Filter Sales", query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Before the first load there is no adapter, so typing is ignored until setupListToDisplay
        // reapplies the field's text.
        if (liveScheduleListView.getAdapter() != null) {
            if (TextUtils.isEmpty(newText)) {
                // Clears the ListView's own text filter as well as the adapter's filter, so every
                // row returns.
                liveScheduleListView.clearTextFilter();
                ((LiveScheduleListAdapter) liveScheduleListView.getAdapter()).getFilter().filter("");
            } else {
                ((LiveScheduleListAdapter) liveScheduleListView.getAdapter()).getFilter().filter(newText);
            }
        }

        return true;
    }

    @Override
    public String getSearchViewText() {
        // With no search view, returns "" and leaves the static query untouched.
        if (searchView == null) {
            return "";
        }
        // Whenever getText is non-null, the trimmed text is copied into the static searchQuery
        // before it is returned.
        EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);
        if (editText.getText() == null || editText.getText().equals("")) {
        } else {
            searchQuery = editText.getText().toString().trim();
        }
        return searchQuery;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved here; the search text survives through the static searchQuery instead.
        super.onSaveInstanceState(outState);
    }

    //******************************************************************
    // Tutorial overlay
    //******************************************************************
    private void showPicklesOverLay() {
        // Shows a full-screen tutorial only while TutorialUtil says the key is due. Dismissing it
        // saves the key as false.
        if (getMainActivity() != null) {
            if (TutorialUtil.showToturial("LiveLaneList")) {
                final Dialog dialog = new Dialog(getMainActivity());
                // requestWindowFeature must come before setContentView, which is why the title is
                // removed before the layout is set.
                dialog.getWindow().setGravity(Gravity.FILL);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.help_overlay_pickles_live_sale);
                // Touching outside does not close it, so the close button or back key must be
                // used.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        TutorialUtil.saveToturial("LiveLaneList", false);
                    }
                });

                LinearLayout controller = (LinearLayout) dialog.findViewById(R.id.control_layout);
                RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Places the controls 110dp from the top and centres a 220dp-wide block; at
                // density 3 on a 1080px screen, the left margin is (1080-660)/2 = 210px.
                rllp.topMargin = CommonUtil.dpToPx(110);
                rllp.leftMargin = (getScreenWidth() - CommonUtil.dpToPx(220)) / 2;
                controller.setLayoutParams(rllp);

                Button buttonClose = (Button) dialog.findViewById(R.id.buttonClose);
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) buttonClose.getLayoutParams();
                // Places the close button 70dp above the screen's bottom edge.
                marginParams.topMargin = getScreenHeight() - CommonUtil.dpToPx(70);
                // The button has not been laid out yet, so getWidth returns 0. At density 3 on a
                // 1080px screen, this gives (1080-0)/2 - 210/2 = 435px.
                marginParams.leftMargin = (getScreenWidth() - CommonUtil.dpToPx(buttonClose.getWidth())) / 2 - CommonUtil.dpToPx(70) / 2;
                buttonClose.setLayoutParams(marginParams);
                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
    }

    protected boolean isWatchChecked() {
        // False when the layout has no checkbox.
        if (watchlist_checkbox == null) {
            return false;
        }

        return watchlist_checkbox.isChecked();
    }

    // update when get message from server
    @Override
    public void updateSaleSchedule() {
        // Server notices are acted on only while this fragment class is on top of the lifecycle
        // stack; otherwise they wait for onResume or fromNextFragment.
        if (getLifecycleManager().isTopInStack(this.getClass())) {
            handleUpdateMessage();
        }
    }

    /*
    Update the list when server notify
     */
    private void handleUpdateMessage() {
        // Scans every lane for a pending "SALE_UPDATE_" plus lane id message. Any number of
        // matches leads to a single forced reload, and a null list or null lane list skips the
        // scan.
        boolean needUpdate = false;
        if (liveScheduleList != null && liveScheduleList.getLiveScheduleLanes() != null) {
            for (LiveScheduleLane lane : liveScheduleList.getLiveScheduleLanes()) {
                if (DataManager.getUpdateMessages("SALE_UPDATE_" + lane.getId()) != null) {
                    needUpdate = true;
                }
            }
        }
        if (needUpdate) {
            showProgressDialog("Loading...");
            updateAndShowLiveScheduleList(true, false);
        }
    }

    // an fragment come to top
    @Override
    public void fromNextFragment(String fromPage, HashMap<String, Object> hashMap) {
        // Returning from a later fragment rechecks pending update messages, since onResume may not
        // run for that transition.
        handleUpdateMessage();
    }
}
