/*
 * Provides the seller runlist tab, which shows a live runlist child and switches between a slider
 * control and a button bar according to the lock state. onCreateView takes the view from the base
 * class, looks up the seek bar, adds a SellerLiveRunlistFrag child once, then wires the slider and
 * asks the swipe layout to recompute constraints. getConstraintViews returns a left and a right
 * ConstraintDefGroup: in portrait everything goes in the left group, spanning the left to right
 * guidelines, while in landscape the screen splits at the center guideline. In each orientation
 * sellerHandler.getBaseLock() picks whether slider_control or buttonsBar gets the visible slot.
 * onStart and onLockChange trigger a fresh constraint pass, and onLotChanged refreshes the slider.
 */
package com.quarero.modules.bidding;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.quarero.R;
import com.quarero.custom_widget.ConstraintDef;
import com.quarero.custom_widget.ConstraintDefGroup;
import com.quarero.custom_widget.DeviceDef;
import com.quarero.supports.gcm.ListenerManager;

import java.util.ArrayList;

/**
 * A fragment representing the seller bidding tab fragment.
 * <p/>
 */
public class SellerViewFragmentRunlist extends SellerViewBase implements
        ListenerManager.SellerViewLockChangeListener {

    /**
     * Looked up in onCreateView and passed to the base-class slider helpers in setupLock and
     * onLotChanged.
     */
    private SeekBar slideSeekBar;
    private ConstraintLayout buttonControl;
    private ConstraintLayout sliderControl;

    /**
     * Kept so that getView returns the view this class built.
     */
    private View rootView;

    @Override
    public void onStart() {
        super.onStart();
        // Constraints are recomputed on every start, so a lock change made while the fragment was
        // stopped is reflected when it becomes visible again.
        updateLock();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The base class supplies the inflated view; the seek bar and containers below are looked
        // up inside it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        slideSeekBar = (SeekBar) rootView.findViewById(R.id.myseek);
        buttonControl = (ConstraintLayout) rootView.findViewById(R.id.buttonsBar);
        sliderControl = (ConstraintLayout) rootView.findViewById(R.id.slider_control);

        // The runlist child receives a one-element sale id array plus the current run id from
        // sellerHandler. It is added through the child fragment manager into sellerLiveVehicleList
        // when that container does not already hold a fragment.
        SellerLiveRunlistFrag sellerLiveRunlistFrag = new SellerLiveRunlistFrag();
        Bundle args = new Bundle();
        String[] saleIdList = new String[1];
        // The child always gets a list with exactly one sale id, the one currently being bid on.
        saleIdList[0] = sellerHandler.getBiddingInput().getSaleID();
        args.putStringArray("saleIdList", saleIdList);
        args.putString("currentRunId", sellerHandler.getBiddingData().getCurrentRunId());
        sellerLiveRunlistFrag.setArguments(args);
        FragmentManager fragmentManager = getChildFragmentManager();
        // A child already restored by the child fragment manager, for example after rotation,
        // keeps its place; the new instance built above is then simply not added, which avoids
        // stacking two runlists.
        if (fragmentManager.findFragmentById(R.id.sellerLiveVehicleList) == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.sellerLiveVehicleList, sellerLiveRunlistFrag);
            ft.commit();
        }

        // Runs after slideSeekBar is found, since setupLock attaches its listener and sets its
        // value.
        setupLock();
        return rootView;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_seller_view_fragment_runlist;
    }

    @Override
    protected int getTabIndex() {
        return 0;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public ArrayList<ConstraintDefGroup> getConstraintViews(final DeviceDef deviceDef) {
        ConstraintDefGroup leftConstraint = new ConstraintDefGroup();
        ConstraintDefGroup rightConstraint = new ConstraintDefGroup();

        // constraints for different conditions
        if (deviceDef.isPortrait()) {
            leftConstraint.setLeftViewId(R.id.guideLineIdLeft);
            leftConstraint.setRightViewId(R.id.guideLineIdRight);
            // Locked: slider_control is added with -1 and 40 and sits above sellerLiveVehicleList,
            // which is tied to slider_control; buttonsBar gets 0 and 0.
            if (sellerHandler.getBaseLock()) {
                // saleCaptionContainer
                leftConstraint.add(new ConstraintDef(R.id.saleCaptionContainer));

                // biddingLightsContainer
                leftConstraint.add(new ConstraintDef(R.id.biddingLightsContainer));

                // sellerViewTabs
                leftConstraint.add(new ConstraintDef(R.id.sellerViewTabs));

                // lotTitleContainer
                leftConstraint.add(new ConstraintDef(R.id.lotTitleContainer));

                // dealerDisplayContainer
                leftConstraint.add(new ConstraintDef(R.id.dealerDisplayContainer));

                leftConstraint.add(new ConstraintDef(R.id.vehicleInfoContainer));

                leftConstraint.add(new ConstraintDef(R.id.bidLogContainer, -1, 100));

                leftConstraint.add(new ConstraintDef(R.id.slider_control, -1, 40));

                leftConstraint.add(
                        new ConstraintDef(R.id.sellerLiveVehicleList, -1, -1, R.id.guideLineIdLeft,
                                -1, -1, R.id.slider_control, -1, R.id.guideLineIdRight, -1, -1, 0,
                                2));

                leftConstraint.add(
                        new ConstraintDef(R.id.buttonsBar, 0, 0));

            } else {
                // saleCaptionContainer
                leftConstraint.add(new ConstraintDef(R.id.saleCaptionContainer));

                // biddingLightsContainer
                leftConstraint.add(new ConstraintDef(R.id.biddingLightsContainer));

                // sellerViewTabs
                leftConstraint.add(new ConstraintDef(R.id.sellerViewTabs));

                // lotTitleContainer
                leftConstraint.add(new ConstraintDef(R.id.lotTitleContainer));

                // dealerDisplayContainer
                leftConstraint.add(new ConstraintDef(R.id.dealerDisplayContainer));

                leftConstraint.add(new ConstraintDef(R.id.vehicleInfoContainer));

                leftConstraint.add(new ConstraintDef(R.id.bidLogContainer, -1, 100));

                // Unlocked: the roles swap. buttonsBar is added with no extra values,
                // sellerLiveVehicleList is tied to buttonsBar, and slider_control gets 0 and 0.
                leftConstraint.add(new ConstraintDef(R.id.buttonsBar));

                leftConstraint.add(
                        new ConstraintDef(R.id.sellerLiveVehicleList, -1, -1, R.id.guideLineIdLeft,
                                -1, -1, R.id.buttonsBar, -1, R.id.guideLineIdRight, -1, -1, 0, 2));

                leftConstraint.add(
                        new ConstraintDef(R.id.slider_control, 0, 0));
            }
        } else {
            // In landscape the left group spans guideLineIdLeft to guideLineIdCenter and the right
            // group spans guideLineIdCenter to guideLineIdRight.
            leftConstraint.setLeftViewId(R.id.guideLineIdLeft);
            leftConstraint.setRightViewId(R.id.guideLineIdCenter);

            rightConstraint.setLeftViewId(R.id.guideLineIdCenter);
            rightConstraint.setRightViewId(R.id.guideLineIdRight);

            if (sellerHandler.getBaseLock()) {
                // saleCaptionContainer
                leftConstraint.add(
                        new ConstraintDef(R.id.saleCaptionContainer, -1, -1, R.id.guideLineIdLeft,
                                -1, 0, -1, -1, 0, -1, -1, -1, -1));
                // biddingLightsContainer
                leftConstraint.add(
                        new ConstraintDef(R.id.biddingLightsContainer, -1, -1, R.id.guideLineIdLeft,
                                -1, -1, -2, -1, 0, -1, -1, -1, -1));

                // lotTitleContainer
                leftConstraint.add(new ConstraintDef(R.id.lotTitleContainer));

                // dealerDisplayContainer
                leftConstraint.add(new ConstraintDef(R.id.dealerDisplayContainer));

                leftConstraint.add(new ConstraintDef(R.id.vehicleInfoContainer));

                // Locked landscape: slider_control is placed between vehicleInfoContainer and
                // bidLogContainer, and bidLogContainer in turn refers back to slider_control.
                leftConstraint.add(
                        new ConstraintDef(R.id.slider_control, -1, 40, R.id.guideLineIdLeft, -1, -1,
                                R.id.vehicleInfoContainer, -1, R.id.guideLineIdCenter, -1,
                                R.id.bidLogContainer, -1, 2));

                leftConstraint.add(
                        new ConstraintDef(R.id.bidLogContainer, -1, 0, R.id.guideLineIdLeft, -1, -1,
                                R.id.slider_control, -1, R.id.guideLineIdCenter, -1, -1, 0, -1));

                // buttonsBar gets the same 0 and 0 values that slider_control gets in the unlocked
                // branch.
                leftConstraint.add(
                        new ConstraintDef(R.id.buttonsBar, 0, 0));

                // sellerViewTabs
                rightConstraint.add(
                        new ConstraintDef(R.id.sellerViewTabs, -1, -1, R.id.guideLineIdCenter, -1,
                                -1, R.id.biddingLightsContainer, -1, R.id.guideLineIdRight, -1, -1,
                                -1, -1));

                // The runlist fills the right column below sellerViewTabs, which itself sits below
                // biddingLightsContainer.
                rightConstraint.add(
                        new ConstraintDef(R.id.sellerLiveVehicleList, -1, -1, R.id.guideLineIdCenter,
                                -1, -1, R.id.sellerViewTabs, -1, R.id.guideLineIdRight, -1, -1, 0,
                                2));

            } else {
                // saleCaptionContainer
                leftConstraint.add(
                        new ConstraintDef(R.id.saleCaptionContainer, -1, -1, R.id.guideLineIdLeft,
                                -1, 0, -1, -1, 0, -1, -1, -1, -1));
                // biddingLightsContainer
                leftConstraint.add(
                        new ConstraintDef(R.id.biddingLightsContainer, -1, -1, R.id.guideLineIdLeft,
                                -1, -1, -2, -1, 0, -1, -1, -1, -1));

                // lotTitleContainer
                leftConstraint.add(new ConstraintDef(R.id.lotTitleContainer));

                // dealerDisplayContainer
                leftConstraint.add(new ConstraintDef(R.id.dealerDisplayContainer));

                leftConstraint.add(new ConstraintDef(R.id.vehicleInfoContainer));

                // Unlocked landscape: buttonsBar takes the slot that slider_control has when
                // locked, using the same arguments, and bidLogContainer refers to buttonsBar.
                leftConstraint.add(
                        new ConstraintDef(R.id.buttonsBar, -1, 40, R.id.guideLineIdLeft, -1, -1,
                                R.id.vehicleInfoContainer, -1, R.id.guideLineIdCenter, -1,
                                R.id.bidLogContainer, -1, 2));

                leftConstraint.add(
                        new ConstraintDef(R.id.bidLogContainer, -1, 0, R.id.guideLineIdLeft, -1, -1,
                                R.id.buttonsBar, -1, R.id.guideLineIdCenter, -1, -1, 0, -1));

                leftConstraint.add(
                        new ConstraintDef(R.id.slider_control, 0, 0));


                // sellerViewTabs
                rightConstraint.add(
                        new ConstraintDef(R.id.sellerViewTabs, -1, -1, R.id.guideLineIdCenter, -1,
                                -1, R.id.biddingLightsContainer, -1, R.id.guideLineIdRight, -1, -1,
                                -1, -1));

                // Matches the locked right-column entry except that the third argument is 0
                // instead of -1.
                rightConstraint.add(
                        new ConstraintDef(R.id.sellerLiveVehicleList, -1, 0, R.id.guideLineIdCenter,
                                -1, -1, R.id.sellerViewTabs, -1, R.id.guideLineIdRight, -1, -1, 0,
                                2));
            }
        }

        // init collection
        ArrayList<ConstraintDefGroup> groups = new ArrayList<ConstraintDefGroup>();
        // Left group first, then right; in portrait the right group has no entries.
        groups.add(leftConstraint);
        groups.add(rightConstraint);

        // return
        return groups;
    }

    @Override
    public void onLockChange(final String saleId, final String changedRunId, final boolean inLock) {
        // Only lock changes that matchRun accepts for this sale and run cause a new layout pass;
        // inLock is not used, and the lock state comes from sellerHandler.getBaseLock() in
        // getConstraintViews.
        if (matchRun(saleId, changedRunId)) {
            superSwipeLayout.reConstraintViews();
        }
    }

    @Override
    public void onLotChanged(final String saleID, final String changedRunId) {
        super.onLotChanged(saleID, changedRunId);
        // The base class handles the lot change first, then the slider is refreshed for the new
        // lot.
        updateSlider(slideSeekBar);
    }

    private void setupLock() {
        // Wires the listener, then sets the slider's current state, then recomputes constraints so
        // the right control is shown for the lock state.
        setSliderListener(slideSeekBar);
        updateSlider(slideSeekBar);
        updateLock();
    }

    private void updateLock() {
        // Shared by onStart and setupLock; it only asks the swipe layout to rebuild the
        // constraints.
        superSwipeLayout.reConstraintViews();
    }
}
