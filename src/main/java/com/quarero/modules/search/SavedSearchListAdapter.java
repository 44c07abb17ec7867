/*
 * Backs a list of saved searches, where each row is a map read under the keys ImageUri, Title,
 * Subtitle, Keyword and ID. getView binds rows through a ViewHolder kept in each recycled view's
 * tag. getFilter narrows rows by title: the first filtering snapshots the full list into
 * originalData, and each publish replaces data with the result. The three row-button handlers look
 * up their index in the current, possibly filtered, data and then navigate or call the server; the
 * modify handler also casts context to BaseActivity.
 */
package com.quarero.modules.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.VehicleList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.core.BaseActivity;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.utilities.StyleUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SavedSearchListAdapter extends BaseAdapter implements Filterable {

	private Context context;
	/**
	 * The list that getView and the button handlers index into; the constructor keeps the caller's
	 * reference, and publishResults later swaps it for the filtered list.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private SavedSearchFragment fragmentContext;
	/**
	 * Guards the originalData copies shared by performFiltering, which Filter runs off the UI
	 * thread, and the delete callback.
	 */
	private final Object mLock = new Object();

	public SavedSearchListAdapter(Context context, ArrayList<HashMap<String, Object>> data, SavedSearchFragment fragmentContext) {
		super();
		this.context = context;
		this.data = data;
		this.fragmentContext = fragmentContext;
	}
	
	@Override
	public int getCount() {
		// Both branches yield data.size(), so an empty list simply shows no rows.
		return (data.size() == 0 ? 0 : data.size());
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever filtering or a delete moves rows.
		return position;
	}



	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Views are inflated only when no recycled row is offered; otherwise the cached holder is
		// reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.saved_search_item, null);

			viewHolder = new ViewHolder();
			viewHolder.imageUri = (ImageView) convertView.findViewById(R.id.saved_item_icon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.saved_item_title);
			viewHolder.subtitle = (TextView) convertView.findViewById(R.id.saved_item_subtitle);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// ImageUri must hold a drawable resource id; the cast unboxes it, so a missing key throws
		// a NullPointerException.
		viewHolder.imageUri.setImageResource((int) data.get(position).get("ImageUri"));
		viewHolder.title.setText((String) data.get(position).get("Title"));
        // The title tint is applied only for Indy users.
        if(User.getUser().isIndy()){
            viewHolder.title.setTextColor(context.getResources().getColor(StyleUtil.getGeneralColor()));
        }
		viewHolder.subtitle.setText((String) data.get(position).get("Subtitle"));

		return convertView;
	}

    /*
     * Search keyword from Saved Search in every Saved Search Row
     */
	private ArrayList<HashMap<String, Object>> originalData;

	/**
	 * Filtering always starts from the full snapshot, not from the previous result, so widening
	 * the query brings rows back.
	 */
	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				{
					// The snapshot is taken once, on the first filtering, while data still holds
					// the unfiltered list.
					if (originalData == null) {
						// Saves the original data in originalData
						synchronized (mLock) {
							originalData = new ArrayList<>(data);
						}
					}
				}

				// An empty or null query restores a copy of the whole snapshot.
				if (prefix == null || prefix.length() == 0) {
					// Sets the results to the original data
					synchronized (mLock) {
						ArrayList<HashMap<String, Object>> list = new ArrayList<>(
								originalData);
						results.values = list;
						results.count = list.size();
					}
				} else {
					String prefixString = prefix.toString().toLowerCase();
					ArrayList<HashMap<String, Object>> values;
					synchronized (mLock) {
						values = new ArrayList<>(originalData);
					}
					int count = values.size();

					// Set a new ArrayList
					ArrayList<HashMap<String, Object>> newValues = new ArrayList<>(
							count);

					// Loop on all the data
					for (HashMap<String, Object> value : values) {
					    // A row is kept if the whole query is a substring of its title, or else if
					    // every space-separated word is. For example, title "Ford Focus" with
					    // query "focus ford" fails the first test, then both words match, nCount 2
					    // equals wordCount 2, and the row stays; "ford golf" matches one word of
					    // two and is dropped. A double space yields an empty word, which always
					    // matches.
					    String valueText = value.get("Title").toString().toLowerCase();
						// Checks if contains the chosen keyword
					    int nCount = 0;
					    if(valueText.indexOf(prefixString) > -1) {
							newValues.add(value);
					    }else {
							String[] words = prefixString.split(" ");
							int wordCount = words.length;

							for (String word : words) {
								if (valueText.indexOf(word) > -1) {
									nCount = nCount + 1;
								}

							}
							// Contains every word of the keyword instead
							if(nCount == wordCount) newValues.add(value);
						}	
					}
					// Set the results to the new list of data
					results.values = newValues;
					results.count = newValues.size();
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Assign the data to the FilterResults
				data = (ArrayList<HashMap<String, Object>>) results.values;
				// With rows found, the keyboard flag is reset so a later empty result will not
				// clear focus.
				if (results.count > 0) {
					notifyDataSetChanged();
					
					fragmentContext.hideKeyboard = false;
				} else {
					// On an empty result the search view loses focus only when the fragment has
					// set hideKeyboard, and the flag is cleared so this happens once.
					notifyDataSetInvalidated();  
					
					if (fragmentContext.hideKeyboard) {
						fragmentContext.clearSearchViewFocus();
						
						fragmentContext.hideKeyboard = false;
					}
				}
			}
		};
	}

	/**
	 * Copies the row's keyword, title and ID into the activity's search helper and sets the modify
	 * flag before opening the modify screen; the index refers to the currently shown list.
	 */
	public void modifyButtonOnClick(int index) {
        Log.i("SavedSearchFragment", "Modify button on click");
		//Set click event for modify button

		Liveblock.getLiveblock().trackingEvent("Update Saved Search", data.get(index).get("Keyword").toString());
		// get useful parameters for update search
		((BaseActivity) context).searchListFragmentHelper.keyWords=data.get(index).get("Keyword").toString();
		((BaseActivity) context).searchListFragmentHelper.savedName=data.get(index).get("Title").toString();

        Log.i("Saved Search Adapter: " , "Stored Keywords is: "+((BaseActivity) context).searchListFragmentHelper.keyWords);
        Log.i("Saved Search Adapter: " , "Stored Name is: "+((BaseActivity) context).searchListFragmentHelper.savedName);

		//From Modify Flag for Modify Saved Search
		((BaseActivity) context).searchListFragmentHelper.savedID=data.get(index).get("ID").toString();
		((BaseActivity) context).searchListFragmentHelper.modifySavedSearch = true;
		
		// Save filterSearch String 
		SavedSearchFragment.savedFilterStr = fragmentContext.getFilterStr();
		
		// switch to ModifySavedSearchFragment to update saved search
		fragmentContext.appendToNavigator(new ModifySavedSearchFragment(), false);
	}

	/**
	 * The row is removed from data and from the filter's snapshot only after the server reports
	 * success. The removal uses the row captured at click time.
	 */
	public void deleteButtonOnClick(final int index) {
		//set onclick event for delete button
		final HashMap<String, Object> row = data.get(index);

		// The ID sent to the server is read at click time, the same moment the row is captured.
		Liveblock.getLiveblock().trackingEvent("Delete Saved Search", data.get(index).get("Keyword").toString());
		ServiceUtil.deleteSearchHistory(data.get(index).get("ID").toString(), false, new RestHandler() {

			@Override
			public void onReturn(RestResult result) {
				if (result.isSuccess()) {
					//Update the SavedSearchList View
					synchronized (mLock) {
						// Removal uses HashMap equality, so the first equal row in each list is
						// removed; the snapshot may still be null if no filtering has run yet.
						if (originalData != null) originalData.remove(row);
					}
					data.remove(row);
					notifyDataSetChanged();

				} else {
					fragmentContext.showToastText(result.getErrorDesc());	
				}
			}
		});
	}

	/**
	 * Runs the saved keyword as a new vehicle search and, on success, stores the results in the
	 * activity's helper and opens the results screen.
	 */
	public void searchVehicleFromHistory(final int index) {
		// get the vehicle list according to the saved keywords

		Liveblock.getLiveblock().trackingEvent("Open Saved Search", data.get(index).get("Keyword").toString());

		final String keyword = data.get(index).get("Keyword").toString();
		String para = keyword;
		// Only spaces are escaped, e.g. "ford focus" becomes "ford%20focus"; other characters pass
		// through unchanged.
		para = para.replace(" ", "%20");

		fragmentContext.showProgressDialog("Loading...");

        ServiceUtil.getSearchVehicle(para, false, new RestHandler<VehicleList>() {

			@Override
			public void onReturn(RestResult<VehicleList> result) {
				if (result.isSuccess()) {
					try {
						VehicleList vehicleSearchResultList = result.getResultObject();
						// A successful call with no result object is shown as an alert instead of
						// opening an empty results screen.
						if (vehicleSearchResultList == null) {
							fragmentContext.dismissProgressDialog();
                            fragmentContext.showAlertBox("No Vehicle Imported!");
						} else {
							fragmentContext.dismissProgressDialog();

							// get the result vehicle list
                            fragmentContext.getBaseActivity().searchListFragmentHelper.VehicleSearchResults = new VehicleList();
                            fragmentContext.getBaseActivity().searchListFragmentHelper.VehicleSearchResults = vehicleSearchResultList;

							// attach to the SearchResultListFragment to display VehicleList
							SearchResultListFragment vehicleSearchResultsFragment = new SearchResultListFragment();

							// put the keywords string in bundle
							Bundle bundle = new Bundle();
							// The results fragment receives the same space-escaped keyword that
							// was sent to the server.
							String reqParams = keyword;

							reqParams = reqParams.replace(" ", "%20");
							bundle.putString("Keyword", reqParams);

							// pass the bundle to the fragment
							vehicleSearchResultsFragment.setArguments(bundle);
							
							// Save filterSearch String 
							SavedSearchFragment.savedFilterStr = fragmentContext.getFilterStr();
							
							// switch fragment
							fragmentContext.appendToNavigator(vehicleSearchResultsFragment, false);
						}

					} catch (Exception e) {
                        // Any exception thrown in the success path, including one from the
                        // fragment switch, is logged here and not rethrown.
                        Log.i(this.getClass().getName(),"Try to launch fragment after onSaveInstanceState."+e.toString());
					}

				} else {
                    // The error path dismisses the progress dialog and shows the server's error
                    // description, logging any exception this raises.
                    try {
						fragmentContext.dismissProgressDialog();
						fragmentContext.showAlertBox(result.getErrorDesc());
                    } catch (Exception e) {
                        Log.i(this.getClass().getName(),"Try to launch fragment after onSaveInstanceState."+e.toString());
                    }
				}		
			}
		});
	}

	/**
	 * Caches a row's icon and text views so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView imageUri;
		TextView title, subtitle;
	}

}
