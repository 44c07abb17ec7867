/*
 * Builds a keyword search screen: the user types keywords, can turn on a toggle to also save the
 * search under a name, and taps Search. The click handler runs checkSearchCondition, which
 * validates both fields and stores the keywords, joined with %20, in the searchKeywords field.
 * performSearch sends that field to the server. When saving is chosen, it posts the history entry
 * before it shows any results. Results reach SearchResultListFragment through the BaseActivity's
 * searchListFragmentHelper plus a Keyword argument. For isIndy users, onResume registers a focus
 * listener that may open a help overlay, gated by TutorialUtil.
 */
package com.quarero.modules.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.VehicleList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.common.TutorialUtil;
import com.quarero.modules.core.BaseActivity;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.CommonUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Allows user to create new search
 */
public class NewSearchFragment extends BaseFragment {

    /**
     * Root view inflated in onCreateView; getView returns it, so it is null until onCreateView has
     * run.
     */
    private View newSearchViewBackground;
    private EditText searchFor;
    private ToggleButton saveSearchControl;
    private EditText saveAs;
    /**
     * Set only by checkSearchCondition, as the validated keywords each followed by %20; the click
     * listener, performSearch and displaySearchResult all read it, so validation must run before a
     * search.
     */
    private String searchKeywords;
    /**
     * Filled by the search callback in performSearch and read later by displaySearchResult,
     * possibly after the save request has also returned.
     */
    private VehicleList vehicleSearchResultList;
    private Button beginSearch;
    private LinearLayout savedSearch;
    private TextView searchInstruction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment as contributing options-menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        newSearchViewBackground = inflater.inflate(R.layout.fragment_new_search, container, false);

        searchFor = (EditText) newSearchViewBackground.findViewById(R.id.searchFor);
        beginSearch = (Button) newSearchViewBackground.findViewById(R.id.Search);
        saveSearchControl = (ToggleButton) newSearchViewBackground.findViewById(R.id.save_search_control);
        saveAs = (EditText) newSearchViewBackground.findViewById(R.id.saveAs);
        savedSearch = (LinearLayout) newSearchViewBackground.findViewById(R.id.SavedSearch);
        searchInstruction = (TextView) newSearchViewBackground.findViewById(R.id.search_instruction);

        // isIndy users get their own instruction text, and the whole save-search block is hidden
        // for them unless their role allows saving searches; other users always see the block.
        if (User.getUser().isIndy()) {
            if (!User.getUser().userRole.isCanSaveSearch()) {
                savedSearch.setVisibility(View.GONE);
            }

            searchInstruction.setText(R.string.search_pickles_instruction);
        } else {
            searchInstruction.setText(R.string.search_adesa_instruction);
        }

        // The watcher mirrors every edit of the search text into saveAs, so the save name defaults
        // to the keywords.
        searchFor.addTextChangedListener(searchTextWatcher);

        // Only show edit text after User check save search
        saveAs.setVisibility(View.INVISIBLE);

        beginSearch.setOnClickListener(beginSearchListener);

