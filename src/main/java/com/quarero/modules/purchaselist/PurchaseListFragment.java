/*
 * Shows the user's purchases as a grouped, expandable vehicle list built on
 * BaseVehicleListFragment. loadListData checks location and auction first,
 * updateAndShowVehicleList then fetches the purchase list XML, and buildVehicleList parses it into
 * purchaseList and batches one single-vehicle request per purchase item; the returned vehicles
 * feed listAndAdapterSetup. Rows, headers, subtitles, filters and sort keys all look up their
 * PurchaseItem in the shared purchaseList by vehicle id, so that list has to be parsed before the
 * adapter is built. The chosen period lives in the static SortOrderUtil.SORT_ORDER_PURCHASE_LIST
 * and drives filtering, the empty text and the sort menu icon. Header rows carry per-group price
 * sums and a footer carries the grand total.
 */
package com.quarero.modules.purchaselist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.custom_widget.ViewHeaderHolder;
import com.quarero.custom_widget.ViewVehicleHolder;
import com.quarero.datastructures.lists.MyLocationList;
import com.quarero.datastructures.lists.PurchaseItem;
import com.quarero.datastructures.lists.PurchaseList;
import com.quarero.datastructures.lists.Vehicle;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseVehicleListFragment;
import com.quarero.modules.common.VehicleGrouppFilterObject;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.bam.RestSingleVehicleInfo;
import com.quarero.supports.rest_client.base.BatchService;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestRequest;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.DateTimeUtil;
import com.quarero.supports.utilities.GroupSortObject;
import com.quarero.supports.utilities.GroupSortUtil;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.utilities.SortOrderUtil;
import com.quarero.supports.utilities.XmlParser;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Supplies the purchase-specific pieces the base list asks for: data loading, row and header
 * holders, the subtitle HTML, grouping, sorting, filtering and totals.
 */
public class PurchaseListFragment extends BaseVehicleListFragment {

	private LinearLayout sortLableLayout;
	
	/**
	 * Replaced on every load by buildVehicleList; it is read by getPurchaseItem and so by nearly
	 * every row and header method, which means it holds the data of the last completed load.
	 */
	private PurchaseList purchaseList;
	
	private TextView sortLable;
	/**
	 * Footer view that onVehicleParsed fills with the grand total from getTotalPriceValue.
	 */
	private TextView totalPrice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Group type starts from the static period code, so the last chosen period is reused when
		// the fragment is created again.
		setPurpose("purchase");
		setGroupType(SortOrderUtil.SORT_ORDER_PURCHASE_LIST);
		setLastUpdatedEnable(true);

		setEmptyTextEnable(true);

		setWatchCheckboxEnable(false);

