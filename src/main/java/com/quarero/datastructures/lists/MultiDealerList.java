/*
 * Keeps one process-wide list of the dealers linked to the logged-in user, created lazily and then
 * filled through setters. The lookup and counting methods all read the shared instance through the
 * static field and scan dealers in list order, treating a missing instance or list as no match.
 */
package com.quarero.datastructures.lists;

import java.util.ArrayList;

public class MultiDealerList {

	public String statuscode;
	public ArrayList<Dealer> dealers;
	public String displayDealerList;
	    
	    /**
	     * Together with the double-checked lock in getMultiDealerList, volatile lets threads read
	     * the instance without locking once it exists.
	     */
	    private static volatile MultiDealerList multiDealerList = null;

	    private MultiDealerList() {

	    }

	    public static MultiDealerList getMultiDealerList() {
	        if (multiDealerList == null) {
	            synchronized (MultiDealerList.class) {
	                if (multiDealerList == null) {
	                	// dealers is filled before the instance is published, so no thread sees
	                	// the shared instance with a null list.
	                	MultiDealerList instance = new MultiDealerList();
	                	instance.dealers = new ArrayList<Dealer>();
	                	multiDealerList = instance;
	                }
	            }
	        }
	        return multiDealerList;
	    }

		public ArrayList<Dealer> getDealers() {
			return dealers;
		}

		public void setDealers(ArrayList<Dealer> dealers) {
			this.dealers = dealers;
		}

		public String getStatuscode() {
			return statuscode;
		}

		public void setStatuscode(String statuscode) {
			this.statuscode = statuscode;
			
		}
		public String getDisplayDealerList() {
			return displayDealerList;
		}

		public void setDisplayDealerList(String displayDealerList) {
			this.displayDealerList = displayDealerList;
		}
		
		/**
		 * Check from the multiDealerList if the consignor_id and the 
		 * consignor_name is for the dealer that is logged in
		 * @param consignor_id
		 * @param consignor_name
		 * @return true if the consignor id and the consignor name
		 * 			 are for the dealer
		 */
		public boolean isOwnerForVehicle(String consignor_id, String consignor_name){
			
			if(multiDealerList == null || multiDealerList.getDealers() == null){
				return false;
			}
			
			for(Dealer dealer: multiDealerList.getDealers()){
				String adesaBusinessId = dealer.getAdesaBusinessId();
				// Both consignor arguments and the dealer's display name must be non-null even
				// when only the id would match. The id match drops the first two characters of the
				// business id, so "AB1234" is compared as "1234". A dealer whose business id is
				// null or two characters or fewer is skipped entirely, name match included.
				if( adesaBusinessId != null && adesaBusinessId.length() > 2 && 
						consignor_id != null &&  dealer.getSDisplayName()!= null && consignor_name != null && 
						(adesaBusinessId.substring(2, adesaBusinessId.length()).equals(consignor_id) 
								|| dealer.getSDisplayName().equals(consignor_name))){
					return true;
				}
			}
			
			return false;
		}
		
		public String getDealerNameById(String dealerId){
			String dealerName = null;
			if(dealerId != null && multiDealerList != null &&  multiDealerList.getDealers() != null){
				for(Dealer dealer : multiDealerList.getDealers()){
					// The first dealer with an equal id wins; the result is null when none matches
					// or dealerId is null.
					if(dealer.getSDealerId() != null && dealer.getSDealerId().equals(dealerId)){
						dealerName = dealer.getSDisplayName();
						break;
					}
				}
			}
			
			return dealerName;
		}
		
		public static String getDealerFLNameById(String dealerId){
			String dealerName = null;
			if(dealerId != null && multiDealerList != null &&  multiDealerList.getDealers() != null){
				for(Dealer dealer : multiDealerList.getDealers()){
					if(dealer.getSDealerId() != null && dealer.getSDealerId().equals(dealerId)){
						dealerName = dealer.getSDisplayFLNames();
						break;
					}
				}
			}
			
			return dealerName;
		}
		
		public static int getBuyerDealerCount(){
			int count = 0;
			if(multiDealerList != null && multiDealerList.getDealers() != null){
				for(Dealer dealer : multiDealerList.getDealers()){
					// Counts dealers whose role is set and is neither "0" nor "3"; roles "0", "3",
					// "4", "1" give 2. Role "4" is counted here and also makes
					// isDealerContainsSeller return true.
					if(dealer.getRole() != null && !dealer.getRole().equals("0") && !dealer.getRole().equals("3")){
						count ++;
					}
				}
			}
			return count;
		}
		
		public static boolean isDealerContainsSeller(){
			if(multiDealerList != null && multiDealerList.getDealers() != null){
				for(Dealer dealer : multiDealerList.getDealers()){
					if(dealer.getRole() != null && (dealer.getRole().equals("3") || dealer.getRole().equals("4"))){
						return true;
					}
				}
			}
			return false;
		}
}
