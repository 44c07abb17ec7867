/*
 * Lets the user switch the account's country between two fixed rows, US and Canada, and reloads
 * server data for the new one. onResume rebuilds the row data, attaches the click listener and
 * binds a SimpleAdapter. A click on the unselected row moves the checkmark at once, then runs a
 * chain of callbacks: reset the org id on the server, store the choice, fetch websocket config,
 * fetch config, reload dealer data and finally open the live sale module. A failed reset moves the
 * checkmark back, and a failed config fetch dismisses the progress dialog and reports the error.
 */
package com.quarero.modules.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.MultiDealerList;
import com.quarero.datastructures.lists.MyAuctionList;
import com.quarero.datastructures.lists.MyLocationList;
import com.quarero.datastructures.userinfo.ConfigList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.datastructures.userinfo.WsConfigList;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.core.BaseActivity;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class ChangeCountryFragment extends BaseFragment {

    private View countrySelectionBackground;
    private ListView countryList;

    /**
     * Set on each click; currentOrgID is read before the server call so the tracking event can
     * still report the previous org after User's orgId is overwritten.
     */
    public String currentOrgID;
    public String newOrgID;

    /**
     * Row maps keyed by "country", "code", "image" and "checked"; index 0 is always US and index 1
     * Canada, an order the click handler depends on.
     */
    private ArrayList<HashMap<String, Object>> countryData = new ArrayList<HashMap<String, Object>>();
    private SimpleAdapter countryListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        countrySelectionBackground = inflater.inflate(R.layout.fragment_change_country, container, false);

        countryList = (ListView) countrySelectionBackground.findViewById(R.id.CountryList);

        return countrySelectionBackground;
    }

    @Override
    public View getView() {
        return countrySelectionBackground;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaced before rebuilding because buildListViewData appends; reusing the old list would
        // add two more rows on every resume.
        countryData = new ArrayList<HashMap<String, Object>>();
        buildListViewData();
        setListOnClickListener();
        displayCountryList();
    }

    public void setListOnClickListener() {

        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                newOrgID = String.valueOf(countryData.get(position).get("code"));
                currentOrgID = User.getUser().orgId;

                // Clicking the country that is already selected does nothing.
                if (!newOrgID.equals(currentOrgID)) {

                    // The checkmark moves before the server answers so the list reflects the
                    // choice immediately; the failure branch below undoes it.
                    if (countryData.get(position).get("code").equals("CA")) {
                        countryData.get(0).remove("checked");
                        countryData.get(1).put("checked", R.drawable.ic_checkmark);
                    } else {
                        countryData.get(1).remove("checked");
                        countryData.get(0).put("checked", R.drawable.ic_checkmark);
                    }
                    countryListAdapter.notifyDataSetChanged();

                    showProgressDialog("Reloading, please wait...");
                    final String countryCode = String.valueOf(countryData.get(position).get("code"));
                    ServiceUtil.callResetOrgid(countryCode, new RestHandler() {
                        @Override
                        public void onReturn(RestResult result) {
                            // The response may arrive after the fragment has left its activity;
                            // the steps below need getActivity(), so the callback stops here.
                            if (getActivity() == null)
                                return;

                            if (result.isSuccess()) {
                                User.getUser().orgId = String.valueOf(countryData.get(position).get("code"));
                                Log.i("CountrySelectionList", "User's orgid changed to: " + User.getUser().orgId);

                                // start the activity stop timer for the org switch
                                Liveblock.getLiveblock().getWebSocketConnection().startActivityStopTimer(false, 0, "ORG switching");

                                // tracking country change event
                                Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_ACTION_CHANGE_COUNTRY),
                                        currentOrgID + " " + newOrgID);

                                // remember the selected country
                                SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences(
                                        "LoginToken", Context.MODE_PRIVATE);
                                // Two entries go to the LoginToken preferences, one keyed by the
                                // user name and one keyed "lastCountry", both holding the code
                                // such as "CA"; commit writes them synchronously before the config
                                // calls start.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString(User.getUser().getUserName(), countryData.get(position).get("code")
                                        .toString());
                                editor.putString("lastCountry", countryData.get(position).get("code").toString());
                                editor.commit();

                                // The websocket configuration must load successfully before the
                                // general config list is requested, and reloadBaseData runs only
                                // after both succeed.
                                ServiceUtil.callWsconfiglist(false, new RestHandler<WsConfigList>() {
                                    @Override
                                    public void onReturn(RestResult<WsConfigList> resultWsConfigList) {
                                        if (resultWsConfigList.isSuccess()) {
                                            ServiceUtil.callConfiglist(false, new RestHandler<ConfigList>() {
                                                @Override
                                                public void onReturn(RestResult<ConfigList> resultConfigList) {
                                                    if (resultConfigList.isSuccess()) {
                                                        reloadBaseData();
                                                    }
                                                    else
                                                    {
                                                        dismissProgressDialog();
                                                        errorHandler(resultConfigList.getErrorDesc());
                                                    }
                                                }
                                            });
                                        }
                                        else
                                        {
                                            dismissProgressDialog();
                                            errorHandler(resultWsConfigList.getErrorDesc());
                                        }
                                    }
                                });

                            } else {
                                // Reverts the early checkmark: 1 - position maps the clicked row
                                // to the other one, so a failed switch to Canada (position 1) puts
                                // the mark back on row 0.
                                countryData.get(position).remove("checked");
                                countryData.get(1 - position).put("checked", R.drawable.checkmark);
                                countryListAdapter.notifyDataSetChanged();
                                dismissProgressDialog();
                                showToastText("Failed to switch country");
                            }
                        }
                    });
                }
            }
        });
    }

    public void buildListViewData() {

        HashMap<String, Object> US = new HashMap<String, Object>();
        HashMap<String, Object> CA = new HashMap<String, Object>();

        US.put("country", "United States");
        CA.put("country", "Canada");

        US.put("code", "US");
        CA.put("code", "CA");

        US.put("image", R.drawable.flag_us);
        CA.put("image", R.drawable.flag_canada);

        // Only an org id of exactly "US" checks the US row; any other value, not just "CA", checks
        // Canada.
        if (User.getUser().orgId.equals("US")) {
            US.put("checked", R.drawable.checkmark);
        } else {
            CA.put("checked", R.drawable.checkmark);
        }
        countryData.add(US);
        countryData.add(CA);
    }

    public void displayCountryList() {

        // Binds the image, country and checked keys to the flag, name and selection views of each
        // row, in that order.
        countryListAdapter = new SimpleAdapter(getActivity(), countryData, R.layout.country_item,
                new String[] { "image", "country", "checked" }, new int[] { R.id.countryFlag, R.id.countryName,
                        R.id.countrySelected });
        countryList.setAdapter(countryListAdapter);
    }

    private void reloadBaseData() {
        ServiceUtil.GetMultiDealerList(new RestHandler<MultiDealerList>() {

            @Override
            public void onReturn(RestResult<MultiDealerList> result) {
                // On success the cached location and auction lists are cleared, so later screens
                // fetch them again for the new org.
                if (result.isSuccess()) {
                    MyLocationList.reset();
                    MyAuctionList.reset();
                    DataManager.basicLocationList = null;
                    DataManager.basicAuctionList = null;
                    // This check comes after the cache reset, so the caches are cleared even if
                    // the fragment has already left its activity.
                    if (getActivity() == null)
                        return;

                    ((BaseActivity) getActivity()).saveCountrySelection(User.getUser().orgId);
                    dismissProgressDialog();

                    // Opens the live sale module once the new org's data is in place; on failure
                    // the error is reported through errorHandler instead.
                    getMainActivity().loadModule("menu_livesale");
                } else {
                    errorHandler("Failed to switch Org for you.");
                }
            }
        });
    }
}
