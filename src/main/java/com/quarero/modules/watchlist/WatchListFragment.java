/*
 * Shows the user's watched vehicles as a grouped list with two host tabs: one with every watched
 * vehicle, and one with only vehicles that have an autobid amount in ProxyBidList. Loading is a
 * chain of callbacks. loadListData checks location and auction, updateAndShowVehicleList refreshes
 * the watch list and autobids, and buildVehicleList fetches vehicle details and notes in two
 * batches before handing vehicleArrayList to the base list setup. The base class parses that list
 * into header and vehicle rows, and the overrides here add up autobid amounts per header and
 * overall. Most view options depend on the current tab, the user's org id and
 * User.getUser().isAdesa().
 */
package com.quarero.modules.watchlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.custom_widget.ViewHeaderHolder;
import com.quarero.datastructures.lists.MultiDealerList;
import com.quarero.datastructures.lists.MyLocationList;
import com.quarero.datastructures.lists.ProxyBidList;
import com.quarero.datastructures.lists.Vehicle;
import com.quarero.datastructures.lists.WatchItem;
import com.quarero.datastructures.lists.WatchList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseVehicleListFragment;
import com.quarero.modules.common.VehicleGrouppFilterObject;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.bam.RestGetAdesaVehicleId;
import com.quarero.supports.rest_client.bam.RestGetUserNotes;
import com.quarero.supports.rest_client.bam.RestSingleVehicleInfo;
import com.quarero.supports.rest_client.base.BatchService;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestRequest;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.GroupSortUtil;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.utilities.SortOrderUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Behaviour comes mostly from overriding BaseVehicleListFragment hooks; the tab-dependent hooks
 * below share one condition (tab 0 or org id "10075") and must stay in step with each other.
 */
public class WatchListFragment extends BaseVehicleListFragment {

    /**
     * These views are bound in onCreateView, so onTabHostChanged and onVehicleParsed must not run
     * before the view exists.
     */
    private TextView totalsCountLabel;
    private LinearLayout totalExpensesLayout;
    private TextView totalPrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPurpose("watch");
        // The group type is read from the static SortOrderUtil.SORT_ORDER_WATCH_LIST, which
        // saveGroupType writes back, so a new instance of this fragment starts with the last
        // grouping chosen in this process.
        setGroupType(SortOrderUtil.SORT_ORDER_WATCH_LIST);
        setLastUpdatedEnable(true);
        setEmptyTextEnable(true);
        setDisableGroupingIfNoData(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        totalsCountLabel = (TextView) rootView.findViewById(R.id.totalsCountLabel);
        totalExpensesLayout = (LinearLayout) rootView.findViewById(R.id.totalExpensesLayout);
        totalPrice = (TextView) rootView.findViewById(R.id.totalPriceValue);
        return rootView;
    }


    @Override
    public boolean updateNotesMiniIcon() {
        return true;
    }


    @Override
    protected void loadListData(boolean refresh) {
        super.loadListData(refresh);

        // Each branch of the callback chain below ends in dismissProgressDialog: on an error here,
        // on an error in updateAndShowVehicleList, or after the list is set up in
        // buildVehicleList.
        showProgressDialog(getString(R.string.watch_list_loading));

        checkLocationAndAuction(new RestHandler() {
            @Override
            public void onReturn(RestResult result) {
                if (result.isSuccess()) {
                    updateAndShowVehicleList();
                } else {
                    showAlertBox(result.getErrorDesc());
                    dismissProgressDialog();
                }
            }
        });
    }


    @Override
    protected void showVehicleCount(int vehicleCount) {
        // Both branches show the same toast, so a zero count reads "Imported 0 Vehicles in Watch
        // List".
        if (vehicleCount == 0) {
            showToastText("Imported " + vehicleCount + " Vehicles in Watch List");
        } else {
            showToastText("Imported " + vehicleCount + " Vehicles in Watch List");
        }
    }


    @Override
    protected void showEmptyText(int vehicleCount) {
        if (vehicleCount == 0) {
            if (getCurrentHostTabIndex() == 0) {
                setEmptyText("You have no vehicles on your Watch List");
            } else {
                if (User.getUser().isAdesa()) {
                    setEmptyText("You have no vehicles with an " + getResources().getString(R.string.autobid_name));
                } else {
                    if (User.getUser().getOrgId().equals("10053")) {
                        setEmptyText("You have no vehicles with a " + getResources().getString(R.string.autobid_name));
                    } else {
                        setEmptyText("You have no vehicles with an " + getResources().getString(R.string.autobid_name));
                    }
                }
            }
        } else {
            setEmptyText("");
        }
    }


