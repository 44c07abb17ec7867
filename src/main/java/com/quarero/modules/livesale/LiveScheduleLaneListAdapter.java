/*
 * Adapts a list of live sale lanes, each a map of string fields, to list rows. The constructor
 * keeps the full list in originalData and shows a copy in data. When the owning fragment's watch
 * option is checked, that copy drops lanes whose watched count is zero, and getFilter reapplies
 * the same rule later and swaps in the result. getView builds each row, choosing an icon from the
 * user type, the running state, the org and a mock-sale flag, and optionally showing watch and
 * autobid counts. loadBiddingScreen and loadConsignorsInfo take a position in data and hand
 * navigation back to the owning LiveScheduleLaneListFragment.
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
import com.quarero.modules.core.BaseActivity;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.FunctionalityUtil;
import com.quarero.supports.utilities.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveScheduleLaneListAdapter extends BaseAdapter implements Filterable {
    private Context context;

    private final Object mLock = new Object();
    /**
     * The rows currently shown; getCount, getItem and getView index into it, and publishResults
     * replaces it.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * The full list as passed in; it is not modified here, so every filter pass starts from all
     * lanes.
     */
    private ArrayList<HashMap<String, String>> originalData;
    private LiveScheduleLaneListFragment fragmentContext;

    /**
     * fragmentContext must be non-null, because isWatchChecked is called on it at once to build
     * the first filtered list.
     */
    public LiveScheduleLaneListAdapter(LiveScheduleLaneListFragment fragmentContext, Context context, ArrayList<HashMap<String, String>> data) {
        this.context = context;
        this.originalData = data;
        this.fragmentContext=fragmentContext;
        this.data = filterData(fragmentContext.isWatchChecked());
    }

    /**
     * Returns the same reference for a null or empty list; otherwise it returns a new list. For
     * example, with watch checked and watchedCount values "3", "0" and absent, only the first lane
     * is kept, since 0 is passed as the fallback count.
     */
    private ArrayList<HashMap<String, String>> filterData(boolean isWatchChecked) {
        if(originalData == null || originalData.size() == 0){
            return  originalData;
        }
        ArrayList<HashMap<String, String>> returnData = new ArrayList<HashMap<String, String>>();
        for(HashMap<String, String> valuePair : originalData){
            if(isWatchChecked) {
                int watchListCount = CommonUtil.parseToInt(valuePair.get("watchedCount"), 0);
                if (watchListCount == 0) {
                    continue;
                }
            }
            returnData.add(valuePair);
        }

        return returnData;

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
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = LayoutInflater.from(context).inflate(R.layout.live_schedule_lane_item, null);

        LiveScheduleLaneListAdapter.ViewHolder viewHolder = new LiveScheduleLaneListAdapter.ViewHolder();

        // Indy users get org-specific launcher icons; other users get icons that mark mock sales.
        if (User.getUser().isIndy()) {

            // "IsRunning" of "0" means closed: it uses the closed icon view with a static
            // background, and any other value takes the running branch with an animation. A
            // missing key throws.
            if(data.get(position).get("IsRunning").equals("0")) {
                viewHolder.imageUri = (ImageView) vi
                        .findViewById(R.id.live_schedule_lane_item_icon_closed);
                // Two specific org ids select their own icon; any other org falls back to the
                // default.
                if(User.getUser().getOrgId().equals("10075")) {
                    viewHolder.imageUri.setBackgroundResource(R.drawable.ic_launcher_pickles_pro);
                }
                else if(User.getUser().getOrgId().equals("10053")) {
                    viewHolder.imageUri.setBackgroundResource(R.drawable.ic_launcher_regal_pro);
                }
                else
                    viewHolder.imageUri.setBackgroundResource(R.drawable.ic_launcher_pro);
                viewHolder.imageUri.setVisibility(View.VISIBLE);
            } else{
                viewHolder.imageUri = (ImageView) vi
                        .findViewById(R.id.live_schedule_lane_item_icon);
                if(User.getUser().getOrgId().equals("10075")) {
                    viewHolder.imageUri.setBackgroundResource(R.drawable.ic_launcher_pickles_pro);
                }
                else if(User.getUser().getOrgId().equals("10053")) {
                    viewHolder.imageUri.setBackgroundResource(R.drawable.ic_launcher_regal_pro);
                }
                else if(User.getUser().isAdesaPublic()){
                    viewHolder.imageUri.setBackgroundResource(R.drawable.salelive_1);
                }
                else
                    viewHolder.imageUri.setBackgroundResource(R.drawable.ic_launcher_pro);
                viewHolder.imageUri.setVisibility(View.VISIBLE);
                // The cast expects the background set above to be an AnimationDrawable; start()
                // then runs its frames.
                AnimationDrawable frameAnimation = (AnimationDrawable) viewHolder.imageUri.getBackground();
                frameAnimation.start();
            }
        } else{
            String mockField = data.get(position).get("mockField");
            boolean isMockSale = false;
            // Only the exact value "1" marks a mock sale; null or any other value counts as a
            // regular sale.
            if(mockField != null && mockField.equals("1"))
                isMockSale = true;

            if(data.get(position).get("IsRunning").equals("0")) {
                viewHolder.imageUri = (ImageView) vi
                        .findViewById(R.id.live_schedule_lane_item_icon_closed);
                if(isMockSale) {
                    viewHolder.imageUri.setBackgroundResource(R.drawable.ic_mockls0);
                    Log.i(getClass().getName(), "IsRunning=0 mockField " + data.get(position).get("mockField"));
                } else
                    viewHolder.imageUri.setBackgroundResource(R.drawable.icon_anmi_1);
                viewHolder.imageUri.setVisibility(View.VISIBLE);
            } else{
                viewHolder.imageUri = (ImageView) vi
                        .findViewById(R.id.live_schedule_lane_item_icon);
                if(isMockSale) {
                    viewHolder.imageUri.setBackgroundResource(R.drawable.mockfield_icon_anim);
                    Log.i(getClass().getName(), "IsRunning=1 mockField " + data.get(position).get("mockField"));
                } else
                    viewHolder.imageUri.setBackgroundResource(R.drawable.salelist_icon_anim);
                viewHolder.imageUri.setVisibility(View.VISIBLE);
                AnimationDrawable frameAnimation = (AnimationDrawable) viewHolder.imageUri.getBackground();
                frameAnimation.start();
            }
        }

        viewHolder.title = (TextView) vi.findViewById(R.id.live_schedule_lane_item_title);
        viewHolder.subTitle = (TextView) vi
                .findViewById(R.id.live_schedule_lane_item_subtitle);
        LinearLayout vehicleCountsContainer = (LinearLayout) vi
                .findViewById(R.id.vehicleCountsContainer);
        // The counts area depends on a feature flag, and the container is null-checked because the
        // inflated layout may not include it.
        if(FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_vehicle_count)) {
            if(vehicleCountsContainer != null) {
                viewHolder.autobid_count_icon = (ImageView) vi
                        .findViewById(R.id.autobid_count_icon);
                viewHolder.watchlist_count_icon = (ImageView) vi
                        .findViewById(R.id.watchlist_count_icon);
                viewHolder.autobid_count = (TextView) vi.findViewById(R.id.autobid_count);
                viewHolder.watchlist_count = (TextView) vi.findViewById(R.id.watchlist_count);

                int watchListCount = CommonUtil.parseToInt(data.get(position).get("watchedCount"), 0);
                int watchListCountWithAutobid = CommonUtil.parseToInt(data.get(position).get("watchedCountAutoBid"), 0);
                // A zero count hides both text and icon with INVISIBLE, so the row keeps its
                // spacing; a count of 3 shows "(3)" with the watchlist icon loaded from an SVG
                // resource.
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
            }
        }else{
            if(vehicleCountsContainer != null) {
                // GONE removes the whole counts area from the layout when the feature is off.
                vehicleCountsContainer.setVisibility(View.GONE);
            }
        }
        vi.setTag(viewHolder);

        viewHolder.imageUri.setVisibility(View.VISIBLE);
        viewHolder.title
                .setText(data.get(position).get("Title"));
        viewHolder.subTitle.setText(data
                .get(position).get("SubTitle"));

        return vi;
    }

    /**
     * Holds the views of a lane row
     */
    static class ViewHolder {
        ImageView imageUri;
        TextView title;
        TextView subTitle;
        ImageView watchlist_count_icon;
        TextView watchlist_count;
        ImageView autobid_count_icon;
        TextView autobid_count;
    }

    public void loadBiddingScreen(final int position) {
        // Closed lanes ("IsRunning" of "0") are ignored. For others, the position is stored on the
        // host, which means context must be a BaseActivity, and then the lane's Id, SaleCaption
        // and PSIOptions are passed on with mode 1.
        if (!this.data.get(position).get("IsRunning").equals("0")) {

            ((BaseActivity) context).previousLanePosition = position;

            // Load to bidding screen
            this.fragmentContext.loadBiddingScreen(1,
                    data.get(position).get("Id"),
                    data.get(position).get("SaleCaption"),
                    data.get(position).get("PSIOptions"));

        }
    }

    // Load ConsignorsInfo Screen
    public void loadConsignorsInfo(final int position) {
        ConsignorsInfoFragment consignorsInfoFragment = new ConsignorsInfoFragment();
        Bundle bundle = new Bundle();
        // Integer.parseInt throws NumberFormatException if the lane's Id is not numeric.
        bundle.putInt("auctionId", Integer.parseInt(data.get(position).get("Id")));
        consignorsInfoFragment.setArguments(bundle);
        this.fragmentContext.appendToNavigator(consignorsInfoFragment, false);
    }

    /**
     * Filters the lanes; when the watch option is checked only lanes
     * with watched vehicles are kept. The constraint is ignored.
     */
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Android's Filter calls publishResults on the UI thread. An empty result
                // invalidates the list, while any other result just notifies it of the change.
                data = (ArrayList<HashMap<String, String>>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                // performFiltering runs on a worker thread and reads isWatchChecked when it runs,
                // so it picks up the option's latest state.
                ArrayList<HashMap<String, String>> values = originalData;
                ArrayList<HashMap<String, String>> returnData = new ArrayList<HashMap<String, String>>();
                for(HashMap<String, String> value : values){
                    if(fragmentContext.isWatchChecked()) {
                        int watchListCount = CommonUtil.parseToInt(value.get("watchedCount"), 0);
                        if(watchListCount == 0) {
                            continue;
                        }
                    }
                    returnData.add(value);
                }

                results.values = returnData;
                results.count = returnData.size();
                return results;
            }
        };
        return filter;
    }

}
