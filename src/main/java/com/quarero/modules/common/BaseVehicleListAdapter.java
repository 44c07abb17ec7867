/*
 * Feeds a list view with vehicle rows grouped under header rows that can be expanded or collapsed,
 * and handles the swipe-to-reveal actions on each vehicle row. The filter turns the raw vehicle
 * list into a flat list of header and item objects, using the fragment's factory and
 * GroupSortUtil. publishResults stores that list in vehicleListParsed, and every position-based
 * method reads from it. The host fragment supplies layouts, view holders, grouping settings and
 * feature flags, and it receives click and parse callbacks. One shared swipe listener tracks which
 * layouts are open so that opening one closes the others. When a row opens, the listener asks the
 * server for AutoBid and notes status and colours that row's icons from the answers.
 */
package com.quarero.modules.common;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.quarero.R;
import com.quarero.custom_widget.ViewHeaderHolder;
import com.quarero.custom_widget.ViewVehicleHolder;
import com.quarero.datastructures.lists.MultiDealerList;
import com.quarero.datastructures.lists.ProxyBidList;
import com.quarero.datastructures.lists.Vehicle;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.runlist.VehicleRow;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.GroupSortUtil;
import com.quarero.supports.utilities.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Adapter for the vehicle list.  It supports (1) grouping and sorting (2) filtering and (3) header and item rows.
 */
public class BaseVehicleListAdapter extends BaseAdapter implements Filterable {
    /**
     * The activity taken from the fragment at construction, used only to inflate row layouts.
     */
    protected Context context;

    /**
     * The source vehicles as passed in. This class never changes the list; it re-reads it on each
     * filter pass and searches it in getVehicleById.
     */
    protected ArrayList<Vehicle> vehicleListOri;
    /**
     * The flat display list of header and item rows built by the filter. Its indexes are the
     * adapter positions. It stays null until the first filter result is published.
     */
    protected ArrayList<VehicleGrouppFilterObject> vehicleListParsed;

    // Swipe layouts that are currently open.
    private ArrayList<SwipeLayout> openSwipeLayoutList = new ArrayList<>();
    /**
     * A single listener instance is attached to every inflated swipe layout, so all rows share the
     * open-layout bookkeeping.
     */
    private SwipeLayout.SwipeListener swipeListener = new CustomSwipeListener(this);
    /**
     * The host fragment that supplies layout ids, view holders, group type, tab index and feature
     * flags, and that receives row clicks and parse results.
     */
    protected BaseVehicleListFragment fragmentContext;

    /**
     * getActivity is read here, so context is null if the fragment is not yet attached. getCount
     * returns 0 until getFilter().filter(...) has published a result.
     */
    public BaseVehicleListAdapter(BaseVehicleListFragment fragmentContext, ArrayList<Vehicle> vehicleListOri) {
        super();
        this.fragmentContext = fragmentContext;
        this.context = fragmentContext.getActivity();
        this.vehicleListOri = vehicleListOri;
    }

