/*
 * Binds upcoming live lots to RecyclerView rows and passes row taps and swipes to the bidding
 * screen's listener. updateUpcomingVehicles swaps in a new list and redraws. onBindViewHolder
 * builds each row's title for the user type and sets its purchase-status icon, watch background
 * and alternating top margin. One SwipeDetector is shared as the touch listener of every row and
 * records the gesture of the current touch. Each row's click listener reads that record to decide
 * between a swipe and a tap.
 */
package com.quarero.modules.livesale;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.R;
import com.quarero.datastructures.lists.LiveLot;
import com.quarero.datastructures.lists.WatchList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.DateTimeUtil;
import com.quarero.supports.utilities.Log;

import java.util.List;

public class UpcomingVehiclesAdapter extends RecyclerView.Adapter<UpcomingVehiclesAdapter.ViewHolder> {
    /**
     * Optional; while it is null, taps and swipes on rows do nothing.
     */
    private UpcomingVehiclesFragment.OnBiddingScreenInteractionListener biddingScreenInteractionListener;
    private List<LiveLot> upcomingVehicles;
    /**
     * One detector for all rows. Its state is the last gesture seen on any row, which the click
     * handler reads at the end of the same touch.
     */
    private SwipeDetector swipeDetector = new SwipeDetector();

    public void setBiddingScreenInteractionListener(UpcomingVehiclesFragment.OnBiddingScreenInteractionListener biddingScreenInteractionListener) {
        this.biddingScreenInteractionListener = biddingScreenInteractionListener;
    }

