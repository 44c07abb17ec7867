/*
 * Shows the user's saved vehicle searches in a swipeable list that is fetched from the server on
 * resume or refresh, sorted by title and filtered through a SearchView in the options menu.
 * onResume shows a progress dialog and calls requestSavedHistoryList. Its callback rebuilds
 * savedSearchListData through buildSavedSearchList, which dismisses the dialog, then binds a fresh
 * SavedSearchListAdapter, attaches the swipe menu creator made in onCreateView and reapplies any
 * text already in the search box. Row taps and the edit and delete swipe actions are handed to the
 * adapter by position. When the static savedFilterStr holds text at menu creation, the search view
 * is expanded with that text.
 */
package com.quarero.modules.search;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.VehicleSearchHistoryItem;
import com.quarero.datastructures.lists.VehicleSearchHistoryList;
import com.quarero.datastructures.lists.VehicleSearchResultList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.common.TutorialUtil;
import com.quarero.modules.core.BaseActivity;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SavedSearchFragment extends BaseFragment implements SearchView.OnQueryTextListener {

    /**
     * Static, so its value outlives this instance; onCreateView sets it to null, and
     * onCreateOptionsMenu puts a non-empty value back into the search box.
     */
    public static String savedFilterStr;
    private View savedSearchViewBackground;
    private VehicleSearchHistoryList vehicleSearchHistoryList;
    private VehicleSearchResultList vehicleSearchResultList;
    private SavedSearchListAdapter savedHistoryListAdapter;
    /**
     * One map per saved search, keyed TAG, Keyword, ID, ImageUri, Title, Subtitle and DealerID.
     * buildSavedSearchList replaces the list object instead of clearing it, so an adapter built on
     * the old list keeps the old rows.
     */
    private ArrayList<HashMap<String, Object>> savedSearchListData = new ArrayList<HashMap<String, Object>>();
    MenuItem search;
    SearchView searchView;
    private EditText searchEditText;
    SwipeMenuListView savedSearchListView;
    SwipeMenuCreator creator;
    private TextView emptyText;
    /**
     * Set to true after each successful history fetch and never set back to false here.
     */
    public boolean hideKeyboard = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the search and refresh items never
        // appear.
        setHasOptionsMenu(true);
    }

    /**
     * Returns the host cast to BaseActivity, or null when detached; if the host is another type,
     * the cast throws, the exception is swallowed and the result is also null.
     */
    public BaseActivity getBaseActivity(){
        BaseActivity mainActivity = null;

        try { // to avoid Exception
            Activity activity = getActivity();
            mainActivity = activity == null ? null : (BaseActivity) activity;
        }
        catch (Exception ex) {}

        return mainActivity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Kept in a field so the getView override below can return the same root view.
        savedSearchViewBackground = inflater.inflate(R.layout.fragment_saved_search, container, false);
        savedSearchListView = (SwipeMenuListView) savedSearchViewBackground.findViewById(R.id.SavedSearchView);
        emptyText = (TextView) savedSearchViewBackground.findViewById(android.R.id.empty);
        // The ListView swaps in emptyText whenever the adapter has no rows, including when a
        // filter matches nothing.
        savedSearchListView.setEmptyView(emptyText);

        // Each row gets two swipe actions, and the order they are added sets the index passed to
        // onMenuItemClick: 0 is edit, 1 is delete.
        creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem modifyItem = new SwipeMenuItem(getActivity().getApplicationContext());
                // set item background
                modifyItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                // set item width
                modifyItem.setWidth(180);
                // set item icon
                modifyItem.setIcon(R.drawable.ic_action_edit);
                // add to menu
                menu.addMenuItem(modifyItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(180);
                // set a icon
                deleteItem.setIcon(R.drawable.ic_action_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // The tutorial overlay is offered only to isIndy users; showOverlay also returns early
        // without a host or when the tutorial check says no.
        if (User.getUser().isIndy()) {
            showOverlay();
        }

        // A fresh view starts with no carried-over filter, so a later menu creation does not
        // re-expand the search box.
        savedFilterStr = null;
        return savedSearchViewBackground;
    }

    public View getView(){
        return  savedSearchViewBackground;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Skips the reload when the fragment is hidden or not attached, so a background fragment
        // does not call the server.
        if (!isHidden() && this.isAdded()){

            vehicleSearchHistoryList = new VehicleSearchHistoryList();
            Liveblock.getLiveblock().trackingScreen(getString(R.string.GAI_SCREEN_SEARCH_SAVED));
            // Dismissed either by buildSavedSearchList on success or in the failure branch of the
            // callback.
            showProgressDialog("Loading...");

            requestSavedHistoryList();

            // A tap runs the saved search at that position through the current adapter.
            savedSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    savedHistoryListAdapter.searchVehicleFromHistory(position);
                }
            });

        }
    }

    /**
     * Clears search focus, then fetches the history asynchronously. Only on success does it
     * rebuild the rows, replace the adapter and menu creator, reapply the current filter and
     * install the swipe action handler.
     */
    public void requestSavedHistoryList() {

        clearSearchViewFocus();
        ServiceUtil.getSearchHistoryList(false, new RestHandler<VehicleSearchHistoryList>() {
            @Override
            public void onReturn(RestResult<VehicleSearchHistoryList> restResult) {
                // Runs on every reply, success or failure.
                changeLastUpdated();
                if (restResult.isSuccess()) {
                    hideKeyboard = true;

                    vehicleSearchHistoryList = restResult.getResultObject();
                    buildSavedSearchList();
                    // A new adapter for each fetch, bound to the list just built, because
                    // buildSavedSearchList created a new list object.
                    savedHistoryListAdapter = new SavedSearchListAdapter(getActivity(), savedSearchListData, SavedSearchFragment.this);
                    savedSearchListView.setAdapter(savedHistoryListAdapter);
                    savedSearchListView.setMenuCreator(creator);
                    // Reapplies the text already in the search box; otherwise the new adapter
                    // would show every row while the box still shows a filter.
                    if (searchView != null && searchView.isShown()) {

                        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text); // the editText field from SearchView
                        String filterText = searchEditText.getText().toString();
                        savedHistoryListAdapter.getFilter().filter(filterText); // this will filter the baseAdapter
                    }

                    // Create the MenuItems press listener
                    savedSearchListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                            // Index is the swipe item's position in the menu built by creator: 0
                            // edit, 1 delete.
                            switch (index) {
                                case 0:
                                    // edit
                                    savedHistoryListAdapter.modifyButtonOnClick(position);
                                    break;
                                case 1:
                                    // delete
                                    Log.i("SavedSearchFragment", "Delete button on click");
                                    // Only logs the delete URL, formatted with the server URL, the
                                    // row ID twice, the session ID and "0"; the delete itself is
                                    // done by the adapter.
                                    Log.i("SavedSearchFragment", "Calling: " + String.format(getString(R.string.url_delete_search_history), User.getUser().serverURL,
                                            savedSearchListData.get(position).get("ID").toString(), User.getUser().sessionId, savedSearchListData.get(position).get("ID").toString(), "0"));

                                    savedHistoryListAdapter.deleteButtonOnClick(position);
                                    break;
                            }
                            // In this list library, returning false closes the opened swipe menu
                            // after the action.
                            return false;
                        }
                    });
                }
                else{
                    // On failure the current list and adapter stay as they were; only the dialog
                    // is closed.
                    dismissProgressDialog();
                }

            }
        });
    }

    private void buildSavedSearchList() {
        // Each map is added to the list and then replaced by a new one at the end of the loop, so
        // every row owns a separate map.
        HashMap<String, Object> savedSearchListItem = new HashMap<String, Object>();
        savedSearchListData = new ArrayList<HashMap<String, Object>>();
        // A null history list leaves the rows empty; the empty view then shows.
        if(vehicleSearchHistoryList.getVehHistories() != null){
            for (VehicleSearchHistoryItem searchHistoryItem : vehicleSearchHistoryList.getVehHistories()) {
                savedSearchListItem.put("TAG", "searchHistory");
                savedSearchListItem.put("Keyword", searchHistoryItem.getKeyword());

                savedSearchListItem.put("ID", searchHistoryItem.getId());

                // For isIndy users the icon depends on the organisation ID, then on isAdesaPublic;
                // everyone else gets the default history icon.
                if (User.getUser().isIndy()) {
                    if (User.getUser().getOrgId().equals("10075")) {
                        savedSearchListItem.put("ImageUri", R.drawable.ic_launcher_pickles_pro);
                    } else if (User.getUser().getOrgId().equals("10053")) {
                        savedSearchListItem.put("ImageUri", R.drawable.ic_launcher_regal_pro);
                    } else if(User.getUser().isAdesaPublic()){
                        savedSearchListItem.put("ImageUri", R.drawable.ic_launcher_pro);
                    } else{
                        savedSearchListItem.put("ImageUri", R.drawable.icon_searchhistory);
                    }
                } else {
                    savedSearchListItem.put("ImageUri", R.drawable.icon_searchhistory);
                }
                savedSearchListItem.put("Title", searchHistoryItem.getName());
                savedSearchListItem.put("Subtitle", "Search for: " + searchHistoryItem.getKeyword());
                savedSearchListItem.put("DealerID", searchHistoryItem.getDealers());
                savedSearchListData.add(savedSearchListItem);
                savedSearchListItem = new HashMap<String, Object>();
            }
        }
        // Sorts on the trimmed, lower-cased title, e.g. "  beta" and "Alpha" become "beta" and
        // "alpha", so Alpha comes first. compareTo compares character codes, so "a10" sorts before
        // "a9".
        Collections.sort(savedSearchListData, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                // Sort by title, ignoring case and surrounding whitespace
                String sortTitleA = lhs.get("Title").toString().trim().toLowerCase();
                String sortTitleB = rhs.get("Title").toString().trim().toLowerCase();

                return sortTitleA.compareTo(sortTitleB);
            }
        });

        // Closes the dialog opened by onResume or refreshSearchList on the success path.
        dismissProgressDialog();
    }


    /**
     * Any exception is swallowed, e.g. when searchView is still null because the menu has not been
     * created.
     */
    public void clearSearchViewFocus(){
        try {

            searchView.clearFocus();
        }
        catch (Exception ex) {}
    }


    /**
     * Same reload as onResume, used by the refresh menu item and after a successful save.
     */
    public void refreshSearchList(){

        vehicleSearchHistoryList = new VehicleSearchHistoryList();
        showProgressDialog("Loading...");

        requestSavedHistoryList();
    }

    /**
     * Reloads only when the passed map holds Boolean true under "saveSuccess"; a null map, a
     * missing key or false changes nothing.
     */
    public void fromNextFragment(String fromWhere, HashMap<String, Object> passBackData) {
        if(passBackData != null) {
            Object objectSaveSuccess = passBackData.get("saveSuccess");
            if(objectSaveSuccess != null) {
                boolean saveSuccess = ((Boolean) objectSaveSuccess).booleanValue();
                Log.i(getClass().getName(), "saveSuccess:" + String.valueOf(saveSuccess));
                if(saveSuccess) {
                    refreshSearchList();
                }
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_saved_search_list, menu);

        // Below Honeycomb none of this runs, so searchView and searchEditText stay null and the
        // steps that check searchView for null are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            // get the search MenuItem
            search = menu.findItem(R.id.action_search_saved_search_list);

            searchView = (SearchView) MenuItemCompat.getActionView(search);
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            // Links the view to the activity's searchable configuration, which a submitted query
            // uses when onQueryTextSubmit returns false.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
            searchView.setOnQueryTextListener(this);

            searchEditText = (EditText) searchView.findViewById(R.id.search_src_text); // the editText field from SearchView
            // Restores a carried-over filter: expands the action view, fills the box (which fires
            // onQueryTextChange), then drops focus.
            if(savedFilterStr != null && savedFilterStr.length() > 0) {
                search.expandActionView();
                searchEditText.setText(savedFilterStr);

                clearSearchViewFocus();
            }

            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {

                    if (!hasFocus) {

                        Log.i("SavedSearchFragment","Search Close");
                        if(savedSearchListView.getAdapter() != null) {
                        }
                    }
                }
            });

            // The close button clears the text and resets the adapter filter so every row shows
            // again.
            ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);

            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text); // the editText field from SearchView
                    searchEditText.setText("");

                    if(savedSearchListView.getAdapter() != null) {
                        // The adapter check above stands in for savedHistoryListAdapter, because
                        // both are set together in the fetch callback.
                        savedHistoryListAdapter.getFilter().filter("");
                    }
                }
            });


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_search_saved_search_list:
                // Asks the activity to start its search UI; the item is consumed.
                getActivity().onSearchRequested();
                return true;
            case R.id.action_refresh_saved_search_list:
                // Reloads the list from the server.
                refreshSearchList();
                return true;
        }

        // Items not handled here are passed on to other handlers.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String newFilter){

        // Returning false lets SearchView perform its default submit action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newFilter){
        if(savedSearchListView.getAdapter() != null) {
            if (TextUtils.isEmpty(newFilter)) {
                // Empty text clears the list's own text filter and resets the adapter filter to
                // all rows.
                savedSearchListView.clearTextFilter();
                savedHistoryListAdapter.getFilter().filter("");
            } else {
                savedHistoryListAdapter.getFilter().filter(newFilter);
            }
        }
        // True marks the change as handled by this listener.
        return true;
    }

    /**
     * Shows a full-screen tutorial dialog with a transparent background over the list. It is only
     * dismissed by its close button or the back key, not by touching outside.
     */
    private void showOverlay(){
        if(getMainActivity() == null || !TutorialUtil.showToturial("SavedSearch")){
            return;
        }

        final Dialog dialog = new Dialog(getMainActivity());
        dialog.getWindow().setGravity(Gravity.FILL);

        WindowManager.LayoutParams untouchable;
        untouchable = new WindowManager.LayoutParams();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.help_overlay_pickles_saved_search);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Saves false for the SavedSearch tutorial whenever the dialog is dismissed,
                // whether by the button or the back key.
                TutorialUtil.saveToturial("SavedSearch", false);
            }
        });

        LinearLayout controller =(LinearLayout) dialog.findViewById(R.id.control_layout);
        RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the control layout to the top-right corner, 75dp below the top.
        params.topMargin=CommonUtil.dpToPx(75);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        controller.setLayoutParams(params);

        Button buttonClose = (Button) dialog.findViewById(R.id.buttonClose);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) buttonClose.getLayoutParams();
        // Places the close button 70dp above the screen bottom. For example, at 3x density with a
        // 1080x1920 screen, dpToPx(70) is 210, so topMargin is 1710. The width is read before the
        // dialog is shown, when the button is usually not laid out and reports 0, giving
        // leftMargin (1080 - 0) / 2 - 105 = 435.
        layoutParams.topMargin = getScreenHeight() - CommonUtil.dpToPx(70);
        layoutParams.leftMargin = (getScreenWidth() - CommonUtil.dpToPx(buttonClose.getWidth())) / 2 - CommonUtil.dpToPx(70) / 2;
        buttonClose.setLayoutParams(layoutParams);


        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Returns the current search box text; searchEditText is set only in onCreateOptionsMenu on
     * Honeycomb or later.
     */
    public final String getFilterStr(){

        return searchEditText.getText().toString();
    }

}
