/*
 * Shows a seller's live runlist. Vehicle lots are loaded for the sale ids passed in the fragment
 * arguments, tagged with purchase statuses, and each row is drawn with sold or if-deal amounts,
 * floor and guide prices and a buyer name taken from a data patch held by the grandparent
 * fragment. Loading chains three asynchronous calls (watchlist/autobid, purchase status, lot
 * list), and the list is built only in the last callback. Listener callbacks replace the list on
 * inventory pushes, move the selection when the running lot changes in one of this fragment's
 * sales, and redraw rows when data patch values change. Only the first sale id is used for
 * purchase status, location and lane lookups, and data patch lookups.
 */
package com.quarero.modules.bidding;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.quarero.R;
import com.quarero.custom_widget.ViewHeaderHolder;
import com.quarero.custom_widget.ViewVehicleHolder;
import com.quarero.datastructures.lists.LiveLot;
import com.quarero.datastructures.lists.MultiDealerList;
import com.quarero.datastructures.lists.MyLocationList;
import com.quarero.datastructures.lists.Vehicle;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseVehicleListFragment;
import com.quarero.modules.common.VehicleGrouppFilterObject;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.bam.RestPurchaseStatus;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestRequest;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.json_obj.LiveLotList;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.web_socket.json_obj.MessageDataPatch;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * SellerLiveRunlistFrag.java
 *
 *
 * Fragment to show the live runlist for seller view.
 */
