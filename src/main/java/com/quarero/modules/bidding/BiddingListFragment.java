/*
 * Shows the user's list of sales and keeps each sale's state current from status broadcasts. The
 * host activity must implement both BiddingListener and BiddingListListener, which onAttach
 * checks. Add, remove, switch and reload events go to the host through BiddingListListener.
 * saleItemList is the same instance the adapter displays, and every change refreshes the whole
 * adapter. The broadcast receiver is registered in onStart and unregistered in onStop, so status
 * updates apply only while the fragment is started. selected_position is the highlighted row index
 * and is adjusted when sales are added or removed.
 */
package com.quarero.modules.bidding;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quarero.R;
import com.quarero.custom_widget.DividerItemDecoration;
import com.quarero.modules.common.BaseFragment;

import java.util.ArrayList;

public class BiddingListFragment extends BaseFragment implements SalePickerFragment.SalePickerListener {

    /**
     * Defines the listener interface for actions on the sale list.
     */
    public interface BiddingListListener {
        void addSaleFromList(int saleId);

        void removeSaleFromList(int saleId, int position);

        void reloadSaleFromList(int saleId);

        void switchSaleFromList(int saleId, int position);

    }

    private View rootView;

    private ConstraintLayout header;
    private FloatingActionButton addSale;
    private Button closeAll;

    /**
     * Index of the highlighted row in saleItemList. It starts at 0 even when the list is empty.
     */
    private int selected_position = 0;

    protected RecyclerView recyclerView;
    private BiddingListAdapter recyclerViewAdapter;
    /**
     * This instance is handed to the adapter in initInput and is never replaced, so both classes
     * see the same items.
     */
    private ArrayList<SaleItem> saleItemList = new ArrayList<>();

    protected BiddingListener mBiddingListener;
    protected BiddingListListener mBiddingListListener;

