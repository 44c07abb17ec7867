/*
 * Shows the dealers a user can pick from and rebuilds that list every time the fragment resumes.
 * onCreateView inflates the layout and reads a "dealer_chosen" flag from the arguments. onResume
 * then calls buildListViewData, which reshapes the raw records from BiddingData.getDealerPwd into
 * display maps, and displayDealerSelectionList, which binds them through a DealerSelectionAdapter.
 * The list lives in a static field, so every instance of the fragment shares it. isException
 * reports true unless the arguments marked a dealer as already chosen.
 */
package com.quarero.modules.livesale;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quarero.R;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.common.BaseLifecycleManager;
import com.quarero.supports.utilities.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class DealerSelectionFragment extends BaseFragment implements BaseLifecycleManager.ExceptionFragment {
    private View dealerSelectionListBackground;
    private ListView dealerSelectionListView;
    /**
     * Static, so it is shared by every instance of this fragment; buildListViewData assigns a new
     * list on each resume instead of editing the old one.
     */
    private static ArrayList<HashMap<String, String>> dealerData = new ArrayList<>();
    private DealerSelectionAdapter dealerSelectionAdapter;
    /**
     * Starts false and is only set from the arguments in onCreateView; isException reads it.
     */
    private boolean dealer_chosen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.i("DealerSelectionFragment", "onCreateView");

        dealerSelectionListBackground = inflater.inflate(R.layout.fragment_dealer_selection, container, false);
        dealerSelectionListView = (ListView) dealerSelectionListBackground.findViewById(R.id.DealerList);
        Bundle bundle = getArguments();
        if(bundle != null) {
            // The field's own value is the default, so a bundle without the key leaves it false.
            dealer_chosen = bundle.getBoolean("dealer_chosen", dealer_chosen);
        }

        return dealerSelectionListBackground;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Building before binding in onResume means that returning to this fragment shows freshly
        // read dealer data.
        buildListViewData();
        displayDealerSelectionList();
    }

    @Override
    public View getView(){
        return dealerSelectionListBackground;
    }

    /**
     * Copies each raw record into a new map with renamed keys ("businessid" to "BusinessId",
     * "second_id" to "AuctionAccess") and splits the maps by "Auth". A record whose "Auth" is
     * neither "0" nor "1" is dropped, and a missing "Auth" throws.
     */
    private void buildListViewData() {
        dealerData = new ArrayList<>();
        dealerData = BiddingData.getDealerPwd();

        ArrayList<HashMap<String, String>> authDealers = new ArrayList<>();
        ArrayList<HashMap<String, String>> unauthDealers = new ArrayList<>();
        HashMap<String, String> dealerItem = new HashMap<String, String>();
        for(HashMap<String, String> dealer : dealerData) {

            // Unauthorized dealers get a fixed BidBadge of "None" and no bidBadgeStatus key.
            if(dealer.get("Auth").equals("0")){
                dealerItem.put("Auth","0");
                dealerItem.put("BidBadge","None");
                dealerItem.put("BusinessId", dealer.get("businessid"));
                dealerItem.put("AuctionAccess", dealer.get("second_id"));
                dealerItem.put("DisplayName", dealer.get("DisplayName"));
                dealerItem.put("Role", dealer.get("Role"));
                dealerItem.put("DealerID", dealer.get("DealerID"));
                unauthDealers.add(dealerItem);
                // A fresh map after each add keeps the entries distinct; otherwise every row would
                // point at one shared map.
                dealerItem = new HashMap<String, String>();
            }
            else if(dealer.get("Auth").equals("1")){
                dealerItem.put("Auth","1");
                dealerItem.put("BusinessId", dealer.get("businessid"));
                dealerItem.put("BidBadge", dealer.get("bidbadge"));
                dealerItem.put("AuctionAccess", dealer.get("second_id"));
                dealerItem.put("DisplayName", dealer.get("DisplayName"));
                dealerItem.put("Role", dealer.get("Role"));
                dealerItem.put("DealerID", dealer.get("DealerID"));
                dealerItem.put("bidBadgeStatus", dealer.get("bidBadgeStatus"));
                authDealers.add(dealerItem);
                dealerItem = new HashMap<String, String>();
            }
        }

        // Authorized dealers sorted by name come first, unauthorized ones follow
        dealerData = new ArrayList<>();
        dealerData.addAll(authDealers);

        // Only the authorized entries are in the list at this point, so only they get sorted.
        // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha", and a null
        // DisplayName throws.
        Collections.sort(dealerData, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                return lhs.get("DisplayName").compareTo(rhs.get("DisplayName"));
            }
        });

        // Unauthorized dealers keep the order in which the source returned them.
        dealerData.addAll(unauthDealers);
    }

    public void displayDealerSelectionList() {
        // A new adapter is created on each resume, wrapping the list that was just rebuilt.
        dealerSelectionAdapter = new DealerSelectionAdapter(getActivity(), this, dealerData);
        dealerSelectionListView.setAdapter(dealerSelectionAdapter);
    }

    @Override
    public boolean isException() {
        if(!dealer_chosen )
            return true;
        return false;
    }
}
