/*
 * Lets the user edit a saved search: the keyword and name fields are prefilled from the activity's
 * searchListFragmentHelper, and the input is checked before anything is sent. A click runs
 * checkSearchCondition, which builds searchKeywords as a side effect. performSearch then runs the
 * vehicle search, and only on success sends the saved-search edit to the server. After a
 * successful edit, displaySearchResult hands the list to the helper and opens the result screen.
 * saveSuccess records whether the edit was accepted and is passed back through forPreviousData.
 */
package com.quarero.modules.search;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quarero.R;
import com.quarero.datastructures.lists.VehicleList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.core.BaseActivity;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.Log;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifySavedSearchFragment extends BaseFragment {

	private View newSearchViewBackground;
	private EditText searchFor;
	private EditText saveAs;
	private Button beginSearch;
	private ToggleButton saveSearchControl;
	private TextView searchInstruction;

	private VehicleList vehicleSearchResultList;

	private String searchKeywords;

	/**
	 * Set true once the server accepts the edit; returned to the previous fragment under
	 * "saveSuccess".
	 */
	private boolean saveSuccess=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}
	
	/**
	 * Returns null when detached; a host that is not a BaseActivity makes the cast throw, and the
	 * swallowed exception also yields null.
	 */
	private BaseActivity getBaseActivity() {

		BaseActivity baseActivity = null;
		try {
			Activity activity = getActivity();
			baseActivity = activity == null ? null : (BaseActivity) activity;

		} catch (Exception e) {

		}
		return baseActivity;

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		newSearchViewBackground = inflater.inflate(R.layout.fragment_new_search, container, false);

		searchFor = (EditText) newSearchViewBackground.findViewById(R.id.searchFor);	

		beginSearch = (Button) newSearchViewBackground.findViewById(R.id.Search);
		saveSearchControl = (ToggleButton) newSearchViewBackground.findViewById(R.id.save_search_control);
		saveAs = (EditText) newSearchViewBackground.findViewById(R.id.saveAs);
		searchInstruction = (TextView) newSearchViewBackground.findViewById(R.id.search_instruction);

		// The instruction text depends on the user type.
		if (User.getUser().isIndy()) {
			searchInstruction.setText(R.string.search_pickles_instruction);
		} else {
			searchInstruction.setText(R.string.search_adesa_instruction);
		}

		searchFor.addTextChangedListener(searchTextWatcher);
		saveSearchControl.setTextOff("OFF");
		saveAs.setVisibility(View.INVISIBLE);

		beginSearch.setOnClickListener(beginSearchListener);
		
		Log.i("Modify Search", "Keyword is: "+getBaseActivity().searchListFragmentHelper.keyWords);
		Log.i("Modify Search", "Name is: "+getBaseActivity().searchListFragmentHelper.savedName);
		
		// Setting searchFor fires the text watcher, which copies the keywords into saveAs; saveAs
		// is set to the saved name afterwards so the name wins.
		searchFor.setText(getBaseActivity().searchListFragmentHelper.keyWords);
		saveAs.setText(getBaseActivity().searchListFragmentHelper.savedName);
		saveAs.setVisibility(View.VISIBLE);
		
		// The save toggle is forced on and hidden, so modifying always saves.
		saveSearchControl.setChecked(true);
		saveSearchControl.setVisibility(View.GONE);
		
		return newSearchViewBackground;
	}

	private View.OnClickListener beginSearchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// checkSearchCondition must run first because it fills searchKeywords.
			if (checkSearchCondition()) {
				hideKeyboard();
				performSearch(searchKeywords.trim());
			}
		}
	};

	private void performSearch(final String searchKeywords) {
	
		showProgressDialog(R.string.new_search_in_progress);
		// The request is sent with the searchKeywords field, the %20-joined string built by
		// checkSearchCondition.
		ServiceUtil.getSearchVehicle(this.searchKeywords, false, new RestHandler<VehicleList>() {
			
			@Override
			public void onReturn(RestResult<VehicleList> result) {
				// If the fragment is detached when the response arrives, the result is dropped and
				// the progress dialog is left as is.
				if (getBaseActivity() == null) {
					return;
				}
				if (result.isSuccess()) {
					vehicleSearchResultList =	result.getResultObject();
					String searchId = getBaseActivity().searchListFragmentHelper.savedID;
					// The saved search is updated only after a successful search, using the stored
					// id, the old name, the current Save As text and the raw Search For text.
					ServiceUtil.editSearchHistoryName(searchId, getBaseActivity().searchListFragmentHelper.savedName, saveAs.getText().toString(), searchFor.getText().toString(), false, new RestHandler() {
						
						@Override
						public void onReturn(RestResult result) {
							if (result.isSuccess()) {
								saveSuccess = true;
								// A null result object is treated as no vehicles found; otherwise
								// the dialog stays up until displaySearchResult dismisses it.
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
					dismissProgressDialog();
					showAlertBox(R.string.new_search_error_during_searching);
				}
			}
		});		
		
	}

	
	@Override
	public HashMap<String, Object> forPreviousData(){
		HashMap<String, Object> dataReturn = new HashMap<String, Object>();
		dataReturn.put("saveSuccess", saveSuccess);
		return dataReturn;
	}
	private void displaySearchResult() {

		if (getBaseActivity() != null) {

			dismissProgressDialog();

			// The freshly made VehicleList is replaced at once by the search result.
			getBaseActivity().searchListFragmentHelper.VehicleSearchResults = new VehicleList();
			getBaseActivity().searchListFragmentHelper.VehicleSearchResults = vehicleSearchResultList;
			
			SearchResultListFragment searchResultListFragment = new SearchResultListFragment();		
			Bundle bundle = new Bundle();
			// The keyword passed on is the %20-joined string, not the text as typed.
			bundle.putString("Keyword", searchKeywords);
		
			searchResultListFragment.setArguments(bundle);

			appendToNavigator(searchResultListFragment, false);

		}

	}

	/**
	 * Returns true when the keyword holds any character other than a word character or hyphen; for
	 * example "a.b" gives true and "a-b_1" gives false.
	 */
	public  boolean regexTest(String keyword) {
		Pattern pattern = Pattern.compile("[^-\\w]", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(keyword);
		return matcher.find();
	}


	/**
	 * Only ASCII letters, digits, space and hyphen are legal, and null or empty input counts as
	 * legal; for example "My Search" passes and "car#1" fails.
	 */
	private boolean checkLegalCharacter(String keyValue)
	{
		boolean isLegal = true;
		if (keyValue != null)
		{
			for (int i = 0; i<keyValue.length(); i++)
			{
				char illegalChar = keyValue.charAt(i);
				if (((illegalChar < '0') || (illegalChar > '9'))
						&& ((illegalChar < 'a') || (illegalChar > 'z'))
						&& ((illegalChar < 'A') || (illegalChar > 'Z'))
						&& (illegalChar != ' ')
						&& (illegalChar != '-'))
				{
					isLegal = false;
					break;
				}
			}
		}
		return isLegal;
	}


	@Override
	public View getView() {
		return newSearchViewBackground;
	}

	public boolean checkSearchCondition() {
		boolean valid = false;

		// The Save As name is checked before the keywords; an empty name reports the
		// empty-keywords error.
		if (saveAs.getText() != null && saveAs.getText().length() != 0) {
			
			if (!checkLegalCharacter(saveAs.getText().toString())) {
				errorHandler(getString(R.string.new_search_unacceptable_character_keywords));
			} else {
				if (searchFor.getText() == null || searchFor.getText().length() == 0) {
					errorHandler(R.string.new_search_error_not_enough_keywords);
					return valid;
				}
				// Splits on runs of spaces after trimming, so empty tokens do not count toward the
				// minimum. Indy users need at least one keyword, others at least
				// two.
				String trimmedSearch = searchFor.getText().toString().trim();
				String[] keywords = trimmedSearch.length() == 0 ? new String[0] : trimmedSearch.split(" +");
				// keywords is never null here, so only the per-user minimum count decides.
				if (keywords == null || (User.getUser().isIndy() && keywords.length < 1) 
						|| !User.getUser().isIndy() && keywords.length < 2) { 
					errorHandler(R.string.new_search_error_not_enough_keywords);
				} else {
					
					for (int i = 0; i<keywords.length; i++) {
						keywords[i] = keywords[i].trim();
						if (regexTest(keywords[i])) {
							errorHandler(R.string.new_search_error_keyword_format_error);
							return valid;
						}
					}
					// For "ford  falcon" the tokens are [ford, falcon], giving "ford%20falcon%20";
					// trim strips only whitespace, so the trailing %20 remains.
					searchKeywords = "";
					for (String keyword:keywords) {
						keyword = keyword.trim();
						searchKeywords += keyword + "%20";
					}
					searchKeywords = searchKeywords.trim();
					valid = true;
				}
			}
			
		} else {
			errorHandler(R.string.new_search_error_empty_keywords);
		}

		return valid;
	}
	
	
	/*
	 * Copies the Search For field into the Save As field whenever it changes.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// This also fires on programmatic setText of searchFor, as in onCreateView.
			saveAs.setText(searchFor.getText());

		}};

}
