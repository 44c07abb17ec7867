/*
 * Binds one vehicle row of a list owned by a BaseVehicleListFragment. The constructor looks up the
 * row's child views once, adjusts the watch checkbox for the current user, then calls
 * appendVehicle to fill the views from a VehicleGrouppFilterObject. appendVehicle writes the text,
 * status images and thumbnail, and wires click, touch, check and swipe listeners. Those listeners
 * call back into the fragment for navigation, watch-list changes, notes and the autobid screen;
 * the method then applies the expanded or collapsed visibility. Much of what it reads is global
 * state: the current User, WatchList, ProxyBidList, MultiDealerList and DataManager notes.
 * Subclasses hook in through inializeExtraElement, which runs before the first bind, and
 * hideOrShow, which runs near the end of every bind.
 */
package com.quarero.custom_widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.quarero.R;
import com.quarero.datastructures.lists.MultiDealerList;
import com.quarero.datastructures.lists.ProxyBidList;
import com.quarero.datastructures.lists.WatchList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.AutoBidScreen;
import com.quarero.modules.common.BaseDialogFragment;
import com.quarero.modules.common.BaseVehicleListFragment;
import com.quarero.modules.common.NotesEditFragment;
import com.quarero.modules.common.VehicleGrouppFilterObject;
import com.quarero.supports.rest_client.DataManager;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.StyleUtil;

/**
 * Holds references to one row's views so each bind skips repeated findViewById calls; many lookups
 * can return null when a row layout lacks that view, which is why most uses below are
 * null-checked.
 */
public class ViewVehicleHolder {
    /**
     * Drawer container for the swipe icons; it is closed before a watch toggle and can have
     * swiping turned off entirely.
     */
    private SwipeLayout swipeLayout;
    private LinearLayout bottom_wrapper;
    /**
     * Receives the vehicle id as text in renderSwipeIcons.
     */
    private TextView vehicleIdHidden;
    private ImageView swipeIconNotes;
    private ImageView swipeIconAutobid;
    private ImageView swipeIconWatch;
    /**
     * Protected so subclasses can reach it; shows the purchase-status SVG chosen by
     * getPurchasestatusIcon.
     */
    protected ImageView miniIconTransaction;
    private ImageView miniIconNotes;
    private ImageView miniIconAutobid;
    private ImageView miniIconWatch;

    private RelativeLayout vehicleLayout;
    private ImageView vehicleIcon;
    private TextView vehicleInfo;
    private TextView vehicleInfoSubtitle;
    private CheckBox vehicleCheckbox;
    private ImageView purchaseStatus;

    private TextView vehicleTitle;
    private TextView vehicle_VIN;
    private TextView vehicle_ODO;
    private TextView vehicle_Color;
    private TextView vehicle_engineType;
    private TextView vehicle_Transmission;
    private TextView vehicle_Grade;
    private TextView vehicle_Consignor;
    private TextView autobidAmount;
    private TextView auctionLocation;
    private TextView lane_run_saleType;
    private TextView run_number;
    private TextView date_time;
    /**
     * Same fragment as the constructor argument; only openNotesEditDialog reads this field, while
     * the other methods take the fragment as a parameter.
     */
    private BaseVehicleListFragment fragmentContext;

