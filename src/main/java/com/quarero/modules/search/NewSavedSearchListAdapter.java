/*
 * Adapts a list of saved-search maps for a list view, where each map is either a header row (TAG
 * "Header") or an item row with Title, Subtitle, ImageUri, Keyword and ID entries. The filter
 * snapshots the first full list into originalData, matches titles case-insensitively, and
 * publishes the matches by replacing data. Row actions read data by index. Modify copies the row
 * into the activity's searchListFragmentHelper and opens the edit screen. Delete asks the server
 * first and then removes the row from both lists, and open runs the stored keyword search and
 * shows the results. mLock guards originalData between the filter's worker thread and the delete
 * callback.
 */
package com.quarero.modules.search;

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
import com.quarero.custom_widget.ViewHeaderHolder;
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

public class NewSavedSearchListAdapter extends BaseAdapter implements Filterable {
	private Context context;
	/**
	 * The unfiltered snapshot, created lazily on the first filtering and null until then.
	 */
	private ArrayList<HashMap<String, Object>> originalData;

	
	//Returns true if there is no data or only the header row.
	boolean isGointToBeDataEmpty() {
		return (data == null || data.size() == 1);
	}

	private SearchFragment fragmentContext;
	static class ViewHolder {
		ImageView imageUri;
		TextView title;
		TextView subtitle;
	}

	/**
	 * Guards originalData, which performFiltering touches on a worker thread and the delete
	 * callback touches on the UI thread.
	 */
	private final Object mLock = new Object();

	public NewSavedSearchListAdapter(Context context,ArrayList<HashMap<String, Object>> data, SearchFragment fragmentContext) {
		this.context = context;
		this.data = data;
		this.fragmentContext = fragmentContext;
	}

	private ArrayList<HashMap<String, Object>> data;