        // The toggle only flips saveAs between VISIBLE and INVISIBLE; INVISIBLE keeps its layout
        // space. checkSearchCondition then reads that visibility as the "save this search" signal.
        saveSearchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    saveAs.setVisibility(View.VISIBLE);
                } else {
                    saveAs.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Passes the localized screen name to Liveblock's trackingScreen each time the view is
        // created.
        Liveblock.getLiveblock().trackingScreen(getString(R.string.GAI_SCREEN_SEARCH_GLOBAL));
        return newSearchViewBackground;
    }

    /**
     * Returns null rather than throwing when the fragment is detached or its activity is not a
     * BaseActivity. A failed cast is caught by the empty catch block.
     */
    private BaseActivity getBaseActivity() {

        BaseActivity callingActivity = null;
        try {
            Activity activity = getActivity();
            callingActivity = activity == null ? null : (BaseActivity) activity;
        } catch (Exception e) {
        }
        return callingActivity;
    }

    /**
     * Begin search listener
     */
    private View.OnClickListener beginSearchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (checkSearchCondition()) {
                hideKeyboard();
                // Validation has already set searchKeywords, and here %20 is turned back into
                // spaces for the event label: "red%20ford%20" is sent as "red ford ".
                Liveblock.getLiveblock().trackingEvent("New Server Search", searchKeywords.replace("%20", " "));
                performSearch(searchKeywords.trim());
            }

        }
    };

    /**
     * Text watcher for auto fill save as think
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after each edit, so any name typed into saveAs is replaced again as soon as the
            // search text changes.
            saveAs.setText(searchFor.getText());
        }

    };

    /**
     * Fires on every focus change in the window; showOverlay itself decides, through TutorialUtil,
     * whether the help dialog actually appears.
     */
    private final ViewTreeObserver.OnGlobalFocusChangeListener overlayFocusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            showOverlay();
        }
    };

    public NewSearchFragment() {
    }

    @Override
    public View getView() {
        return newSearchViewBackground;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removing before adding keeps exactly one registration of the same listener even though
        // onResume runs on every return to the fragment.
        if (User.getUser().isIndy()) {
            ViewTreeObserver vto = newSearchViewBackground.getViewTreeObserver();
            vto.removeOnGlobalFocusChangeListener(overlayFocusListener);
            vto.addOnGlobalFocusChangeListener(overlayFocusListener);
        }

    }

    /**
     * Call API to vehicle search, if save to server is required then save
     * entered search keywords
     * 
     * @param keywords -
     *            search keywords; the search itself uses the stored
     *            searchKeywords
     */
    private void performSearch(final String keywords) {

        // The progress dialog stays up across both requests. Each failure or empty-result branch
        // dismisses it, and displaySearchResult dismisses it on success.
        showProgressDialog(R.string.new_search_in_progress);

        // The request uses the searchKeywords field, not the keywords parameter.
        ServiceUtil.getSearchVehicle(searchKeywords, false, new RestHandler<VehicleList>() {

            @Override
            public void onReturn(RestResult<VehicleList> result) {

                if (result.isSuccess()) {

                    vehicleSearchResultList = result.getResultObject();

                    // With saving on, results are shown only after the save request also succeeds.
                    // The save sends the raw searchFor text, not the %20-joined form, under the
                    // name typed in saveAs.
                    if (saveSearchControl.isChecked()) {
                        ServiceUtil.addSearchHistoryName(saveAs.getText().toString(), searchFor.getText().toString(),
                                false,
                                new RestHandler() {

                                    @Override
                                    public void onReturn(RestResult result) {
                                        if (result.isSuccess()) {
                                            if (vehicleSearchResultList == null) {
                                                dismissProgressDialog();
                                                showAlertBox("No Vehicle Imported!");
                                            } else {
                                                displaySearchResult();
                                            }
                                        } else {
                                            dismissProgressDialog();
                                            showAlertBox(R.string.new_search_error_when_post_to_save);
                                        }

                                    }
                                });
                    } else {
                        // Without saving, a successful call with a null result list shows the "No
                        // Vehicle Imported!" alert instead of an empty result screen.
                        if (vehicleSearchResultList == null) {
                            dismissProgressDialog();
                            showAlertBox("No Vehicle Imported!");
                        } else {
                            displaySearchResult();
                        }
                    }
                } else {
                    dismissProgressDialog();
                    showAlertBox(R.string.new_search_error_during_searching);
                }
            }

        });

    }

    /**
     * Repeated code for dismiss dialog and display search result
     */
    private void displaySearchResult() {

        // Does nothing when getBaseActivity returns null, for example after the fragment is
        // detached.
        if (getBaseActivity() != null) {
            dismissProgressDialog();

            getBaseActivity().searchListFragmentHelper.VehicleSearchResults = new VehicleList();
            // The result list is handed over by writing it into the activity's shared
            // searchListFragmentHelper, while the Keyword argument carries the %20-joined search
            // string.
            getBaseActivity().searchListFragmentHelper.VehicleSearchResults = vehicleSearchResultList;
            SearchResultListFragment searchResultListFragment = new SearchResultListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("Keyword", searchKeywords);
            searchResultListFragment.setArguments(bundle);
            appendToNavigator(searchResultListFragment);
        }
    }

    /**
     * Check the search string is pattern contain special character.
     */
    public boolean regexTest(String testString) {
        Pattern pattern = Pattern.compile("[^-\\w]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(testString);
        return matcher.find();
    }

    /**
     * Returns true for null or empty text; otherwise each character must be an ASCII digit,
     * letter, space or hyphen. Unlike regexTest, this rejects underscore and accepts spaces.
     */
    private boolean checkLegalCharacter(String word) {

        if (word != null) {
            for (int i = 0; i < word.length(); i++) {
                char c = word.charAt(i);
                if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == ' ' || c == '-')
                    continue;
                else
                    return false;
            }
        }
        return true;
    }

    /**
     * Return true if search fields are valid (i.e. at least two words in search,
     * or one for Indy users, save word contain digit letter space and -)
     */
    public boolean checkSearchCondition() {

        if (searchFor.getText() == null || searchFor.getText().length() == 0) {
            errorHandler(getString(R.string.new_search_error_not_enough_keywords));
            return false;
        }

        // When user select save to server
        if (saveAs.getVisibility() == View.VISIBLE) {

            if (saveAs.getText() == null || saveAs.getText().length() == 0) {
                errorHandler(getString(R.string.new_search_error_empty_keywords));
                return false;
            }
        }

        // This character check runs on saveAs whether or not it is visible. Because the watcher
        // copies the search text into it, disallowed characters in the keywords also fail here.
        if (!checkLegalCharacter(saveAs.getText().toString()))

        {
            errorHandler(getString(R.string.new_search_unacceptable_character_keywords));
            return false;
        }

        // Check search text special characters
        String[] totalKeywordsArray = searchFor.getText().toString().trim().split(" +");
        // Non-isIndy users need at least two keywords; isIndy users need one.
        int require = 2;
        if (User.getUser().isIndy()) {
            require = 1;
        }

        if (totalKeywordsArray == null || totalKeywordsArray.length < require || totalKeywordsArray[0].length() == 0) {
            errorHandler(R.string.new_search_error_not_enough_keywords);
            return false;
        }

        for (int i = 0; i < totalKeywordsArray.length; i++) {
            totalKeywordsArray[i] = totalKeywordsArray[i].trim();

            // Keywords that contain anything beyond letters, digits, underscore or hyphen are
            // rejected before searchKeywords is touched.
            if (regexTest(totalKeywordsArray[i])) {
                errorHandler(R.string.new_search_error_keyword_format_error);
                return false;
            }
        }

        // Builds "red%20ford%20" from ["red", "ford"]; trim() strips only whitespace, so the
        // trailing %20 remains in the stored value.
        searchKeywords = "";
        for (String keyword : totalKeywordsArray) {
            keyword = keyword.trim();
            searchKeywords = searchKeywords + keyword + "%20";
        }

        searchKeywords = searchKeywords.trim();
        return true;
    }

    /**
     * Help overlay for still window
     */
    private void showOverlay() {

        if (getMainActivity() != null) {
            // The overlay appears only when TutorialUtil.showToturial("NewSearch") allows it, and
            // dismissing the dialog saves false under that same key.
            if (TutorialUtil.showToturial("NewSearch")) {

                final Dialog dialog = new Dialog(getMainActivity());

                dialog.getWindow().setGravity(Gravity.FILL);
                new WindowManager.LayoutParams();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.help_overlay_pickles_new_search);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        TutorialUtil.saveToturial("NewSearch", false);
                    }
                });

                LinearLayout tip1 = (LinearLayout) dialog.findViewById(R.id.tip1);
                RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                int[] locations1 = new int[] { 0, 0 };
                searchFor.getLocationInWindow(locations1);

                // Places the first tip 70dp above the search field's position in the window,
                // left-aligned with it.
                parms.topMargin = locations1[1] - CommonUtil.dpToPx(70);
                parms.leftMargin = locations1[0];
                tip1.setLayoutParams(parms);

                final ImageView handImage = (ImageView) dialog.findViewById(R.id.hand1);
                ViewTreeObserver vto = handImage.getViewTreeObserver();
                // Runs on every layout pass of the hand image, each time setting a matrix that
                // turns the drawable 180 degrees about its centre.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Matrix mat = new Matrix();
                        handImage.setScaleType(ImageView.ScaleType.MATRIX);
                        mat.postRotate(-180, handImage.getDrawable().getBounds().width() / 2,
                            handImage.getDrawable().getBounds().height() / 2);
                        handImage.setImageMatrix(mat);
                    }
                });

                LinearLayout tip2 = (LinearLayout) dialog.findViewById(R.id.tip2);
                RelativeLayout.LayoutParams parms2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                int[] locations2 = new int[] { 0, 0 };
                saveSearchControl.getLocationInWindow(locations2);

                // Places the second tip level with the save toggle and 50dp to its left.
                parms2.topMargin = locations2[1];
                parms2.leftMargin = locations2[0] - CommonUtil.dpToPx(50);
                tip2.setLayoutParams(parms2);

                Button buttonClose = (Button) dialog.findViewById(R.id.buttonClose);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) buttonClose.getLayoutParams();
                // Places the close button 70dp above the value getScreenHeight returns and offsets
                // it horizontally from the screen width. buttonClose.getWidth() comes from a view
                // that has not yet been shown, so it may still be zero here.
                params.topMargin = getScreenHeight() - CommonUtil.dpToPx(70);
                params.leftMargin = (getScreenWidth() - CommonUtil.dpToPx(buttonClose.getWidth())) / 2
                    - CommonUtil.dpToPx(70) / 2;
                buttonClose.setLayoutParams(params);

                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
    }
}