		setToastAfterGrouping(true);

	}

	@Override
	protected void loadListData(boolean showProgressBar) {
		
		// The progress dialog opened here stays up until buildVehicleList finishes or one of the
		// failure branches dismisses it.
		super.loadListData(showProgressBar);
		
		showProgressDialog(getString(R.string.settings_webview_loading));
		
		// The purchase list is only fetched after this check succeeds; on failure the alert is
		// shown and the current list is left untouched.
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
		}
		);
		
	}

	@Override
	protected void showVehicleCount(int vehicleCount) {
		if (vehicleCount == 0) {
			showToastText("Imported " + vehicleCount + " Vehicles in Purchases List");
		} else {
			showToastText("Imported " + vehicleCount + " Vehicles in Purchases List");
		}

	}

	@Override
	protected void showEmptyText(int vehicleCount) {
		// Empty text depends on the stored period code: 0 today, 1 last 7 days, 2 full history, 3
		// pending approval, where the wording also varies by user type. Any non-zero count clears
		// the text.
		if (vehicleCount == 0) {
			if (SortOrderUtil.SORT_ORDER_PURCHASE_LIST == 0) {
				setEmptyText("You have no purchases for today. Use the filter above to search for purchase history.");
			} else if (SortOrderUtil.SORT_ORDER_PURCHASE_LIST == 1) {
				setEmptyText("You have no purchases for Last 7 Days. Use the filter above to search for purchase history.");
			} else if (SortOrderUtil.SORT_ORDER_PURCHASE_LIST == 2) {
				setEmptyText("No purchase history available");
			} else if (SortOrderUtil.SORT_ORDER_PURCHASE_LIST == 3) {
				
				if(User.getUser().isAdesa()){
					setEmptyText("You have no purchases pending seller approval.");
				} else if(User.getUser().isAdesaPublic()){
					setEmptyText("You have no purchases pending seller approval");
				} else {
					setEmptyText("You have no purchases pending approval");
				}
				
			}
		} else {
			setEmptyText("");
		}
	}

	
	private void updateAndShowVehicleList(){
		// On success buildVehicleList takes over and becomes responsible for closing the dialog.
		// On failure the last-updated stamp is refreshed and the dialog is closed before the alert
		// is shown.
		ServiceUtil.getPurchaseList(false, new RestHandler<String> (){
			@Override
			public void onReturn(RestResult<String> result) {
				if (result.isSuccess()) {
					String xml = result.getResultObject();
					buildVehicleList(xml);
				} else {
					changeLastUpdated();
					dismissProgressDialog();
					showAlertBox(result.getErrorDesc());
				}
			}
		});
	}
	
	/**
	 * Linear scan of purchaseList by vehicle id. The first matching item wins when ids repeat, and
	 * null comes back for a null id, an empty list or no match.
	 */
	private PurchaseItem getPurchaseItem(final String vehicleId) {
		if(vehicleId == null){
			return null;
		}
		if(purchaseList.purchaseItems != null && purchaseList.purchaseItems.size() >0){
			for (PurchaseItem item : purchaseList.purchaseItems) {
				if (item.getVehId() != null && item.getVehId().equals(vehicleId)) {
					return item;
				}
			}
		}
		return null;
	}
	
	/**
	 * Prefixes the raw price with the user's currency symbol, for example "$" and "1250.75" give
	 * "$1250.75". A null item or an empty price gives "". Callers that need a number strip the
	 * symbol again before parsing.
	 */
	private String getPurchasePrice(PurchaseItem purchaseItem){
		String sPurchasePrice = "";
		if (purchaseItem != null && purchaseItem.getM_sPurchasePrice() != null && purchaseItem.getM_sPurchasePrice().length() > 0) {
			sPurchasePrice = purchaseItem.getM_sPurchasePrice();
			return User.getUser().currencySymbol + sPurchasePrice;
		}
		else return "";
	}
	
	@Override
	public boolean expandable() {
		return true;
	}
	
	@Override
	protected boolean showDivider(){
		return false;
	}
	
	@Override
	protected int getHeaderResourceId(){
		return R.layout.list_header_purchase;
	}
	
	@Override
	protected ViewHeaderHolder createViewHeaderHolder(View convertView, VehicleGrouppFilterObject vehicleObject, int headerItemPosition){
		ViewHeaderHolderPurchase holderPurchase = null;
		if (convertView != null && vehicleObject != null){
			holderPurchase = new ViewHeaderHolderPurchase(convertView, vehicleObject.isExpanded(), vehicleObject.getGroupName());
			ArrayList<VehicleGrouppFilterObject> vehicleListParsed = vehicleListAdapter.getVehicleListParsed();
			if(isHeaderCountEnable()){
				holderPurchase.setVehicleCount(getVehicleCountByHeader(vehicleListParsed, headerItemPosition));
			}
			holderPurchase.setVehicleAmount(getVehicleAmountByHeader(vehicleListParsed, headerItemPosition));
			
		}
		
		return holderPurchase;
	}
	
	/**
	 * Sums the prices of the vehicle rows that follow the header until the next header row. For
	 * example, rows [H, 100, 50.5, H, 20] with header 0 give 150.5, formatted as "$150.50".
	 */
	private String getVehicleAmountByHeader(final ArrayList<VehicleGrouppFilterObject> vehicleListParsed, final int headerPosition) {
		if (vehicleListParsed == null) {
			return "0";
		}
			final int groupListSize = vehicleListParsed.size() - 1;
			// A header at or beyond the last index has no rows after it, so the result is the
			// plain "0".
			if (headerPosition < 0 || headerPosition >= groupListSize) {
				return "0";
			}
			
			// sum keeps cents. For example, 1250.75 then 99.50 gives 1350.25, shown as 1,350.25.
			double sum = 0;
			
			VehicleGrouppFilterObject itemObj = null;
			for (int i = headerPosition + 1; i < vehicleListParsed.size(); i++) {
				itemObj = vehicleListParsed.get(i);
				if (itemObj.isHeader()) {
					break;
				}
				
				// A row whose price is missing comes back as "", and parseDouble throws on it. The
				// exception is caught, so that row adds nothing to the sum.
				try{
					String sPurchasePrice = getPurchasePrice(getPurchaseItem(itemObj.getVehicle().getVehId()));
					sPurchasePrice = sPurchasePrice.replace(User.getUser().currencySymbol, "").trim();
					sum += Double.parseDouble(sPurchasePrice);
				} catch (Exception e) {
				}
	
			}
		
			// The pattern groups thousands with commas and always prints two decimals.
			DecimalFormat choiceFormat = new DecimalFormat("#,###,###.00");
			return User.getUser().currencySymbol + choiceFormat.format(sum);
	}
	
	/**
	 * Adds up every non-header row with the same parse-and-skip rule as the header sums. A null or
	 * empty list returns the fixed text "$0.00".
	 */
	private String getTotalPriceValue(final ArrayList<VehicleGrouppFilterObject> vehicleListParsed){
		if(vehicleListParsed == null || vehicleListParsed.size() <= 0){
			return "$0.00";
		}
		
		// Header rows are skipped, so this adds up every listed vehicle across all groups.
		double sum = 0;
		for (int i = 0; i < vehicleListParsed.size(); i++) {
			VehicleGrouppFilterObject itemObj = vehicleListParsed.get(i);
			if (vehicleListParsed.get(i).isHeader()) {
				continue;
			}
			
			try{
				String sPurchasePrice = getPurchasePrice(getPurchaseItem(itemObj.getVehicle().getVehId()));
				sPurchasePrice = sPurchasePrice.replace(User.getUser().currencySymbol, "").trim();
				sum += Double.parseDouble(sPurchasePrice);
			} catch (Exception e) {
			}
		}
		
		DecimalFormat choiceFormat = new DecimalFormat("#,###,###.00");
		return User.getUser().currencySymbol + choiceFormat.format(sum);
	}
	
	/**
	 * Each purchase item becomes a batch service named "vehicle_" plus its vehicle id. The batch
	 * callback reads every result back by that same name, so the two name formats must stay
	 * identical. Items whose lookup returned nothing are left out of vehicleArrayList.
	 */
	private void buildVehicleList(String xml) {
		vehicleArrayList = new ArrayList<Vehicle>();
		purchaseList = XmlParser.parsePurchaseListXml(xml);
		if(purchaseList.purchaseItems != null && purchaseList.purchaseItems.size() > 0){
			BatchService batchService = new BatchService();
			for(final PurchaseItem purchaseVehicle : purchaseList.purchaseItems){
				RestSingleVehicleInfo service = new RestSingleVehicleInfo();
				service.setServiceName("vehicle_" + purchaseVehicle.getVehId());
				RestRequest request = new RestRequest(true);
				request.setParams("vehicleId", purchaseVehicle.getVehId());
				batchService.addService(service, request, true);
			}
			batchService.call(null, new RestHandler(){
				@Override
				public void onReturn(RestResult result) {
					for(final PurchaseItem purchaseVehicle : purchaseList.purchaseItems){
						final String serviceName = "vehicle_" + purchaseVehicle.getVehId();
						
						final Object objectVehicle = result.getResult(serviceName);
						if(objectVehicle != null){
							Vehicle vehicle = (Vehicle) objectVehicle;
							// The vehicle gets its list id and if-deal status from the purchase
							// item; the fetched vehicle data does not supply these.
							vehicle.setVehListId(purchaseVehicle.getVehListId());
							vehicle.setPurchasestatus(getPurchaseStatus(purchaseVehicle));
							vehicleArrayList.add(vehicle);
						}
					}
					showOverlay(R.drawable.overlay_purchaselist, "PurchaseList");
					listAndAdapterSetup();
					dismissProgressDialog();
				}
				
			});
		} else {
			// With no purchases the adapter is still set up, so the empty list and its empty text
			// are shown. The last-updated stamp is refreshed only on this path.
			showOverlay(R.drawable.overlay_purchaselist, "PurchaseList");
			listAndAdapterSetup();
			changeLastUpdated();
			dismissProgressDialog();
		}
		
	}

	private String getPurchaseStatus(PurchaseItem purchaseVehicle) {
		// "IFDEAL" only when the sold flag is exactly "0"; an empty or any other flag gives "".
		// getPurchaseStatusLabel below uses the same test but returns the localized label.
		return (CommonUtil.isEmpty(purchaseVehicle.getM_sSold()) || !purchaseVehicle.getM_sSold().equals("0")) ? "": "IFDEAL";
	}
	
	private String getPurchaseStatusLabel(PurchaseItem purchaseVehicle){
		return (!CommonUtil.isEmpty(purchaseVehicle.getM_sSold()) && purchaseVehicle.getM_sSold().equals("0")) ? getString(R.string.purchase_sort_if_deal) : "";
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records a screen view each time the fragment resumes, not only on first display.
		Liveblock.getLiveblock().trackingScreen(getString(R.string.GAI_SCREEN_PURCHASES));
	}

	@Override
	protected void saveGroupType(int type) {
		// Writing the static keeps the period across fragment instances. onCreate, showEmptyText
		// and changeSortIcon all read it from there.
		SortOrderUtil.SORT_ORDER_PURCHASE_LIST = type;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Log.i(this.getClass().getName(), "onQueryTextSubmit: " + query);
		// Returning false means the query is not consumed here and the search view may handle it
		// its own way.
		return false;
	}

	@Override
	protected void onItemClickCallback(int itemId) {
		// Only the refresh action is tracked here; other ids pass through with no effect.
		switch (itemId) {
		case R.id.action_refresh_vehicle_list:
			Liveblock.getLiveblock().trackingEvent("Refresh Purchases List",
					"MY PURCHASES TAB");
			break;
		}

	}

	@Override
	protected boolean enableSortLessTwo() {
		return false;
	}

	@Override
	protected void onSortingItemClickCallback(int sortingItemIndex) {
		// track analytics event
		final String eventAction = getString(R.string.GAI_EVENT_ACTION_FILTER_PURCHASED_ITEMS);
		// sortSelectionStr is set by getGroupType, so the label and the analytics event only
		// change once an option has been mapped there. The icon is refreshed either way.
		if (sortSelectionStr != null) {
			Liveblock.getLiveblock().trackingEvent(eventAction, sortSelectionStr);
			sortLable.setText(sortSelectionStr);
		}
		changeSortIcon();
	}

	@Override
	protected int getGroupType(int which) {
		// Maps the chosen option's text back to a period code by comparing it with the string
		// resources: today 0, 7 days 1, 30 days 2, if-deal 3. An out-of-range index or unmatched
		// text gives 0. As a side effect it stores the text in sortSelectionStr.
		int returnValue = 0;
		CharSequence[] sortItems = getSortOptionsItems();
		if (sortItems != null && which < sortItems.length) {
			this.sortSelectionStr = sortItems[which].toString();
			if (sortSelectionStr
					.equals(Liveblock.getContext().getResources().getString(R.string.purchase_sort_today))) {
				returnValue = 0;
			} else if (sortSelectionStr.equals(Liveblock.getContext()
					.getResources().getString(R.string.purchase_sort_7_days))) {
				returnValue = 1;
			} else if (sortSelectionStr.equals(Liveblock.getContext()
					.getResources().getString(R.string.purchase_sort_30_days))) {
				returnValue = 2;
			} else if (sortSelectionStr
					.equals(Liveblock.getContext().getResources().getString(R.string.purchase_sort_if_deal))) {
				returnValue = 3;
			}
		}
		return returnValue;
	}

	@Override
	protected CharSequence[] getSortOptionsItems() {
		return getResources().getStringArray(R.array.purchase_sort_array);
	}

	@Override
	protected String getSortOptionsTitle() {
		return null;
	}

	@Override
	public String assembleVehicleSubTitle(VehicleGrouppFilterObject vehicleObject) {
		
		// The purchase item is dereferenced below without a null check, so each listed vehicle is
		// expected to have a matching item.
		final PurchaseItem purchaseItem = getPurchaseItem(vehicleObject.getVehicle().getVehId());
		
		String title = "";
		
		// Three HTML layouts. Indy public users get VIN, odometer with price, a marker, a lane and
		// grade line, and the comment. Other indy users get odometer, price with marker, and the
		// comment. Everyone else gets VIN, odometer with price, location and lane with grade.
		if(User.getUser().isIndy()){
			if(User.getUser().isAdesaPublic()){
				title = "";
				if(!CommonUtil.isEmpty(vehicleObject.getVehicle().getVin()))
					title = title + "VIN: " + vehicleObject.getVehicle().getVin() + "<br>";
				if(!CommonUtil.isEmpty(vehicleObject.getVehicle().getOdometer()))
					title = title + "Odo: " + vehicleObject.getVehicle().getOdometer() + " " + vehicleObject.getVehicle().getMileage_type() + "<br>" + "Price: " + getPurchasePrice(purchaseItem);
				else title = title + getPurchasePrice(purchaseItem);

				// The if-deal marker appears when the purchase type contains "Referred" or
				// "Closeif". Otherwise "Sold" is added only for the one org id tested here.
				if(!CommonUtil.isEmpty(purchaseItem.getM_sPurchaseType())){
					if(purchaseItem.getM_sPurchaseType().contains("Referred") || purchaseItem.getM_sPurchaseType().contains("Closeif")){
						// The subtitle is built as HTML: <br> breaks lines and &nbsp; pads the
						// if-deal or Sold marker.
						title = title + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#F47721\"><strong>" + getResources().getString(R.string.purchase_sort_if_deal) + "</strong></font>";
					} else if(User.getUser().getOrgId().equals("10075")){
						title = title + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Sold";
					}
				}
				// The lane and grade line gets its own trailing <br> only when at least one of the
				// two is present, so no blank line appears before the comment.
				title = title + "<br>";
				if(!CommonUtil.isEmpty(purchaseItem.getM_sLane()))
					title = title + purchaseItem.getM_sLocation() + "Lane: " + purchaseItem.getM_sLane() + " ";
				if(!CommonUtil.isEmpty(vehicleObject.getVehicle().getGrade()))
					title = title + vehicleObject.getVehicle().getGrade();
				if(!CommonUtil.isEmpty(purchaseItem.getM_sLane()) || !CommonUtil.isEmpty(vehicleObject.getVehicle().getGrade())){
					title = title + "<br>";
				}
				title = title + purchaseItem.getM_sComment();
				
			} else {

				String sSaleType = "";
				
				if(!CommonUtil.isEmpty(purchaseItem.getM_sPurchaseType())){
					if(purchaseItem.getM_sPurchaseType().contains("Referred") || purchaseItem.getM_sPurchaseType().contains("Closeif")){
						sSaleType = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#F47721\"><strong>" + getResources().getString(R.string.purchase_sort_if_deal) + "</strong></font>";
					} else if(User.getUser().getOrgId().equals("10075")){
						sSaleType = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Sold";
					}
				}
				
				// Three variants by what is present. For example, odometer 12000 with mileage type
				// "mi", price "$1250.75" and comment "ok" give "Odo: 12000 mi<br>Price:
				// $1250.75<br>ok".
				if(CommonUtil.isEmpty(vehicleObject.getVehicle().getOdometer())){
					title = "Odo: " + "<br>" + "Price: " + getPurchasePrice(purchaseItem) + sSaleType + "<br>" + purchaseItem.getM_sComment();
				} else if(CommonUtil.isEmpty(vehicleObject.getVehicle().getMileage_type())){
					title = "Odo: " + vehicleObject.getVehicle().getOdometer() + "<br>" + "Price: " + getPurchasePrice(purchaseItem) + sSaleType + "<br>" + purchaseItem.getM_sComment();
				} else {
					title = "Odo: " + vehicleObject.getVehicle().getOdometer() + " " + vehicleObject.getVehicle().getMileage_type() + "<br>" + "Price: " + getPurchasePrice(purchaseItem)  + sSaleType + "<br>" + purchaseItem.getM_sComment();
				}
			}
			
			return title;
			
		} else {

		
			// The state prefix is added only when the location name resolves to a state, as in
			// "<state> - " followed by the fixed prefix and the location name.
			final String state = CommonUtil.getStateByLocationName(purchaseItem.getM_sLocation());
			final String tempLocation = (state == null ? "" : state + " - ") + "ADESA " + purchaseItem.getM_sLocation();
			
			title = "VIN: " + vehicleObject.getVehicle().getVin() + "<br>"
					+ "Odo: " + vehicleObject.getVehicle().getOdometer() + " " + vehicleObject.getVehicle().getMileage_type() + " " + getPurchasePrice(purchaseItem) + "<br>"
					+ tempLocation + "<br>" + "Lane: " + purchaseItem.getM_sLane() + " " + CommonUtil.convertGrade(vehicleObject.getVehicle().getGrade(), vehicleObject.getVehicle().getAutograde(), false);
			return title;
		
		}
		
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.layout_vehicle_list_purchaselist;
	}
	
	@Override
	protected boolean isTotalsEnabled(){
		return true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class inflates the layout, so the views looked up here must exist in the layout
		// returned by getLayoutResourceId.
		final View rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		sortLableLayout = (LinearLayout) rootView.findViewById(R.id.sortLableLayout);
		
		sortLable = (TextView) rootView.findViewById(R.id.sortLable);
		
		totalPrice = (TextView) rootView.findViewById(R.id.totalPriceValue);
		
		// The label starts as the option text at the index given by the stored group type.
		sortLable.setText(getSortOptionsItems()[getGroupType()]);
		
		if(User.getUser().isAdesa()){
			// The period label row is hidden for isAdesa users.
			sortLableLayout.setVisibility(View.GONE);
		}
		
		return rootView;
	}
	
	@Override
	protected int getActionBarLayout() {
		return R.menu.menu_purchase_list_fragment;
	}
	
	@Override
	protected void onOptionsMenuCreated() {
		// changeSortIcon does nothing while the menu is null, so the icon is set again once the
		// menu exists.
		changeSortIcon();
	}
	
	@Override
	protected boolean isTabHostEnabled(){
		return true;
	}
	
	@Override
	protected ArrayList<String> getTabHostItems(){
		// Tab index 0 shows all buyers; index 1 is the one filterByTabIndex restricts to the
		// user's own purchases.
		final ArrayList<String> items = new ArrayList<String>();
		items.add("All Buyers");
		items.add("Only Mine");
		return items;
	}
	
	@Override
	protected VehicleGrouppFilterObject genVehicleGrouppFilterObject(Vehicle vehicle){
		// The item may be null when no purchase item matches the vehicle id.
		final PurchaseItem purchaseItem = getPurchaseItem(vehicle.getVehId());
		return new PurchaseVehicleGrouppFilterObject(vehicle, purchaseItem);
	}
	
	@Override
	protected ViewVehiclePurchaseHolder createViewVehicleHolder(View convertView, VehicleGrouppFilterObject vehicleObject){
		return new ViewVehiclePurchaseHolder(getContext(), this, convertView, vehicleObject);
	}
	
	/**
	 * A null sale type counts as "1", which is shown as Closed. For example, time "10:30" with
	 * sale type "2" gives "10:30 Open" for isAdesa users; other users get only the time.
	 */
	private String getPurchaseTime(VehicleGrouppFilterObject vehicleObject){
		final PurchaseItem purchaseItem = getPurchaseItem(vehicleObject.getVehicle().getVehId());
		String saleType = purchaseItem.getSale_type();
		if(saleType == null){
			saleType = "1";
		}
		if(User.getUser().isAdesa()){
			return purchaseItem.getTime() + " " + (saleType.equals("1") ? "Closed" : "Open");
		}
		return purchaseItem.getTime();
	}
	
	/**
	 * Pairs a vehicle with its purchase item so that filtering, sorting, grouping and the filter
	 * string can use purchase fields.
	 */
	protected class PurchaseVehicleGrouppFilterObject extends VehicleGrouppFilterObject {
		private PurchaseItem purchaseItem;

		public PurchaseVehicleGrouppFilterObject(Vehicle vehicle, PurchaseItem purchaseItem) {
			super(vehicle);
			this.purchaseItem = purchaseItem;
			// Runs in the constructor, so every instance, including copies, gets the purchase
			// fields appended to its vehicle string.
			genFilterGroupingString();
		}
		
		@Override
		protected GroupSortObject copy() {
			// The copy shares the same purchase item and carries over group type and tab index.
			// Its constructor rebuilds the filter string.
			PurchaseVehicleGrouppFilterObject vehicleGrouppFilterObject = new PurchaseVehicleGrouppFilterObject(
					getVehicle(),  purchaseItem);
			vehicleGrouppFilterObject.setGroupType(this.getGroupType());
			vehicleGrouppFilterObject.setTabIndex(this.getTabIndex());
			
			return vehicleGrouppFilterObject;
		}
		
		@Override
		protected boolean filterByGroupType(int type) {
			boolean filterStatue = true;
			Date sourceDate = new Date();
			DateTime dateTimeCurrent = new DateTime(new Date());
			
			if(type == 3){
				if(User.getUser().isAdesa()){
					// For isAdesa users, pending means the sold flag is "0". For everyone else it
					// means the purchase type contains "Referred" or "Closeif".
					return CommonUtil.isEmpty(purchaseItem.getM_sSold()) || !purchaseItem.getM_sSold().equals("0") ? false : true;
				} else {
					return CommonUtil.isEmpty(purchaseItem.getM_sPurchaseType()) || !(purchaseItem.getM_sPurchaseType().contains("Referred") || purchaseItem.getM_sPurchaseType().contains("Closeif")) ? false : true;
				}
			}
			
			try {
				// Indy users have their date parsed from the comment field, with a different
				// parser for the one org id tested. Other users have it parsed from the time
				// field.
				if(User.getUser().isIndy()){
					if(User.getUser().getOrgId().equals("10075")){
						sourceDate = DateTimeUtil.parseDateWithTimeZonePickles(purchaseItem.getM_sComment());
					} else {
						sourceDate = DateTimeUtil.parseDateWithTimeZoneAdesa(purchaseItem.getM_sComment());
					}
				} else {
					sourceDate = DateTimeUtil.parseDateWithTimeZoneAdesa(purchaseItem.getTime());
				}
				DateTime dateTimeTarget = new DateTime(sourceDate);
				final Days daysBetween = Days.daysBetween(dateTimeTarget.toLocalDate(), dateTimeCurrent.toLocalDate());
				if(daysBetween.getDays() > (type == 0 ? 0 : (type == 1 ? 7 : 30))){
					filterStatue = false;
				}
			} catch (ParseException e) {
				Log.i("PurchaseListFragment", "date translating failed");
				// A date that fails to parse keeps the row visible in every period.
				filterStatue = true;
				e.printStackTrace();
			}
			
			return filterStatue;
		}

		@Override
		protected boolean filterByTabIndex(int tabIndex) {
			// Tab 1 (Only Mine) keeps the purchases whose buyer is the user.
			return tabIndex != 1 || User.getUser().userFullName.equals(purchaseItem.getsBuyerName());
		}

		@Override
		public ArrayList<GroupSortUtil.SortDefinition> genSortList() {
			ArrayList<GroupSortUtil.SortDefinition> sorts = new ArrayList<GroupSortUtil.SortDefinition>();
			GroupSortUtil.SortDefinition sortDealer = new GroupSortUtil.SortDefinition(purchaseItem.getOwnerdealerid(),false);
			sorts.add(sortDealer);
			
			try {
				Date sourceDate;
				
				if(User.getUser().isIndy()){
					if(User.getUser().getOrgId().equals("10075")){
						sourceDate = DateTimeUtil.parseDateWithTimeZonePicklesDate(purchaseItem.getM_sComment());
					} else {
						sourceDate = DateTimeUtil.parseDateWithTimeZoneAdesaDate(purchaseItem.getM_sComment());
					}
				} else {
					sourceDate = DateTimeUtil.parseDateWithTimeZoneAdesaDate(purchaseItem.getTime());
				}
				GroupSortUtil.SortDefinition sortDate = new GroupSortUtil.SortDefinition(sourceDate,true);
				sorts.add(sortDate);
			} catch (ParseException e) {
				Log.i("PurchaseListFragment", "date translating failed");
				e.printStackTrace();
			}
			
			GroupSortUtil.SortDefinition sortLocation = new GroupSortUtil.SortDefinition(MyLocationList.getCityNameByAuction(getVehicle().getVehListId()), false);
			sorts.add(sortLocation);
			
			GroupSortUtil.SortDefinition sortLane = new GroupSortUtil.SortDefinition(purchaseItem.getM_sLane(), false);
			sorts.add(sortLane);
			
			GroupSortUtil.SortDefinition sortRunNumber = new GroupSortUtil.SortDefinition(true, getVehicle().getRunId(), false);
			sorts.add(sortRunNumber);
			
			return sorts;
		}

		@Override
		public String getGroupName() {
			// Indy users see all purchases under one "My Purchases" group. Other users are grouped
			// by owner dealer id. Without a vehicle there is no group name.
			return getVehicle() == null ? null : (User.getUser().isIndy() ? "My Purchases" : purchaseItem.getOwnerdealerid()); 
		}
		
		/**
		 * Appends location, lane, time and "closed" or "open" to the base vehicle string, each
		 * followed by a space. For example, "L1 5 10:30 closed " with a null sale type treated as
		 * "1".
		 */
		private void genFilterGroupingString(){
			final String blank = " ";
			StringBuilder filterString = new StringBuilder(super.getVehicleString());
			filterString.append(purchaseItem.getM_sLocation()).append(blank);
			filterString.append(purchaseItem.getM_sLane()).append(blank);
			filterString.append(purchaseItem.getTime()).append(blank);
			String saleType = purchaseItem.getSale_type();
			if(saleType == null){
				saleType = "1";
			}
			filterString.append(saleType.equals("1") ? "closed" : "open").append(blank);
			super.setVehicleString(filterString.toString());
		}
		
	}
	
	@Override
	protected void initializeTotalsView(View rootView){
		super.initializeTotalsView(rootView);
	}
	
	@Override
	protected void onVehicleParsed(int vehicleCount, ArrayList<VehicleGrouppFilterObject> vehicleList){
		super.onVehicleParsed(vehicleCount, vehicleList);
		// The footer total is recomputed from the list handed in each time the base class finishes
		// parsing.
		totalPrice.setText(getTotalPriceValue(vehicleList));
	}
	
	/**
	 * Icons for period codes 0 to 3. Any other value leaves the current icon, as does a missing
	 * menu or sort item.
	 */
	private void changeSortIcon() {
		if (menu != null) {
			MenuItem sortMenu = menu.findItem(R.id.action_sort_vehicle_list);
			if (sortMenu != null) {
				if (SortOrderUtil.SORT_ORDER_PURCHASE_LIST == 0) {
					sortMenu.setIcon(R.drawable.purchase_today);
				} else if (SortOrderUtil.SORT_ORDER_PURCHASE_LIST == 1) {
					sortMenu.setIcon(R.drawable.purchase_seven);
				} else if (SortOrderUtil.SORT_ORDER_PURCHASE_LIST == 2) {
					sortMenu.setIcon(R.drawable.purchase_thirty);
				} else if (SortOrderUtil.SORT_ORDER_PURCHASE_LIST == 3) {
					sortMenu.setIcon(R.drawable.purchase_if);
				}
			}
		}
	}
	
	@Override
	protected int getVehicleItemResourceId() {
		// isAdesa users get a different row layout; both layouts must contain the ids looked up in
		// inializeExtraElement.
		return User.getUser().isAdesa() ? R.layout.vehicle_item_purchase_new : R.layout.vehicle_item_purchase;
	}
	
	@Override
	public boolean isSwipeEnable(){
		return true;
	}
	
	@Override
	public boolean isWatchIconEnable(){
		return false;
	}
	
	@Override
	public boolean isAutobidIconEnable(){
		return false;
	}
	
	@Override
	public boolean isMiniIconPurchaseStaticEnable(){
		return true;
	}
	
	@Override
	public boolean isMiniIconNotesEnable(){
		return false;
	}
	
	@Override
	public boolean isMiniIconAutobidEnable(){
		return false;
	}
	
	@Override
	public boolean isMiniIconWatchEnable(){
		return false;
	}
	
	private class ViewVehiclePurchaseHolder extends ViewVehicleHolder {
		
		private LinearLayout purchaseAmountContainer;
		private LinearLayout purchaseTimeArbitrtionContainer;
		private LinearLayout userContainer;
		private LinearLayout psiSelectionContainer;
		
		private TextView purchaseTime;
		private TextView purchaseAmount;
		private TextView psiValue;
		private TextView userName;
		private TextView pendingApprivalArbitration;
		private TextView locationName;
		
		public ViewVehiclePurchaseHolder(Context context, BaseVehicleListFragment fragmentContext, View convertView, VehicleGrouppFilterObject vehicleObject) {
			super(context, fragmentContext, convertView, vehicleObject);
		}
		
		@Override
		protected void inializeExtraElement(View convertView){		
			purchaseAmountContainer = (LinearLayout) convertView.findViewById(R.id.purchaseAmountContainer);
			psiSelectionContainer = (LinearLayout) convertView.findViewById(R.id.psiSelectionContainer);
			purchaseTimeArbitrtionContainer = (LinearLayout) convertView.findViewById(R.id.purchaseTimeArbitrtionContainer);
			purchaseAmount = (TextView) convertView.findViewById(R.id.purchaseAmount);
			userContainer = (LinearLayout) convertView.findViewById(R.id.userContainer);
			purchaseTime = (TextView) convertView.findViewById(R.id.purchaseTime);
			psiValue = (TextView) convertView.findViewById(R.id.psiValue);
			userName = (TextView) convertView.findViewById(R.id.userName);
			locationName = (TextView) convertView.findViewById(R.id.locationName);
			pendingApprivalArbitration = (TextView) convertView.findViewById(R.id.purchaseArbitration);
		}
		
		@Override
		public void appendVehicle(BaseVehicleListFragment fragmentContext, View convertView,
				VehicleGrouppFilterObject vehicleObject) {
			super.appendVehicle(fragmentContext, convertView, vehicleObject);
			
			// The price is stripped of its symbol and reformatted with thousands separators. For
			// example, "$1250.75" becomes "1250.75" and then "$1,250.75".
			final PurchaseItem purchaseItem = getPurchaseItem(vehicleObject.getVehicle().getVehId());
			
			final DecimalFormat choiceFormat = new DecimalFormat("#,###,###.00");
			String sPurchasePrice = "";
			
			try{
				sPurchasePrice = getPurchasePrice(purchaseItem);
				sPurchasePrice = sPurchasePrice.replace(User.getUser().currencySymbol, "").trim();
			} catch (Exception e) {
			}
			
			purchaseAmount.setText(User.getUser().currencySymbol + choiceFormat.format(Double.parseDouble(sPurchasePrice)));
			pendingApprivalArbitration.setText(getPurchaseStatusLabel(purchaseItem));
			// Maps the PSI code: "14" to 14 days, "7" to 7 days, "3" or "30" to none, "1" to PSI,
			// and anything else to N/A.
			psiValue.setText(translatePSIValue(purchaseItem.getsPSI()));
			userName.setText(purchaseItem.getsBuyerName());
			locationName.setText("ADESA " + purchaseItem.getM_sLocation());
			
		}
			
		@Override
		protected void hideOrShow(BaseVehicleListFragment fragmentContext, VehicleGrouppFilterObject vehicleObject) {
			if(fragmentContext.expandable()){
			}
		}
		
		/**
		 * A null psi throws on the first equals call and is caught, so it also ends up as N/A.
		 */
		private String translatePSIValue(String psi) {
			String returnPsiStr;
			try {
				returnPsiStr = psi.equals("14") ? getResources().getString(R.string.psi_14_days) :
					psi.equals("7") ? getResources().getString(R.string.psi_7_days) :
						(psi.equals("3") ||  psi.equals("30")) ? getResources().getString(R.string.psi_none) :
							psi.equals("1") ? getResources().getString(R.string.psi_psi) :
								psi.equals("-1") ? getResources().getString(R.string.psi_na) : 
									getResources().getString(R.string.psi_na);
			} catch (NullPointerException e) {
				// just use N/A when exception occurs
				returnPsiStr = getResources().getString(R.string.psi_na);
			}
			return returnPsiStr;
		}

	}
	
	private class ViewHeaderHolderPurchase extends ViewHeaderHolder {
		private TextView vehicleCount;
		private TextView vehicleAmount;

		public ViewHeaderHolderPurchase(View convertView, boolean expanded,
				String groupName) {
			// Expandability comes from the fragment itself rather than from the caller; only the
			// expanded state and the group name come from the arguments.
			super(convertView, PurchaseListFragment.this.expandable(), expanded, groupName);
			
			vehicleCount = (TextView)convertView.findViewById(R.id.vehicleCount);
			vehicleAmount = (TextView)convertView.findViewById(R.id.vehicleAmount);
		}
		
		@Override
		public void setVehicleCount(int count) {
			// The null checks let a header layout without the count or amount views still be used.
			if (vehicleCount != null) {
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
