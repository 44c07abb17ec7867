/*
 * Shows a row of seller controls (pass, sell, message and fixed bid amounts) and passes each tap
 * to the parent fragment as a string action. onAttach requires the parent fragment to implement
 * OnButtonInteractionInterfaceListener and keeps it until onDetach clears it. onCreateView
 * inflates the layout, looks up the buttons and then attaches their click listeners, so the lookup
 * must run first. Pass and sell taps also recolor their own button, and the public set and reset
 * methods let the parent switch those two buttons between red or green and blue. The swipe-layout
 * callbacks are empty.
 */
package com.quarero.modules.bidding;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quarero.R;
import com.quarero.custom_widget.ConstraintDefGroup;
import com.quarero.custom_widget.DeviceDef;
import com.quarero.custom_widget.SuperSwipeLayout;
import com.quarero.modules.common.BaseFragment;

import java.util.ArrayList;

/**
 * A fragment representing the seller bidding live button fragment.
 * <p>
 */
public class SellerViewButtonControlFragment extends BaseFragment implements
        SuperSwipeLayout.SwipeLayoutListener {
    /**
     * Set to the parent fragment in onAttach and cleared in onDetach; the click handlers call it
     * without a null check, so taps only work while the fragment is attached.
     */
    protected OnButtonInteractionInterfaceListener buttonInteractionListener;
    private View rootView;

    private Button bt_pass;
    private Button bt_sell;
    private Button bt_message;
    private Button bt_100;
    private Button bt_200;
    private Button bt_250;
    private Button bt_300;
    private Button bt_400;
    private Button bt_500;
    private Button bt_1000;

    @Override
    public View getView() {
        // Returns the view kept by onCreateView, so this is null until the layout has been
        // inflated.
        return rootView;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.seller_view_seller_buttons, container, false);
        initViews();
        // Must follow initViews: the listeners are set on the button fields, which are still null
        // before the lookup.
        setupLitseners();
        return rootView;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // The listener comes from the enclosing fragment, not the activity, so this fragment only
        // works as a child fragment.
        Fragment parent = getParentFragment();

        if (parent == null) {
            // Reached when the fragment is added directly to an activity rather than inside
            // another fragment.
            throw new RuntimeException(
                    getClass().getName() + " should be nested in SellerViewFragmentRemoteRep");
        } else if (!(parent instanceof OnButtonInteractionInterfaceListener)) {
            throw new RuntimeException(
                    "SellerViewFragmentRemoteRep must implement OnButtonInteractionInterfaceListener");
        } else {
            buttonInteractionListener = (OnButtonInteractionInterfaceListener) parent;
        }
    }

    /**
     * Requires onCreateView to have run, since rootView is null before that.
     */
    protected void setVisibility(final int visibility) {
        rootView.setVisibility(visibility);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the parent reference so a detached fragment no longer calls into it.
        buttonInteractionListener = null;
    }

    @Override
    public void onDragViewOpen(final int i) {
    }

    @Override
    public void onDragViewClose() {
    }

    @Override
    public void preReConstraint() {
    }

    @Override
    public void afterReConstraint() {
    }

    @Override
    public ArrayList<ConstraintDefGroup> getConstraintViews(final DeviceDef deviceDef) {
        return null;
    }

    private void initViews() {
        // control buttons
        bt_pass = (Button) rootView.findViewById(R.id.pass);
        bt_sell = (Button) rootView.findViewById(R.id.sell);
        bt_message = (Button) rootView.findViewById(R.id.message);

        // bid buttons
        bt_100 = (Button) rootView.findViewById(R.id.seller_100);
        bt_200 = (Button) rootView.findViewById(R.id.seller_200);
        bt_250 = (Button) rootView.findViewById(R.id.seller_250);
        bt_300 = (Button) rootView.findViewById(R.id.seller_300);
        bt_400 = (Button) rootView.findViewById(R.id.seller_400);
        bt_500 = (Button) rootView.findViewById(R.id.seller_500);
        bt_1000 = (Button) rootView.findViewById(R.id.seller_1000);
    }

    private void setupLitseners() {
        // control buttons
        bt_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The action is reported first, then the button turns red; it stays red until
                // setPassButton, resetPassButton or resetAllButtons changes it.
                buttonInteractionListener.onButtonClick("pass");
                bt_pass.setBackground(getResources()
                        .getDrawable(R.drawable.remote_rep_controls_button_red));
            }
        });

        bt_sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                buttonInteractionListener.onButtonClick("sell");
                bt_sell.setBackground(
                        getResources().getDrawable(R.drawable.remote_rep_controls_button_green));
            }
        });

        // bid buttons
        bt_100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Bid buttons send their amount as decimal text, for example "250" for bt_250, and
                // leave their own background unchanged.
                buttonInteractionListener.onButtonClick("100");
            }
        });

        bt_200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                buttonInteractionListener.onButtonClick("200");
            }
        });

        bt_250.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                buttonInteractionListener.onButtonClick("250");
            }
        });

        bt_300.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                buttonInteractionListener.onButtonClick("300");
            }
        });

        bt_400.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                buttonInteractionListener.onButtonClick("400");
            }
        });

        bt_500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                buttonInteractionListener.onButtonClick("500");
            }
        });

        bt_1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                buttonInteractionListener.onButtonClick("1000");
            }
        });

        bt_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The message button only reports "message"; it changes no background.
                buttonInteractionListener.onButtonClick("message");
            }
        });

    }

    /**
     * Uses the same green drawable as a sell tap, so the parent can show the sell state without a
     * click; needs onCreateView to have run and the fragment attached for getResources.
     */
    public void setSellButton() {
        bt_sell.setBackground(
                getResources().getDrawable(R.drawable.remote_rep_controls_button_green));
    }

    public void setPassButton() {
        bt_pass.setBackground(
                getResources().getDrawable(R.drawable.remote_rep_controls_button_red));
    }

    /**
     * Puts sell back to the blue drawable, undoing either a sell tap or setSellButton.
     */
    public void resetSellButton() {
        bt_sell.setBackground(
                getResources().getDrawable(R.drawable.remote_rep_controls_button_blue));
    }

    public void resetPassButton() {
        bt_pass.setBackground(
                getResources().getDrawable(R.drawable.remote_rep_controls_button_blue));
    }

    /**
     * Has the same effect as calling resetSellButton and then resetPassButton.
     */
    public void resetAllButtons() {
        bt_sell.setBackground(
                getResources().getDrawable(R.drawable.remote_rep_controls_button_blue));
        bt_pass.setBackground(
                getResources().getDrawable(R.drawable.remote_rep_controls_button_blue));
    }

    /**
     * actionInput is one of "pass", "sell", "message", "100", "200", "250", "300", "400", "500" or
     * "1000", matching the button that was tapped.
     */
    protected interface OnButtonInteractionInterfaceListener {
        void onButtonClick(String actionInput);
    }
}
