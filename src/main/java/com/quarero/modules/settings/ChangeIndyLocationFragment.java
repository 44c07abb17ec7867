/*
 * Lists the INDY locations and lets the user move their organisation to one of them. Each resume
 * clears the row list, fetches the locations from the server, builds one row map per location,
 * attaches the click handler and binds a new adapter. Tapping a row whose code differs from the
 * user's orgId runs a chain of server calls: reset orgid, then ws config list, then config list,
 * then dealer list, then the location and auction check. Each call runs only if the one before it
 * succeeded. On success the choice is stored in preferences, the live-sale module is loaded and
 * the checkmark moves to the new row.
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
import com.quarero.datastructures.lists.IndyLocationList;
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

public class ChangeIndyLocationFragment extends BaseFragment {
    /**
     * Rows shared by the builder, the adapter and the click path, each holding "code",
     * "locationName" and, for the user's current org only, "checked"; a row's position in this
     * list is the position the click handler receives.
     */
    private ArrayList<HashMap<String, Object>> locationData = new ArrayList<>();
    private View locationSelectionBackground; //will be the root view (fragment_change_indy_location)
    private ListView locationList;
    private SimpleAdapter locationListAdapter;
    /**
     * Set on each tap from User.getUser().orgId and the tapped row's code, then read again after
     * the async chain to move the checkmark from the old row to the new one.
     */
    public String currentOrgID;
    public String newOrgID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enable menu handling
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Main Layout
        locationSelectionBackground = inflater.inflate(R.layout.fragment_change_indy_location, container, false);
        locationList = (ListView) locationSelectionBackground.findViewById(R.id.LocationList);
        return locationSelectionBackground;
    }

    /**
     * Returns the root inflated in onCreateView instead of the framework's stored view, so it is
     * null before onCreateView runs.
     */
    @Override
    public View getView() {
        return this.locationSelectionBackground;
    }

    @Override
    public void onResume() {
        super.onResume();
        // buildListViewData only appends, so without this fresh list every resume would add the
        // locations again below the old rows.
        this.locationData = new ArrayList<>();
        initIndyLocationOption();
    }

    public void setListOnClickListener()
    {
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // String.valueOf turns a missing code into the text "null", which then never
                // equals a real orgId.
                newOrgID = String.valueOf(locationData.get(position).get("code"));
                currentOrgID = User.getUser().orgId;

                // Tapping the row of the org already in use shows no dialog and makes no call.
                if(!newOrgID.equals(currentOrgID))
                {
                    showProgressDialog("Reloading, please wait...");
                    String locationCode = String.valueOf(locationData.get(position).get("code"));
                    //If user switch country to a new country, need to switch user's orgid.
                    ServiceUtil.callResetOrgid(locationCode, new RestHandler()
                            {
                                @Override
                                public void onReturn(RestResult result) {
                                    // The callback can arrive after the screen is left, as in
                                    // ChangeCountryFragment.
                                    if (getActivity() == null)
                                        return;
                                    // The local orgId changes only after the server accepted the
                                    // reset, so a failed reset leaves the user on the old org.
                                    if(result.isSuccess()) {
                                        User.getUser().orgId = String.valueOf(locationData.get(position).get("code"));
                                        Log.i("CountrySelectionList", "User's orgid changed to: "+User.getUser().orgId);
                                        // The tracking label is the old and new code joined by a
                                        // space, e.g. "A B" when moving from A to B.
                                        Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_ACTION_CHANGE_COUNTRY), currentOrgID + " " + newOrgID);

                                        // loads the Config list
                                        ServiceUtil.callWsconfiglist(false, new RestHandler<WsConfigList>() {
                                            @Override
                                            public void onReturn(RestResult<WsConfigList> resultWsConfigList) {
                                                // Both config lists must load before the base data
                                                // is reloaded; a failure in either closes the dialog
                                                // and shows the server's error text.
                                                if (resultWsConfigList.isSuccess()) {
                                                    ServiceUtil.callConfiglist(false, new RestHandler<ConfigList>() {
                                                        @Override
                                                        public void onReturn(RestResult<ConfigList> resultConfigList) {
                                                            if (resultConfigList.isSuccess()) {
                                                                // The progress dialog stays open here and is closed
                                                                // inside reloadBaseData once everything has loaded.
                                                                reloadBaseData (position);
                                                            } else {
                                                                dismissProgressDialog();
                                                                errorHandler(resultConfigList.getErrorDesc());
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    dismissProgressDialog();
                                                    errorHandler(resultWsConfigList.getErrorDesc());
                                                }
                                            }
                                        });
                                    }
                                    else{
                                        dismissProgressDialog();
                                        showToastText("Failed to switch country");
                                    }
                                }
                            }
                    );
                }
            }
        });
    }

    /**
     * Appends to locationData and relies on the caller having cleared it. With locations A, B and
     * C and the user on B, three rows are added and only B's row gets the "checked" image.
     */
    public void buildListViewData () { //builds the list rows from the INDY locations
        for(int i = 0; i < IndyLocationList.getAllLocations().size(); i++)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("code", IndyLocationList.getAllLocations().get(i).getOrgid());
            map.put("locationName", IndyLocationList.getAllLocations().get(i).getLocationname());
            if (User.getUser().getOrgId().equals(IndyLocationList.getAllLocations().get(i).getOrgid())) {
                map.put("checked", R.drawable.checkmark);
            }
            locationData.add(map);
        }
    }

    public void displaylocationList() {
        // A new adapter is built on each load because onResume replaces locationData, and the
        // adapter must hold the current list object for notifyDataSetChanged to show later edits.
        locationListAdapter = new SimpleAdapter(getActivity(), //the context of the app
                locationData,
                R.layout.indy_location_item, //the layout file to reference
                new String[] {"locationName", "checked"}, //keys of the data added to each row
                new int[] {R.id.locationName, R.id.locationSelected}); //corresponding IDs for each of the keys
        locationList.setAdapter(locationListAdapter); //updating the list with a new Adapter
    }

    //reloads the dealer, location and auction data for the new org, then saves the selection
    private void reloadBaseData (final int position) {
        ServiceUtil.GetMultiDealerList(new RestHandler<MultiDealerList>()
        {
            @Override
            public void onReturn(RestResult<MultiDealerList> result)
            {
                if (result.isSuccess())
                {
                    // Resets the stored location and auction lists before checkLocationAndAuction
                    // runs, so data from the previous org is not kept.
                    MyLocationList.reset();
                    MyAuctionList.reset();
                    DataManager.basicLocationList = null;
                    DataManager.basicAuctionList = null;
                    checkLocationAndAuction(new RestHandler()
                    {
                        public void onReturn(RestResult result)
                        {
                            // The chain is async, so the fragment may be detached by now;
                            // getActivity would be null below.
                            if (getActivity() == null)
                                return;
                            if (result.isSuccess())
                            {
                                // Save the country selection and the last location.
                                ((BaseActivity)getActivity()).saveCountrySelection(User.getUser().orgId);
                                // commit writes synchronously, so both keys are stored before the
                                // module change below.
                                SharedPreferences token = getActivity().getApplicationContext().getSharedPreferences("LoginToken", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = token.edit();
                                // Stores the tapped row's code and name, so these keys always
                                // match the org the server just switched to.
                                editor.putString("LastLocationId", locationData.get(position).get("code").toString());
                                editor.putString("LastLocationName", locationData.get(position).get("locationName").toString());
                                editor.commit();

                                dismissProgressDialog();
                                // The live-sale module is loaded first; the checkmark update below
                                // only changes this fragment's row data.
                                getMainActivity().loadModule("menu_livesale");
                                // add a checkmark to the selected country on the location list
                                for (int i = 0; i < locationData.size(); i++) {
                                    // Moving from A to B, row A loses its "checked" entry and row
                                    // B gains one, and all other rows are left unchanged.
                                    if (locationData.get(i).get("code").equals(currentOrgID)) {
                                        locationData.get(i).remove("checked");
                                    } else if (locationData.get(i).get("code").equals(newOrgID)) {
                                        locationData.get(i).put("checked", R.drawable.ic_checkmark);
                                    }
                                }
                                locationListAdapter.notifyDataSetChanged();
                            }
                            else
                            {
                                // Reached when the location and auction check fails; the orgId has
                                // already been changed locally by this point.
                                errorHandler("Failed to switch Org for you.");
                            }
                        }
                    }, false);
                } else {
                    // Reached when the dealer list fails to load after the org reset succeeded.
                    errorHandler("Failed to switch Org for you.");
                }
            }
        });
    }

    /**
     * Rows must be built before the adapter is created, since the adapter reads locationData when
     * it binds; the listener is attached again on every successful load.
     */
    public void initIndyLocationOption() {
        // retrieve the INDY locations
        showProgressDialog(getString(R.string.progress_login));
        ServiceUtil.jsonGetIndyLocationList(new RestHandler()
        {
            @Override
            public void onReturn(RestResult resultLocations)
            {
                if (resultLocations.isSuccess())
                {
                    dismissProgressDialog();
                    buildListViewData();
                    setListOnClickListener();
                    displaylocationList();
                }
                else
                {
                    dismissProgressDialog();
                    errorHandler(resultLocations.getErrorDesc());
                }
            }
        });
    }
}