    public ViewVehicleHolder(
            final Context context,
            final BaseVehicleListFragment fragmentContext,
            final View convertView,
            final VehicleGrouppFilterObject vehicleObject) {
        this.fragmentContext = fragmentContext;

        // Users for whom isIndy() is true get extra styling: the checkbox is disabled when their
        // role cannot watch, hidden when the fragment turns the watch checkbox off, the title is
        // tinted with the general style color and the checkbox background is themed.
        if (User.getUser().isIndy()) {
            final TextView itemTitleText = (TextView) convertView.findViewById(R.id.vehicleInfo);
            final CheckBox itemCheckBox = (CheckBox) convertView.findViewById(R.id.vehicleCheckBox);
            if (!User.getUser().userRole.isCanWatch() && itemCheckBox != null) {
                itemCheckBox.setEnabled(false);
            }
            if (!fragmentContext.isWatchCheckboxEnable() && itemCheckBox != null) {
                itemCheckBox.setVisibility(View.GONE);
            }
            itemTitleText.setTextColor(context.getResources().getColor(StyleUtil.getGeneralColor()));
            // Context.getDrawable(int) exists only from API 21 (Lollipop), so older devices keep
            // the default checkbox background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && itemCheckBox != null)
                itemCheckBox.setBackground(context.getDrawable(StyleUtil.getCheckboxStyle()));
        } else {
            // Other users only get the visibility rule; their checkbox stays enabled whatever
            // their watch role.
            final CheckBox itemCheckBox = (CheckBox) convertView.findViewById(R.id.vehicleCheckBox);
            if (!fragmentContext.isWatchCheckboxEnable() && itemCheckBox != null) {
                itemCheckBox.setVisibility(View.GONE);
            }
        }

        swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipeLayout);
        bottom_wrapper = (LinearLayout) convertView.findViewById(R.id.bottom_wrapper);
        vehicleIdHidden = (TextView) convertView.findViewById(R.id.vehicleIdHidden);
        swipeIconNotes = (ImageView) convertView.findViewById(R.id.swipeIconNotes);
        swipeIconAutobid = (ImageView) convertView.findViewById(R.id.swipeIconAutobid);
        swipeIconWatch = (ImageView) convertView.findViewById(R.id.swipeIconWatch);

        miniIconTransaction = (ImageView) convertView.findViewById(R.id.miniIconTransaction);
        miniIconNotes = (ImageView) convertView.findViewById(R.id.miniIconNotes);
        miniIconAutobid = (ImageView) convertView.findViewById(R.id.miniIconAutobid);
        miniIconWatch = (ImageView) convertView.findViewById(R.id.miniIconWatch);

        vehicleLayout = (RelativeLayout) convertView.findViewById(R.id.vehicle_item);
        vehicleIcon = (ImageView) convertView.findViewById(R.id.vehicleIcon);
        vehicleInfo = (TextView) convertView.findViewById(R.id.vehicleInfo);
        vehicleInfoSubtitle = (TextView) convertView.findViewById(R.id.vehicleInfoSubtitle);
        vehicleCheckbox = (CheckBox) convertView.findViewById(R.id.vehicleCheckBox);
        purchaseStatus = (ImageView) convertView.findViewById(R.id.purchaseStatus);
        // Visibility of the purchase-status image is fixed here from the fragment setting;
        // appendVehicle only swaps its image.
        if (purchaseStatus != null) {
            if (fragmentContext.showPurchaseStatus())
                purchaseStatus.setVisibility(View.VISIBLE);
            else
                purchaseStatus.setVisibility(View.GONE);
        }

        vehicleTitle = (TextView) convertView.findViewById(R.id.vehicleTitle);
        vehicle_VIN = (TextView) convertView.findViewById(R.id.vehicle_vin);
        vehicle_ODO = (TextView) convertView.findViewById(R.id.vehicle_odo);
        vehicle_Color = (TextView) convertView.findViewById(R.id.vehicle_color);
        vehicle_engineType = (TextView) convertView.findViewById(R.id.vehicle_engineType);
        vehicle_Transmission = (TextView) convertView.findViewById(R.id.vehicle_transmission);
        vehicle_Grade = (TextView) convertView.findViewById(R.id.vehcile_Autograde);
        vehicle_Consignor = (TextView) convertView.findViewById(R.id.vehicle_consignor);
        autobidAmount = (TextView) convertView.findViewById(R.id.autobidAmount);
        auctionLocation = (TextView) convertView.findViewById(R.id.auction_location);
        lane_run_saleType = (TextView) convertView.findViewById(R.id.lane_run_saleType);
        run_number = (TextView) convertView.findViewById(R.id.run_number);
        date_time = (TextView) convertView.findViewById(R.id.vehicle_date_time);

