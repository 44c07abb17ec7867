/*
 * Backs a list of live sale schedule rows, each a HashMap keyed by strings such as Title,
 * IsRunning, watchedCount and SearchQuery, and turns them into row views. The caller's list is
 * kept as originalData, while data holds the rows on show. The constructor and the Filter both
 * narrow originalData by the fragment's watch checkbox, and the Filter also matches typed text
 * against each row's pipe-separated SearchQuery. getView picks icons and counts from the current
 * User's flags and the row's running state. loadLaneList hands a tapped row to the owning
 * fragment, which either opens bidding or pushes a lane list.
 */
package com.quarero.modules.livesale;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.FunctionalityUtil;
import com.quarero.supports.utilities.StyleUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveScheduleListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Rows currently shown, replaced by filterData in the constructor and by publishResults after
     * each filter pass, so positions passed to getView and loadLaneList index this list, not
     * originalData.
     */
    private ArrayList<HashMap<String, Object>> data;
    /**
     * The caller's full list, kept by reference; each filter pass reads it and writes VehicleCount
     * back into its maps.
     */
    private ArrayList<HashMap<String, Object>> originalData;
    private LiveScheduleListFragment fragment;
    private final Object mLock = new Object();

    public LiveScheduleListAdapter(Context c, LiveScheduleListFragment fragment, ArrayList<HashMap<String, Object>> data) {
        this.context = c;
        this.originalData = data;
        this.fragment = fragment;
        // The first view already honours the fragment's watch checkbox, so the fragment must be
        // able to answer isWatchChecked before the adapter exists.
        this.data = filterData(fragment.isWatchChecked());
    }

    private ArrayList<HashMap<String, Object>> filterData(boolean watchlistChecked) {
        ArrayList<HashMap<String, Object>> newData;
        // Null or empty input comes back as the same reference rather than as a new list.
        if(this.originalData == null || this.originalData.size() == 0) {
            newData = this.originalData;
        } else {
            newData = new ArrayList<>();
            for(HashMap<String, Object> valuePair: this.originalData) {
                if(watchlistChecked) {
                    // watchedCount must be present as an Integer in every row because it is
                    // unboxed here. With the box checked and counts 0, 3 and 1, only the last two
                    // rows are kept, in their original order.
                    int watchList_count = (int) valuePair.get("watchedCount");
                    if(watchList_count == 0 ) {
                        continue;
                    }
                }
                newData.add(valuePair);
            }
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View item = LayoutInflater.from(context).inflate(R.layout.bidding_schedule_location_item, null);
        final ViewHolder holder = new ViewHolder();

        // Icon choice depends on the User flag isIndy and on the row's IsRunning Boolean. Running
        // rows use the open icon view and stopped rows use the closed one, both in the same
        // inflated layout.
        if (User.getUser().isIndy()) {
            if ((Boolean) data.get(position).get("IsRunning")) {
                holder.imageUri = (ImageView) item.findViewById(R.id.bidding_schedule_item_icon);
                holder.subTitle = (TextView) item.findViewById(R.id.bidding_schedule_location_item_subtitle);
                // The subtitle is filled and coloured only when the second User flag checked here
                // holds; otherwise it keeps the layout's text.
                if (User.getUser().isAdesaPublic()) {
                    holder.subTitle.setText((String) data.get(position).get("SubTitle"));
                    holder.subTitle.setTextColor(context.getResources().getColor(R.color.adesapublicgreen));
                }

                // Specific organisation ids select their own launcher images, and any other id
                // falls through to the later branches.
                if (User.getUser().getOrgId().equals("10075")) {
                    holder.imageUri.setImageResource(R.drawable.ic_launcher_pickles_pro);
                } else if (User.getUser().getOrgId().equals("10053")) {
                    holder.imageUri.setImageResource(R.drawable.ic_launcher_regal_pro);
                } else if (User.getUser().isAdesaPublic()) {
                    holder.imageUri.setBackgroundResource(R.drawable.salelist_icon_anim);
                } else {
                    holder.imageUri.setBackgroundResource(R.drawable.ic_launcher_pro);
                }
                holder.imageUri.setVisibility(View.VISIBLE);
                AnimationDrawable frameAnimation = (AnimationDrawable) holder.imageUri.getBackground();
                // The frame animation runs only when that same second flag holds.
                if (User.getUser().isAdesaPublic()) {
                    frameAnimation.start();
                }
            } else {
                holder.imageUri = (ImageView) item.findViewById(R.id.bidding_schedule_item_icon_closed);
                if (User.getUser().getOrgId().equals("10075")) {
                    holder.imageUri.setImageResource(R.drawable.ic_launcher_pickles_pro);
                } else if (User.getUser().getOrgId().equals("10053")) {
                    holder.imageUri.setImageResource(R.drawable.ic_launcher_regal_pro);
                } else {
                    holder.imageUri.setImageResource(R.drawable.ic_launcher_pro);
                }
                holder.imageUri.setVisibility(View.VISIBLE);
            }
        } else {
            // Without isIndy, running rows get the animated background, which is started at once,
            // and stopped rows get a single still frame.
            if ((Boolean) data.get(position).get("IsRunning")) {
                holder.imageUri = (ImageView) item.findViewById(R.id.bidding_schedule_item_icon);
                holder.imageUri.setBackgroundResource(R.drawable.salelist_icon_anim);
                holder.imageUri.setVisibility(View.VISIBLE);
                AnimationDrawable frameAnimation = (AnimationDrawable) holder.imageUri.getBackground();
                frameAnimation.start();
            } else {
                holder.imageUri = (ImageView) item.findViewById(R.id.bidding_schedule_item_icon_closed);
                holder.imageUri.setBackgroundResource(R.drawable.icon_anmi_0);
                holder.imageUri.setVisibility(View.VISIBLE);
            }
        }

        LinearLayout vehicleCountsContainer = item.findViewById(R.id.vehicleCountsContainer);
        // The counts container shows only when the vehicle count functionality flag is on and is
        // removed with GONE when it is off. The null checks allow for a layout that has no
        // container.
        if(FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_vehicle_count)) {
            if(vehicleCountsContainer != null) {

                int watchList_count = (int) data.get(position).get("watchedCount");
                int watchList_count_with_autobid = (int) data.get(position).get("watchedCountAutoBid");

                holder.autobid_count_icon = (ImageView) item.findViewById(R.id.autobid_count_icon);
                holder.watchlist_count_icon = (ImageView) item.findViewById(R.id.watchlist_count_icon);
                holder.autobid_count = (TextView) item.findViewById(R.id.autobid_count);
                holder.watchlist_count = (TextView) item.findViewById(R.id.watchlist_count);

                // A zero count hides the text and icon with INVISIBLE, so the row keeps its space
                // and stays aligned with other rows. A count of 4 shows as (4) beside an SVG icon.
                if (watchList_count == 0) {
                    holder.watchlist_count.setVisibility(View.INVISIBLE);
                    holder.watchlist_count_icon.setVisibility(View.INVISIBLE);
                } else {
                    holder.watchlist_count.setText("(" + String.valueOf(watchList_count) + ")");
                    CommonUtil.loadSvgFromRaw(holder.watchlist_count_icon, R.raw.mini_onwatchlist);
                }
                if (watchList_count_with_autobid == 0) {
                    holder.autobid_count.setVisibility(View.INVISIBLE);
                    holder.autobid_count_icon.setVisibility(View.INVISIBLE);
                } else {
                    holder.autobid_count.setText("(" + String.valueOf(watchList_count_with_autobid + ")"));
                    CommonUtil.loadSvgFromRaw(holder.autobid_count_icon, R.raw.mini_autobid);
                }
            }
        } else {
            if(vehicleCountsContainer != null) {
                vehicleCountsContainer.setVisibility(View.GONE);
            }
        }

        holder.title = (TextView) item.findViewById(R.id.bidding_schedule_location_item_title);
        item.setTag(holder);

        // Both icon branches above already show it; this repeats that state before the title is
        // filled.
        holder.imageUri.setVisibility(View.VISIBLE);

        // VehicleCount is the value the filter last wrote for this row, so after a search the
        // number covers only matching locations, as in Lot A (12).
        holder.title.setText((String) data.get(position).get("Title") + " (" + (int)data.get(position).get("VehicleCount") + ")");
        if (User.getUser().isIndy())
            holder.title.setTextColor(context.getResources().getColor(StyleUtil.getGeneralColor()));
        return item;
    }

    /**
     * position indexes the filtered data list, so it must come from the list as currently shown.
     */
    public void loadLaneList(final int position) {
        if (User.getUser().isIndy()) {
            // For isIndy users a tap goes straight to the bidding screen with the row's Id,
            // SaleCaption and PSIOptions strings. Other users drill down to a lane list for the
            // row's CityName.
            fragment.loadBiddingScreen(1,(String) data.get(position).get("Id"),(String) data.get(position).get("SaleCaption"), (String)data.get(position).get("PSIOptions"), false);
        } else {
            LiveScheduleLaneListFragment liveScheduleLaneListFragment = new LiveScheduleLaneListFragment();
            Bundle _args = new Bundle();
            _args.putString("CityName", (String) data.get(position).get("CityName"));
            liveScheduleLaneListFragment.setArguments(_args);

            fragment.getSearchViewText();
            fragment.appendToNavigator(liveScheduleLaneListFragment);
        }
    }

    /**
     * Holds the row's looked-up views and is stored as the row view's tag.
     */
    static class ViewHolder {
        ImageView imageUri;
        TextView title;
        TextView subTitle;
        ImageView watchlist_count_icon;
        ImageView autobid_count_icon;
        TextView autobid_count;
        TextView watchlist_count;
    }

    public Filter getFilter() {

        // Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
        // data is swapped only on the UI thread.
        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                if (originalData == null) {
                    synchronized (mLock) {

                    }
                }

                if (constraint == null) {
                    constraint = "";
                }
                // Case is ignored on both sides: the query is lowercased and trimmed here, and
                // SearchQuery is lowercased below.
                String prefix = constraint.toString().toLowerCase();
                prefix = prefix.trim();
                final ArrayList<HashMap<String, Object>> values = originalData;

                final int count = values.size();
                final ArrayList<HashMap<String, Object>> newValues = new ArrayList<HashMap<String, Object>>(count);

                for (HashMap<String, Object> value : values) {
                    // Applies the same watch checkbox rule as filterData, read from the fragment
                    // when the filter runs.
                    if(fragment.isWatchChecked()) {
                        int watchList_count = (int) value.get("watchedCount");
                        if(watchList_count == 0 ) {
                            continue;
                        }
                    }
                    String valueText = ((String) value.get("SearchQuery")).toLowerCase();
                    // SearchQuery holds one segment per location separated by a pipe, each
                    // starting with a vehicle count and a space. A segment with no space makes the
                    // substring call throw.
                    String[] locations = valueText.split("\\|");

                    int vCount = 0;
                    boolean pass = false;

                    for (String location : locations) {
                        int tCount = 0;
                        String sfullCount = location.substring(0, location.indexOf(" "));
                        // For isIndy users the row's current VehicleCount replaces the count taken
                        // from the segment.
                        if (User.getUser().isIndy()) {
                            sfullCount = value.get("VehicleCount").toString();
                        }

                        int qCount = 0;
                        // The query is split on single spaces, and a segment matches only when it
                        // contains every token. An empty query leaves qCount and tCount at 0, so
                        // every segment matches.
                        if (prefix.length() > 0) {
                            String[] queries = prefix.split(" ");
                            qCount = queries.length;

                            for (String q : queries) {
                                if (location.contains(q)) {
                                    tCount++;
                                }
                            }
                        }

                        // Counts of matching segments are summed. With SearchQuery 12 north lot|5
                        // south lot, the query lot gives 17, north gives 12, and east drops the
                        // row.
                        if (tCount == qCount) {
                            pass = true;
                            vCount = vCount + Integer.parseInt(sfullCount);
                        }
                    }

                    if (pass) {
                        // The sum is written into the shared row map, which is how getView shows
                        // the matched total.
                        value.put("VehicleCount", vCount);
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // data is replaced even by an empty result, so the list clears when nothing
                // matches.
                data = (ArrayList<HashMap<String, Object>>) results.values;
                // A match resets the fragment's hideKeyboard flag. With no match the adapter is
                // invalidated, and the flag is reset once focus has been cleared.
                if (results.count > 0) {
                    notifyDataSetChanged();
                    fragment.hideKeyboard = false;
                } else {
                    notifyDataSetInvalidated();

                    // Hide the keyboard when there is no matching dropdown
                    if (fragment.hideKeyboard) {
                        fragment.clearSearchViewFocus();
                        fragment.hideKeyboard = false;
                    }
                }
            }
        };
        return filter;
    }
}
