/*
 * Builds the rows of the dealer selection list from string maps and sends the chosen dealer back
 * to the bidding screen. getView picks one of three looks per row from the map's Auth, Role and
 * bidBadgeStatus values. A click on any row whose Auth is not "0" passes its DisplayName, DealerID
 * and AuctionAccess to backToBiddingScreen. That method finds the previous fragment through
 * DealerSelectionFragment and only proceeds when it is a BiddingScreenFragment.
 */
package com.quarero.modules.livesale;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.R;
import com.quarero.modules.common.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class DealerSelectionAdapter extends BaseAdapter{

	private ArrayList<HashMap<String, String>> data;
	private Context context;
    private DealerSelectionFragment dealerSelectionFragment;
    

	
    public DealerSelectionAdapter(Context c, DealerSelectionFragment dealerSelectionFragment, ArrayList<HashMap<String, String>> d) {
    	this.context = c;
    	this.dealerSelectionFragment = dealerSelectionFragment;
    	this.data = d;    	    	
    }
	
	@Override
	public int getCount() {
		// Reads the list given to the constructor each time, so changes to that list show after
		// the adapter is notified.
		return data.size();		
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// A new row is inflated on every call; convertView is not reused, and the ViewHolder only
		// groups the three views locally.
		View vi =inflater.inflate(R.layout.dealer_item, null);
		
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView)vi.findViewById(R.id.dealerItemTitle);
		holder.subtitle = (TextView)vi.findViewById(R.id.dealerItemSubtitle);
		holder.imageUri = (ImageView)vi.findViewById(R.id.dealerIcon);
		
		// Auth, and in the later branches Role, bidBadgeStatus and AuctionAccess, are compared
		// with equals on the map value, so each row map needs those keys. Auth "0" takes
		// precedence over everything else: the row turns red and is labelled unauthorized.
		if (data.get(position).get("Auth").equals("0")) {
			String displayName=data.get(position).get("DisplayName");
			String stringAID="Unauthorized    Auction Access ID:"+data.get(position).get("AuctionAccess");
			holder.title.setTextColor(Color.RED); 
			holder.subtitle.setTextColor(Color.RED);
			holder.title.setText(displayName);
			holder.subtitle.setText(stringAID);
			holder.imageUri.setImageResource(R.drawable.lai_noteligible_icon);
		}		
		else if ((data.get(position).get("Role").equals("0")) || (!data.get(position).get("bidBadgeStatus").equals("0"))) {
			String displayName=data.get(position).get("DisplayName");
			String stringAID="Auction Access ID: "+data.get(position).get("AuctionAccess");
			holder.title.setTextColor(Color.BLACK); 
			holder.subtitle.setTextColor(Color.BLACK);
			holder.title.setText(displayName);
			holder.subtitle.setText(stringAID);
			holder.imageUri.setImageResource(R.drawable.lai_viewonly_icon);
		}else {
			String stringBB="";
    		// Falls back to BusinessId when BidBadge is missing or "0". Example: BidBadge null,
    		// BusinessId "77" and AuctionAccess "" give the subtitle "Bid Badge: 77    " with no
    		// access part.
    		if (data.get(position).get("BidBadge")==null||data.get(position).get("BidBadge").equals("0")) {
    			stringBB="Bid Badge: " +data.get(position).get("BusinessId") +"    ";
    		} 
    		else {
    			stringBB="Bid Badge: " +data.get(position).get("BidBadge") +"    ";
    		}
    		
    		if (!data.get(position).get("AuctionAccess").equals("")) {
    			stringBB+="Auction Access ID: " +data.get(position).get("AuctionAccess");
    		}
    		String displayName=data.get(position).get("DisplayName");
    		holder.title.setTextColor(Color.BLACK); 
    		holder.subtitle.setTextColor(Color.BLACK);
			holder.title.setText(displayName);
			holder.subtitle.setText(stringBB);
			holder.imageUri.setImageResource(R.drawable.lai_buyer_icon);
		}
		
		vi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Auth is checked again at click time, so unauthorized rows ignore clicks.
				if (!data.get(position).get("Auth").equals("0")) {
					backToBiddingScreen(data.get(position).get("DisplayName"), data.get(position).get("DealerID"), data.get(position).get("AuctionAccess"));
				}
			}
		});
		
		
		return vi;
	}
	
	static class ViewHolder{
		TextView title;
		TextView subtitle;
		ImageView imageUri;
	}
	
	/**
	 * Null when the activity is gone, when there is no previous fragment, or when it is some other
	 * type.
	 */
	private BiddingScreenFragment getBiddingScreenFragment() {
		BiddingScreenFragment previousFragment;
		MainActivity mainActivity = dealerSelectionFragment.getMainActivity();
		if (mainActivity == null)
			return null;
		Fragment currentFragment = dealerSelectionFragment.getPreviousFragment();
		if (currentFragment == null)
			return null;

		// Only a previous BiddingScreenFragment is returned
		if (currentFragment instanceof BiddingScreenFragment)
			previousFragment = (BiddingScreenFragment) currentFragment;
		else
			return null;
		return previousFragment;
	}
    /** Replaces DealerSelectionFragment back to the previous fragment **/
    private void backToBiddingScreen(String DealerDisplayName, String DealerID, String DealerSecondID) {
		MainActivity mainActivity = dealerSelectionFragment.getMainActivity();
		if (mainActivity == null)
			return;
		// new content for the previous fragment
		BiddingScreenFragment biddingScreenFragment = getBiddingScreenFragment();
		if (biddingScreenFragment == null)
			return;
		
		HashMap<String, Object> newContent = new HashMap<String,Object>();
		
		newContent.put("dealerDisplayName", DealerDisplayName);
		newContent.put("dealerID", DealerID);
		newContent.put("dealerSecondID", DealerSecondID);
		
		dealerSelectionFragment.backToPreviousFragment(newContent);    	
    }

}
