/*
 * Lets the user type keywords, checks them, runs a vehicle search through ServiceUtil and passes
 * the results to a results fragment; it also loads, lists, filters and deletes saved searches.
 * Typed input goes through checkSearchCondition, which builds the shared searchKeywords string,
 * and then performSearch. When the star dialog has set saveChecked, performSearch also saves the
 * search before displaySearchResult stores the list on the activity's searchListFragmentHelper and
 * navigates. Saved searches are fetched by requestSavedHistoryList on each visible resume and on
 * refresh, turned into sorted row maps by buildSavedSearchList, and bound to a swipe list whose
 * adapter is filtered from the action-bar SearchView. onCreateView must run before onResume and
 * onCreateOptionsMenu, because both use the views it looks up.
 */
package com.quarero.modules.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.VehicleList;
import com.quarero.datastructures.lists.VehicleSearchHistoryItem;
import com.quarero.datastructures.lists.VehicleSearchHistoryList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.core.BaseActivity;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.utilities.StyleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchFragment extends BaseFragment implements SearchView.OnQueryTextListener {


    /**
     * Adds a single delete item per row, so index 0 in the swipe menu click handler means delete.
     * It is attached to the list only after the history has loaded.
     */
    SwipeMenuCreator creator;
    SwipeMenuListView savedSearchListView;
    private View newSearchViewBackground;
    private ImageButton beginSearch;
    private ImageButton closeSearch;
    private EditText searchFor;
    private EditText saveAs;
    private ToggleButton saveSearchControl;
    private VehicleSearchHistoryList vehicleSearchHistoryList;
    /**
     * One map per saved search, with keys TAG, Keyword, ID, ImageUri, Title, Subtitle and
     * DealerID. buildSavedSearchList replaces it whole and hands it to the adapter, so list
     * positions index into it.
     */
    private ArrayList<HashMap<String, Object>> savedSearchListData = new ArrayList<>();
    private TextView savedSearchTitle;
    private TextView emptyText;
    private ImageButton starSearch;
    private TextView searchInstruction;
    private TextView saveSearchFor;
    private EditText searchEditText;
    private VehicleList vehicleSearchResultList;
    private LinearLayout searchLayout;
    private LinearLayout savedSearch;
    /**
     * Written only by checkSearchCondition. Each valid token is followed by %20, so "ford falcon"
     * becomes "ford%20falcon%20"; trim() removes only whitespace, so the trailing %20 stays. Read
     * for the search, for tracking and for the results bundle.
     */
    private String searchKeywords;
    private TextView announcementsTitle;
    /**
     * Set to 1 by the save dialog's OK so that performSearch also posts the search to history.
     * Reset to 0 when that post returns or when the search fails.
     */
    int saveChecked = 0;
    SearchView searchView;

    /**
     * Static, so it lives beyond any one fragment instance. When it is non-empty,
     * onCreateOptionsMenu expands the SearchView and restores it as the filter text.
     */
    public static String savedFilterStr;
    MenuItem search;
    private NewSavedSearchListAdapter savedHistoryListAdapter;

    /**
     * Returns the root view inflated in onCreateView, which is null before that method runs.
     */
    @Override
    public View getView()
    {
        return newSearchViewBackground;
    }


    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the search and refresh items appear.
        setHasOptionsMenu(true);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        newSearchViewBackground = inflater.inflate(R.layout.fragment_search, container, false);
        savedSearchListView = (SwipeMenuListView) newSearchViewBackground.findViewById(R.id.SaveSearchView);
        emptyText = (TextView) newSearchViewBackground.findViewById(android.R.id.empty);
        savedSearchTitle = (TextView) newSearchViewBackground.findViewById(R.id.savedSearchTitle);

        // The android.R.id.empty text shows whenever the list has no rows, including while no
        // adapter has been set yet.
        savedSearchListView.setEmptyView(emptyText);

        searchFor = (EditText) newSearchViewBackground.findViewById(R.id.searchFor);
        beginSearch = (ImageButton) newSearchViewBackground.findViewById(R.id.Search);
        closeSearch = (ImageButton) newSearchViewBackground.findViewById(R.id.closeSearch);
        starSearch = (ImageButton) newSearchViewBackground.findViewById(R.id.starSearch);

        closeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFor.getText().clear();
            }
        });

        searchFor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                    hideKeyboard(v);
            }
        });

        savedSearchTitle.setBackgroundColor(getResources().getColor(StyleUtil.getGeneralColor()));
        // Users whose role cannot save searches get a disabled star; the click listener below is
        // still attached, but a disabled button receives no clicks.
        if(!User.getUser().userRole.isCanSaveSearch())
        {
            starSearch.setEnabled(false);
        }
        starSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                hideKeyboard();
                // The save dialog opens only when the typed keywords pass validation, and that
                // validation also fills searchKeywords for the search that OK runs.
                if(checkSearchCondition()){
                    starSearch.setImageResource(R.drawable.ic_favouriteselected_btn);

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder.setTitle("Save Search");
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.star_search_dialog, null);
                    dialogBuilder.setView(dialogView);
                    saveAs = (EditText)dialogView.findViewById(R.id.saveAs);
                    saveSearchFor = (TextView)dialogView.findViewById(R.id.saveSearchFor);
                    final String searchText = searchFor.getText().toString();
                    // The typed text serves as both the hint and the default name for the saved
                    // search.
                    saveAs.setHint(searchText);
                    saveSearchFor.setText(saveSearchFor.getText().toString().concat("" + searchText));
                    dialogBuilder.setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // An empty name falls back to the hint, which is the typed
                                    // search text.
                                    if (saveAs.getText() == null || saveAs.getText().length() == 0){
                                        saveAs.setText(saveAs.getHint());
                                    }

                                    if (saveAs.getText() != null && saveAs.getText().length() != 0) {

                                        // A name containing any character other than letters,
                                        // digits, space or hyphen is replaced by the hint as a
                                        // whole, not stripped of the bad characters.
                                        if (!checkLegalCharacter(saveAs.getText().toString())) {
                                            saveAs.setText(saveAs.getHint());
                                        }

                                        // performSearch's callback reads this flag to save the
                                        // search under the saveAs name once the search succeeds.
                                        saveChecked = 1;

                                        Liveblock.getLiveblock().trackingEvent("New Server Search", searchKeywords.replace("%20", " "));
                                        performSearch(searchKeywords.trim());
                                        starSearch.setImageResource(R.drawable.ic_favourite_btn);
                                    } else {
                                        errorHandler(getString(R.string.new_search_error_empty_keywords));
                                    }
                                }
                            })
                            .setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
                                // Cancelling skips the search and sets the star back to its
                                // unselected image.
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    starSearch.setImageResource(R.drawable.ic_favourite_btn);
                                }
                            });
                    AlertDialog saveSearchDialog = dialogBuilder.create();
                    saveSearchDialog.show();

                }
            }
        });
        // The watcher shows the clear button only while the field holds text.
        searchFor.addTextChangedListener(searchTextWatcher);
        beginSearch.setOnClickListener(beginSearchListener);
        creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // One delete item, 180 pixels wide, on a red background.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                deleteItem.setWidth(180);
                deleteItem.setIcon(R.drawable.ic_action_delete);
                menu.addMenuItem(deleteItem);


            }

        };
        return newSearchViewBackground;
    }
    /**
     * Search button handler: validate, record the tracking event, then search. When validation
     * fails, checkSearchCondition has already shown the error, so nothing else happens.
     */
    private View.OnClickListener beginSearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            hideKeyboard();
            if(checkSearchCondition())
            {
                // Turns the %20 separators back into spaces for the tracking event, so
                // "ford%20falcon%20" is tracked as "ford falcon ".
                Liveblock.getLiveblock().trackingEvent("New Server Search", searchKeywords.replace("%20", " "));
                performSearch(searchKeywords.trim());
            }
        }
    };



    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (searchFor.getText().toString().equals(null) || searchFor.getText().toString().equals("")) {
                closeSearch.setVisibility(View.INVISIBLE);
            }
            else{
                closeSearch.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Shows a progress dialog, then queries with the searchKeywords field. On success with
     * saveChecked set, it first posts the dialog's name and the typed text to history, and it
     * checks the results only if that post succeeds. Each path that ends without navigating
     * dismisses the progress dialog itself; displaySearchResult dismisses it when an activity is
     * attached.
     */
    private void performSearch(String keywords) {
        showProgressDialog(R.string.new_search_in_progress);
        ServiceUtil.getSearchVehicle(searchKeywords, false, new RestHandler<VehicleList>() {
            @Override
            public void onReturn(RestResult<VehicleList> result) {
                if (result.isSuccess()) {
                    vehicleSearchResultList = result.getResultObject();
                    if (saveChecked == 1) {
                        // Saved under the dialog's name and the raw field text, not under the
                        // %20-joined keywords.
                        ServiceUtil.addSearchHistoryName(saveAs.getText().toString(), searchFor.getText().toString(), false, new RestHandler() {
                            @Override
                            public void onReturn(RestResult result) {
                                // Cleared before the outcome is checked, so a later plain search
                                // does not save again.
                                saveChecked = 0;
                                if (result.isSuccess()) {
                                    // A null result and an empty list both count as no vehicles:
                                    // the user is alerted and the history is reloaded so the newly
                                    // saved entry can appear.
                                    if (vehicleSearchResultList == null) {
                                        dismissProgressDialog();
                                        showAlertBox("No Vehicle Imported!");
                                        refreshSearchList();
                                        return;
                                    } else {
                                        if (vehicleSearchResultList.getVehicles().size() == 0) {
                                            dismissProgressDialog();
                                            showAlertBox("No Vehicle Imported!");
                                            refreshSearchList();
                                            return;
                                        } else {
                                            displaySearchResult();
                                        }
                                    }
                                } else {
                                    dismissProgressDialog();
                                    showAlertBox(R.string.new_search_error_when_post_to_save);
                                }

                            }
                        });
                    } else {
                        // Without saving, only a null result triggers the alert; an empty list
                        // still goes to displaySearchResult.
                        if (vehicleSearchResultList == null) {
                            dismissProgressDialog();
                            showAlertBox("No Vehicle Imported!");
                            refreshSearchList();
                            return;
                        } else {
                            displaySearchResult();
                        }

                    }
                }
                else
                {
                    // A failed search also clears the save request, so the next search is not
                    // saved.
                    saveChecked = 0;
                    dismissProgressDialog();
                    showAlertBox(R.string.search_error_during_searching);
                }

            }
        });

    }

    /**
     * Returns the hosting activity as a BaseActivity. It returns null when the fragment is
     * detached or when the cast throws, which the catch absorbs.
     */
    public BaseActivity getBaseActivity()
    {
        BaseActivity activity = null;
        try
        {
            Activity a = getActivity();
            activity = a == null ? null : (BaseActivity)a;
        }
        catch(Exception e) {}

        return activity;
    }

    /**
     * When no activity is attached, nothing here runs, including dismissing the progress dialog.
     */
    private void displaySearchResult()
    {
        if(getBaseActivity()!=null)
        {
            dismissProgressDialog();
            getBaseActivity().searchListFragmentHelper.VehicleSearchResults = new VehicleList();
            // The results reach the next fragment through the activity's shared helper; the bundle
            // carries only the keywords.
            getBaseActivity().searchListFragmentHelper.VehicleSearchResults = vehicleSearchResultList;
            SearchResultsFilterFragment searchResultListFragment = new SearchResultsFilterFragment();
            Bundle bundle = new Bundle();
            // The value keeps its %20 separators, for example "ford%20falcon%20".
            bundle.putString("Keyword",searchKeywords);
            searchResultListFragment.setArguments(bundle);
            appendToNavigator(searchResultListFragment);
        }
    }
    /**
     * Returns true if the keyword has any character other than a hyphen or an ASCII word character
     * (letter, digit, underscore). For example, "ab-c_1" gives false and "f.150" gives true.
     */
    public boolean regexTest(String keyword)
    {
        Pattern pattern = Pattern.compile("[^-\\w]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(keyword);
        return matcher.find();

    }
    /**
     * Accepts only ASCII letters, digits, space and hyphen, and returns false at the first other
     * character. Null and the empty string pass. Unlike regexTest, it rejects underscores and
     * allows spaces.
     */
    private boolean checkLegalCharacter(String keyValue) {


        if (keyValue != null)
            for (int i = 0; i < keyValue.length(); i++) {
                char c = keyValue.charAt(i);
                if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c == ' ') || (c == '-')) {
                    ;
                } else {
                    return false;
                }

            }
        return true;
    }
    /**
     * Checks the search field and, only on success, rebuilds searchKeywords as a side effect
     * before returning true. Each failure reports its own error through errorHandler. Users for
     * whom isIndy() is true need one keyword and everyone else needs two: "ford" passes only for
     * isIndy users, "ford falcon" passes for both, and "ford f.150" fails on the dot.
     */
    public boolean checkSearchCondition()
    {
        int valid = 0;
        // An empty field is reported as not having enough keywords.
        if(searchFor.getText()!= null && searchFor.getText().length()!= 0){

            // Splits on runs of spaces, so "a  b" gives two tokens.
            String[] keywords = searchFor.getText().toString().trim().split(" +");
            int keywordCount = 2;
            if(User.getUser().isIndy())
                keywordCount = 1;
            if (keywords != null && keywords.length >= keywordCount) {

                for(int i = 0; i< keywords.length; i++)
                {
                    keywords[i] = keywords[i].trim();
                    // Stops at the first bad token; valid is still 0, so false is returned.
                    if(regexTest(keywords[i])) {
                        errorHandler(R.string.new_search_error_keyword_format_error);
                        return (valid == 1);
                    }
                }
                valid = 1;
                searchKeywords = "";
                for (String keyword : keywords) {
                    keyword = keyword.trim();
                    // Every token gets %20 appended, so tokens "a" and "b" produce "a%20b%20".
                    searchKeywords += (keyword + "%20");
                }
                searchKeywords = searchKeywords.trim();
            } else {
                errorHandler(R.string.new_search_error_not_enough_keywords);
            }
        }else{

            errorHandler(getString(R.string.new_search_error_not_enough_keywords));
        }
        return (valid == 1);
    }

    /**
     * Returning false lets the SearchView carry out its default submit action.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Filters the saved-search adapter as the SearchView text changes, but only once an adapter
     * exists. Empty text clears the list's text filter and resets the adapter filter so that all
     * rows show again.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        if (savedSearchListView.getAdapter()!=null) {
            if (TextUtils.isEmpty(s)) {
                savedSearchListView.clearTextFilter();
                savedHistoryListAdapter.getFilter().filter("");
            } else {
                savedHistoryListAdapter.getFilter().filter(s);
            }
        }
        return true;
    }

    /**
     * On each visible resume, the history is discarded and fetched again behind a loading dialog.
     * The editor and row listeners are attached here, after onCreateView has found the views.
     */
    public void onResume() {
        super.onResume();
        if(!isHidden() && isAdded()) {
            vehicleSearchHistoryList = new VehicleSearchHistoryList();
            Liveblock.getLiveblock().trackingScreen(getString(R.string.GAI_SCREEN_SEARCH_SAVED));
            // Dismissed in buildSavedSearchList when the load succeeds, or in the failure branch
            // of requestSavedHistoryList.
            showProgressDialog("Loading...");

            requestSavedHistoryList();


            searchFor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's search action runs the same validate, track and search path
                    // as the search button. It returns false when validation fails, so the action
                    // is not consumed.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        hideKeyboard();
                        if (checkSearchCondition()) {
                            Liveblock.getLiveblock().trackingEvent("New Server Search", searchKeywords.replace("%20", " "));
                            performSearch(searchKeywords.trim());

                            return true;

                        }

                    }
                    return false;
                }
            });
            savedSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    // Runs the saved search at the tapped position through the adapter, then hides
                    // the keyboard.
                    savedHistoryListAdapter.searchVehicleFromHistory(position);
                    hideKeyboard();
                }
            });
        }
    }

    /**
     * Set to true once the saved history has loaded successfully.
     */
    public boolean hideKeyboard = false;
    /**
     * Fetches the saved-search history. On success it rebuilds the row data, a new adapter, the
     * swipe menu and the delete handler, so each call replaces the adapter and reapplies any
     * active SearchView filter. changeLastUpdated runs on every reply, whether it succeeds or
     * fails.
     */
    public void requestSavedHistoryList()
    {
        clearSearchViewFocus();
        ServiceUtil.getSearchHistoryList(false, new RestHandler<VehicleSearchHistoryList>() {
            @Override
            public void onReturn(RestResult<VehicleSearchHistoryList> result) {
                changeLastUpdated();
                if (result.isSuccess()) {
                    hideKeyboard = true;
                    vehicleSearchHistoryList = result.getResultObject();
                    buildSavedSearchList();

                    // The title is hidden when nothing is saved or when the user's role cannot
                    // save searches.
                    if (savedSearchListData.isEmpty() || (!User.getUser().userRole.isCanSaveSearch()))
                        savedSearchTitle.setVisibility(View.GONE);
                    else
                        savedSearchTitle.setVisibility(View.VISIBLE);

                    savedHistoryListAdapter = new NewSavedSearchListAdapter(getActivity(), savedSearchListData, SearchFragment.this);
                    savedSearchListView.setAdapter(savedHistoryListAdapter);
                    savedSearchListView.setMenuCreator(creator);

                    // Reapplies any text already in a visible SearchView, so the rebuilt list
                    // stays filtered.
                    if (searchView != null && searchView.isShown()) {
                        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
                        String filterText = searchEditText.getText().toString();
                        savedHistoryListAdapter.getFilter().filter(filterText);
                    }

                    savedSearchListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                            // Index 0 is the single delete item that creator adds.
                            switch (index) {
                                case 0:
                                    // delete
                                    Log.i("SavedSearchFragment", "Delete button on click");
                                    // This only writes the formatted delete URL for the row's ID
                                    // to the log; nothing is sent here.
                                    Log.i("SavedSearchFragment", "Calling: " +
                                            String.format(getString(R.string.url_delete_search_history), User.getUser().serverURL,
                                                    savedSearchListData.get(position).get("ID").toString(), "***",
                                                    savedSearchListData.get(position).get("ID").toString(), "0"));

                                    savedHistoryListAdapter.deleteButtonOnClick(position);
                                    // Checked right after the delete call, so the title is hidden
                                    // when the last row is removed.
                                    if (savedHistoryListAdapter.isGointToBeDataEmpty())
                                        savedSearchTitle.setVisibility(View.GONE);

                                    break;
                                case 1:
                                    // modify
                                    savedHistoryListAdapter.modifyButtonOnClick(position);
                                    break;
                            }
                            return false;
                        }
                    });

                    savedSearchListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        }
                    });
                } else {
                    dismissProgressDialog();
                }

            }
        });
    }

    /**
     * Turns each history item into a row map, then sorts the rows by title, ignoring case and
     * surrounding spaces, so " beta" and "Alpha" sort as Alpha, then beta. A null history list
     * yields no rows.
     */
    private void buildSavedSearchList()
    {
        // A new map is created after each add, so the rows never share a map.
        HashMap<String, Object> savedSearchListItem = new HashMap<String, Object>();
        savedSearchListData = new ArrayList<>();
        if (vehicleSearchHistoryList.getVehHistories()!=null) {

            for (VehicleSearchHistoryItem searchHistoryItem : vehicleSearchHistoryList.getVehHistories()) {
                savedSearchListItem.put("TAG", "searchHistory");
                savedSearchListItem.put("Keyword", searchHistoryItem.getKeyword());
                savedSearchListItem.put("ID", searchHistoryItem.getId());
                // For isIndy users the icon depends on the organisation: two org IDs get their own
                // launcher icons, the isAdesaPublic check gets another, and everyone else gets the
                // history icon.
                if (User.getUser().isIndy()) {
                    if (User.getUser().getOrgId().equals("10075"))
                        savedSearchListItem.put("ImageUri", R.drawable.ic_launcher_pickles_pro);
                    else if (User.getUser().getOrgId().equals("10053"))
                        savedSearchListItem.put("ImageUri", R.drawable.ic_launcher_regal_pro);
                    else if (User.getUser().isAdesaPublic())
                        savedSearchListItem.put("ImageUri", R.drawable.ic_launcher_pro);
                    else
                        savedSearchListItem.put("ImageUri", R.drawable.icon_searchhistory);
                } else {
                    savedSearchListItem.put("ImageUri", R.drawable.icon_searchhistory);
                }
                savedSearchListItem.put("Title", searchHistoryItem.getName());
                savedSearchListItem.put("Subtitle", "Search for: " + searchHistoryItem.getKeyword());
                savedSearchListItem.put("DealerID", searchHistoryItem.getDealers());
                savedSearchListData.add(savedSearchListItem);
                savedSearchListItem = new HashMap<>();
            }


        }

        Collections.sort(savedSearchListData, new Comparator<HashMap<String, Object>>() {
            @Override
                    public int compare(HashMap<String, Object> s1, HashMap<String, Object> s2) {
                String a = s1.get("Title").toString().trim().toLowerCase();
                String b = s2.get("Title").toString().trim().toLowerCase();
                return a.compareTo(b);
            }
        });
        // This dismissal ends the loading dialog on the success path of requestSavedHistoryList.
        dismissProgressDialog();
    }

    /**
     * The catch covers searchView still being null before the options menu has been created.
     */
    public void clearSearchViewFocus()
    {
        try
        {
            searchView.clearFocus();
        }
        catch(Exception e) {}
    }
    /**
     * Called by the refresh menu item and after a saved search returns no vehicles.
     */
    public void refreshSearchList()
    {
        vehicleSearchHistoryList = new VehicleSearchHistoryList();
        showProgressDialog("Loading...");
        requestSavedHistoryList();
    }

    /**
     * Sets up the action-bar SearchView, on API 11 and above, as the live filter for the
     * saved-search list, and wires its close button.
     */
    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        inflater.inflate( R.menu.menu_saved_search_list, menu );
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            search = menu.findItem( R.id.action_search_saved_search_list );
            searchView = (SearchView) MenuItemCompat.getActionView(search);

            SearchManager searchManager = (SearchManager) getActivity().getSystemService( Context.SEARCH_SERVICE );
            searchView.setSearchableInfo( searchManager.getSearchableInfo( getActivity().getComponentName() ) );
            // Do not iconify the widget; expand it by default
            searchView.setIconifiedByDefault(false);
            searchView.setOnQueryTextListener( this );

            searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
            // Restores an earlier filter: the action view is expanded first so it is shown, the
            // text is set, which filters the list through onQueryTextChange, and focus is then
            // dropped.
            if (savedFilterStr!=null && savedFilterStr.length() > 0) {
                search.expandActionView();
                searchEditText.setText(savedFilterStr);
                clearSearchViewFocus();
            }
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        Log.i("SavedSearchFragment", "Search Close");
                        if (savedSearchListView.getAdapter()!=null) {

                        }
                    }
                }
            });
            // Clears the query and resets the adapter filter so that every saved search shows
            // again.
            ImageView closeButton = (ImageView)searchView.findViewById(R.id.search_close_btn); // x search close image
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
                    searchEditText.setText("");
                    if(savedSearchListView.getAdapter()!=null)
                        savedHistoryListAdapter.getFilter().filter("");
                }
            });

        }
    }

    /**
     * Refresh reloads the history. The search item asks the activity to start its search. Any
     * other item returns false so that other handlers can process it.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean resultToReturn = true;

        switch ( item.getItemId() )
        {
            case R.id.action_refresh_saved_search_list:
                refreshSearchList();
                hideKeyboard();
                break;
            case R.id.action_search_saved_search_list:
                getActivity().onSearchRequested();
                break;
            default:
                resultToReturn = false;
        }

        return resultToReturn;
    }

}
