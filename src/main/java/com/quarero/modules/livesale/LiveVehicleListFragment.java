/*
 * Shows the live-sale run list for the sale ids passed in the fragment arguments, and keeps it
 * current from push listeners. loadListData shows a progress dialog and logs a tracking event,
 * then calls buildAndShowVehicleList through a chain of callbacks: it loads the watchlist and
 * autobids, then purchase statuses for the first sale, then the lots of every sale. Purchase
 * statuses are copied onto the matching vehicles before the shared vehicleArrayList is handed to
 * listAndAdapterSetup. onLotChanged moves the current run marker, and onInventoryUpdated replaces
 * the whole list.
 */
package com.quarero.modules.livesale;

import android.os.Bundle;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.MyLocationList;
import com.quarero.datastructures.lists.Vehicle;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseVehicleListFragment;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.bam.RestPurchaseStatus;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestRequest;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.json_obj.LiveLotList;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.utilities.SortOrderUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveVehicleListFragment extends BaseVehicleListFragment
        implements ListenerManager.BiddingLotChangeListener, ListenerManager.InventoryUpdateListener {
    /**
     * Read once in onCreate and null when there are no arguments. Index 0 alone drives tracking,
     * the purchase-status request and the update-message key, while the whole array drives the lot
     * list and lot-change matching.
     */
    private String[] saleIdList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        this.saleIdList = arguments == null ? null : arguments.getStringArray("saleIdList");
        this.setPurpose("detail");
        // The sort group comes from the static SortOrderUtil.SORT_ORDER_IIVE_LIST, which
        // saveGroupType writes back, so a chosen sort carries over to later instances of this
        // fragment.
        this.setGroupType(SortOrderUtil.SORT_ORDER_IIVE_LIST);
        this.setLastUpdatedEnable(false);
        this.setEmptyTextEnable(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        Liveblock.getLiveblock().trackingScreen(getString(R.string.GAI_SCREEN_BIDDING));
    }

    @Override
    protected void loadListData(final boolean refresh) {
        super.loadListData(refresh);
        // With no sale ids, Indy users are told the sale is gone and sent back, while other users
        // stay on an empty list with a zero-vehicles toast.
        if (this.saleIdList == null || this.saleIdList.length == 0) {
            if (User.getUser().isIndy()) {
                showToastText("Sale doesn't exist anymore!");
                backToPreviousFragment();
            }
            else {
                showToastText("Successfully Imported 0 Vehicles");
            }
        } else {
            showProgressDialog(getString(R.string.vehicle_list_loading));
            // Location and lane are looked up only to build the tracking label, which reads as
            // location, lane and first sale id joined by spaces.
            String locationName = MyLocationList.getLocatioNameByAuction(this.saleIdList[0]);
            String lane = MyLocationList.getLaneNameByAuction(this.saleIdList[0]);
            Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_LIVE), "Load runlist", locationName + " " + lane + " " + this.saleIdList[0]);
            // The callback ignores its result, so the list is built whether or not the check
            // succeeds.
            checkLocationAndAuction(new RestHandler() {
                @Override
                public void onReturn(RestResult result) {
                    buildAndShowVehicleList(refresh);
                }
            });
        }
    }

    @Override
    protected void showVehicleCount(int count) {
        // For example, count 12 gives "Successfully Imported 12 Vehicles".
        if (count == 0) {
            showToastText("Successfully Imported 0 Vehicles");
        }
        else {
            showToastText("Successfully Imported " + count + " Vehicles");
        }
    }

    /**
     * Every request here depends on the one before it. The lot list is only fetched after the
     * watchlist load succeeds and the purchase-status call has returned.
     */
    private void buildAndShowVehicleList(final boolean refresh) {
        ServiceUtil.loadWatchlistAutobid(false, false, null, new RestHandler() {
            @Override
            protected void onReturn(RestResult result) {
            // If the watchlist load fails, no lots are requested: the overlay is shown and the
            // dialog dismissed, leaving vehicleArrayList as it was.
            if (result.isSuccess()) {
                RestRequest restRequest = new RestRequest();
                restRequest.setParams("auctionId", saleIdList[0]);
                RestPurchaseStatus restPurchaseStatus = new RestPurchaseStatus();
                restPurchaseStatus.call(null, restRequest, new RestHandler<HashMap<String, String>>() {
                    @Override
                    protected void onReturn(RestResult<HashMap<String, String>> resultInner) {
                        HashMap<String, String> purchaseStatusMapReturn = resultInner.getResultObject();
                        // A null result becomes an empty map, so the purchase-status step
                        // continues with an empty map and the merge below is skipped.
                        final HashMap<String, String> purchaseStatusMap = purchaseStatusMapReturn == null ? new HashMap<String, String>() : purchaseStatusMapReturn;

                        // All sale ids go into one lot-list request, and refresh is passed through
                        // unchanged.
                        ServiceUtil.getLotListBySaleList(refresh, saleIdList, new RestHandler<ArrayList<Vehicle>>() {
                            @Override
                            protected void onReturn(RestResult<ArrayList<Vehicle>> result) {
                                // The dialog is dismissed before the branch, so it closes on both
                                // success and failure.
                                dismissProgressDialog();
                                if (result.isSuccess()) {
                                    vehicleArrayList = result.getResultObject();
                                    // Only vehicles whose id is a key in the map get a new status;
                                    // the others keep theirs. With map {"A1": "SOLD"}, vehicle A1
                                    // becomes SOLD and vehicle B2 is untouched.
                                    if (vehicleArrayList != null && purchaseStatusMap != null && purchaseStatusMap.size() > 0) {

                                        for (Vehicle vehicle : vehicleArrayList) {
                                            String lotId = vehicle.getVehId();
                                            String purchaseStatus = purchaseStatusMap.get(lotId);
                                            if (purchaseStatus != null) {
                                                vehicle.setPurchasestatus(purchaseStatus);
                                            }
                                        }
                                    }

                                    listAndAdapterSetup();

                                    showOverlay(R.drawable.overlay_liverunlist, "LiveRunList");

                                    // Only a refresh load tells ListenerManager about the manual
                                    // refresh, not the first load.
                                    if (refresh) {
                                        ListenerManager.runListManualRefresh();
                                    }
                                } else {
                                    showAlertBox(result.getErrorDesc());
                                }
                            }
                        });
                    }
                });
            }
            else {
                showOverlay(R.drawable.overlay_liverunlist, "LiveRunList");
                dismissProgressDialog();
            }
            }
        });
    }

    @Override
    public boolean showPurchaseStatus() {
        return true;
    }

    @Override
    protected void saveGroupType(int groupType) {
        // Writing the static field is what makes the sort read in onCreate persist.
        SortOrderUtil.SORT_ORDER_IIVE_LIST = groupType;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i(getClass().getName(), "onQueryTextSubmit: " + query);
        // The query is only logged; returning false leaves submission to default handling.
        return false;
    }

    @Override
    protected void onItemClickCallback(int vehicleItemId) {
        switch (vehicleItemId) {
        }
    }

    @Override
    protected void onSortingItemClickCallback(int groupItemId) {
        if (User.getUser().getOrgId().equals("10075")) {
            switch (groupItemId) {
            }
        }
        else {
            switch (groupItemId) {
            }
        }
    }

    @Override
    public void onLotChanged(String changedAuctionId, String changedRunId) {
        // The event applies only if its auction id equals one of this fragment's sale ids. A null
        // id or a null saleIdList never matches.
        if (changedAuctionId != null) {
            boolean inSaleIdList = false;
            if (this.saleIdList != null) {
                for (String saleId : this.saleIdList) {
                    if (saleId.equals(changedAuctionId)) {
                        inSaleIdList = true;
                        break;
                    }
                }
            }

            if (inSaleIdList) {
                Bundle args = getArguments();
                if (args != null) {
                    // The new run id is stored in the arguments, so any later read of the
                    // arguments sees the run that is now current.
                    args.putString("currentRunId", changedRunId);
                }
                this.setCurrentRunId(changedRunId);

                // The adapter is null until listAndAdapterSetup has run, so a lot change that
                // arrives before the first load only records the run id.
                if (this.vehicleListAdapter != null) {
                    this.vehicleListAdapter.notifyDataSetChanged();
                }

                setSelectionVehicle();
            }
        }
    }

    @Override
    public void onInventoryUpdated(LiveLotList liveLotList) {
        Log.i(getClass().getName(), "onInventoryUpdated");
        // A null inventory is ignored. Otherwise the list is rebuilt straight from the pushed
        // lots, without the purchase-status merge done in buildAndShowVehicleList.
        if (liveLotList != null) {
            vehicleArrayList = liveLotList.toVehicleList().getVehicles();
            listAndAdapterSetup();
        }
    }

    @Override
    public boolean isMiniIconPurchaseStaticEnable() {
        return true;
    }

    @Override
    protected int getVehicleItemResourceId() {
        // Adesa users get the dedicated live run-list row layout; all others use the base layout.
        return User.getUser().isAdesa() ? R.layout.vehicle_item_live_runlist : super.getVehicleItemResourceId();
    }

    @Override
    protected CharSequence[] getSortOptionsItems() {
        return  getResources().getStringArray(R.array.live_vehicle_sort_array);
    }

    @Override
    public boolean isSwipeEnable() {
        // Swipe, watch icon and autobid icon are all enabled only for Adesa users.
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
        // updateMessageCount is only ever 0 or 1. It records whether an update message exists under
        // "RUN_UPDATE_" plus the first sale id. If one exists the list reloads with refresh true.
        // The return value tells the caller whether a message was handled.
        int updateMessageCount = 0;
        // With no sale ids, nothing is looked up or reloaded and the method reports false.
        if (saleIdList != null && saleIdList.length != 0) {
            if (DataManager.getUpdateMessages("RUN_UPDATE_" + saleIdList[0]) != null)
                ++updateMessageCount;
            if(updateMessageCount>0) {
                loadListData(true);
            }
        }
        return  updateMessageCount != 0;
    }
}
