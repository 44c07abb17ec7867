/*
 * Supplies the pages of a view pager, one detail fragment per vehicle row, with each fragment's
 * arguments built from the shared watch list and proxy bid list. Every fragment made by getItem is
 * recorded in fragmentList, and that list ties the other methods together. destroyItem drops a
 * fragment from the list when the pager tears its page down. destroyAll removes every fragment
 * still recorded in one transaction, and fromNextFragment forwards data to each recorded fragment
 * that is a BaseFragment.
 */
package com.quarero.modules.runlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.quarero.datastructures.lists.ProxyBidItem;
import com.quarero.datastructures.lists.ProxyBidList;
import com.quarero.datastructures.lists.WatchItem;
import com.quarero.datastructures.lists.WatchList;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.common.WatchUpdateListener;
import com.quarero.supports.utilities.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class VehicleStatePagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Rows backing the pages; the whole array is also handed to each fragment, not just its own
	 * row.
	 */
	private VehicleRow[] vehicleRow;
	private String vehicleId;
	private WatchUpdateListener watchUpdateListener;
	private String purpose;
	/**
	 * Fragments created by getItem and not yet destroyed by the pager; destroyAll and
	 * fromNextFragment act only on these.
	 */
	private ArrayList<Fragment> fragmentList=new ArrayList<Fragment>();
	/**
	 * Kept so destroyAll can open its own removal transaction.
	 */
	private FragmentManager fragmentManager;

	public VehicleStatePagerAdapter(FragmentManager fm, VehicleRow[] vehicleRow, String vehicleId, String purpose, WatchUpdateListener watchUpdateListener) {
		super(fm);
		fragmentManager=fm;
		this.vehicleRow = vehicleRow;
		this.vehicleId = vehicleId;
		this.purpose = purpose;
		this.watchUpdateListener = watchUpdateListener;
	}

	@Override
	public int getCount() {
		// A null row array yields zero pages.
		return vehicleRow == null ? 0 : vehicleRow.length;
	}

	@Override
	public Fragment getItem(int position) {
		if (vehicleRow == null) {
			return null;
		} else {
			VehicleDetailFragment vdp = new VehicleDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString("vehicleId", vehicleRow[position].getVehicleId());
			bundle.putString("purpose", purpose);

			// Defaults to false and becomes true only when a watch item's vehicle id equals this
			// row's id; the first match ends the scan.
			bundle.putBoolean("isWatch", false);
			WatchList updateWatchList = WatchList.getWatchList();
			if (updateWatchList.watchItems != null) {
				for (int i = 0; i < updateWatchList.watchItems.size(); i++) {
					WatchItem watchItem = updateWatchList.watchItems.get(i);
					if (watchItem.getVehId().equals(vehicleRow[position].getVehicleId())) {
						bundle.putBoolean("isWatch", true);
						break;
					}
				}
			}

			// Same pattern for auto-bid, except that items with a null vehicle id are skipped;
			// "autoBidAmount" is put only on a match, so it is absent whenever isAutoBid is false.
			bundle.putBoolean("isAutoBid", false);
			ArrayList<ProxyBidItem> proxyBidItems = ProxyBidList.getProxyBidList().proxyBidItems;
			if (proxyBidItems != null) {
				for (int i = 0; i < proxyBidItems.size(); i++) {
					ProxyBidItem proxyBidItem = proxyBidItems.get(i);
					if ((proxyBidItem.getVehId() != null) && proxyBidItem.getVehId().equals(vehicleRow[position].getVehicleId())) {
						bundle.putBoolean("isAutoBid", true);
		  				bundle.putString("autoBidAmount", proxyBidItem.getAmount());
						break;
					}
				}
			}

			vdp.setArguments(bundle);
			vdp.setWatchUpdateListener(watchUpdateListener);
			vdp.setVehicleRow(vehicleRow);
			// Recording the fragment lets destroyAll and fromNextFragment reach this page later.
			fragmentList.add(vdp);
			return vdp;
		}
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position,
			Object object) {
		// The match is by reference identity, not equals.
		Fragment fragmentDestroy = (Fragment)object;
		
		if(fragmentList!=null&&fragmentList.size()>0){
			for(int i=0;i<fragmentList.size();i++){
				Fragment fragment = fragmentList.get(i);
			    if(fragmentDestroy==fragment){
					Log.i(getClass().getName(), "destroyItem from pager while page swiping");			
					fragmentList.remove(fragment);
				}
			}
		}
		// The superclass call must still run so the pager detaches the page and saves its state.
		super.destroyItem(container, position, object);
	}
	
	public void destroyAll(){
		try{
			if(fragmentList!=null&&fragmentList.size()>0){
				Log.i(getClass().getName(), "There are :"+fragmentList.size()+" pages to be destroy.");			
				// A single transaction removes every recorded fragment; commitAllowingStateLoss
				// lets it commit even after the host's state was saved, at the cost that the
				// removal may be lost on restore.
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				for(int i=0;i<fragmentList.size();i++){				
					transaction.remove(fragmentList.get(i));
				}
				transaction.commitAllowingStateLoss();//remove all fragments
			}
		}catch(Exception e){
			// Any failure is only logged, so callers never see an exception.
			Log.i(getClass().getName(), "destroyAll():"+e.getMessage());
		}
	}
	
	public void fromNextFragment(String tag, HashMap<String, Object> hashMap) {
		try{
			if (fragmentList != null && fragmentList.size() > 0) {
				for (int i = 0; i < fragmentList.size(); i++) {
					// Recorded fragments that do not extend BaseFragment are skipped.
					if(fragmentList.get(i) instanceof BaseFragment){
						((BaseFragment)fragmentList.get(i)).fromNextFragment(tag, hashMap);
					}
				}
			}
		 }catch(Exception e){
			 Log.i(getClass().getName(), "fromNextFragment():"+e.getMessage());
		 }
	}
}