public class SellerLiveRunlistFrag extends BaseVehicleListFragment
        implements ListenerManager.BiddingLotChangeListener,
        ListenerManager.InventoryUpdateListener,
        ListenerManager.SellerViewMessageListener {
    /**
     * Stays null when there are no arguments or no "saleIdList" key. Index 0 picks the sale for
     * purchase status, location and lane lookups and data patch rows; the whole array goes to the
     * lot list request and to the sale match in onLotChanged.
     */
    private String[] saleIdList;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // A missing argument bundle is treated like a missing key, and loadListData handles null
        // and an empty array the same way.
        saleIdList = args == null ? null : args.getStringArray("saleIdList");
        setLastUpdatedEnable(false);
        setEmptyTextEnable(false);
    }

    public void onStart() {
        super.onStart();
    }



    /**
     * With no sale ids nothing is requested: Indy users are told the sale is gone and sent back,
     * and other users see a zero-import message. Otherwise the progress dialog opened here stays
     * up until the callback chain in buildAndShowVehicleList dismisses it.
     */
    protected void loadListData(final boolean refresh) {
        super.loadListData(refresh);
        if (saleIdList == null || saleIdList.length == 0) {
            if (User.getUser().isIndy()) {
                showToastText("Sale doesn't exist anymore!");
                // Go back to previous.
                backToPreviousFragment();
            } else {
                showToastText("Successfully Imported 0 Vehicles");
            }
        } else {
            showProgressDialog(getString(R.string.vehicle_list_loading));
            MyLocationList.getLocatioNameByAuction(saleIdList[0]);
            MyLocationList.getLaneNameByAuction(saleIdList[0]);

            // The callback ignores the check's result, so the list is built whether or not the
            // check succeeded.
            checkLocationAndAuction(new RestHandler() {
                @Override
                public void onReturn(RestResult result) {
                    buildAndShowVehicleList(refresh);
                }
            });
        }
    }

    protected void saveGroupType(int groupType) {
        // Nothing to save.
    }

    /**
     * For example, a count of 12 shows "Successfully Imported 12 Vehicles".
     */
    protected void showVehicleCount(int vehicleCount) {
        if (vehicleCount == 0) {
            showToastText("Successfully Imported 0 Vehicles");
        } else {
            showToastText("Successfully Imported " + vehicleCount + " Vehicles");
        }
    }

    /**
     * Runs three calls in strict order, each started from the previous callback: watchlist/autobid
     * data, then purchase statuses for the first sale, then the lot list for all sale ids. If the
     * watchlist load fails, the chain stops and only the dialog is dismissed. On lot list failure
     * the error description is shown in an alert.
     */
    private void buildAndShowVehicleList(boolean refresh) {
        // Load watchlist and autobid data.
        ServiceUtil.loadWatchlistAutobid(false, false, null, new RestHandler() {
            @Override
            protected void onReturn(RestResult result) {
                if (result.isSuccess()) {
                    RestRequest restRequest = new RestRequest();
                    // Reading index 0 is safe here because loadListData only reaches this path
                    // with a non-empty array.
                    restRequest.setParams("auctionId",
                            saleIdList[0]);
                    new RestPurchaseStatus().call(null, restRequest,
                            new RestHandler<HashMap<String, String>>() {
                                @Override
                                protected void onReturn(
                                        RestResult<HashMap<String, String>> result) {
                                    HashMap<String, String> purchaseStatusMap =
                                            result.getResultObject();
                                    // The purchase status call's success flag is not checked. A
                                    // null result becomes an empty map, so the lot list still
                                    // loads, just without statuses.
                                    if (purchaseStatusMap == null) {
                                        purchaseStatusMap = new HashMap<>();
                                    }
                                    final HashMap<String, String> purchaseStatusMapFinal = purchaseStatusMap;

                                    ServiceUtil.getLotListBySaleList(refresh,
                                            saleIdList,
                                            new RestHandler<ArrayList<Vehicle>>() {
                                                protected void onReturn(
                                                        RestResult<ArrayList<Vehicle>> result) {
                                                    dismissProgressDialog();
                                                    if (result.isSuccess()) {
                                                        vehicleArrayList = result.getResultObject();
                                                        // Statuses are matched to vehicles by vehicle id. A
                                                        // vehicle with no entry in the map keeps whatever
                                                        // purchase status it already had.
                                                        if (vehicleArrayList != null && purchaseStatusMapFinal != null && purchaseStatusMapFinal.size() > 0) {
                                                            for (Vehicle vehicle : vehicleArrayList) {
                                                                String purchaseStatus = purchaseStatusMapFinal.get(vehicle.getVehId());
                                                                if (purchaseStatus != null) {
                                                                    vehicle.setPurchasestatus(purchaseStatus);
                                                                }
                                                            }
                                                        }

                                                        listAndAdapterSetup();

                                                        // On a manual refresh, listeners are notified only
                                                        // after the new list and adapter are in place.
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


                } else {
                    dismissProgressDialog();
                }
            }
        });
    }

    @Override
    protected int getSelectionCount() {
        return 1;
    }

    public boolean showPurchaseStatus() {
        return true;
    }

    public boolean isSwipeEnable(){
        return true;
    }
    public boolean isWatchIconEnable(){
        return true;
    }
    public boolean isAutobidIconEnable(){
        return true;
    }
    public boolean isMiniIconNotesEnable(){
        return false;
    }

    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    protected int getHeaderResourceId() {
        return R.layout.list_header_seller_runlist;
    }

    @Override
    protected ViewHeaderHolder createViewHeaderHolder(View convertView, VehicleGrouppFilterObject vehicleObject, int position) {
        return null;
    }

    protected ViewVehicleHolderSellerView createViewVehicleHolder(View convertView, VehicleGrouppFilterObject vehicleObject) {
        return new ViewVehicleHolderSellerView(getContext(), this, convertView, vehicleObject);
    }


    protected int getVehicleItemResourceId() {
        // Adesa users get the seller runlist row layout, which holds the sold, floor, guide and
        // buyer text views; all other users get the base class layout.
        return User.getUser().isAdesa() ? R.layout.layout_seller_live_runlist : super.getVehicleItemResourceId();
    }

    public String getFilterStr() {
        return null;
    }

    protected void onOptionsMenuCreated() {

    }



    /**
     * Pushed inventory replaces the whole vehicle list and the adapter is rebuilt. A null push is
     * ignored and the current list stays.
     */
    public void onInventoryUpdated(LiveLotList liveLotList) {
        Log.i(this.getClass().getName(), "onInventoryUpdated");
        if (liveLotList != null) {
            // Update UI here.
            this.vehicleArrayList = liveLotList.toVehicleList().getVehicles();
            listAndAdapterSetup();
        }
    }

    public void onLotBidPriceChanged(String bidPrice, int bidValueTextColor, int bidValueBackground){

    }

    /**
     * The search, sort and refresh items are first hidden and then removed from the inflated menu,
     * so the seller runlist offers none of those actions.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(getActionBarLayout(), menu);
        this.menu = menu;

        menu.findItem(getSearchViewResourceId()).setVisible(false);
        menu.findItem(getSortViewResourceId()).setVisible(false);
        menu.findItem(R.id.action_refresh_vehicle_list).setVisible(false);

        if (menu != null) {
            menu.removeItem(getSearchViewResourceId());
            menu.removeItem(getSortViewResourceId());
            menu.removeItem(R.id.action_refresh_vehicle_list);
        }
    }


    //for seller View
    @Override
    public void onLotChanged(String saleId, String changedRunId) {
        // Runs only for a sale that belongs to this fragment, and a null sale id is ignored. The
        // new run id is also written into the arguments so later reads of them see it. The adapter
        // is notified before the selection is set, so rows redraw with the new current run.
        if (saleId != null) {
            boolean saleIdInList = false;
            if (saleIdList != null) {
                for (String saleIdInner : saleIdList) {
                    if (saleIdInner.equals(saleId)) {
                        saleIdInList = true;
                        break;
                    }
                }
            }
            // Update selection only when the sale id is in this list.
            if (saleIdInList) {
                Bundle args = getArguments();
                if (args != null) {
                    args.putString("currentRunId", changedRunId);
                }
                setCurrentRunId(changedRunId);
                if (vehicleListAdapter != null) {
                    vehicleListAdapter.notifyDataSetChanged();
                }
                // Update UI.
                setSelectionVehicle();
            }
        }
    }

    @Override
    public void onLotChanged(LiveLot liveLot) {
        //nothing here
    }

    @Override
    public void onDataPatchChanged(String floorPrice, String floorPercentage){
        // Refresh list view to show the updated data patch values, once the list has its lots.
        if (vehicleListAdapter != null) {
            // Both parameters are unused: each row re-reads its lot from the data patch in
            // appendVehicle, so redrawing is enough to show the new floor values.
            vehicleListAdapter.notifyDataSetChanged();
        }
    }

    public boolean isMiniIconPurchaseStaticEnable() {
        return true;
    }


    /**
     * Row holder that adds a sold or if-deal amount, floor price, guide price and buyer name to
     * the base vehicle row, all filled from live data patch values.
     */
    private class ViewVehicleHolderSellerView extends ViewVehicleHolder {
        private TextView soldAmount;
        private TextView floorAmount;
        private TextView guideAmount;
        private TextView dealership_seller;

        public ViewVehicleHolderSellerView(Context context, BaseVehicleListFragment fragmentContext, View convertView, VehicleGrouppFilterObject vehicleObject) {
            super(context, fragmentContext, convertView, vehicleObject);
        }

        /**
         * Looks up the four extra text views in the inflated row.
         */
        protected void inializeExtraElement(View convertView) {
            soldAmount = (TextView) convertView.findViewById(R.id.soldAmount);
            floorAmount = (TextView) convertView.findViewById(R.id.floorAmount);
            guideAmount = (TextView) convertView.findViewById(R.id.guideAmount);
            dealership_seller = (TextView) convertView.findViewById(R.id.dealership_seller);
        }

        public void appendVehicle(BaseVehicleListFragment fragmentContext, View convertView, VehicleGrouppFilterObject vehicleObject) {
            super.appendVehicle(fragmentContext, convertView, vehicleObject);

            // The lot is looked up by the first sale id and this vehicle's id. It is null when no
            // data patch is reachable.
            MessageDataPatch.Lot lot = getDataPatchLot(vehicleObject.getVehicle().getVehId());
            boolean soldOrIfDeal = false;
            // A live data patch status takes precedence over the stored purchase status. Amounts
            // are shown only to the vehicle's owner. For example, SOLD at 15000 with currency
            // symbol "$" shows a green "SOLD: $ 15,000".
            if (lot != null && lot.getStatus() != null) {
                if (lot.getStatus().equals("SOLD")) {
                    soldOrIfDeal = true;
                    soldAmount.setText(isOwnerForVehicle(vehicleObject) ?
                            Html.fromHtml("<font color='#3F9B60'>" + "SOLD: " +
                                    formatPrice(lot.getPrice()) + "</font>"): "");

                } else if (lot.getStatus().equals("IFDEAL")) {
                    soldOrIfDeal = true;
                    soldAmount.setText(isOwnerForVehicle(vehicleObject) ?
                        Html.fromHtml("<font color='#F47721'>" + "IF DEAL: " +
                                formatPrice(lot.getPrice()) + "</font>") : "");

                } else {
                    soldAmount.setText("");
                }
                // PASSED gets an icon but no amount text. Any other status hides the icon while
                // keeping its space (INVISIBLE).
                if (miniIconTransaction != null) {
                    if (lot.getStatus().equals("SOLD")) {
                        miniIconTransaction.setVisibility(View.VISIBLE);
                        CommonUtil.loadSvgFromRaw(miniIconTransaction, R.raw.mini_sold);
                    } else if (lot.getStatus().equals("PASSED")) {
                        miniIconTransaction.setVisibility(View.VISIBLE);
                        CommonUtil.loadSvgFromRaw(miniIconTransaction, R.raw.mini_passed);
                    } else if (lot.getStatus().equals("IFDEAL")) {
                        miniIconTransaction.setVisibility(View.VISIBLE);
                        CommonUtil.loadSvgFromRaw(miniIconTransaction, R.raw.mini_ifdeal);
                    } else {
                        miniIconTransaction.setVisibility(View.INVISIBLE);
                    }
                }

            } else {
                // Fallback when there is no data patch lot: the purchase status from the REST load
                // is used, and since it carries no price the amount reads "n/a".
                if (vehicleObject.getVehicle().getPurchasestatus() != null) {
                    if (vehicleObject.getVehicle().getPurchasestatus().equals("SOLD")) {
                        soldOrIfDeal = true;
                        soldAmount.setText(isOwnerForVehicle(vehicleObject) ?
                                Html.fromHtml("<font color='#3F9B60'>" + "SOLD: n/a" + "</font>"): "");
                    } else if (vehicleObject.getVehicle().getPurchasestatus().equals("IFDEAL")) {
                        soldOrIfDeal = true;
                        soldAmount.setText(isOwnerForVehicle(vehicleObject) ?
                                Html.fromHtml("<font color='#F47721'>" + "IF DEAL: n/a" + "</font>"): "");
                    } else {
                        soldAmount.setText("");
                    }
                }
                else {
                    soldAmount.setText("");
                }
            }
            // Every branch sets all three fields, so a reused convertView never keeps another
            // vehicle's values. An owner without a data patch lot sees "n/a" prices, and
            // non-owners see blanks.
            if (isOwnerForVehicle(vehicleObject)) {
                if (lot == null) {
                    floorAmount.setText("FLOOR: n/a");
                    guideAmount.setText("GUIDE: n/a");
                    dealership_seller.setText("");
                } else {
                    floorAmount.setText("FLOOR: " + formatPrice(lot.getFloorprice()));
                    guideAmount.setText("GUIDE: " + formatPrice(lot.getGuidebook()));
                    dealership_seller.setText(getBuyerName(lot, soldOrIfDeal));
                }
            } else {
                floorAmount.setText("");
                guideAmount.setText("");
                dealership_seller.setText("");
            }
        }
    }

    /**
     * Expects the grandparent fragment to be a SellerViewPagerFragment. A missing parent or a
     * different type throws inside the try, which is logged and results in null, so rows fall back
     * to the purchase status.
     */
    private MessageDataPatch getDataPatch() {
        SellerViewPagerFragment sellerViewPagerFragment = null;
        try {
            sellerViewPagerFragment = (SellerViewPagerFragment) getParentFragment().getParentFragment();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sellerViewPagerFragment == null ? null : sellerViewPagerFragment.getDataPatch();
    }

    /**
     * Returns null when the lot id, the sale ids or the data patch is missing.
     */
    private MessageDataPatch.Lot getDataPatchLot(String lotId) {
        MessageDataPatch.Lot lot = null;
        if (lotId != null && saleIdList != null && saleIdList.length != 0) {
            MessageDataPatch dataPatch = getDataPatch();
            if (dataPatch != null) {
                lot = dataPatch.getLotById(saleIdList[0], lotId);
            }
        }
        return lot;
    }
    /**
     * A buyer is named only for SOLD or IFDEAL. A user name equal to "Floor Bidder" in any letter
     * case wins. Otherwise a non-empty name is used, then the user name, and otherwise the result
     * is "". For example, an empty name with user name "bidder1" gives "bidder1".
     */
    private String getBuyerName(MessageDataPatch.Lot lot, boolean soldOrIfDeal) {
        String buyerName = "";
        if (soldOrIfDeal) {
            if (lot != null && (lot.getName() != null || lot.getUserName() != null)) {
                if (lot.getUserName() != null &&
                        lot.getUserName().equalsIgnoreCase("Floor Bidder")) {
                    buyerName = lot.getUserName();
                } else {
                    if (!CommonUtil.isEmpty(lot.getName())) {
                        buyerName = lot.getName();
                    } else {
                        if (lot.getUserName() != null) {
                            buyerName = lot.getUserName();
                        }
                    }
                }
            }
        }
        return buyerName;
    }
    /**
     * A null vehicle object counts as not owned. Otherwise ownership is decided by the
     * multi-dealer list from the vehicle's consignor id and consignor.
     */
    private boolean isOwnerForVehicle(VehicleGrouppFilterObject vehicleObject) {
        return vehicleObject != null &&
                MultiDealerList.getMultiDealerList().
                        isOwnerForVehicle(vehicleObject.getVehicle().getConsignorid(),
                                vehicleObject.getVehicle().getConsignor());
    }

    /**
     * -1 is the marker for an unknown price and becomes "n/a". Other values are grouped by
     * thousands and prefixed with the user's currency symbol and a space; for example, 1234567
     * becomes "$ 1,234,567" when the symbol is "$".
     */
    private String formatPrice(int price) {
        String str;
        if (price == -1) {
            str = "n/a";
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
            str = User.getUser().currencySymbol + " "  + decimalFormat.format(price);
        }
        return str;
    }
}