    /**
     * Kept so saleSelected can dismiss the picker that reported the choice.
     */
    SalePickerFragment salePickerFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bidding_list, container, false);

        header = rootView.findViewById(R.id.header);

        addSale = rootView.findViewById(R.id.addSale);
        closeAll = rootView.findViewById(R.id.closeAll);

        recyclerView = rootView.findViewById(R.id.listView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        recyclerView.setLayoutManager(layoutManager);
        recyclerViewAdapter = new BiddingListAdapter(this);
        recyclerView.setAdapter(recyclerViewAdapter);

        addSale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSale();
            }
        });

        closeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mBiddingListener is set in onAttach and cleared in onDetach, so this relies on
                // the button being tapped only while attached.
                mBiddingListener.exitBidding();
            }
        });

        return rootView;
    }

    /**
     * Returns the view inflated in onCreateView, and null before that has run.
     */
    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBiddingStatusReceiver();
    }

    private void registerBiddingStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quarero.bidding_status_action");
        // From Android 13 a runtime receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED accepts only broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(messageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(messageReceiver, intentFilter);
        }
    }

    /**
     * The receiver is created with the fragment and reused across every start and stop cycle.
     */
    private BiddingStatusMessageReceiver messageReceiver = new BiddingStatusMessageReceiver();

    @Override
    public void onStop() {
        super.onStop();
        unRegisterBiddingStatusReceiver();
    }

    private void unRegisterBiddingStatusReceiver() {
        if (messageReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws. The exception is ignored
                // so onStop still completes.
                getActivity().unregisterReceiver(messageReceiver);
            } catch (Exception ex) {
                //do nothing
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both interfaces, or attaching throws. The two checks are
        // separate, so the error names the interface that is missing.
        if (!(context instanceof BiddingListener)) {
            throw new RuntimeException(context.toString() + " must implement BiddingListener");
        } else {
            mBiddingListener = (BiddingListener) context;
        }
        if (!(context instanceof BiddingListListener)) {
            throw new RuntimeException(context.toString() + " must implement BiddingListListener");
        } else {
            mBiddingListListener = (BiddingListListener) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header with the add and close-all buttons is hidden when the host reports that its
        // bidding menu is always shown.
        if (mBiddingListener != null) {
            if (mBiddingListener.isBiddingMenuAlwaysShow()) {
                header.setVisibility(View.GONE);
            } else {
                header.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both references stops callbacks into a detached activity. The adapter checks
        // mBiddingListListener for null before using it.
        mBiddingListener = null;
        mBiddingListListener = null;
    }

    public void initInput(ArrayList<SaleItemInput> saleInputList) {
        // BiddingUtil.createSaleItemList fills saleItemList from the input. The same list is then
        // handed to the adapter, which refreshes.
        BiddingUtil.createSaleItemList(saleItemList, saleInputList);

        if (saleItemList != null) {
            recyclerViewAdapter.initInput(saleItemList);
        }
    }

    /**
     * A linear search returns the first item with a matching sale id, or null when there is none.
     */
    private SaleItem getSaleItem(int saleId) {
        SaleItem saleItem = null;
        for (SaleItem item : saleItemList) {
            if (item.getSaleId() == saleId) {
                saleItem = item;
                break;
            }
        }
        return saleItem;
    }

    /**
     * Every row is rebound, not only the row for saleItem.
     */
    private void updateSale(SaleItem saleItem) {
        recyclerViewAdapter.notifyDataSetChanged();
    }

    private void addSale() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Any fragment already tagged "dialog" is removed first, so only one picker is shown at a
        // time.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding the transaction to the back stack lets Back close the picker.
        ft.addToBackStack(null);

        salePickerFragment = new SalePickerFragment();
        salePickerFragment.setSalePickerListener(this);
        salePickerFragment.show(ft, "dialog");
    }

    @Override
    public void saleSelected(int saleId) {
        if (salePickerFragment != null) {
            salePickerFragment.dismiss();
        }

        // A duplicate sale id shows an alert and changes nothing, so each sale appears at most
        // once.
        for (SaleItem saleItem : saleItemList) {
            if (saleItem.getSaleId() == saleId) {
                showAlertBox(BiddingUtil.getSaleCaption(saleId) + " is already in your list.");
                return;
            }
        }

        SaleItem saleItem = new SaleItem();
        saleItem.setSaleId(saleId);
        saleItemList.add(saleItem);

        // The new sale is appended and selected. For example, with 3 sales the new one lands at
        // index 3 and selected_position becomes 3.
        selected_position = saleItemList.size()-1;

        recyclerViewAdapter.notifyDataSetChanged();

        // The host is notified only after the list and adapter are updated.
        mBiddingListListener.addSaleFromList(saleId);
    }

    /**
     * A null title is stored as "". Any title update also marks the sale joined, so the adapter
     * shows the bidding container.
     */
    private void lotTitleChanged(int saleId, String lotTitle) {
        if (lotTitle == null) {
            lotTitle = "";
        }

        SaleItem saleItem = getSaleItem(saleId);

        if (saleItem != null) {
            saleItem.setLotTitle(lotTitle);
            saleItem.setJoined(true);

            updateSale(saleItem);
        }
    }

    /**
     * The thumbnail source, resource id and URL are all overwritten together, and the sale is
     * marked joined.
     */
    private void lotThumbnailChanged(int saleId, boolean is_local, int resourceId, String image_url) {
        SaleItem saleItem = getSaleItem(saleId);

        if (saleItem != null) {
            saleItem.setThumbnailLocal(is_local);
            saleItem.setThumbnailResourceId(resourceId);
            saleItem.setThumbnailUrl(image_url);
            saleItem.setJoined(true);

            updateSale(saleItem);
        }
    }

    private void lotBidbuttonChanged(int saleId, String bidbuttonStatus, String price) {
        SaleItem saleItem = getSaleItem(saleId);

        if (saleItem != null) {
            saleItem.setBidButtonStatus(bidbuttonStatus);
            saleItem.setBidButtonPrice(price);
            saleItem.setJoined(true);

            updateSale(saleItem);
        }
    }

    /**
     * The sale goes back to the not-joined layout, and the host is asked to reload it.
     */
    private void biddingDisconnect(int saleId) {
        SaleItem saleItem = getSaleItem(saleId);

        if (saleItem != null) {
            saleItem.setJoined(false);

            mBiddingListListener.reloadSaleFromList(saleId);

            updateSale(saleItem);
        }
    }

    /**
     * Sets the flag that makes the adapter show and animate the status icon for this sale.
     */
    private void biddingEnteringPsi(int saleId) {
        SaleItem saleItem = getSaleItem(saleId);

        if (saleItem != null) {
            saleItem.setPsiShowing(true);

            updateSale(saleItem);
        }
    }

    private void biddingStoppingPsi(int saleId) {
        SaleItem saleItem = getSaleItem(saleId);

        if (saleItem != null) {
            saleItem.setPsiShowing(false);

            updateSale(saleItem);
        }
    }

    /**
     * Turns bidding status broadcasts into item updates. A missing action code defaults to -1. A
     * sale id that is null or not numeric parses to -1. A broadcast is acted on only when both
     * values are valid. Unknown codes are ignored, as are sale ids not in the list.
     */
    private class BiddingStatusMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int actionCode = intent.getIntExtra("bidding_status_action_code", -1);
            String saleIdStr = intent.getStringExtra("bidding_status_saleid");

            int saleId = -1;

            try {
                saleId = Integer.parseInt(saleIdStr);
            } catch (Exception ex) {
                saleId = -1;
            }

            if (actionCode != -1 && saleId != -1) {
                switch (actionCode) {
                    case 11: // lot title changed
                        String lotTitle = intent.getStringExtra("bidding_status_title_changed");

                        lotTitleChanged(saleId, lotTitle);
                        break;
                    case 12: // lot thumbnail changed
                        // The defaults are local and -1, so a thumbnail broadcast without extras
                        // makes the adapter show the loading placeholder.
                        boolean is_local = intent.getBooleanExtra("is_local", true);
                        int resourceId = intent.getIntExtra("resource_id", -1);
                        String image_url = intent.getStringExtra("image_url");

                        lotThumbnailChanged(saleId, is_local, resourceId, image_url);
                        break;
                    case 13: // bid button changed
                        String bidbuttonStatus = intent.getStringExtra("bidbuttonStatus");
                        String price = intent.getStringExtra("price");

                        lotBidbuttonChanged(saleId, bidbuttonStatus, price);
                        break;
                    case 14: // bidding disconnected
                        biddingDisconnect(saleId);
                        break;
                    case 15: // entering PSI
                        biddingEnteringPsi(saleId);
                        break;
                    case 16: // stopping PSI
                        biddingStoppingPsi(saleId);
                        break;
                }
            }
        }
    }

    public int getSelected_position() {
        return selected_position;
    }

    /**
     * Every row is refreshed so the highlight moves to the new position.
     */
    public void setSelected_position(int selected_position) {
        this.selected_position = selected_position;
        recyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * A joined sale asks for confirmation before removal, and a sale that is not joined is removed
     * at once. An unknown sale id does nothing.
     */
    public void removeSale(final int saleId, final int position) {
        SaleItem saleItem = getSaleItem(saleId);
        if (saleItem != null) {
            if (saleItem.isJoined()) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Disconnect")
                        .setMessage("Do you want to disconnect this sale?")
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                removeFromList(saleId, position);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            } else {
                removeFromList(saleId, position);
            }
        }
    }

    private void removeFromList(int saleId, int position) {
        // Removing at or before the selection moves it back one. With selected 2, removing index 1
        // gives 1, so the same sale stays highlighted. Removing index 2 also gives 1, so the
        // previous row is highlighted. Removing index 3 leaves it at 2.
        if (position <= selected_position) {
            selected_position--;
        }

        // With selected 0, removing index 0 gives -1, which is clamped back to 0.
        if (selected_position < 0) {
            selected_position = 0;
        }

        // ArrayList.remove(int) removes by index, so position must still match this sale's place
        // in the list.
        saleItemList.remove(position);

        recyclerViewAdapter.notifyDataSetChanged();

        // The host hears about the removal after the list and adapter are updated.
        mBiddingListListener.removeSaleFromList(saleId, position);
    }
}
