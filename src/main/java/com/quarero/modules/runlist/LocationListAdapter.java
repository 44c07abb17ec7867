/*
 * Adapts a list of location row maps to a ListView, mixing header rows (TAG "Header") with
 * location rows, and supports filtering by search text and by the watched-only checkbox. The
 * adapter keeps the list it was given as originalData and shows a filtered list, data; the
 * constructor and the Filter both rebuild data from originalData. Filtering reads isWatchChecked
 * and hideKeyboard from the owning LocationListFragment. After the constructor and after each
 * filter it sets that fragment's empty-view text. loadLane and loadVehicleList turn a row position
 * into a new fragment pushed through the owning fragment's navigator.
 */
package com.quarero.modules.runlist;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.R;
import com.quarero.custom_widget.ViewHeaderHolder;
import com.quarero.datastructures.lists.Lane;
import com.quarero.datastructures.lists.MyLocationList;
import com.quarero.datastructures.lists.WatchList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.FunctionalityUtil;
import com.quarero.supports.utilities.StyleUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationListAdapter extends BaseAdapter implements Filterable {
    private Context context;

    /**
     * Rows currently shown; getCount, getItem and getView all index into this list, not
     * originalData.
     */
    private ArrayList<HashMap<String, Object>> data;
    /**
     * The caller's list as given; every filter pass starts from it, so earlier filters never
     * narrow later ones.
     */
    private ArrayList<HashMap<String, Object>> originalData;

    private final Object mLock = new Object();
    /**
     * Owning fragment, used for the watched-only state, empty-view text, search focus and
     * navigation.
     */
    private LocationListFragment fragmentContext;

    public LocationListAdapter(Context context, LocationListFragment fragmentContext, ArrayList<HashMap<String, Object>> data){
        this.context = context;
        this.originalData = data;
        this.fragmentContext = fragmentContext;

        // Applies the watched rule right away, so a checked box shows only watched rows from the
        // start.
        this.data = filterData(fragmentContext.isWatchChecked());

        showEmptyView();
    }

    private ArrayList<HashMap<String, Object>> filterData(boolean watchlistChecked) {
        ArrayList<HashMap<String, Object>> newData;

        // A null or empty source is returned as the same reference, so data may be null until a
        // filter runs.
        if (originalData != null && originalData.size() != 0) {
            newData = new ArrayList<HashMap<String, Object>>();

            for (HashMap<String, Object> valuePair : originalData) {
                if (watchlistChecked) {
                    // Each row must carry an Integer "watchedCount" when the box is checked; rows
                    // with 0 are dropped.
                    int watchedCount = (Integer)valuePair.get("watchedCount");

                    if (watchedCount == 0) {
                        continue;
                    }
                }

                newData.add(valuePair);
            }
        } else {
            newData = originalData;
        }

        return newData;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, so item IDs cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Each row needs a "TAG" value; header rows are inflated fresh every time and show only
        // their title.
        if(data.get(position).get("TAG").equals("Header")){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_header, null);

            ViewHeaderHolder viewHeaderHolder = new ViewHeaderHolder(convertView, (String)data.get(position).get("Title"));
            convertView.setTag(viewHeaderHolder);
        }else{

            if(convertView != null && convertView.getTag().equals(viewHolder)){
                viewHolder = (ViewHolder)convertView.getTag();
                if(User.getUser().isIndy()){
                    viewHolder.locationItem = (LinearLayout) convertView.findViewById(R.id.locationItem);
                    viewHolder.locationItem.getLayoutParams().height = (int) (55*Resources.getSystem().getDisplayMetrics().density);
                }

                appendVehicleCount(viewHolder, convertView, position);

            }else{
                // Location rows inflate location_item and cache their child views in a ViewHolder
                // stored as the view tag.
                convertView = LayoutInflater.from(context).inflate(R.layout.location_item, null);
                viewHolder = new ViewHolder();

                // For isIndy users the row height is 55 dp in pixels from system display metrics,
                // e.g. density 2.0 gives 110 px.
                if(User.getUser().isIndy()){
                    viewHolder.locationItem = (LinearLayout)convertView.findViewById(R.id.locationItem);
                    viewHolder.locationItem.getLayoutParams().height = (int) (55*Resources.getSystem().getDisplayMetrics().density);
                }

                appendVehicleCount(viewHolder, convertView, position);

                viewHolder.imageUri = (ImageView)convertView.findViewById(R.id.locationItemIcon);
                viewHolder.title = (TextView)convertView.findViewById(R.id.locationItemTitle);
                viewHolder.subtitle = (TextView)convertView.findViewById(R.id.locationItemSubtitle);

                convertView.setTag(viewHolder);
            }

            // "ImageUri" holds a drawable resource ID (Integer), not a URI string.
            viewHolder.imageUri.setImageResource((Integer)data.get(position).get("ImageUri"));
            viewHolder.title.setText((String)data.get(position).get("Title"));
            viewHolder.subtitle.setText((String)data.get(position).get("Subtitle"));
            viewHolder.title.setTextColor(context.getResources().getColor(StyleUtil.getGeneralColor()));
        }

        return convertView;
    }

    private void appendVehicleCount(ViewHolder viewHolder, View convertView, int position) {
        LinearLayout vehicleCountsContainer;

        // Layouts without the counts container skip this step entirely.
        vehicleCountsContainer = (LinearLayout) convertView.findViewById(R.id.vehicleCountsContainer);

        if (vehicleCountsContainer != null) {
            // When vehicle counts are turned off the container is GONE, so it takes no space in
            // the row.
            if (!FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_vehicle_count)) {
                vehicleCountsContainer.setVisibility(View.GONE);
            } else {
                Object locationIdObj = data.get(position).get("LocationID");
                int locationId;
                int watchListCount = 0;
                int watchListCountWithAutobid = 0;

                // Rows without a LocationID keep both counts at 0, which hides the whole container
                // below.
                if (locationIdObj != null) {
                    locationId = (Integer)locationIdObj;

                    watchListCount = WatchList.getWatchListCountLocation(locationId, false);
                    watchListCountWithAutobid = WatchList.getWatchListCountLocation(locationId, true);
                }

                viewHolder.autobid_count = (TextView)convertView.findViewById(R.id.autobid_count);
                viewHolder.watchlist_count = (TextView)convertView.findViewById(R.id.watchlist_count);
                viewHolder.autobid_count_icon = (ImageView)convertView.findViewById(R.id.autobid_count_icon);
                viewHolder.watchlist_count_icon = (ImageView)convertView.findViewById(R.id.watchlist_count_icon);

                // A zero count is INVISIBLE rather than GONE so the other count keeps its
                // position; a count of 3 shows "(3)".
                if (watchListCount == 0) {
                    viewHolder.watchlist_count.setVisibility(View.INVISIBLE);
                    viewHolder.watchlist_count_icon.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.watchlist_count.setText("(" + String.valueOf(watchListCount) + ")");

                    CommonUtil.loadSvgFromRaw(viewHolder.watchlist_count_icon, R.raw.mini_onwatchlist);
                }

                if (watchListCountWithAutobid == 0) {
                    viewHolder.autobid_count.setVisibility(View.INVISIBLE);
                    viewHolder.autobid_count_icon.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.autobid_count.setText("(" + String.valueOf(watchListCountWithAutobid + ")"));

                    CommonUtil.loadSvgFromRaw(viewHolder.autobid_count_icon, R.raw.mini_autobid);
                }

                // The container is hidden only when both counts are zero.
                if (watchListCount == 0 && watchListCountWithAutobid == 0) {
                    vehicleCountsContainer.setVisibility(View.INVISIBLE);
                } else {
                    vehicleCountsContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void loadLane(int position) {
        // Header rows and rows without a LocationID do nothing when opened as a lane.
        if(data.get(position).get("LocationID") != null){
            Bundle bundle = new Bundle();
            // LaneListFragment uses this value as its key into MyLocationList locations.
            bundle.putInt("LocationID", (Integer) data.get(position).get("LocationID"));

            LaneListFragment laneListFragment = new LaneListFragment();
            laneListFragment.setArguments(bundle);

            fragmentContext.appendToNavigator(laneListFragment, false);
        }

    }


    public void loadVehicleList(int position){

        VehicleListFragment locationVehicleListFragment = new VehicleListFragment();
        Bundle bundle = new Bundle();
        ArrayList<String> laneArrayList = new ArrayList<String>();

        // Collects the auction ID of every lane at this location, e.g. three lanes give a
        // three-element sale list.
        for(Lane lane : MyLocationList.getMyLocationList().locations.get((Integer)data.get(position).get("LocationID")).lanes)
        {
            laneArrayList.add("" + lane.getAuctionId());
        }

        String[] saleIdList;

        // A location with no lanes passes a null array rather than an empty one.
        if(laneArrayList.size() == 0)
            saleIdList = null;
        else
            saleIdList = new String[laneArrayList.size()];

        if(saleIdList != null)
            for(int i = 0; i < saleIdList.length; i ++)
            {
                saleIdList[i] = laneArrayList.get(i);
            }

        bundle.putStringArray("saleIdList", saleIdList);
        bundle.putString("comeFrom", "locationList");

        locationVehicleListFragment.setArguments(bundle);

        fragmentContext.appendToNavigator(locationVehicleListFragment, false);
    }

    /**
     * Caches a location row's child views; the count fields are filled only when the counts
     * container exists.
     */
    static class ViewHolder{

    	LinearLayout locationItem;
    	
        ImageView imageUri;
        TextView title;
        TextView subtitle;

        TextView autobid_count;

        TextView watchlist_count;

        ImageView autobid_count_icon;

        ImageView watchlist_count_icon;

    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                // performFiltering runs on the Filter's worker thread, while publishResults runs
                // on the UI thread.
                final FilterResults results = new FilterResults();

                if (originalData == null) {
                    synchronized (mLock) {
                    }
                }

                String prefixString = null;

                if (prefix != null && prefix.length() > 0) {
                    // Matching is case-insensitive: both the prefix and the row text are
                    // lower-cased.
                    prefixString = prefix.toString().toLowerCase();
                }

                ArrayList<HashMap<String, Object>> values = originalData;
                final int count = values.size();

                final ArrayList<HashMap<String, Object>> newValues = new ArrayList<HashMap<String, Object>>(count);

                for (HashMap<String, Object> value : values) {
                    // The checkbox is read on every pass, so the watched rule always matches its
                    // current state.
                    if (fragmentContext.isWatchChecked()) {
                        int watchedCount = (Integer)value.get("watchedCount");

                        if (watchedCount == 0) {
                            continue;
                        }
                    }

                    // items from original data.
                    String valueText = value.get("Title").toString().toLowerCase() + " " + value.get("Subtitle").toString().toLowerCase();

                    int nCount = 0;
                    // First match against the whole, non-splitted value
                    if (CommonUtil.isEmpty(prefixString) || valueText.indexOf(prefixString) > -1) {
                        // matched as a whole, added below
                    } else {
                        // otherwise every word of the prefix has to appear
                        String[] words = prefixString.split(" ");
                        // Two spaces in a row produce an empty word, which matches any text
                        // because indexOf("") returns 0.
                        int wordCount = words.length;

                        for (int k = 0; k < wordCount; k++) {
                            if (valueText.indexOf(words[k]) > -1) {
                                nCount ++;
                            }
                        }

                        // Example: "lane open" is not in "x - lane 2 (5) start time ... (open)" as
                        // a whole, but both words are, so the row is kept.
                        if (nCount == wordCount) {
                            newValues.add(value);
                        }

                        continue;
                    }

                    newValues.add(value);
                }

                results.values = newValues;
                results.count = newValues.size();


                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the filtered list on the UI thread before notifying, so getView reads
                // the new rows.
                data = (ArrayList<HashMap<String, Object>>)results.values;

                showEmptyView();

                // With matches the list refreshes; with none it is invalidated, and a pending
                // hideKeyboard request clears the search focus once.
                if (results.count > 0) {
                    LocationListAdapter.this.notifyDataSetChanged();

                    // hideKeyboard is cleared on both outcomes, so a request applies only to the
                    // next filter result.
                    fragmentContext.hideKeyboard = false;
                } else {
                    LocationListAdapter.this.notifyDataSetInvalidated();

                    if (fragmentContext.hideKeyboard) {
                        fragmentContext.clearSearchViewFocus();
                        fragmentContext.hideKeyboard = false;
                    }
                }
            }
        };
    }

    private void showEmptyView() {
        // An empty watched-only result takes priority; otherwise only isIndy users get a no-sale
        // message, chosen by org ID, and others keep the current text.
        if (this.fragmentContext.isWatchChecked() && (data == null || data.size() == 0)) {
            fragmentContext.setEmptyViewText(context.getResources().getString(R.string.runlist_empty_watches));
        } else if(User.getUser().isIndy()) {
            if (User.getUser().getOrgId().equals("10075")) {
                fragmentContext.setEmptyViewText(context.getResources().getString(R.string.pickles_no_sale_message));
            } else {
                fragmentContext.setEmptyViewText(context.getResources().getString(R.string.indy_no_sale_message));
            }
        }
    }

}