        // Subclass views are looked up before the first bind, so hideOrShow inside appendVehicle
        // can already use them.
        inializeExtraElement(convertView);
        appendVehicle(fragmentContext, convertView, vehicleObject);
    }

    /**
     * Fills every view from vehicleObject and sets every listener again; because set*Listener
     * replaces the previous listener, each call leaves only closures that capture the
     * vehicleObject passed to it.
     */
    public void appendVehicle(
            final BaseVehicleListFragment fragmentContext,
            final View convertView,
            final VehicleGrouppFilterObject vehicleObject) {
        // Looks the row container up again by the same id as vehicleLayout; a tap on it reports
        // the vehicle id to the fragment.
        RelativeLayout vehicleItemLayout = (RelativeLayout) convertView.findViewById(R.id.vehicle_item);
        vehicleItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentContext.onListItemClick(vehicleObject.getVehicle().getVehId());
            }
        });

        // The header line uses the title variant built with true, while vehicleTitle below uses
        // the false variant; both pass through CommonUtil.fromHtml so markup in the assembled text
        // is rendered.
        if (vehicleInfo != null)
            vehicleInfo.setText(CommonUtil.fromHtml(BaseVehicleListFragment.assembleVehicleTitle(true, vehicleObject)));

        if (vehicleInfoSubtitle != null)
            vehicleInfoSubtitle.setText(CommonUtil.fromHtml(fragmentContext.assembleVehicleSubTitle(vehicleObject)));

        // The checked state mirrors WatchList at bind time; this programmatic change is not a
        // press, so the change listener's isPressed guard keeps it from sending a watch request.
        if (vehicleCheckbox != null)
            vehicleCheckbox.setChecked(WatchList.isWatch(vehicleObject.getVehicle().getVehId()));

        // Maps the purchase status to a large badge, for example "SOLD" to sold64, "PASSED" to
        // pass64 and "IFDEAL" to if64; any other value or null sets resource 0, which clears the
        // image.
        if (purchaseStatus != null) {
            if (vehicleObject.getVehicle().getPurchasestatus() != null) {
                if (vehicleObject.getVehicle().getPurchasestatus().equals("SOLD")) {
                    purchaseStatus.setImageResource(R.drawable.sold64);
                } else if (vehicleObject.getVehicle().getPurchasestatus().equals("PASSED")) {
                    purchaseStatus.setImageResource(R.drawable.pass64);
                } else if (vehicleObject.getVehicle().getPurchasestatus().equals("IFDEAL")) {
                    purchaseStatus.setImageResource(R.drawable.if64);
                } else {
                    purchaseStatus.setImageResource(0);
                }
            } else {
                purchaseStatus.setImageResource(0);
            }
        }

        // setTextViewValue skips null views and null values, so a field whose getter returns null
        // keeps whatever text the view already had.
        setTextViewValue(vehicleTitle, CommonUtil.fromHtml(BaseVehicleListFragment.assembleVehicleTitle(false, vehicleObject)));
        setTextViewValue(vehicle_VIN, fragmentContext.getVehicleVIN(vehicleObject));
        setTextViewValue(vehicle_ODO, fragmentContext.getVehicleODO(vehicleObject));
        setTextViewValue(vehicle_Color, fragmentContext.getVehicleColor(vehicleObject));
        setTextViewValue(auctionLocation, BaseVehicleListFragment.getAuctionLocation(vehicleObject));
        setTextViewValue(vehicle_engineType, fragmentContext.getVehicleEngineAndTransmission(vehicleObject));
        setTextViewValue(vehicle_Transmission, fragmentContext.getVehicleTransmission(vehicleObject));
        setTextViewValue(vehicle_Grade, fragmentContext.getVehicleAutograde(vehicleObject));
        setTextViewValue(vehicle_Consignor, fragmentContext.getVehicleConsignor(vehicleObject));
        setTextViewValue(autobidAmount, fragmentContext.getAutobidAmount(vehicleObject));
        setTextViewValue(lane_run_saleType, CommonUtil.fromHtml(BaseVehicleListFragment.getLaneRunSaleType(vehicleObject)));
        setTextViewValue(run_number, fragmentContext.getRunNumber(vehicleObject));
        setTextViewValue(date_time, BaseVehicleListFragment.getAuctionDateTime(vehicleObject));

        // The thumbnail URL is built from a string resource template and the vehicle's photo link,
        // using the fragment's shared image loader and display options.
        CommonUtil.loadImage(
                fragmentContext.getActivity().getString(R.string.url_thumb_image_request),
                vehicleObject.getVehicle().getPhotoLink(),
                vehicleIcon,
                fragmentContext.getImageLoader(),
                fragmentContext.getImageOptions()
        );

        vehicleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag whose text is "Unknown" suppresses the viewer; a null tag or any other tag
                // opens it for this vehicle, with false as the second argument.
                if (v.getTag() == null || !v.getTag().toString().equals("Unknown")) {
                    fragmentContext.loadVehicleImageViewer(vehicleObject.getVehicle().getVehId(), false);
                }
            }
        });

        if (vehicleCheckbox != null) {
            // Swallow the press while the UI is locked, or when unchecking is blocked by an autobid
            vehicleCheckbox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    CompoundButton buttonView = (CompoundButton) v;

                    // Only ACTION_DOWN is inspected, and returning true consumes the gesture so
                    // the box never toggles. For example, a checked box on a vehicle where
                    // checkAutoBid returns true stays checked, while an unchecked box with the UI
                    // unlocked returns false and toggles normally.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (fragmentContext.isUiLock()) {
                            return true;
                        }
                        if (buttonView.isChecked()) {
                            return fragmentContext.checkAutoBid(vehicleObject.getVehicle().getVehId());
                        }
                    }
                    return false;
                }
            });

            vehicleCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isPressed() is true only for a user press, so setChecked calls made while
                    // binding do not add or remove watch-list entries.
                    if (buttonView.isPressed()) {
                        // Checking adds the vehicle to the watch list through the fragment and
                        // unchecking removes it; the checkbox already shows the new state before
                        // the server replies.
                        if (isChecked) {
                            fragmentContext.addVehicleToWatchList(vehicleObject.getVehicle(), new RestHandler() {
                                @Override
                                public void onReturn(RestResult result) {
                                    if (result.isSuccess()) {
                                    }
                                }
                            });
                        } else {
                            fragmentContext.deleteVehicleFromWatchList(vehicleObject.getVehicle(), new RestHandler() {
                                @Override
                                public void onReturn(RestResult result) {
                                    if (result.isSuccess()) {
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }


        // Rows are always shown unless the fragment is expandable, in which case the object's
        // expanded flag decides; a collapsed object in an expandable list gives false, hiding the
        // row content and dropping its border and padding.
        boolean visiable = true;
        if (fragmentContext.expandable()) {
            visiable = vehicleObject.isExpanded();
        }

        if (swipeLayout != null) {
            if (fragmentContext.isSwipeEnable()) {
                // Closes the drawer first, then toggles watch state only when checkAutoBid returns
                // false; the icons change only after a successful reply, so a failed request
                // leaves them showing the old state.
                View.OnClickListener watchOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swipeLayout.close();

                        if (!fragmentContext.checkAutoBid(vehicleObject.getVehicle().getVehId())) {
                            boolean isWatched = WatchList.isWatch(vehicleObject.getVehicle().getVehId());

                            if (!isWatched) {
                                fragmentContext.addVehicleToWatchList(vehicleObject.getVehicle(), new RestHandler() {
                                    @Override
                                    public void onReturn(RestResult result) {
                                        if (result.isSuccess()) {
                                            // After adding, the swipe icon offers removal and the
                                            // mini watch icon appears; INVISIBLE is used on
                                            // removal so the mini icon keeps its slot in the
                                            // layout.
                                            swipeIconWatch.setImageResource(R.drawable.remove_watchlist_new);
                                            if (miniIconWatch != null)
                                                miniIconWatch.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            } else {
                                fragmentContext.deleteVehicleFromWatchList(vehicleObject.getVehicle(), new RestHandler() {
                                    @Override
                                    public void onReturn(RestResult result) {
                                        if (result.isSuccess()) {
                                            swipeIconWatch.setImageResource(R.drawable.add_to_watch);
                                            if (miniIconWatch != null)
                                                miniIconWatch.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                });
                            }
                        }
                    }
                };

                if (swipeIconWatch != null) {
                    swipeIconWatch.setOnClickListener(watchOnClickListener);
                }

                if (swipeIconAutobid != null) {
                    swipeIconAutobid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The autobid screen receives the vehicle as a parcelable row,
                            // isAutoBid true only when ProxyBidList holds an amount, that amount
                            // or "0" when none, and the thumbnail link only when the vehicle has
                            // one.
                            AutoBidScreen autoBidFragment = new AutoBidScreen();
                            Bundle bundle = new Bundle();

                            bundle.putParcelable("vehicleInfo", vehicleObject.toVehicleRow());
                            String autoBidAmount = ProxyBidList.getAutoBidAmount(vehicleObject.getVehicle().getVehId());
                            bundle.putBoolean("isAutoBid", autoBidAmount != null);
                            bundle.putString("autoBidAmount", autoBidAmount != null ? autoBidAmount : "0");
                            if (vehicleObject.getVehicle().getPhotoLink() != null) {
                                bundle.putString("thumbNail", vehicleObject.getVehicle().getPhotoLink());
                            }
                            autoBidFragment.setArguments(bundle);

                            // The screen is pushed through the fragment's navigator with false as
                            // the second argument.
                            fragmentContext.appendToNavigator(autoBidFragment, false);
                        }
                    });
                }

                if (swipeIconNotes != null) {
                    swipeIconNotes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openNotesEditDialog(vehicleObject);
                        }
                    });
                }

                // When notes, autobid and watch icons are all disabled, renderSwipeIcons hides
                // every one of them, so swiping is turned off rather than revealing an empty
                // drawer.
                if (!fragmentContext.isNoteIconEnable() && !fragmentContext.isAutobidIconEnable() && !fragmentContext.isWatchIconEnable()) {
                    swipeLayout.setSwipeEnabled(false);
                }

                // The drawer gets a border only for visible rows; resource 0 removes any border.
                if (bottom_wrapper != null)
                    bottom_wrapper.setBackgroundResource(visiable ? R.drawable.vehicle_item_border : 0);

                renderSwipeIcons(visiable, fragmentContext, vehicleObject);
            } else {
                // With swipe disabled by the fragment, no swipe icon listeners are set and
                // renderSwipeIcons is not called.
                swipeLayout.setSwipeEnabled(false);
            }
        }

        // Mini icons are rendered whether or not swiping is enabled.
        renderMiniIcons(fragmentContext, vehicleObject);

        vehicleLayout.setVisibility(visiable ? View.VISIBLE : View.GONE);
        // Visible rows get 5 dp of padding on every side, converted to pixels; hidden rows get 0
        // so they take no space.
        int padding = visiable ? CommonUtil.dpToPx(5) : 0;
        vehicleLayout.setBackgroundResource(visiable ? R.drawable.vehicle_item_border : 0);
        vehicleLayout.setPadding(padding, padding, padding, padding);

        vehicleIcon.setVisibility(visiable ? View.VISIBLE : View.GONE);
        if (vehicleInfo != null)
            vehicleInfo.setVisibility(visiable ? View.VISIBLE : View.GONE);

        if (vehicleInfoSubtitle != null)
            vehicleInfoSubtitle.setVisibility(visiable ? View.VISIBLE : View.GONE);

        // The fragment's watch-checkbox setting wins over the expanded state: a disabled checkbox
        // stays GONE even on an expanded row.
        if (vehicleCheckbox != null) {
            if (fragmentContext.isWatchCheckboxEnable())
                vehicleCheckbox.setVisibility(visiable ? View.VISIBLE : View.GONE);
            else
                vehicleCheckbox.setVisibility(View.GONE);
        }

        // Subclass hook that runs after the base visibility is set, so it can override any of it.
        hideOrShow(fragmentContext, vehicleObject);

        // Rows whose run id equals the fragment's current run id are shaded light gray; setting
        // both branches means each bind overwrites whatever background the view had before.
        if (fragmentContext.getCurrentRunId() != null
                && fragmentContext.getCurrentRunId().equals(vehicleObject.getVehicle().getRunId())){
            convertView.setBackgroundColor(Color.LTGRAY);
        }else{
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Opens the notes editor for this vehicle under the tag "notes_dialog". A dialog already
     * holding that tag is dismissed and removed in the same transaction first, so repeated taps
     * replace it instead of stacking dialogs; show(ft, tag) adds the new dialog and commits the
     * transaction.
     */
    private void openNotesEditDialog(VehicleGrouppFilterObject vehicleObject) {
        FragmentTransaction ft = fragmentContext.getMainActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = fragmentContext.getMainActivity().getSupportFragmentManager().findFragmentByTag("notes_dialog");
        if (prev != null && prev instanceof BaseDialogFragment) {
            ((BaseDialogFragment) prev).dismiss();
            ft.remove(prev);
        }

        NotesEditFragment notesEditFragment = new NotesEditFragment();
        notesEditFragment.setVehicle(vehicleObject.getVehicle());
        notesEditFragment.show(ft, "notes_dialog");
    }

    /**
     * Spanned overload, used for text that came through fromHtml; it does nothing when the view or
     * the value is null.
     */
    private void setTextViewValue(TextView textView, Spanned spanned) {
        if (textView != null && spanned != null)
            textView.setText(spanned);
    }

    /**
     * String overload with the same null rules as the Spanned version.
     */
    private void setTextViewValue(TextView textView, String value) {
        if (textView != null && value != null)
            textView.setText(value);
    }

    /**
     * Sets image and visibility for each swipe icon: an enabled icon follows visiable and a
     * disabled icon is GONE. The watch icon's image reflects the current WatchList membership.
     */
    private void renderSwipeIcons(
            boolean visiable,
            BaseVehicleListFragment fragmentContext,
            VehicleGrouppFilterObject vehicleObject
    ) {
        // Returns without touching any view when either argument is null.
        if (fragmentContext == null || vehicleObject == null) return;

        // Stores the vehicle id as the hidden view's text.
        vehicleIdHidden.setText(vehicleObject.getVehicle().getVehId());

        if (swipeIconNotes != null) {
            if (fragmentContext.isNoteIconEnable()) {
                swipeIconNotes.setVisibility(visiable ? View.VISIBLE : View.GONE);
                swipeIconNotes.setImageResource(R.drawable.new_note);
            } else {
                swipeIconNotes.setVisibility(View.GONE);
            }
        }

        if (swipeIconWatch != null) {
            if (fragmentContext.isWatchIconEnable()) {
                swipeIconWatch.setVisibility(visiable ? View.VISIBLE : View.GONE);
                boolean isWatched = WatchList.isWatch(vehicleObject.getVehicle().getVehId());
                if (isWatched)
                    swipeIconWatch.setImageResource(R.drawable.remove_watchlist_new);
                else
                    swipeIconWatch.setImageResource(R.drawable.add_to_watch);
            } else {
                swipeIconWatch.setVisibility(View.GONE);
            }
        }

        if (swipeIconAutobid != null) {
            if (fragmentContext.isAutobidIconEnable()) {
                // The autobid swipe icon always gets the disabled-style drawable here, whatever
                // the vehicle's autobid state.
                swipeIconAutobid.setImageResource(R.drawable.swipe_icon_autobid_disabled);
                boolean buyPermission = User.getUser().isBuyer();
                if(buyPermission){
                    buyPermission = !MultiDealerList.getMultiDealerList().isOwnerForVehicle(vehicleObject.getVehicle().getConsignorid(), vehicleObject.getVehicle().getConsignor());
                }
                if(buyPermission) {
                    swipeIconAutobid.setVisibility(!visiable ? View.GONE : View.VISIBLE);
                }else{
                    swipeIconAutobid.setVisibility(!visiable ? View.GONE : View.VISIBLE);
                }
            } else {
                swipeIconAutobid.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the raw SVG resource for a mini purchase-status icon, or -1 as a sentinel. For
     * example, "PASSED" gives mini_passed, while null or an unlisted value such as "REFUND" gives
     * -1.
     */
    private int getPurchasestatusIcon(String purchasestatus) {
        int purchaseStatusIcon = -1;

        if (purchasestatus != null) {
            if (purchasestatus.equals("SOLD")) {
                purchaseStatusIcon = (R.raw.mini_sold);
            } else if (purchasestatus.equals("PASSED")) {
                purchaseStatusIcon = (R.raw.mini_passed);
            } else if (purchasestatus.equals("IFDEAL")) {
                purchaseStatusIcon = (R.raw.mini_ifdeal);
            }
        }
        return purchaseStatusIcon;
    }

    /**
     * Each mini icon is INVISIBLE rather than GONE when its feature is off or does not apply, so
     * the remaining icons keep fixed positions.
     */
    private void renderMiniIcons(BaseVehicleListFragment fragmentContext, VehicleGrouppFilterObject vehicleObject) {
        if (fragmentContext == null || vehicleObject == null) return;

        if (miniIconTransaction != null) {
            if (fragmentContext.isMiniIconPurchaseStaticEnable()) {
                int purchaseStatus = getPurchasestatusIcon(vehicleObject.getVehicle().getPurchasestatus());
                // The -1 sentinel from getPurchasestatusIcon hides the icon instead of loading a
                // resource.
                if (purchaseStatus == -1) {
                    miniIconTransaction.setVisibility(View.INVISIBLE);
                } else {
                    miniIconTransaction.setVisibility(View.VISIBLE);
                    CommonUtil.loadSvgFromRaw(miniIconTransaction, purchaseStatus);
                }
            } else {
                miniIconTransaction.setVisibility(View.INVISIBLE);
            }
        }

        if (miniIconNotes != null) {
            if (fragmentContext.isMiniIconNotesEnable()) {
                miniIconNotes.setVisibility(View.VISIBLE);
                // Notes are looked up by vehicle id through DataManager; the icon is always
                // visible while the feature is enabled, and only its image shows whether notes
                // exist.
                String vehicleNotes = DataManager.getVehicleNotesByLaiVehicleId(vehicleObject.getVehicle().getVehId());
                if (CommonUtil.isEmpty(vehicleNotes)) {
                    miniIconNotes.setImageResource(R.drawable.mini_note_none);
                } else {
                    miniIconNotes.setImageResource(R.drawable.mini_note);
                }
            } else {
                miniIconNotes.setVisibility(View.INVISIBLE);
            }
        }

        if (miniIconAutobid != null) {
            if (fragmentContext.isMiniIconAutobidEnable()) {
                // A non-null amount from ProxyBidList marks an autobid on the vehicle; the same
                // lookup drives isAutoBid for the autobid screen.
                String autoBidAmount = ProxyBidList.getAutoBidAmount(vehicleObject.getVehicle().getVehId());

                if (autoBidAmount != null) {
                    miniIconAutobid.setVisibility(View.VISIBLE);
                    CommonUtil.loadSvgFromRaw(miniIconAutobid, R.raw.mini_autobid);
                } else {
                    miniIconAutobid.setVisibility(View.INVISIBLE);
                }
            } else {
                miniIconAutobid.setVisibility(View.INVISIBLE);
            }
        }

        if (miniIconWatch != null) {
            if (fragmentContext.isMiniIconWatchEnable()) {
                // The SVG is loaded whenever the feature is enabled, and WatchList membership then
                // decides only whether it is visible.
                CommonUtil.loadSvgFromRaw(miniIconWatch, R.raw.mini_onwatchlist);
                boolean isWatched = WatchList.isWatch(vehicleObject.getVehicle().getVehId());
                if (isWatched) {
                    miniIconWatch.setVisibility(View.VISIBLE);
                } else {
                    miniIconWatch.setVisibility(View.INVISIBLE);
                }
            } else {
                miniIconWatch.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Empty hook called once from the constructor after the base views are found and before the
     * first appendVehicle, so subclasses can look up extra views there.
     */
    protected void inializeExtraElement(View convertView) {
    }

    /**
     * Empty hook called at the end of each appendVehicle, just before the run highlight, so
     * subclasses can adjust visibility for each bind.
     */
    protected void hideOrShow(BaseVehicleListFragment fragmentContext, VehicleGrouppFilterObject vehicleObject) {
    }
}