    /**
     * The list is kept by reference, and every row is redrawn.
     */
    protected void updateUpcomingVehicles(List<LiveLot> upcomingVehicles) {
        this.upcomingVehicles = upcomingVehicles;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_upcoming_vehicles_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = upcomingVehicles.get(position);
        // The lot id is captured at bind time, so a click reports the lot this row was last bound
        // to.
        holder.vehicleId = holder.mItem.getLotID();

        CommonUtil.loadImage(holder.mView.getContext().getString(R.string.url_thumb_image_request), holder.mItem.getPhotos(), holder.vehicleIcon, null, null);

        String vehicleName;
        // The title prefix depends on the user type. For run 12, a 2015 Ford Focus reads "Run#12
        // 2015 Ford Focus" for Adesa and "Run #12 2015 Ford Focus" for Adesa public. Org "10075"
        // gets "Lot #12" with the year passed through DateTimeUtil.parseYearMonthString, and
        // everyone else gets "Lot #12 2015 Ford Focus".
        if (User.getUser().isAdesa()) {
            vehicleName = "Run#" + holder.mItem.getRun_num() + " " + holder.mItem.getYear() + " " + holder.mItem.getMake() + " " + holder.mItem.getModel();
        }
        else if (User.getUser().isAdesaPublic()) {
            vehicleName = "Run #" + holder.mItem.getRun_num() + " " + holder.mItem.getYear() + " " + holder.mItem.getMake() + " " + holder.mItem.getModel();
        }
        else if (User.getUser().getOrgId().equals("10075")) {
            vehicleName = "Lot #" + holder.mItem.getRun_num() + " " + DateTimeUtil.parseYearMonthString(holder.mItem.getYear()) + " " + holder.mItem.getMake() + " " + holder.mItem.getModel();
        }
        else {
            vehicleName = "Lot #" + holder.mItem.getRun_num() + " " + holder.mItem.getYear() + " " + holder.mItem.getMake() + " " + holder.mItem.getModel();
        }

        // A non-null series is appended after the model, separated by a space.
        if (holder.mItem.getSeries() != null) {
            vehicleName = vehicleName + " " + holder.mItem.getSeries();
        }

        holder.vehicleTitle.setText(vehicleName);

        setPurchaseStatus(holder.mItem,holder.purchaseStatus);

        // Both branches set a color, so a recycled row never keeps the gray of a previously
        // watched lot.
        if (WatchList.isWatch(holder.mItem.getLotID())) {
            holder.mView.setBackgroundColor(Color.LTGRAY);
        }
        else {
            holder.mView.setBackgroundColor(holder.mView.getResources().getColor(R.color.white));
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.mView.getLayoutParams();
        // Odd positions get a 2dp top margin and even ones are reset to 0, so recycled rows don't
        // keep a stale margin; position 3 gets 2dp and position 4 gets 0.
        if (position % 2 != 0) {
            params.topMargin = CommonUtil.dpToPx(2);
            holder.mView.setLayoutParams(params);
        } else {
            params.topMargin = 0;
            holder.mView.setLayoutParams(params);
        }

        holder.mView.setOnTouchListener(swipeDetector);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UpcomingVehiclesAdapter.this.biddingScreenInteractionListener != null) {
                    // A detected swipe forwards only the right-to-left direction, and other swipe
                    // directions are dropped. A touch with no swipe counts as a tap and sends the
                    // lot id.
                    if (swipeDetector.swipeDetected()) {
                        if (swipeDetector.getAction() == Action.RL) {
                            UpcomingVehiclesAdapter.this.biddingScreenInteractionListener.onUpcomingVehicleSwipe();
                        }
                    }
                    else {
                        UpcomingVehiclesAdapter.this.biddingScreenInteractionListener.onUpcomingVehicleClick(holder.vehicleId);
                    }
                }
            }
        });
    }

    private void setPurchaseStatus(LiveLot liveLot,ImageView checkIcon) {
        // A null lot or null icon view leaves the row untouched. Only SOLD, PASSED and IFDEAL map
        // to an icon; any other status, or none, clears the image so a recycled row shows no stale
        // icon.
        if (liveLot != null && checkIcon != null) {
            if (liveLot.getPurchasestatus() != null) {
                Log.i(getClass().getName(), "Upcoming vehicle(" + liveLot.getLotID() + ") status is: " + liveLot.getPurchasestatus());
                if (liveLot.getPurchasestatus().equals("SOLD")) {
                    checkIcon.setImageResource(R.drawable.sold64);
                } else if (liveLot.getPurchasestatus().equals("PASSED")) {
                    checkIcon.setImageResource(R.drawable.pass64);
                } else if (liveLot.getPurchasestatus().equals("IFDEAL")) {
                    checkIcon.setImageResource(R.drawable.if64);
                } else {
                    checkIcon.setImageResource(0); //clear the image
                }
            } else {
                checkIcon.setImageResource(0); //clear the image
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports no rows, so rows are not bound before the first update.
        return upcomingVehicles == null ? 0 : upcomingVehicles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView vehicleIcon;
        public final TextView vehicleTitle;
        public final ImageView purchaseStatus;
        public LiveLot mItem;
        public String vehicleId;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            vehicleIcon =  (ImageView) view.findViewById(R.id.vehicleIcon);
            vehicleTitle = (TextView) view.findViewById(R.id.vehicleTitle);
            purchaseStatus = (ImageView) view.findViewById(R.id.purchaseStatus);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + vehicleTitle.getText() + "'";
        }
    }

    private class SwipeDetector implements View.OnTouchListener {
        /**
         * Travel in event coordinates, in pixels, that one axis must strictly exceed to count as a
         * swipe.
         */
        private static final int MIN_DISTANCE = 100;
        private Action mSwipeDetected = Action.None;
        private float downX, downY, upX, upY;

        public boolean swipeDetected() {
            return mSwipeDetected != Action.None;
        }

        public Action getAction() {
            return mSwipeDetected;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = false;
            // ACTION_DOWN records the start, resets the gesture and returns false, so the view
            // keeps handling the press. ACTION_MOVE tests horizontal travel before vertical
            // travel. Because deltaX is start minus current, a positive value means the finger
            // moved left: a down at x 300 and a move to 150 give 150, which is over 100, so RL.
            // Horizontal swipes and short moves return true, while vertical swipes return false.
            // ACTION_UP and every other action fall through with false, so the view's own handling
            // runs, and that is where the click listener reads mSwipeDetected.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    mSwipeDetected = Action.None;
                    result = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    upX = event.getX();
                    upY = event.getY();

                    float deltaX = downX - upX;
                    float deltaY = downY - upY;

                    if (Math.abs(deltaX) > MIN_DISTANCE) {
                        // left or right
                        if (deltaX < 0) {
                            Log.i(getClass().getName(), "Swipe Left to Right");
                            mSwipeDetected = Action.LR;
                            result = true;
                            break;
                        }
                        if (deltaX > 0) {
                            Log.i(getClass().getName(), "Swipe Right to Left");
                            mSwipeDetected = Action.RL;
                            result = true;
                            break;
                        }
                    } else if (Math.abs(deltaY) > MIN_DISTANCE) {
                        // top or down
                        if (deltaY < 0) {
                            Log.i(getClass().getName(), "Swipe Top to Bottom");
                            mSwipeDetected = Action.TB;
                            result = false;
                            break;
                        }
                        if (deltaY > 0) {
                            Log.i(getClass().getName(), "Swipe Bottom to Top");
                            mSwipeDetected = Action.BT;
                            result = false;
                            break;
                        }
                    }
                    result = true;
                    break;
                }
            }
            return result;
        }
    }

    private enum Action {
        LR, // Left to Right
        RL, // Right to Left
        TB, // Top to bottom
        BT, // Bottom to Top
        None // when no action was detected
    }
}