    /**
     * For a given index, expand or collapse a group of list items.
     *
     * @param indexOfGivenHeaderItem index of the header item.
     */
    public void expandOrCollapse(int indexOfGivenHeaderItem) {
        // Nothing happens when the list is null or empty, or when the index is out of range.
        // Example: for [H0, V1, V2, H3, V4] with index 0, H0 toggles to collapsed, V1 and V2 are
        // set to collapsed, and the walk stops at H3.
        if (this.vehicleListParsed != null && this.vehicleListParsed.size() != 0) {
            if (indexOfGivenHeaderItem >= 0 && indexOfGivenHeaderItem < this.vehicleListParsed.size()) {
                VehicleGrouppFilterObject headSelf = this.vehicleListParsed.get(indexOfGivenHeaderItem);
                // The header's new state is the one its items copy below, so it must be toggled
                // first.
                headSelf.setExpanded(!headSelf.isExpanded());

                // Each item row from the header down to the next header is set to the header's new
                // state.
                if (indexOfGivenHeaderItem + 1 < this.vehicleListParsed.size()) {
                    for (int i = indexOfGivenHeaderItem + 1; i < this.vehicleListParsed.size(); i++) {
                        VehicleGrouppFilterObject filterObject = this.vehicleListParsed.get(i);
                        if (filterObject.isHeader()) {
                            break;
                        } else {
                            filterObject.setExpanded(headSelf.isExpanded());
                        }
                    }
                }
                // Redraws the rows so that the changed expanded flags take effect through the
                // holders.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        // Reports 0 before the first filter result, so the list view asks for no rows.
        return (vehicleListParsed == null ? 0 : vehicleListParsed.size());
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position throws, as ArrayList.get does.
        return (vehicleListParsed == null ? null : vehicleListParsed.get(position));
    }

    @Override
    public long getItemId(int index) {
        // The id is just the position, so ids are not stable across filter passes.
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View returnedView = null;
        // This branch returns null.
        if (this.vehicleListParsed == null || this.vehicleListParsed.size() == 0 || position >= this.vehicleListParsed.size()) {
            // Normally this code can never be hit...
        } else {
            final VehicleGrouppFilterObject vehicleObject = vehicleListParsed.get(position);
            if (vehicleObject.isHeader()) {
                // A header row is inflated fresh on every call and convertView is ignored. The new
                // holder and the click listener therefore always carry the current header object
                // and position.
                convertView = LayoutInflater.from(context).inflate(fragmentContext.getHeaderResourceId(), null);
                final ViewHeaderHolder viewHeaderHolder = fragmentContext.createViewHeaderHolder(convertView, vehicleObject, position);
                convertView.setTag(viewHeaderHolder);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forwards the header's position to the fragment, then closes every open
                        // swipe; a null argument spares none.
                        fragmentContext.onHeaderItemClick(position);
                        closeSwipesExceptSelf(null);
                    }
                });
                returnedView = convertView;
            } else {
                // A view is reused only when its tag is a vehicle holder. A recycled header view
                // fails this test, and a new item view is inflated instead.
                if (convertView != null && convertView.getTag() instanceof ViewVehicleHolder) {
                    Log.i(getClass().getName(), "ConvertView to be re-used.");
                    ViewVehicleHolder viewVehicleHolder = (ViewVehicleHolder) convertView.getTag();
                    // Rebinds the existing holder and view to the vehicle now at this position.
                    viewVehicleHolder.appendVehicle(this.fragmentContext, convertView, vehicleObject);
                } else {
                    convertView = LayoutInflater.from(context).inflate(fragmentContext.getVehicleItemResourceId(), null);
                    ViewVehicleHolder viewVehicleHolder = fragmentContext.createViewVehicleHolder(convertView, vehicleObject);
                    convertView.setTag(viewVehicleHolder);

                    // The swipe listener is added only when the view is first inflated. Recycled
                    // views keep it, so each layout gets it once.
                    SwipeLayout currentSwipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipeLayout);
                    if (currentSwipeLayout != null) {
                        currentSwipeLayout.addSwipeListener(this.swipeListener);
                    }
                }

                // OnScrollChangeListener needs API 23. Each item bind replaces the list view's
                // listener, and any scroll then closes all open swipes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    fragmentContext.getListView().setOnScrollChangeListener(new View.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            closeSwipesExceptSelf(null);
                        }
                    });
                }

                returnedView = convertView;
            }
        }
        return returnedView;
    }

    // Keeps only the most recently opened swipe layout open; the others are forced to close.
    private static class CustomSwipeListener implements SwipeLayout.SwipeListener {
        /**
         * Held weakly so the listener, which row views keep, does not keep the adapter alive.
         * Every callback does nothing once the adapter is gone.
         */
        private WeakReference<BaseVehicleListAdapter> weakReference;

        public CustomSwipeListener(BaseVehicleListAdapter baseVehicleListAdapter) {
            weakReference = new WeakReference<>(baseVehicleListAdapter);
        }

        @Override
        public void onStartOpen(SwipeLayout swipeLayout) {
            // Closes every other open layout before this one finishes opening.
            if (weakReference != null && weakReference.get() != null) {
                weakReference.get().closeSwipesExceptSelf(swipeLayout);
            }
        }

        @Override
        public void onOpen(SwipeLayout swipeLayout) {
            if (weakReference != null && weakReference.get() != null) {
                // The work runs only on the first open of a layout that is not yet recorded; a
                // layout already in the list is ignored.
                if (!weakReference.get().openSwipeLayoutList.contains(swipeLayout)) {
                    weakReference.get().openSwipeLayoutList.add(swipeLayout);
                    Log.i(getClass().getName(), "onOpen");

                    // The hidden text view holds the id of the vehicle this row is bound to now.
                    // It is read before the asynchronous calls so that their answers can check the
                    // row was not rebound meanwhile.
                    final TextView vehicleIdHidden = CommonUtil.findChildViewById(swipeLayout, R.id.vehicleIdHidden, TextView.class);
                    final String vehicleId = vehicleIdHidden.getText().toString();
                    if (weakReference.get().fragmentContext.isAutobidIconEnable()) {
                        final ImageView swipeIconAutobid = CommonUtil.findChildViewById(swipeLayout, R.id.swipeIconAutobid, ImageView.class);
                        if (vehicleIdHidden == null || swipeIconAutobid == null) {
                            // Either the vehicle id hidden TextView or the AutoBid icon is missing, so nothing is done.
                            return;
                        }
                        // The icon is shown disabled and grey until the server answers. It stays
                        // that way if the request fails or the user may not buy.
                        swipeIconAutobid.setEnabled(false);
                        swipeIconAutobid.setImageResource(R.drawable.swipe_icon_autobid_disabled);

                        // A GONE icon means the holder hid AutoBid for this row, so no request is
                        // made.
                        if (swipeIconAutobid.getVisibility() == View.GONE) {
                            Log.i(getClass().getName(), "The AutoBid functionality is disabled or user doesn't have permission.");
                            return;
                        } else {
                            Log.i(getClass().getName(), "The vehicle id before calling AutoBid checking is:" + vehicleId);

                            // The answer arrives later in onReturn, by which time the row may have
                            // scrolled away or been rebound.
                            ServiceUtil.getProxyBidListSingle(vehicleId, "0", new RestHandler() {
                                @Override
                                public void onReturn(RestResult result) {
                                    if (result.isSuccess()) {
                                        if (weakReference != null && weakReference.get() != null) {
                                            // Non-buyers stay without permission. A buyer loses it
                                            // for a vehicle whose consignor MultiDealerList marks
                                            // as their own. A buyer keeps it when the vehicle is
                                            // not found in vehicleListOri.
                                            boolean buyPermission = User.getUser().isBuyer();
                                            if (buyPermission) {
                                                Vehicle vehicle = weakReference.get().getVehicleById(vehicleId);
                                                if (vehicle != null) {
                                                    if (MultiDealerList.getMultiDealerList().isOwnerForVehicle(vehicle.getConsignorid(), vehicle.getConsignor())) {
                                                        buyPermission = false;
                                                    } else {
                                                        buyPermission = true;
                                                    }
                                                }
                                            }
                                            if (buyPermission) {
                                                // The views are looked up again from the layout,
                                                // because the row may have been rebound since the
                                                // request was sent.
                                                final ImageView swipeIconAutobid = CommonUtil.findChildViewById(swipeLayout, R.id.swipeIconAutobid, ImageView.class);
                                                final TextView vehicleIdHidden = CommonUtil.findChildViewById(swipeLayout, R.id.vehicleIdHidden, TextView.class);

                                                if (swipeIconAutobid != null && vehicleIdHidden != null) {
                                                    String vehicleIdAfter = vehicleIdHidden.getText().toString();
                                                    Log.i(getClass().getName(), "The vehicle id after calling AutoBid checking is:" + vehicleIdAfter);
                                                    // Ensuring vehicle id before and after calling AutoBid is the same
                                                    if (vehicleId.equals(vehicleIdAfter)) {
                                                        Log.i(getClass().getName(), "The vehicle id is same, now will update the AutoBid button to enable");
                                                        // A non-null amount means an AutoBid is already set
                                                        // for this vehicle, which gives the orange icon;
                                                        // otherwise the icon is blue.
                                                        String autoBidAmount = ProxyBidList.getAutoBidAmount(vehicleId);
                                                        swipeIconAutobid.setEnabled(true);
                                                        // AutoBid has been set up, then it's enabled and is orange.
                                                        if (autoBidAmount != null) {
                                                            swipeIconAutobid.setImageResource(R.drawable.swipe_autobid_orange);
                                                        } else {
                                                            swipeIconAutobid.setImageResource(R.drawable.swipe_icon_autobid_blue);
                                                        }
                                                    } else {
                                                        // The row was recycled for another vehicle.
                                                        Log.i(getClass().getName(), "The vehicle id is different due to user scroll up/down which causes items be recycled.");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                    // Update the notes icons according to the user's notes for this vehicle.
                    ServiceUtil.getUserNotes(vehicleId, new RestHandler() {
                        @Override
                        protected void onReturn(RestResult result) {
                            // The notes request is sent whether or not the AutoBid icon is
                            // enabled, and its answer is checked against the same captured vehicle
                            // id.
                            if (weakReference != null && weakReference.get() != null) {
                                final ImageView swipeIconNotes = CommonUtil.findChildViewById(swipeLayout, R.id.swipeIconNotes, ImageView.class);
                                // A successful answer enables the icon. Any other result leaves it
                                // disabled with the disabled image.
                                if (result.isSuccess()) {
                                    swipeIconNotes.setEnabled(true);
                                    final ImageView miniIconNotes = CommonUtil.findChildViewById(swipeLayout, R.id.miniIconNotes, ImageView.class);
                                    final TextView vehicleIdHidden = CommonUtil.findChildViewById(swipeLayout, R.id.vehicleIdHidden, TextView.class);

                                    if (swipeIconNotes != null && vehicleIdHidden != null) {
                                        String vehicleIdAfter = vehicleIdHidden.getText().toString();
                                        // Icons are changed only if the row still shows the
                                        // vehicle the request was made for.
                                        if (vehicleId.equals(vehicleIdAfter)) {
                                            try {
                                                String responseString = result.getResultObject().toString();
                                                // An empty response body means the user has no note
                                                // for this vehicle, so the new-note icons are shown.
                                                // Any text means a note exists, so the view-note
                                                // icons are shown.
                                                if (responseString == null || responseString.equals("")) {
                                                    swipeIconNotes.setImageResource(R.drawable.new_note);
                                                    miniIconNotes.setImageResource(R.drawable.mini_note_none);
                                                } else {
                                                    if (responseString.contains(CommonUtil.ENTER_KEY)) {
                                                        // Line breaks are stripped only from the copy
                                                        // written to the log; the icons do not depend on it.
                                                        responseString = responseString.replaceAll(CommonUtil.ENTER_KEY, "");
                                                    }
                                                    swipeIconNotes.setImageResource(R.drawable.view_note_new);
                                                    miniIconNotes.setImageResource(R.drawable.mini_note);
                                                }
                                                Log.i(getClass().getName(), "Notes Content: " + responseString);
                                            } catch (Exception e) {
                                                // Any exception here, for example from a null result
                                                // object, is logged and leaves the icons as they
                                                // were.
                                                Log.i(getClass().getName(), "Error");
                                            }
                                        }
                                    }
                                } else {
                                    // Any other case, the Notes Icon will be disabled.
                                    swipeIconNotes.setEnabled(false);
                                    swipeIconNotes.setImageResource(R.drawable.view_note_new_disabled);
                                }
                            }
                        }
                    });
                }
            }
        }

        /**
         * Nothing is done when closing starts; the cleanup happens in onClose.
         */
        @Override
        public void onStartClose(SwipeLayout swipeLayout) {

        }

        @Override
        public void onClose(SwipeLayout swipeLayout) {
            // Returns at once if the adapter has been collected.
            if (weakReference == null || weakReference.get() == null) {
                return;
            }
            // Only a layout still recorded as open is reset. A layout already dropped from the
            // list, for example by closeSwipesExceptSelf clearing it, is ignored here.
            if (weakReference.get().openSwipeLayoutList.contains(swipeLayout)) {
                weakReference.get().openSwipeLayoutList.remove(swipeLayout);
                // The icons go back to their inactive look, so the next open starts disabled until
                // the server answers again.
                if (weakReference.get().fragmentContext.isAutobidIconEnable()) {
                    final ImageView swipeIconAutobid = CommonUtil.findChildViewById(swipeLayout, R.id.swipeIconAutobid, ImageView.class);
                    if (swipeIconAutobid != null) {
                        Log.i(getClass().getName(), "Set AutoBid icon to disabled one.");
                        swipeIconAutobid.setImageResource(R.drawable.swipe_icon_autobid_disabled);
                    }
                }
                if (weakReference.get().fragmentContext.isNoteIconEnable()) {
                    final ImageView swipeIconNotes = CommonUtil.findChildViewById(swipeLayout, R.id.swipeIconNotes, ImageView.class);
                    if (swipeIconNotes != null) {
                        swipeIconNotes.setImageResource(R.drawable.new_note);
                    }
                }
                Log.i(getClass().getName(), "onClose");
            }
        }

        /**
         * Swipe progress is not tracked.
         */
        @Override
        public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {

        }

        /**
         * Releasing a swipe needs no handling.
         */
        @Override
        public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {

        }
    }

    /**
     * Closes every recorded layout except speical; a null speical closes all of them. Afterwards
     * the list holds only speical, and only if it was already recorded. Example: with [A, B] and
     * speical B, A is closed and the list becomes [B]. With speical C, A and B are closed and the
     * list becomes empty, and onOpen adds C later.
     */
    protected void closeSwipesExceptSelf(SwipeLayout speical) {
        if (this.openSwipeLayoutList.size() != 0) {
            for (SwipeLayout swipeLayout : this.openSwipeLayoutList) {
                if (speical != null && swipeLayout == speical) {
                    continue;
                }
                swipeLayout.close();
            }
            // The membership check is done before clearing, so that speical is kept only if it was
            // really open.
            boolean exist = false;
            if (speical != null) {
                if (this.openSwipeLayoutList.contains(speical)) {
                    exist = true;
                }
            }
            this.openSwipeLayoutList.clear();
            if (exist) {
                this.openSwipeLayoutList.add(speical);
            }
        }
    }

    /**
     * Searches the unfiltered source list and returns the first vehicle whose vehId equals the
     * given id. It returns null when the list or the id is null, or when nothing matches.
     */
    protected Vehicle getVehicleById(String vehicleId) {
        if (this.vehicleListOri != null && vehicleId != null) {
            for (Vehicle vehicle : this.vehicleListOri) {
                if (vehicle.getVehId() != null && vehicle.getVehId().equals(vehicleId)) {
                    return vehicle;
                }
            }
        }
        return null;
    }

    /**
     * The position counts header rows, as adapter positions do. Null is returned for a negative or
     * out-of-range position, or when no list has been published yet.
     */
    public String getVehicleIdByPosition(int position) {
        String vehId = null;
        if (position >= 0) {
            if (this.vehicleListParsed != null) {
                if (position < this.vehicleListParsed.size()) {
                    vehId = this.vehicleListParsed.get(position).getVehicle().getVehId();
                }
            }
        }
        return vehId;
    }

    /**
     * Header rows are skipped and conversions that give null are dropped. When the list is missing
     * or no rows remain, the result is null, not an empty array.
     */
    public VehicleRow[] getVehicleList() {
        VehicleRow[] vehicleList = null;
        if (this.vehicleListParsed != null) {
            ArrayList<VehicleRow> arrayVehicle = new ArrayList<>();
            for (VehicleGrouppFilterObject vehicleObject : this.vehicleListParsed) {
                if (vehicleObject.isHeader()) {
                    continue;
                }
                VehicleRow vehicleRow = vehicleObject.toVehicleRow();
                if (vehicleRow != null) {
                    arrayVehicle.add(vehicleRow);
                }
            }
            if (arrayVehicle.size() != 0) {
                vehicleList = arrayVehicle.toArray(new VehicleRow[arrayVehicle.size()]);
            }
        }
        return vehicleList;
    }

    /**
     * Returns the adapter position, headers included, of the first item whose run equals runId, or
     * -1 if none does. Example: for [H, V(run "12"), V(run "13")], "13" gives 2.
     */
    public int getVehicleIndex(String runId) {
        int index = -1;
        if (runId != null) {
            if (this.vehicleListParsed != null) {
                VehicleRow vehicleRow;
                for (int position = 0; position < this.vehicleListParsed.size(); position++) {
                    VehicleGrouppFilterObject vehicleObject = this.vehicleListParsed.get(position);
                    if (vehicleObject.isHeader()) {
                        continue;
                    }
                    vehicleRow = vehicleObject.toVehicleRow();
                    if (vehicleRow != null && vehicleRow.getRun().equals(runId)) {
                        return position;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Returns the live list, so a caller's changes affect what the adapter shows.
     */
    public ArrayList<VehicleGrouppFilterObject> getVehicleListParsed() {
        return vehicleListParsed;
    }

    /**
     * Looks up an object's previous expanded state in vehicleListParsed, which at filtering time
     * still holds the last published result. Headers are matched to headers by group name, and
     * items to items by vehId. It defaults to true when the list or object is null, the key is
     * missing, or nothing matches.
     */
    private boolean wasExpanded(VehicleGrouppFilterObject vehicleObject) {
        boolean expanded = true;
        // A do-while on false runs exactly once, so each break jumps straight to the default
        // return.
        do {
            if (this.vehicleListParsed == null) {
                break;
            }
            if (vehicleObject == null) {
                break;
            }
            Vehicle vehicle = null;
            if (vehicleObject.isHeader()) {
                if (vehicleObject.getGroupName() == null) {
                    break;
                }
            } else {
                vehicle = vehicleObject.getVehicle();
                if (vehicle == null) {
                    break;
                }
            }
            for (VehicleGrouppFilterObject filterObjectInner : this.vehicleListParsed) {
                if (vehicleObject.isHeader() && !filterObjectInner.isHeader()) {
                    continue;
                }
                if (!vehicleObject.isHeader() && filterObjectInner.isHeader()) {
                    continue;
                }
                if (vehicleObject.isHeader()) {
                    if (filterObjectInner.getGroupName() != null) {
                        // The only key factor is the groupName
                        if (vehicleObject.getGroupName().equals(filterObjectInner.getGroupName())) {
                            return filterObjectInner.isExpanded();
                        }
                    }
                } else {
                    Vehicle vehicleInner = filterObjectInner.getVehicle();
                    if (vehicleInner != null) {
                        // In this use case, the vehId is the key factor
                        if (vehicle.getVehId().equals(vehicleInner.getVehId())) {
                            return filterObjectInner.isExpanded();
                        }
                    }
                }
            }
        } while (Boolean.FALSE);
        return expanded;
    }

    /**
     * Wraps each source vehicle with the fragment's factory, then groups, sorts and filters the
     * objects through GroupSortUtil by group type, tab index and filter text. When asked, it also
     * restores each row's earlier expanded state.
     */
    private ArrayList<VehicleGrouppFilterObject> parseData(int groupType, int currentHostTabIndex, String filterText, boolean retainExpandStatus) {
        // Re-parse vehicle list according to the filteredText.
        ArrayList<VehicleGrouppFilterObject> vehicleListParsedNew = new ArrayList<>();
        if (vehicleListOri != null) {
            for (Vehicle vehicle : vehicleListOri) {
                VehicleGrouppFilterObject vehicleObject = this.fragmentContext.genVehicleGrouppFilterObject(vehicle);
                vehicleListParsedNew.add(vehicleObject);
            }
        }
        // The list GroupSortUtil returns replaces the built list. If it is null, the restore step
        // is skipped and null is returned.
        vehicleListParsedNew = GroupSortUtil.parseListData(vehicleListParsedNew, groupType, currentHostTabIndex, filterText);
        if (retainExpandStatus) {
            Log.i(getClass().getName(), "Back from other pages, now going to retain expand status");
            if (vehicleListParsedNew != null) {
                if (vehicleListParsedNew.size() > 0) {
                    for (VehicleGrouppFilterObject vehicleGrouppFilterObject : vehicleListParsedNew) {
                        // wasExpanded reads vehicleListParsed, so this step must run before
                        // publishResults replaces that list with the new one.
                        vehicleGrouppFilterObject.setExpanded(this.wasExpanded(vehicleGrouppFilterObject));
                    }
                }
            }
        }
        return vehicleListParsedNew;
    }

    // The overridden filter class in the form of anonymous class.
    private Filter filter = new MyFilter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filtering
            FilterResults filterResults = new FilterResults();
            String filteredText = null;
            if (constraint != null) {
                filteredText = constraint.toString();
            }
            ArrayList<VehicleGrouppFilterObject> vehicleListParsedNew = parseData(BaseVehicleListAdapter.this.fragmentContext.getGroupType(), fragmentContext.getCurrentHostTabIndex(), filteredText, isRetainExpandStatus());

            filterResults.values = vehicleListParsedNew;
            // The count comes from GroupSortUtil and is not simply the list size.
            filterResults.count = GroupSortUtil.getObjectCount(vehicleListParsedNew);

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            vehicleListParsed = (results.values == null ? null : (ArrayList<VehicleGrouppFilterObject>) results.values);
            BaseVehicleListAdapter.this.fragmentContext.onVehicleParsed(results.count, vehicleListParsed);
            if (results.count > 0) {
                notifyDataSetChanged();
                BaseVehicleListAdapter.this.fragmentContext.setSelectionVehicle();
            } else {
                notifyDataSetInvalidated();
            }

            if (BaseVehicleListAdapter.this.fragmentContext.isEmptyTextEnable()) {
                BaseVehicleListAdapter.this.fragmentContext.showEmptyText(results.count);
            }
        }
    };

    /**
     * Filter that carries a flag telling whether the expand status of the rows should be retained.
     */
    protected static abstract class MyFilter extends Filter {
        /**
         * Defaults to false, in which case rows keep whatever expanded state the factory and
         * GroupSortUtil give them.
         */
        private boolean retainExpandStatus = false;

        public boolean isRetainExpandStatus() {
            return retainExpandStatus;
        }

        public void setRetainExpandStatus(boolean retainExpandStatus) {
            this.retainExpandStatus = retainExpandStatus;
        }
    }

    /**
     * Returns the same filter instance on every call, so a retain flag set on it stays set for
     * later filter passes.
     */
    @Override
    public Filter getFilter() {
        return filter;
    }

}