	@Override
	public int getCount() {
		// Equivalent to data.size(); data must be non-null here.
		return (data.size() == 0 ) ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every row map must carry "TAG"; header rows are inflated fresh each time rather than
		// recycled.
		if (data.get(position).get("TAG").equals("Header")) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_header, null);
			ViewHeaderHolder headerHolder = new ViewHeaderHolder(convertView, (String) data.get(position).get("Title"));
			convertView.setTag(headerHolder);
		} else {

			ViewHolder viewHolder;
			// A recycled header view carries a ViewHeaderHolder tag, so it is re-inflated instead
			// of being reused as an item row.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.saved_search_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageUri = (ImageView) convertView.findViewById(R.id.saved_item_icon);
				viewHolder.title = (TextView) convertView.findViewById(R.id.saved_item_title);
				viewHolder.subtitle = (TextView) convertView.findViewById(R.id.saved_item_subtitle);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// "ImageUri" holds a drawable resource id stored as an Integer.
			viewHolder.imageUri.setImageResource((Integer) data.get(position).get("ImageUri"));
			viewHolder.title.setText((String) data.get(position).get("Title"));
            //Title needs to be highlighted
			if (User.getUser().isIndy()) {
				viewHolder.title.setTextColor(context.getResources().getColor(StyleUtil.getGeneralColor()));
			}

				viewHolder.subtitle.setText((String) data.get(position).get("Subtitle"));

		}

		return convertView;
	}

	public Filter getFilter() {

		return new Filter() {

			@Override
			protected Filter.FilterResults performFiltering(CharSequence constraint) {
				Filter.FilterResults results = new Filter.FilterResults();
				// The first filtering captures the current data as the full list, and every later
				// filtering starts from that snapshot.
				if (originalData == null) {
					synchronized (mLock) {
						originalData = new ArrayList<HashMap<String, Object>>(data);
					}
				}
				if (constraint == null || constraint.length() == 0) {
					synchronized (mLock) {
						ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(originalData);
						results.values = list;
						results.count = list.size();
					}
				} else {
					// For "ford ute" and the title "Ford Falcon Ute", the whole phrase is not
					// found, but both words are, so nCount 2 equals 2 and the row is kept; "Ford
					// Ranger" matches only one word and is dropped.
					String prefixString = constraint.toString().toLowerCase();
					final ArrayList<HashMap<String, Object>> values;
					synchronized (mLock) {
						values = new ArrayList<HashMap<String, Object>>(originalData);
					}
					final int count = values.size();
					final ArrayList<HashMap<String, Object>> newValues = new ArrayList<HashMap<String, Object>>(count);
					for (HashMap<String, Object> value : values) {
						final String valueText = value.get("Title").toString().toLowerCase();
						int nCount = 0;

						if (valueText.indexOf(prefixString) > -1) {
							newValues.add(value);
						}
						else{
							// The split is on single spaces, so a double space produces an empty
							// token, which matches every title.
							String[] words = prefixString.split(" ");
							for(String s : words){
								if(valueText.indexOf(s) > -1){
									nCount++;
								}
							}
							if(nCount == words.length){
								newValues.add(value);
							}

						}

					}
					results.values = newValues;
					results.count = newValues.size();
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
				// data becomes the filtered list, so the index-based actions below refer to
				// filtered positions.
				data = (ArrayList<HashMap<String, Object>>) results.values;

				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					// Zero matches invalidate the view instead of just refreshing it.
					notifyDataSetInvalidated();
				}
			}
		};
	}

	public void modifyButtonOnClick(final int index) {
		Log.i("SavedSearchFragment", "Modify button on click");
		// The row's keyword, title and ID go into the activity's helper, which
		// ModifySavedSearchFragment reads; context must be a BaseActivity.
		Liveblock.getLiveblock().trackingEvent("Update Saved Search", data.get(index).get("Keyword").toString());
		
		((BaseActivity)context).searchListFragmentHelper.keyWords = data.get(index).get("Keyword").toString();
		((BaseActivity)context).searchListFragmentHelper.savedName = data.get(index).get("Title").toString();
	
		Log.i("Saved Search Adapter: ", "Stored Keywords is: "+((BaseActivity)context).searchListFragmentHelper.keyWords);
		Log.i("Saved Search Adapter: ", "Stored Name is: "+((BaseActivity)context).searchListFragmentHelper.savedName);
		
		((BaseActivity)context).searchListFragmentHelper.savedID = data.get(index).get("ID").toString();
		((BaseActivity)context).searchListFragmentHelper.modifySavedSearch = true;
		// The edit screen is opened through the owning fragment's navigator.
		this.fragmentContext.appendToNavigator(new ModifySavedSearchFragment(), false);
		

	}

	/**
	 * The row is removed only after the server confirms the delete. The row is the one captured
	 * at click time.
	 */
	public void deleteButtonOnClick(final int index) {

		final HashMap<String, Object> item = data.get(index);
		Liveblock.getLiveblock().trackingEvent("Delete Saved Search", data.get(index).get("Keyword").toString());
		ServiceUtil.deleteSearchHistory(data.get(index).get("ID").toString(), false,
				new RestHandler() {
					@Override
					public void onReturn(RestResult result) {
						if (result.isSuccess()) {
							synchronized (mLock) {
								// ArrayList.remove uses equals, which for HashMap compares
								// entries, so the first row with identical contents is removed
								// from each list.
								if (originalData != null) originalData.remove(item);
							}
							data.remove(item);
							notifyDataSetChanged();
						} else {
							fragmentContext.showToastText(result.getErrorDesc());
						}
					}
				});
	}

	public void searchVehicleFromHistory(final int index) {
		Liveblock.getLiveblock().trackingEvent("Open Saved Search", data.get(index).get("Keyword").toString());
		// Only spaces are encoded, so "ford falcon" becomes "ford%20falcon".
		final String para = data.get(index).get("Keyword").toString().replace(" ", "%20");

		fragmentContext.showProgressDialog("Loading...");
		ServiceUtil.getSearchVehicle(para, false, new RestHandler<VehicleList>() {
	
			@Override
			public void onReturn(RestResult<VehicleList> result) {
				if (result.isSuccess()) {
					// Any exception while opening the results, such as a fragment transaction
					// after state was saved, is only logged.
					try {
						VehicleList vehicleSearchResultList = result.getResultObject();

						// A null result object is treated as no vehicles found.
						if (vehicleSearchResultList == null) {
							fragmentContext.dismissProgressDialog();
							fragmentContext.showAlertBox("No Vehicle Imported!");
						} else {
							fragmentContext.dismissProgressDialog();
							fragmentContext.getBaseActivity().searchListFragmentHelper.VehicleSearchResults = new VehicleList();
							fragmentContext.getBaseActivity().searchListFragmentHelper.VehicleSearchResults = vehicleSearchResultList;

							// The saved-search flow opens SearchResultsFilterFragment, passing the
							// encoded keyword string.
							SearchResultsFilterFragment searchResultListFragment = new SearchResultsFilterFragment();
							Bundle bundle = new Bundle();
							bundle.putString("Keyword", para);
							searchResultListFragment.setArguments(bundle);

							fragmentContext.appendToNavigator(searchResultListFragment, false);
						} 
						
					} catch (Exception e) {
	        			Log.i(this.getClass().getName(),"Try to launch fragment after onSaveInstanceState." + e.toString());
	        		}
				} else {
					try {
						fragmentContext.dismissProgressDialog();
						fragmentContext.showAlertBox(result.getErrorDesc());
					} catch (Exception e) {
	        			Log.i(this.getClass().getName(),"Try to launch fragment after onSaveInstanceState." + e.toString());
	        		}
					 
				}
			}
		});

	}

}
