/*
 * Holds the client-side state of a live bidding session: the lot list, which lot is on the block,
 * the dealer accounts the user may bid as, recent bid messages and bidders, and seller sell
 * activities. parseDealerPwd turns the list's dealer password string into per-dealer maps in a
 * static list shared by every instance, which setDealerID, getDealerByID and getFirstBuyer then
 * search. updateBiddingLiveList and setCurrentLot keep the current lot index, run id and lot in
 * step, and the price getters and sell-activity methods read that lot. The constructor reads a
 * Bundle written by saveInstanceState, and retainCurrentLot applies the restored lot selection
 * once a list has been set.
 */
package com.quarero.modules.livesale;

import android.os.Bundle;
import android.text.Html;

import com.quarero.datastructures.lists.Auction;
import com.quarero.datastructures.lists.BiddingLiveList;
import com.quarero.datastructures.lists.Dealer;
import com.quarero.datastructures.lists.LiveLot;
import com.quarero.datastructures.lists.MultiDealerList;
import com.quarero.datastructures.lists.MyAuctionList;
import com.quarero.datastructures.lists.MyLocationList;
import com.quarero.datastructures.lists.SellerSellActivites;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.utilities.CommonUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class BiddingData {

	/**
	 * A title paired with an on/off flag; this class only stores an array of them and returns it
	 * through getLightList and setLightList.
	 */
	public static class LightObject{
		private String lightTitle;
		private boolean isOn;
		public LightObject(String title, boolean on){
			lightTitle=title;
			isOn=on;
		}
		public String getLightTitle() {
			return lightTitle;
		}
		public void setLightTitle(String lightTitle) {
			this.lightTitle = lightTitle;
		}
		public boolean isOn() {
			return isOn;
		}
		public void setOn(boolean isOn) {
			this.isOn = isOn;
		}
		
	}
	/**
	 * Supplied by the owner so this class can reach the bidding input; parseDealerPwd needs
	 * getBiddingInput to be non-null and valid before it parses anything.
	 */
	public interface BiddingDataReference{
		BiddingInput getBiddingInput();
		String getCurrentAuctionId();
		BiddingData getBiddingData();
	}
	private BiddingLiveList biddingLiveList;
	protected static final String AUDIOBUTTON_ONOFF_KEY = "audioButtonOnOff";
	protected static final String VIDEOBUTTON_ONOFF_KEY = "videoButtonOnOff";
	protected static final String TOGGLEBUTTON_ONOFF_KEY = "toggleButtonOnOff";
	private static final String SETBIDBTNENABLED_KEY = "SetBidBtnEnabled";
	private static final String ASKING_BIDDING_PRICE_KEY = "askingBiddingPrice";
	private static final String CURRENT_OFFER_PRICE_KEY = "currentOfferPrice";
	private static final String CURRENT_RUNID_KEY = "currentRunId";
	private static final String DEALER_ID_KEY = "dealerID";
	private static final String BIDINFO_HISTORY_KEY = "bidInfoHistory";
	private static final String BIDDER_HISTORY_KEY = "bidderHistory";
	private static final String HIGHBIDDER_ID_KEY = "highBidderId";
	/**
	 * Static, so the parsed dealer list is shared by every BiddingData instance and outlives any
	 * one of them; parseDealerPwd rebuilds it and the static getDealerPwd exposes it.
	 */
	private static ArrayList<HashMap<String, String>> dealerPwd=new ArrayList<HashMap<String, String>>();
	private String dealerDisplayName;
	private String dealerSecondID;
	private HashMap<String, String> currentDealerInfo;
	private boolean onlyOneDealer;
	private boolean onlyOneBuyer;
	private boolean noAuthDealer;
	private boolean noBuyer;
	private String dealerID;
	private boolean currentDealerViewOnly;
	private String currentDealerBidBadge;
	private String currentDealerPwd;
	private String currentRunId;
	/**
	 * -1 means no lot is on the block; otherwise it is the index of currentLot in
	 * biddingLiveList's live lots, kept in step by setCurrentLot and updateBiddingLiveList.
	 */
	private int currentLotIndex = -1;
	private LiveLot currentLot;
	private boolean SetBidBtnEnabled;
	private String askingBiddingPrice;
	private String currentOfferPrice;
	private String highBidderUserId;
	private String highBidderId;
	private ArrayList<String> bidderHistory=new ArrayList<String>();
	private ArrayList<String> bidInfoHistory;
	private BiddingDataReference biddingDataReference;
	private String bidderId;
	private LightObject[] lightList;
	/**
	 * Values read back from a saved Bundle and held until retainCurrentLot applies them;
	 * saveInstanceState also refreshes currentRunId_saved.
	 */
	private String currentRunId_saved;
	private String askingBiddingPrice_saved;
	private String currentOfferPrice_saved;
	private SellerSellActivites sellerSellActivites;
	private boolean SetBidBtnEnabled_save;
	private boolean toggleButtonOnOff_save;
	private boolean audioButtonOnOff_save;
	private boolean videoButtonOnOff_save;
	
	/**
	 * Without a Bundle only the reference is stored and every other field keeps its default. With
	 * one, absent string keys come back null and absent boolean keys false, and a missing
	 * bidderHistory is replaced by an empty list so the history methods need no null check. The
	 * sell-activity holder is created only on this restore path.
	 */
	public BiddingData(BiddingDataReference biddingDataReference, Bundle savedInstanceState){
		this.biddingDataReference = biddingDataReference;
		if (savedInstanceState != null){
			dealerID = savedInstanceState.getString(DEALER_ID_KEY);
			bidInfoHistory = savedInstanceState.getStringArrayList(BIDINFO_HISTORY_KEY);
			highBidderId = savedInstanceState.getString(HIGHBIDDER_ID_KEY);
			bidderHistory = savedInstanceState.getStringArrayList(BIDDER_HISTORY_KEY);
			if (bidderHistory == null)
				bidderHistory = new ArrayList<String>();
			currentRunId_saved = savedInstanceState.getString(CURRENT_RUNID_KEY);
			askingBiddingPrice_saved = savedInstanceState.getString(ASKING_BIDDING_PRICE_KEY);
			currentOfferPrice_saved = savedInstanceState.getString(CURRENT_OFFER_PRICE_KEY);
			SetBidBtnEnabled_save = savedInstanceState.getBoolean(SETBIDBTNENABLED_KEY);
			toggleButtonOnOff_save = savedInstanceState.getBoolean(TOGGLEBUTTON_ONOFF_KEY);
			audioButtonOnOff_save = savedInstanceState.getBoolean(AUDIOBUTTON_ONOFF_KEY);
			videoButtonOnOff_save = savedInstanceState.getBoolean(VIDEOBUTTON_ONOFF_KEY);
			sellerSellActivites =new SellerSellActivites();
		}
	}
	/**
	 * Nulls and empty lists are not written, which the constructor handles by reading null. The
	 * lot prices come from the current lot object, not from the askingBiddingPrice fields, so they
	 * carry any override applied in setCurrentLot.
	 */
	protected void saveInstanceState(Bundle outState){
		if (outState!= null){
			if (dealerID != null)
				outState.putString(DEALER_ID_KEY, dealerID);
			if (bidInfoHistory != null && bidInfoHistory.size() > 0)
				outState.putStringArrayList(BIDINFO_HISTORY_KEY, bidInfoHistory);
			if (highBidderId != null)
				outState.putString(HIGHBIDDER_ID_KEY, highBidderId);	
			if (bidderHistory != null && bidderHistory.size() > 0)
				outState.putStringArrayList(BIDDER_HISTORY_KEY, bidderHistory);
			if (currentRunId != null){
				outState.putString(CURRENT_RUNID_KEY, currentRunId);
				currentRunId_saved = currentRunId;
			}
 			if(currentLot != null){
 				outState.putString(ASKING_BIDDING_PRICE_KEY, currentLot.getAskPrice());
 				outState.putString(CURRENT_OFFER_PRICE_KEY, currentLot.getCurPrice());
 			}
 			outState.putBoolean(SETBIDBTNENABLED_KEY, SetBidBtnEnabled);
		}
	}
	
    /**
     * False when no lot is selected; otherwise the check is delegated to the shared
     * MultiDealerList using the lot's consignor id and consignor.
     */
    public boolean isOwnerForVehicle() {
        if (currentLot != null) {
		MultiDealerList mdl = MultiDealerList.getMultiDealerList();
		
	  		return mdl.isOwnerForVehicle(currentLot.getConsignorid(), currentLot.getConsignor());
    	}
    	return false;
    }

    /**
     * vendor_consignors holds ids joined by "::"; for "12::40" the method returns true when the
     * current dealer's "vendorId" is 12 or 40. Any exception in the loop, such as from a null
     * currentDealerInfo before setDealerID, ends in false.
     */
    public boolean isVendorWithDealer() {
 		if(currentLot != null){
 			String vendor_consignors = currentLot.getVendor_consignors();
 			if (vendor_consignors != null ){
 				String[] vendorIDs = vendor_consignors.split("::");
 				try{
	 				for(int i=0; i<vendorIDs.length; i++){
	 					if(!vendorIDs[i].equals(null)){
	 						if(vendorIDs[i].equals(currentDealerInfo.get("vendorId"))){
	 							return true;
	 						}
	 					}
	 				}
	 				return false;
 				}catch(Exception e){
 				}
 			}
 		}
 		return false;
    }
	
	/**
	 * Does nothing unless the reference, a valid bidding input, the live list and its dealer
	 * password string are all present.
	 */
	protected void parseDealerPwd(){
		if (biddingDataReference != null && biddingDataReference.getBiddingInput() != null && biddingDataReference.getBiddingInput().validInput() && biddingLiveList != null && biddingLiveList.getDealer_pwd() != null){
			// Entries are split on "|" and each is read as tokens separated by "~": dealer id, raw
			// password and, for non-indy users, a bid badge status. nextToken throws
			// NoSuchElementException if an entry has fewer tokens than are read.
			String[] IDandPWD=biddingLiveList.getDealer_pwd().split("\\|");
			dealerPwd= new ArrayList<HashMap<String,String>>();
			HashMap<String,String> dealer_pwd_item= new HashMap<String, String>();
			String[] dealerHash;
			for(int i=0; i<IDandPWD.length; i++){
				StringTokenizer tokens = new StringTokenizer(IDandPWD[i], "~");
				dealer_pwd_item.put("DealerID", tokens.nextToken());
				dealer_pwd_item.put("RAWPWD", tokens.nextToken());
				if(!User.getUser().isIndy())
					dealer_pwd_item.put("bidBadgeStatus", tokens.nextToken());
				// The raw password is split on ":" or "=" and its third piece on "&" into
				// alternating keys and values; for "x:y=bname&Joe&userid&7" this stores bname=Joe
				// and userid=7. An odd number of pieces throws ArrayIndexOutOfBoundsException at
				// j+1.
				dealerHash = dealer_pwd_item.get("RAWPWD").split(":|=")[2].split("&");
				for (int j=0; j<dealerHash.length; j++){
					if(j%2==0)
						dealer_pwd_item.put(dealerHash[j], dealerHash[j+1]);
				}
				dealerPwd.add(dealer_pwd_item);
				dealer_pwd_item= new HashMap<String, String>();
			}

			ArrayList<HashMap<String, String> > unauthedDealers = new ArrayList<HashMap<String, String>>();
			ArrayList<HashMap<String, String> > authedDealers = new ArrayList<HashMap<String, String>>();

			HashMap<String, String> dealer_map = new HashMap<String, String>();
			Boolean isExist=false;
			Integer buyerCount = 0;
			// Every dealer from MultiDealerList becomes one map, authed when a password entry with
			// its id exists and unauthed otherwise. For indy users, dealers whose franchise list
			// differs from the sale id are skipped entirely.
			for(Dealer dealer:MultiDealerList.getMultiDealerList().getDealers()){
				if (User.getUser().isIndy() && !biddingDataReference.getBiddingInput().getSaleID().equals(dealer.getSFranchiseList()))
					continue;
				isExist = false;
				for (HashMap<String, String> hashMap : dealerPwd) {
					if (User.getUser().isIndy() && !biddingDataReference.getBiddingInput().getSaleID().equals(dealer.getSFranchiseList()))
						continue;
					// Only the first password entry with the same dealer id is used, because of
					// the break below; the map copies the parsed fields and adds vendor id, role,
					// display name and second id from the dealer.
					if(dealer.getSDealerId().equals(hashMap.get("DealerID"))){
						isExist=true;	
						dealer_map.put("Auth", "1");
						dealer_map.put("bidBadgeStatus", hashMap.get("bidBadgeStatus"));
						dealer_map.put("bname",hashMap.get("bname"));
						dealer_map.put("businessid",hashMap.get("businessid"));
						dealer_map.put("RAWPWD",hashMap.get("RAWPWD"));
						dealer_map.put("bidbadge",hashMap.get("bidbadge"));
						dealer_map.put("created",hashMap.get("created"));
						dealer_map.put("contactname",hashMap.get("contactname"));
						dealer_map.put("userid",hashMap.get("userid"));
						dealer_map.put("lastname",hashMap.get("lastname"));
						dealer_map.put("homeauction",hashMap.get("homeauction"));
						dealer_map.put("bbcall",hashMap.get("bbcall"));
						dealer_map.put("fname",hashMap.get("fname"));
						dealer_map.put("DealerID", hashMap.get("DealerID"));
						dealer_map.put("vendorId", dealer.getVendorId());
						
		                // For non-indy users role "3" is stored as "0", so such a dealer is not
		                // counted as a buyer and getFirstBuyer skips it.
		                if (dealer.getRole().equals("3") && !User.getUser().isIndy()) {
		                    dealer_map.put("Role", "0");
		                } else {
		                    dealer_map.put("Role", dealer.getRole());
		                }
		                dealer_map.put("DisplayName", dealer.getSDisplayName());
		                dealer_map.put("second_id", dealer.getSecond_id());

		                // Only authed buyers are counted; Role "0" means not a buyer, and for
		                // non-indy users role "3" was already folded into "0" above.
		                if(!dealer_map.get("Role").equals("0")){
		                	//buyer
		                	buyerCount++;
		                }
			                
			            authedDealers.add(dealer_map);
						dealer_map= new HashMap<String, String>();
						break;		                
					}
				}
				// Unauthed maps get Auth "0" and a bidbadge of "Unknown"; Role is set to "0" only
				// when the dealer's role is "3" or "0", so for other roles the map has no Role
				// key.
				if (!isExist) {
					dealer_map.put("Auth","0");
					dealer_map.put("DealerID", dealer.getSDealerId());
					dealer_map.put("bidbadge", "Unknown");

					if (dealer.getRole().equals("3") || dealer.getRole().equals("0")) {
						dealer_map.put("Role", "0");
					}

					dealer_map.put("DisplayName", dealer.getSDisplayName());
					dealer_map.put("second_id", dealer.getSecond_id());

					unauthedDealers.add(dealer_map);
					dealer_map = new HashMap<String, String>();
				}
			}
			
			// The final list puts all authed dealers before all unauthed ones, so a front-to-back
			// search such as getFirstBuyer meets authed entries first.
			dealerPwd = new ArrayList<HashMap<String,String>>();
			dealerPwd.addAll(authedDealers);
			dealerPwd.addAll(unauthedDealers);
			// Exactly one case is chosen from the authed count and buyer count. With 0 authed only
			// noAuthDealer is set; with 1 authed onlyOneDealer is set and noBuyer tells whether
			// that dealer is a buyer; with 3 authed and 1 buyer onlyOneBuyer is set; 3 authed and
			// 0 buyers sets noBuyer; 3 authed and 2 buyers clears all four flags.
			if (authedDealers.size() == 0) {
				noAuthDealer = true;
				onlyOneBuyer = false;
				onlyOneDealer = false;
				noBuyer = false;
			}else if (authedDealers.size() == 1) {
				onlyOneDealer = true;
				noAuthDealer = false;
				onlyOneBuyer = false;
				if (buyerCount == 0) {
					noBuyer = true;
				}else{
					noBuyer = false;
				}
			}else {
				if (buyerCount == 1) {
					onlyOneBuyer = true;
					noBuyer = false;
					noAuthDealer = false;
					onlyOneDealer = false;
				}
				else if(buyerCount == 0){
					noBuyer = true;
					onlyOneDealer = false;
					onlyOneBuyer = false;
					noAuthDealer = false;
				}else{
					noBuyer = false;
					onlyOneDealer = false;
					onlyOneBuyer = false;
					noAuthDealer = false;
				}
			}
		}
	}
	
	/**
	 * Linear search of the shared list returning the first map whose "DealerID" equals the
	 * argument; null when the list is empty or nothing matches, including for a null id.
	 */
	protected HashMap<String, String> getDealerByID(String dealerId){
		if(dealerPwd != null && dealerPwd.size() != 0){
			for(HashMap<String, String> dealerParticular : dealerPwd){
				if(dealerParticular.get("DealerID").equals(dealerId)){
					return dealerParticular;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first authed map whose Role is not "0". Auth is tested first, so unauthed maps
	 * that lack a Role key are never read for it.
	 */
	protected HashMap<String, String> getFirstBuyer(){
		if(dealerPwd != null && dealerPwd.size() != 0){
			for(HashMap<String, String> dealerParticular : dealerPwd){
                if (dealerParticular.get("Auth").equals("1")
                    && !dealerParticular.get("Role").equals("0")) {
                    return dealerParticular;
                }
			}
		}
		return null;
	}
	
	/**
	 * Keeps at most 15 messages: when 15 are held the oldest is dropped before adding, even when m
	 * is null. The result joins the messages with "<br>" and trims the trailing one, so ["A",
	 * "B<br>"] gives "A<br>B"; an empty history gives "".
	 */
	public synchronized String appendBidInfoHistory(String m){
		if (bidInfoHistory == null)
			bidInfoHistory = new ArrayList<String>();
		if (bidInfoHistory.size() >= 15){
			bidInfoHistory.remove(0);
		}
		if (m != null){
			bidInfoHistory.add(m);
		}
		
		StringBuilder sb=new StringBuilder();
		for(int i=0; i<bidInfoHistory.size(); i++){
			String mm = bidInfoHistory.get(i);
			if(!mm.endsWith("<br>")){
				mm=mm+"<br>";
			}
			if(i==bidInfoHistory.size()-1){
				mm=mm.substring(0, mm.length()-4);
			}
			sb.append(mm);
		}
		return sb.toString();
	}
	public BiddingLiveList getBiddingLiveList() {
		return biddingLiveList;
	}
	public HashMap<String, String> getCurrentDealerInfo(){
		return currentDealerInfo;
	}
	/**
	 * Static accessor to the list shared by all instances; each parse assigns a new list, so a
	 * reference taken earlier keeps the old entries.
	 */
	public static ArrayList<HashMap<String, String>> getDealerPwd(){
		return dealerPwd;
	}
	public void setBiddingLiveList(BiddingLiveList biddingLiveList) {
		this.biddingLiveList = biddingLiveList;
	}
	/**
	 * Keeps the selected run across a list refresh. If the same run number is in the new list,
	 * that lot becomes current but takes the ask and current prices of the previous current lot:
	 * with a previous ask of 500 and the refreshed lot at 400, the current lot shows 500. If the
	 * run is gone, or the list or its lots are null, the selection is cleared.
	 */
	public void updateBiddingLiveList(BiddingLiveList biddingLiveList){
		setBiddingLiveList(biddingLiveList);
		if (biddingLiveList == null || biddingLiveList.getLiveLots() == null) {
            currentLotIndex = -1;
            currentRunId = null;
            currentLot = null;
        } else if (currentRunId != null) {
        	boolean currentRunExists = false;
        	for(int i=0; i<biddingLiveList.getLiveLots().size(); i++){
				LiveLot ll=biddingLiveList.getLiveLots().get(i);
				if (ll.getRun_num().equals(currentRunId)){
					currentRunExists = true;
					String askPrice = currentLot != null ? currentLot.getAskPrice() : ll.getAskPrice();
					String curPrice = currentLot != null ? currentLot.getCurPrice() : ll.getCurPrice();
					currentLotIndex = i;
					currentLot = ll;
					currentLot.setAskPrice(askPrice);
					currentLot.setCurPrice(curPrice);
				}
			}
        	if (!currentRunExists){
        		currentLotIndex = -1;
        		currentRunId = null;
        		currentLot = null;    		
        	}
        }
	}
	public boolean isOnlyOneDealer() {
		return onlyOneDealer;
	}
	public boolean isOnlyOneBuyer() {
		return onlyOneBuyer;
	}
	public boolean isNoAuthDealer() {
		return noAuthDealer;
	}
	public boolean isNoBuyer() {
		return noBuyer;
	}
	public String getDealerDisplayName() {
		return dealerDisplayName;
	}
	public void setDealerDisplayName(String dealerDisplayName) {
		this.dealerDisplayName = dealerDisplayName;
	}
	public String getDealerSecondID() {
		return dealerSecondID;
	}
	public void setDealerSecondID(String dealerSecondID) {
		this.dealerSecondID = dealerSecondID;
	}
	public String getDealerID() {
		return dealerID;
	}
	/**
	 * Also resolves the dealer's map from the shared list, so parseDealerPwd must have run first
	 * or currentDealerInfo becomes null.
	 */
	public void setDealerID(String dealerID) {
		this.dealerID = dealerID;
		currentDealerInfo = getDealerByID(dealerID);
	}
	public boolean isCurrentDealerViewOnly() {
		return currentDealerViewOnly;
	}
	public void setCurrentDealerViewOnly(boolean currentDealerViewOnly) {
		this.currentDealerViewOnly = currentDealerViewOnly;
	}
	public String getCurrentDealerPwd() {
		return currentDealerPwd;
	}
	public void setCurrentDealerPwd(String currentDealerPwd) {
		this.currentDealerPwd = currentDealerPwd;
	}
	public String getBidderId() {
		return bidderId;
	}
	public void setBidderId(String bidderId) {
		this.bidderId = bidderId;
	}
	public String getCurrentDealerBidBadge() {
		return currentDealerBidBadge;
	}
	public void setCurrentDealerBidBadge(String currentDealerBidBadge) {
		this.currentDealerBidBadge = currentDealerBidBadge;
	}
	public String getCurrentRunId() {
		return currentRunId;
	}
	/**
	 * The run id is stored even when no lot matches. A linear search by run number selects the lot
	 * and overrides its prices only with the non-null arguments. Returns that lot, or null with
	 * the selection cleared when the id is null or not found; a non-null id needs biddingLiveList
	 * and its live lots to be set.
	 */
	public LiveLot setCurrentLot(String currentRunId, String askingBiddingPrice, String currentOfferPrice) {
		this.currentRunId = currentRunId;
		LiveLot liveLot = null;
		if (currentRunId != null) {
			currentLotIndex = -1;
			currentLot = null;
			for (int i = 0; i < biddingLiveList.getLiveLots().size(); i++) {
				liveLot = biddingLiveList.getLiveLots().get(i);
				if (liveLot.getRun_num().equals(currentRunId)) {						
					this.currentLotIndex = i;
					this.currentLot = liveLot;
					if (askingBiddingPrice != null) {
						this.currentLot.setAskPrice(askingBiddingPrice);
					}
					if (currentOfferPrice != null) {
						this.currentLot.setCurPrice(currentOfferPrice);
					}
					return this.currentLot;
				}
			}
		}
		else {
			currentLotIndex = -1;
			currentLot = null;
		}
		return null;
	}

	/**
	 * Reapplies the bid-button state and lot selection read from the saved Bundle; call it after
	 * the live list is set, since setCurrentLot searches that list.
	 */
	public LiveLot retainCurrentLot() {
		SetBidBtnEnabled = SetBidBtnEnabled_save;
		return setCurrentLot(currentRunId_saved, askingBiddingPrice_saved, currentOfferPrice_saved);		
	}
	
	/**
	 * Up to two lots that follow the current one. With five lots and index 2 it returns the lots
	 * at 3 and 4; at index 4, the last, or with no current lot it returns null rather than an
	 * empty list.
	 */
	public List<LiveLot> getUpcomingVehicles() {
		if (currentLotIndex < 0 || currentLotIndex >= biddingLiveList.getLiveLots().size() - 1) return null;
		List<LiveLot> upcomingVehicles = new ArrayList<LiveLot>();
		for (int i = currentLotIndex + 1; i < biddingLiveList.getLiveLots().size() && upcomingVehicles.size() < 2; i++) {
			upcomingVehicles.add(biddingLiveList.getLiveLots().get(i));
		}
		return upcomingVehicles;
	}
	
	public LiveLot getCurrentLot() {
		return currentLot;
	}
	
	/**
	 * With no current lot the price is formatted from "0".
	 */
	public String getAskingPriceFormatted() {
		String askPrice = currentLot == null ? "0" : currentLot.getAskPrice(); 
		return getPriceFormatted(askPrice);
	}
	
	public String getCurrentPrice() {
		return currentLot == null ? "0" : currentLot.getCurPrice();
	}
		
	public String getCurrentPriceFormatted() {
		String curPrice = currentLot == null ? "0" : currentLot.getCurPrice(); 
		return getPriceFormatted(curPrice);
	}
	
	/**
	 * A price that fails to parse, including null, is shown as 0.
	 */
	private String getPriceFormatted(String price) {
		double dPrice = 0;
		try {
			dPrice = Double.parseDouble(price);
		}
		catch (Exception e) {
		}

		// Rounds to whole units. The amount is formatted without a currency symbol, so with a
		// US locale it reads "12,500", and the user's currency symbol is put in front.
		NumberFormat f = NumberFormat.getNumberInstance();
		f.setMaximumFractionDigits(0);
		String s = f.format(dPrice);
		s = "<font color='#ffffff'><big>" + User.getUser().currencySymbol + " " + s + "</big></font><br>";
		// Html.fromHtml turns the markup into styled text and string concatenation keeps only its
		// characters, so no tags appear in the returned string.
		return "" + Html.fromHtml(s);
	}
	
	public boolean isSetBidBtnEnabled() {
		return SetBidBtnEnabled;
	}
	public void setSetBidBtnEnabled(boolean setBidBtnEnabled) {
		SetBidBtnEnabled = setBidBtnEnabled;
	}
	public String getHighBidderUserId() {
		return highBidderUserId;
	}
	public void setHighBidderUserId(String highBidderUserId) {
		this.highBidderUserId = highBidderUserId;
	}
	public String getHighBidderId() {
		return highBidderId;
	}
	public void setHighBidderId(String highBidderId) {
		this.highBidderId = highBidderId;
	}
	/**
	 * Also forgets the high bidder, so isCurrentBidderHighBidder stays false until setHighBidderId
	 * runs again.
	 */
	public synchronized void clearBidderHistory(){
		highBidderId=null;
		if (bidderHistory == null)
			bidderHistory = new ArrayList<String>();
		else
			bidderHistory.clear();
	}
	/**
	 * Ignores null and ids already recorded, so each bidder appears once, in the order of their
	 * first bid.
	 */
	public synchronized void putBidderToHistory(String BidderId){
		if (BidderId != null && !bidderHistory.contains(BidderId))
			bidderHistory.add(BidderId);
	}	
	/**
	 * Clears the history only when the current lot's ask price is exactly the string "0.00"; "0"
	 * or "0.0" do not match. Returns whether it cleared.
	 */
	public synchronized boolean retractBidderHistory(){
		if (currentLot!=null && currentLot.getAskPrice() != null && currentLot.getAskPrice().equals("0.00")){
			bidderHistory.clear();
			return true;
		}
		return false;
	}
	/**
	 * True when the id from setBidderId is among the bidders recorded by putBidderToHistory.
	 */
	public boolean isCurrentBidderEverBid(){

		if (bidderId != null && bidderHistory.contains(bidderId))
			return true;
		return false;
	}	
	/**
	 * Both ids must be non-null; compares the id from setBidderId with the last high bidder id.
	 */
	public boolean isCurrentBidderHighBidder(){
		if ((bidderId != null && highBidderId != null ) && bidderId.equals(highBidderId))
			return true;
		return false;
	}
	/**
	 * A special method to deal with the direct bidder, whose BidderId is dealerName
	 * */
	public boolean isCurrentDealerDisplayNameHighBidder(){
		if ((dealerDisplayName != null && highBidderId != null ) && dealerDisplayName.equals(highBidderId))
			return true;
		return false;
	}	

	public boolean isToggleButtonOnOff_save() {
		return toggleButtonOnOff_save;
	}
	public boolean isAudioButtonOnOff_save() {
		return audioButtonOnOff_save;
	}
	
	/**
	 * Builds one map per lot under fixed key names for a vehicle detail view; every map also
	 * carries the list's run list id. Returns null when there is no list or it has no lots.
	 */
	public ArrayList<HashMap<String, String>> getVehicleArrayForVDP(){

		if(biddingLiveList==null)
			return null;

		ArrayList<LiveLot> lots=biddingLiveList.getLiveLots();

		if(lots.size()<1)
			return null;

		ArrayList<HashMap<String, String>> vehicleListDataInner = new ArrayList<HashMap<String, String>>();

		for(int i=0; i< lots.size(); i++){
			HashMap<String, String> vehicleData = new HashMap<String, String>();
			vehicleData.put("VehicleID", lots.get(i).getLotID());
			vehicleData.put("VehicleListID", biddingLiveList.getRunlistid());
			vehicleData.put("Year", lots.get(i).getYear());
			vehicleData.put("Make", lots.get(i).getMake());
			vehicleData.put("Model", lots.get(i).getModel());
			vehicleData.put("mandatoryBPP", lots.get(i).getMandatoryBPP());
			vehicleData.put("VIN", lots.get(i).getVIN());
			vehicleData.put("Odo", lots.get(i).getOdometer());
			vehicleData.put("colour", lots.get(i).getColor());
			vehicleData.put("bodytype", lots.get(i).getBodytype());
			vehicleData.put("RunID",lots.get(i).getRun_num());						
			vehicleData.put("consignorid",lots.get(i).getConsignorid());
			vehicleData.put("consignorname",lots.get(i).getConsignor());
			vehicleData.put("mileage_type",lots.get(i).getMileage_type());	
			// Auction date and time are null when MyAuctionList has no auction for the lot's
			// vehicle list id; location and lane are looked up by the same id.
			Auction myAuctionData = MyAuctionList.getMyAuctionList().getAuction(lots.get(i).getVehListId());
			String auctionDate = myAuctionData == null ? null : myAuctionData.getBeginDate();
			String auctionTime = myAuctionData == null ? null : myAuctionData.getBeginTime();
			String location = MyLocationList.getLocatioNameByAuction(lots.get(i).getVehListId());
			String lane = MyLocationList.getLaneNameByAuction(lots.get(i).getVehListId());
			vehicleData.put("LocationName",location);						
			vehicleData.put("LaneName",lane);						
			vehicleData.put("AuctionDate",auctionDate);						
			vehicleData.put("AuctionTime",auctionTime);	
			
			vehicleData.put("series", lots.get(i).getSeries());
			vehicleData.put("photoLink", lots.get(i).getThumb());
			vehicleData.put("grade", lots.get(i).getGrade());
			vehicleData.put("autograde", lots.get(i).getAutograde());
			vehicleData.put("engine", lots.get(i).getEngine());
			vehicleData.put("transmission", lots.get(i).getTransmission());		
				
			vehicleListDataInner.add(vehicleData);
		}
		
		return vehicleListDataInner;
	}

	public LightObject[] getLightList() {
		return lightList;
	}
	public void setLightList(LightObject[] lightList) {
		this.lightList = lightList;
	}
	public SellerSellActivites getSellerSellActivites() {
		return sellerSellActivites;
	}
	/**
	 * Needs a current lot whenever sell activities exist. A price of exactly "0.00" is passed as
	 * 0, others go through CommonUtil.parseDoubleToInt; the check itself is done by
	 * SellerSellActivites for this bidder and run.
	 */
	public boolean checkSellActivity(){
		if(sellerSellActivites!=null){
			int intPrice= currentLot.getCurPrice().equals("0.00")? 0 :CommonUtil.parseDoubleToInt(currentLot.getCurPrice(),0);
			if( sellerSellActivites.checkSellprice(getBidderId(), currentRunId, intPrice)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Creates the activity holder on first use. Any exception, such as from a null current lot, is
	 * swallowed, so nothing is recorded and the caller is not told.
	 */
	public void addSellActivity(){
		try{
			if(sellerSellActivites==null)
				sellerSellActivites=new SellerSellActivites();
			if(currentLot.getCurPrice().equals("0.00"))
				sellerSellActivites.addActivity(getBidderId() ,currentRunId, 0);
			else{
				sellerSellActivites.addActivity(getBidderId() ,currentRunId, CommonUtil.parseDoubleToInt(currentLot.getCurPrice(),0));
			}
		}catch(Exception e){
		}
	}
	public void removeAllSellActivity(){
		if(sellerSellActivites!=null){
			sellerSellActivites.removeAllActivity();
		}
	}
	/**
	 * Uses the same price conversion as addSellActivity and does nothing when no activities exist.
	 */
	public void removeSellActivity(){
		if(sellerSellActivites!=null){
			if(currentLot.getCurPrice().equals("0.00"))
				sellerSellActivites.removeActivity(getBidderId() ,currentRunId, 0);
			else{
				sellerSellActivites.removeActivity(getBidderId() ,currentRunId, CommonUtil.parseDoubleToInt(currentLot.getCurPrice(),0));
			} 	
		}
	}
	
	/**
	 * Returns "" when no activities exist, otherwise the holder's sell price for this bidder and
	 * run as a string.
	 */
	public String getSellPrice(){
		if(sellerSellActivites==null){
			return "";
		}
		return String.valueOf(sellerSellActivites.getSellPrice(getBidderId() ,currentRunId));
	}
}