    private void updateAndShowVehicleList() {
        ServiceUtil.loadWatchlistAutobid(false, false, false, true, null, new RestHandler() {
            @Override
            protected void onReturn(RestResult result) {
                // On failure the overlay and last-updated time are still refreshed before the
                // error is shown, and vehicleArrayList is left as it was.
                if (result.isSuccess()) {
                    buildVehicleList();
                } else {
                    showOverlay(R.drawable.overlay_watchlist, "WatchList");
                    changeLastUpdated();

                    dismissProgressDialog();
                    showAlertBox(result.getErrorDesc());
                }
            }
        });
    }


    private void buildVehicleList() {

        // The list is reset first so that an empty or null watch list reaches listAndAdapterSetup
        // with an empty list, without any network call.
        vehicleArrayList = new ArrayList<Vehicle>();

        if (WatchList.getWatchList().watchItems != null && WatchList.getWatchList().watchItems.size() > 0) {

            BatchService batchService = new BatchService();

            // First batch: vehicle info and ADESA vehicle id for each vehicle; second batch: the user notes
            for (WatchItem watchItem : WatchList.getWatchList().watchItems) {
                RestSingleVehicleInfo restSingleVehicleInfo = new RestSingleVehicleInfo();
                // The service name is also the key used to read this vehicle back out of the batch
                // result further down, so both must build the same "vehicle_" + id string.
                restSingleVehicleInfo.setServiceName("vehicle_" + watchItem.getVehId());
                RestRequest restRequest = new RestRequest();
                restRequest.setParams("vehicleId", watchItem.getVehId());
                batchService.addService(restSingleVehicleInfo, restRequest, true);

                RestRequest restRequestGetAdesaVehicleId = new RestRequest(true);
                restRequestGetAdesaVehicleId.setParams("adesaVehicleID", watchItem.getVehId());
                batchService.addService(new RestGetAdesaVehicleId(), restRequestGetAdesaVehicleId, true);
            }
            // The notes batch is built inside this callback, so getAnywayVehicleId is read only
            // after the id lookups queued above have returned.
            batchService.call(null, new RestHandler() {
                @Override
                public void onReturn(RestResult result) {

                    BatchService batchServiceNotes = new BatchService();
                    for (WatchItem watchItem : WatchList.getWatchList().watchItems) {
                        String adesaVehicleId = DataManager.getAnywayVehicleId(watchItem.getVehId());
                        // Watch items with no id from DataManager get no notes request, so the
                        // notes batch can be smaller than the watch list.
                        if (adesaVehicleId != null) {
                            RestRequest restRequest = new RestRequest();
                            restRequest.setParams("adesaVehicleID", adesaVehicleId);
                            batchServiceNotes.addService(new RestGetUserNotes(), restRequest, true);
                        }
                    }
                    batchServiceNotes.call(null, new RestHandler() {
                        @Override
                        protected void onReturn(RestResult resultNotes) {

                            // The list is rebuilt from the first batch's result, captured from the
                            // enclosing callback. resultNotes is not read here; the notes batch
                            // only has to finish before the list is shown.
                            vehicleArrayList = new ArrayList<Vehicle>();

                            for (WatchItem watchItem : WatchList.getWatchList().watchItems) {
                                Object objectVehicle = result.getResult("vehicle_" + watchItem.getVehId());
                                if (objectVehicle != null) {

                                    Vehicle vehicle = (Vehicle) objectVehicle;
                                    // The list id is copied from the watch item before the lane
                                    // lookup because getLaneNameByAuction uses it. Vehicles
                                    // missing from the batch result, or whose list id has no lane
                                    // name, are dropped, so fewer rows than watch items can
                                    // appear.
                                    vehicle.setVehListId(watchItem.getVehListId());

                                    String LaneName = MyLocationList.getLaneNameByAuction(vehicle.getVehListId());
                                    if (LaneName != null) {
                                        vehicleArrayList.add(vehicle);
                                    }
                                }
                            }

                            listAndAdapterSetup();

                            showOverlay(R.drawable.overlay_watchlist, "WatchList");
                            changeLastUpdated();

                            dismissProgressDialog();
                        }
                    });
                }
            });
        } else {
            listAndAdapterSetup();

            showOverlay(R.drawable.overlay_watchlist, "WatchList");
            changeLastUpdated();

            dismissProgressDialog();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Liveblock.getLiveblock().trackingScreen(getString(R.string.GAI_SCREEN_WATCH));
    }

    @Override
    protected void watchListDeleted(Vehicle vehicle) {
        if (vehicle != null && vehicleArrayList != null) {
            // The vehicle is removed locally and the list is reparsed with the current filter
            // text, so the row disappears without calling loadListData.
            vehicleArrayList.remove(vehicle);
            parseData(1, getFilterStr());
        }
    }

    @Override
    protected void saveGroupType(int groupType) {
        // Writing the static field keeps the choice for later instances, which read it back in
        // onCreate.
        SortOrderUtil.SORT_ORDER_WATCH_LIST = groupType;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i(this.getClass().getName(), "onQueryTextSubmit: "+query);

        Liveblock.getLiveblock().trackingEvent("Filter Watch Items", query);

        // The query is only logged and tracked here; returning false leaves the submit to the
        // default handling.
        return false;
    }


    @Override
    protected void onItemClickCallback(int itemId) {
        switch (itemId) {
            // Only the refresh action is tracked; any other item id is ignored.
            case R.id.action_refresh_vehicle_list:
                Liveblock.getLiveblock().trackingEvent("Refresh Watchlist", "WATCHLIST TAB");
                break;
        }
    }

    @Override
    protected void onSortingItemClickCallback(int sortingItemIndex) {
        String gaCategory = getString(R.string.GAI_EVENT_ACTION_SORT_WATCH_ITEMS);
        // The event is built from the inherited sortSelectionStr rather than the index, and
        // nothing is sent while that string is null.
        if (sortSelectionStr != null) {
            Liveblock.getLiveblock().trackingEvent(gaCategory, sortSelectionStr);
        }
    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_vehicle_list_watchlist;
    }

    @Override
    protected int getHeaderResourceId() {
        // Tab 0, or org id "10075", uses the base header. Otherwise the autobid header is used,
        // whose count and amount fields ViewHeaderHolderAutobid fills.
        if (getCurrentHostTabIndex() == 0 || User.getUser().getOrgId().equals("10075")) {
            return super.getHeaderResourceId();
        } else {
            return R.layout.list_header_watchlist_autobid;
        }
    }

    @Override
    protected boolean isTabHostEnabled() {
        // The tab host shows when isAdesa() is true or the org id is anything other than "10075".
        return User.getUser().isAdesa() || !User.getUser().getOrgId().equals("10075");
    }

    @Override
    protected ArrayList<String> getTabHostItems() {
        ArrayList<String> items = new ArrayList<String>();
        items.add("Watch List");
        // The order of these labels fixes the tab indices: 0 is the full watch list and 1 is the
        // autobid-only view used in filterByTabIndex.
        items.add(getString(R.string.autobid_name_caped) + " Only");
        return items;
    }

    @Override
    protected void onTabHostChanged(int currentHostTabIndex) {

        if (currentHostTabIndex == 0) {
            // When switching back to tab 0, group type 5 is replaced with 0; other group types are
            // kept.
            if (getGroupType() == 5) {
                setGroupType(0);
            }
            Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_WATCH), getString(R.string.GAI_EVENT_ACTION_WATCH_LIST_TAB), "Watches");
        } else if (currentHostTabIndex == 1) {
            Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_WATCH), getString(R.string.GAI_EVENT_ACTION_WATCH_LIST_TAB), getString(R.string.autobid_name_caped));
        }

        // Sort options are rebuilt after the tab change because getSortOptionsItems reads the
        // current tab index.
        initSortOptions();

        // This uses the same condition as getHeaderResourceId and expandable(). The totals row
        // with the summed autobid amount shows only in the autobid view.
        if (getCurrentHostTabIndex() == 0 || User.getUser().getOrgId().equals("10075")) {
            totalsCountLabel.setText("Total Watches:");
            totalExpensesLayout.setVisibility(View.GONE);
        } else {
            totalsCountLabel.setText("Vehicles with " + getString(R.string.autobid_name_caped_plural) + ":");
            totalExpensesLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected VehicleGrouppFilterObject genVehicleGrouppFilterObject(Vehicle vehicle) {
        return new WatchlistVehicleGrouppFilterObject(vehicle);
    }


    @Override
    public boolean expandable() {
        // Groups can collapse only in the autobid view, and ViewHeaderHolderAutobid passes this
        // value to its header.
        return !(getCurrentHostTabIndex() == 0 || User.getUser().getOrgId().equals("10075"));
    }


    @Override
    protected boolean showDivider() {
        return false;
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
    protected CharSequence[] getSortOptionsItems() {
        CharSequence[] sortOptions;

        // isIndy() users get the base options. Otherwise tab 0 uses the plain watch list options,
        // and tab 1 adds the dealership option only when there are at least two buyer dealers.
        if (User.getUser().isIndy()) {
            sortOptions = super.getSortOptionsItems();
        } else if (getCurrentHostTabIndex() == 0) {
            sortOptions = getResources().getStringArray(R.array.watchlist_sort_array);
        } else {
            if (MultiDealerList.getBuyerDealerCount() < 2) {
                sortOptions = getResources().getStringArray(R.array.watchlist_sort_array);
            } else {
                sortOptions = getResources().getStringArray(R.array.watchlist_sort_array_with_dealership);
            }
        }
        return sortOptions;
    }


    @Override
    protected ViewHeaderHolder createViewHeaderHolder(View convertView, VehicleGrouppFilterObject vehicleObject, int position) {
        ViewHeaderHolderAutobid viewHeaderHolder = null;
        // Returns null when convertView or vehicleObject is null. The amount is always set, and
        // the count only when isHeaderCountEnable() is true, which it always is here.
        if (convertView != null && vehicleObject != null) {
            viewHeaderHolder = new ViewHeaderHolderAutobid(convertView, vehicleObject.isExpanded(), vehicleObject.getGroupName());
            ArrayList<VehicleGrouppFilterObject> vehicleListParsed = vehicleListAdapter.getVehicleListParsed();
            if (isHeaderCountEnable()) {
                viewHeaderHolder.setVehicleCount(getVehicleCountByHeader(vehicleListParsed, position));
            }
            viewHeaderHolder.setVehicleAmount(getVehicleAmountByHeader(vehicleListParsed, position));
        }
        return viewHeaderHolder;
    }

    /**
     * headerPosition points at a header row in the parsed list, and the rows after it up to the
     * next header belong to it. For [H, v1, v2, H, v3], header 0 sums v1 and v2, and header 3 sums
     * v3. A null list, a negative index, or a header in the last slot with no rows after it gives
     * "0" with no currency symbol.
     */
    private String getVehicleAmountByHeader(ArrayList<VehicleGrouppFilterObject> vehicleListParsed, int headerPosition) {
        String vehicleAmountStr;
        if (vehicleListParsed == null) {
            vehicleAmountStr = "0";
        } else if (headerPosition < 0 || headerPosition >= vehicleListParsed.size() - 1) {
            vehicleAmountStr = "0";
        } else {
            double amount = 0;
            // Sum the autobid amounts of the vehicles under this header, up to the next header
            for (int i = headerPosition + 1; i < vehicleListParsed.size(); i++) {
                VehicleGrouppFilterObject filterObject = vehicleListParsed.get(i);
                if (filterObject.isHeader()) {
                    break;
                } else {
                    try {
                        // Any row whose amount is null or cannot be parsed after the currency
                        // symbol is removed throws inside the try and adds nothing to the sum.
                        String amountStr = ProxyBidList.getAutoBidAmount(filterObject.getVehicle().getVehId());
                        amountStr = amountStr.replace(User.getUser().currencySymbol, "").trim();
                        // The sum keeps cents. For example, 1500.75 then 200.50 gives 1701.25,
                        // shown as "1,701.25".
                        amount += Double.parseDouble(amountStr);
                    } catch (Exception ex) {
                    }
                }
            }

            // The pattern groups thousands and always prints two decimals; for example, 1234567.5
            // formats as 1,234,567.50 in a locale that uses comma and dot.
            DecimalFormat df = new DecimalFormat("#,###,###.00");
            vehicleAmountStr = User.getUser().currencySymbol + df.format(amount);
        }
        return vehicleAmountStr;
    }

    @Override
    protected void onVehicleParsed(int vehicleCount, ArrayList<VehicleGrouppFilterObject> vehicleList) {
        super.onVehicleParsed(vehicleCount, vehicleList);
        // The text goes into totalPrice, inside totalExpensesLayout, which onTabHostChanged shows
        // only in the autobid view.
        totalPrice.setText(getTotalAutobid(vehicleList));
    }

    private String getTotalAutobid(ArrayList<VehicleGrouppFilterObject> vehicleListParsed) {
        String totalAmount;
        if (vehicleListParsed == null || vehicleListParsed.size() <= 0) {
            // A null or empty list gives the literal "$0.00" and does not use currencySymbol.
            totalAmount = "$0.00";
        } else {
            double amount = 0;
            // Sums every non-header row across all groups, with the same symbol stripping and
            // skip-on-failure rules as the per-header sum.
            for (int i = 0; i < vehicleListParsed.size(); i++) {
                VehicleGrouppFilterObject filterObject = vehicleListParsed.get(i);
                if (!vehicleListParsed.get(i).isHeader()) {
                    try {
                        String amountStr = ProxyBidList.getAutoBidAmount(filterObject.getVehicle().getVehId());
                        amountStr = amountStr.replace(User.getUser().currencySymbol, "").trim();
                        amount += Double.parseDouble(amountStr);
                    } catch (Exception ex) {
                    }
                }
            }

            DecimalFormat df = new DecimalFormat("#,###,###.00");
            totalAmount = User.getUser().currencySymbol + df.format(amount);
        }
        return totalAmount;
    }

    @Override
    protected int getVehicleItemResourceId() {
        // isAdesa() users get the watch-list item layout; swipe, the watch icon and the autobid
        // icon are enabled for the same users.
        if (User.getUser().isAdesa()) {
            return R.layout.vehicle_item_watchlist;
        } else {
            return super.getVehicleItemResourceId();
        }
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
        return true;
    }


    @Override
    public boolean handleUpdateMessage() {
        // An update message always triggers a full reload with refresh set to true.
        loadListData(true);
        return true;
    }


    /**
     * Row wrapper that the base class uses to filter each vehicle by tab and to build its sort
     * keys.
     */
    protected class WatchlistVehicleGrouppFilterObject extends VehicleGrouppFilterObject {

        public WatchlistVehicleGrouppFilterObject(Vehicle vehicle) {
            super(vehicle);
        }

        @Override
        protected boolean filterByTabIndex(int tabIndex) {
            boolean isShow = true;
            if (tabIndex == 1) { // 1 = autobids only
                // Tab 1 keeps only vehicles with a non-null autobid amount, while every other tab
                // index shows all rows.
                String autoBidAmount = ProxyBidList.getAutoBidAmount(getVehicle().getVehId());
                isShow = autoBidAmount != null;
            }
            return isShow;
        }

        @Override
        public ArrayList<GroupSortUtil.SortDefinition> genSortList() {
            ArrayList<GroupSortUtil.SortDefinition> sortList;
            // Group type 6 sorts by consignor and then by run id; every other group type uses the
            // base sort keys.
            if (getGroupType() == 6) {

                sortList = new ArrayList<GroupSortUtil.SortDefinition>();
                GroupSortUtil.SortDefinition sortDefinitionConsignor = new GroupSortUtil.SortDefinition(getVehicle().getConsignor(), false);
                sortList.add(sortDefinitionConsignor);
                GroupSortUtil.SortDefinition sortDefinitionRun = new GroupSortUtil.SortDefinition(true, getVehicle().getRunId(), false);
                sortList.add(sortDefinitionRun);

            } else {
                sortList = super.genSortList();
            }
            return sortList;
        }

    }


    /**
     * findViewById returns null when the inflated header lacks these ids, so both setters check
     * for null and the holder works with either header layout.
     */
    private class ViewHeaderHolderAutobid extends ViewHeaderHolder {

        private TextView vehicleCount;
        private TextView vehicleAmount;

        public ViewHeaderHolderAutobid(View convertView, boolean expanded, String title) {
            // expandable() is passed through, so whether the header can collapse follows the
            // current tab.
            super(convertView, expandable(), expanded, title);
            vehicleCount = (TextView) convertView.findViewById(R.id.vehicleCount);
            vehicleAmount = (TextView) convertView.findViewById(R.id.vehicleAmount);
        }

        @Override
        public void setVehicleCount(int count) {
            if (vehicleCount!= null) {
                vehicleCount.setText("" + count);
            }
        }

        public void setVehicleAmount(String amount) {
            if (vehicleAmount != null) {
                vehicleAmount.setText(amount);
            }
        }
    }
}
