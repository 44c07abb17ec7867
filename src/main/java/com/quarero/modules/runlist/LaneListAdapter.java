/*
 * Turns a list of lane entries into list rows; each entry is a map carrying "Title", "Subtitle",
 * "ImageUri", "AuctionID" and "watchedCount". The constructor and the Filter both rebuild the
 * visible data list from originalData. When the fragment's watch option is checked, they keep only
 * entries with a nonzero watchedCount, and each rebuild updates the fragment's empty-view text.
 * Tapping a row pushes a VehicleListFragment for that auction through the fragment's navigator,
 * and a long press pushes LaneConsignorsInfoFragment the same way. When the vehicle count
 * functionality is on, rows also show watch-list and autobid counts from WatchList.
 */
package com.quarero.modules.runlist;

import android.content.Context;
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
import com.quarero.datastructures.lists.WatchList;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.FunctionalityUtil;
import com.quarero.supports.utilities.StyleUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class LaneListAdapter extends BaseAdapter implements Filterable
{

    /**
     * Caches a row's child views and is stored as the row view's tag.
     */
    static class ViewHolder
    {
        ImageView imageUri;
        TextView title;
        TextView subtitle;
        LinearLayout locationItem;
        TextView autobid_count;
        TextView watchlist_count;
        ImageView autobid_count_icon;
        ImageView watchlist_count_icon;
    }
    /**
     * The rows currently shown; set by filterData in the constructor and replaced by
     * publishResults after each filter pass.
     */
    private ArrayList<HashMap<String, Object>> data;
    private Context context;
    /**
     * The list passed to the constructor, held by reference; both filtering paths read it to
     * rebuild data.
     */
    private ArrayList<HashMap<String, Object>> originalData;
    private LaneListFragment fragment;
    private final Object mLock = new Object();

    public LaneListAdapter(Context c, LaneListFragment f, ArrayList<HashMap<String, Object>> list)
    {
        context = c;
        originalData = list;
        fragment = f;
        // The first row set already follows the fragment's current watch option.
        data = filterData(f.isWatchChecked());
        showEmptyView();
    }

    /**
     * Returns originalData itself when it is null or empty, and otherwise returns a new list. For
     * example, with the watch option checked and watchedCount values 2, 0 and 1, the result holds
     * the first and third entries.
     */
    public ArrayList<HashMap<String, Object>> filterData(boolean watchlistChecked)
    {
        if (originalData == null || originalData.size() == 0)
            return originalData;

        ArrayList<HashMap<String, Object>> filteredData = new ArrayList<>();
        for (HashMap<String, Object> keyValuePair : originalData)
        {
            if (watchlistChecked)
            {
                // watchedCount must be stored as an Integer, because the cast unboxes it and fails
                // on a missing value.
                int watchedCount = (int) keyValuePair.get("watchedCount");
                if (watchedCount == 0)
                    continue;
            }

            filteredData.add(keyValuePair);
        }

        return filteredData;
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh = null;

        if(convertView != null && convertView.getTag().equals(vh))
        {
            vh = (ViewHolder) convertView.getTag();
            appendVehicleCount(vh,convertView,position);

        vh.imageUri.setImageResource((int) data.get(position).get("ImageUri"));
            vh.title.setText((String) data.get(position).get("Title"));
            vh.subtitle.setText((String) data.get(position).get("Subtitle"));

            vh.title.setTextColor(context.getResources().getColor(StyleUtil.getGeneralColor()));
        }
        else
        {
            // A new row is inflated without a parent and then tagged with its holder.
            convertView = LayoutInflater.from(context).inflate(R.layout.lane_item, null);
            vh = new ViewHolder();
            // appendVehicleCount looks up only convertView's own children, so it does not depend
            // on the holder fields set below.
            appendVehicleCount(vh,convertView,position);

            vh.imageUri = (ImageView) convertView.findViewById(R.id.laneItemIcon);
            vh.title = (TextView) convertView.findViewById(R.id.laneItemTitle);
            vh.subtitle = (TextView) convertView.findViewById(R.id.laneItemSubtitle);

            convertView.setTag(vh);

            vh.imageUri.setImageResource((int) data.get(position).get("ImageUri"));
            vh.title.setText((String) data.get(position).get("Title"));
            vh.subtitle.setText((String) data.get(position).get("Subtitle"));

            vh.title.setTextColor(context.getResources().getColor(StyleUtil.getGeneralColor()));

            // Both listeners capture the position from this call.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The click passes the auction id as text, via toString.
                    loadVehicleList(data.get(position).get("AuctionID").toString());
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    // Returning false when there is no AuctionID leaves the long press unconsumed.
                    if (data.get(position).get("AuctionID") == null)
                        return false;

                    Bundle args = new Bundle();
                    // Unlike the click handler, this path casts AuctionID to int, so the id must
                    // be stored as an Integer; LaneConsignorsInfoFragment reads it back under the
                    // same key.
                    args.putInt("auctionId", (int)data.get(position).get("AuctionID"));

                    LaneConsignorsInfoFragment laneConsignorsInfoFragment = new LaneConsignorsInfoFragment();
                    laneConsignorsInfoFragment.setArguments(args);
                    fragment.appendToNavigator(laneConsignorsInfoFragment, false);
                    return true;
                }
            });
        }
        return convertView;
    }

    private void loadVehicleList(String auctionId)
    {
        VehicleListFragment f = new VehicleListFragment();
        Bundle b = new Bundle();
        // VehicleListFragment receives a one-element sale id array and "laneList" as its origin
        // marker.
        String[] saleIdList = {auctionId};
        b.putStringArray("saleIdList", saleIdList);
        b.putString("comeFrom", "laneList");
        f.setArguments(b);
        fragment.appendToNavigator(f, false);
    }

    /**
     * Fills a row's count badges. A layout without the counts container is left unchanged, and
     * when the functionality flag is off the container is set to GONE. Otherwise both counts are
     * looked up for the row's auction: a zero count hides its text and icon, a nonzero count
     * appears in parentheses, so 3 becomes "(3)", and the container is hidden only when both
     * counts are zero.
     */
    private void appendVehicleCount(LaneListAdapter.ViewHolder viewHolder, View convertView, int position)
    {
        LinearLayout vehicleCountsContainer = (LinearLayout) convertView.findViewById(R.id.vehicleCountsContainer);

        if(vehicleCountsContainer == null)
        {
            return;
        }

        if (!FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_vehicle_count))
        {
            vehicleCountsContainer.setVisibility(View.GONE);
            return;
        }

        String auctionId =  data.get(position).get("AuctionID").toString();

        // false gives the count shown beside the watch-list icon, and true gives the one shown
        // beside the autobid icon.
        int watchListCount = WatchList.getWatchListCountLane(auctionId, false);
        int watchListCountWithAutobid = WatchList.getWatchListCountLane(auctionId, true);

        viewHolder.autobid_count = (TextView) convertView.findViewById(R.id.autobid_count);
        viewHolder.watchlist_count = (TextView) convertView.findViewById(R.id.watchlist_count);
        viewHolder.autobid_count_icon = (ImageView) convertView.findViewById(R.id.autobid_count_icon);
        viewHolder.watchlist_count_icon = (ImageView) convertView.findViewById(R.id.watchlist_count_icon);

        if(watchListCount == 0)
        {
            viewHolder.watchlist_count.setVisibility(View.INVISIBLE);
            viewHolder.watchlist_count_icon.setVisibility(View.INVISIBLE);
        }
        else
        {
            viewHolder.watchlist_count.setText("(" + String.valueOf(watchListCount) + ")");
            CommonUtil.loadSvgFromRaw(viewHolder.watchlist_count_icon, R.raw.mini_onwatchlist);
        }

        if(watchListCountWithAutobid == 0)
        {
            viewHolder.autobid_count.setVisibility(View.INVISIBLE);
            viewHolder.autobid_count_icon.setVisibility(View.INVISIBLE);
        }
        else
        {
            viewHolder.autobid_count.setText("(" + String.valueOf(watchListCountWithAutobid + ")"));
            CommonUtil.loadSvgFromRaw(viewHolder.autobid_count_icon, R.raw.mini_autobid);
        }

        // INVISIBLE keeps the container's space in the row, unlike the GONE used when the feature
        // is off.
        if (watchListCount == 0 && watchListCountWithAutobid == 0)
        {
            vehicleCountsContainer.setVisibility(View.INVISIBLE);
        }
        else
        {
            vehicleCountsContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Filter getFilter()
    {
        // A new Filter is built on each call; it ignores the constraint text, and only the watch
        // option decides which entries pass.
        return new Filter()
        {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Filter calls publishResults on the UI thread, so data is only replaced there.
                data = (ArrayList<HashMap<String, Object>>) results.values;
                showEmptyView();
                // A nonempty result notifies a data change and an empty one invalidates the data
                // set; either path leaves hideKeyboard false.
                if (results.count > 0)
                {
                    notifyDataSetChanged();
                    fragment.hideKeyboard = false;

                }
                else
                {
                    notifyDataSetInvalidated();
                    if (fragment.hideKeyboard)
                    {
                        fragment.hideKeyboard = false;
                    }
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                // Runs on the Filter's worker thread and applies the same rule as filterData,
                // using the fragment's watch option as it is at that moment.
                FilterResults results = new FilterResults();
                if (originalData == null)
                {
                    synchronized (mLock)
                    {
                    }
                }

                ArrayList<HashMap<String, Object>> values = originalData;

                ArrayList<HashMap<String, Object>> newValues = new ArrayList<>();
                for (HashMap<String, Object> keyValuePair : values)
                {
                    if (fragment.isWatchChecked())
                    {
                        int watchedCount = (int) keyValuePair.get("watchedCount");
                        if (watchedCount == 0)
                            continue;
                    }

                    newValues.add(keyValuePair);
                }

                results.values = newValues;
                results.count = newValues.size();

                return results;
            }
        };
    }

    /**
     * The empty-list message appears only when the watch option is checked and there are no rows;
     * in every other case the text is cleared.
     */
    private void showEmptyView()
    {
        if (fragment.isWatchChecked() && (data == null || data.size() == 0))
            fragment.setEmptyViewText(context.getResources().getString(R.string.runlist_empty_watches));
        else
            fragment.setEmptyViewText("");
    }
}
