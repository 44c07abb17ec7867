package com.quarero.modules.livesale;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarero.datastructures.lists.LiveLot;

import java.util.List;

/**
 * The list of upcoming lots on the bidding screen, declared in its layout. Taps and swipes on a
 * row go to the parent fragment (or else the activity) through OnBiddingScreenInteractionListener.
 * It has no layout resource; the list is built here.
 */
public class UpcomingVehiclesFragment extends Fragment {

    public interface OnBiddingScreenInteractionListener {
        /**
         * A row was tapped; vehicleId is the lot id.
         */
        void onUpcomingVehicleClick(String vehicleId);

        /**
         * A row was swiped from right to left.
         */
        void onUpcomingVehicleSwipe();
    }

    /** Made with the fragment, so lots given before the view exists are kept. */
    private final UpcomingVehiclesAdapter upcomingVehiclesAdapter = new UpcomingVehiclesAdapter();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        OnBiddingScreenInteractionListener listener = null;
        if (getParentFragment() instanceof OnBiddingScreenInteractionListener) {
            listener = (OnBiddingScreenInteractionListener) getParentFragment();
        } else if (context instanceof OnBiddingScreenInteractionListener) {
            listener = (OnBiddingScreenInteractionListener) context;
        }
        upcomingVehiclesAdapter.setBiddingScreenInteractionListener(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(upcomingVehiclesAdapter);
        return recyclerView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the detached parent is not kept.
        upcomingVehiclesAdapter.setBiddingScreenInteractionListener(null);
    }

    /**
     * Shows these lots, in order; null shows none.
     */
    public void updateUpcomingVehicles(List<LiveLot> upcomingVehicles) {
        upcomingVehiclesAdapter.updateUpcomingVehicles(upcomingVehicles);
    }
}
