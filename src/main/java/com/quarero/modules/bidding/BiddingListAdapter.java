/*
 * Binds each SaleItem in a list supplied by BiddingListFragment to a row. A sale that is not
 * joined shows a summary line. A joined sale shows its lot title, thumbnail and bid button
 * instead. The highlighted row is read from the fragment's selected position. Clicks on a row or
 * its bid button send the sale id and position to the fragment's mBiddingListListener, and a row
 * click also moves the selection. The remove icon calls the fragment's removeSale. The list is the
 * fragment's own instance, held by reference: the fragment changes it and then calls
 * notifyDataSetChanged here.
 */
package com.quarero.modules.bidding;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.R;
import com.quarero.custom_widget.BiddingButtonView;
import com.quarero.supports.utilities.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class BiddingListAdapter extends RecyclerView.Adapter<BiddingListAdapter.ViewHolder> {
    private BiddingListFragment biddingListFragment;

    /**
     * This stays null until initInput runs, so getItemCount reports 0 until then.
     */
    private List<SaleItem> mValues;


    public BiddingListAdapter(BiddingListFragment biddingListFragment) {
        this.biddingListFragment = biddingListFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_bidding_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // setSelected_position refreshes every row, so only the row whose index equals the
        // fragment's value stays highlighted with the left arrow.
        if (position == biddingListFragment.getSelected_position()) {
            holder.itemView.setBackgroundResource(R.color.grayColorLight);
            holder.mArrow_left.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            holder.mArrow_left.setVisibility(View.GONE);
        }

        holder.mItem = mValues.get(position);
        holder.mSaleCaption.setText(BiddingUtil.getSaleCaption(mValues.get(position).getSaleId()));

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment clears this listener in onDetach, so a click after detach only
                // updates the selection.
                if (biddingListFragment.mBiddingListListener != null) {
                    biddingListFragment.mBiddingListListener.switchSaleFromList(mValues.get(position).getSaleId(), position);
                }
                // The host is told about the switch first, and only then does the selection change
                // trigger a full rebind.
                biddingListFragment.setSelected_position(position);
            }
        });

        holder.mSaleRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                biddingListFragment.removeSale(mValues.get(position).getSaleId(), position);
            }
        });

        // The two containers toggle visibility, so each recycled row shows exactly one of them.
        if (holder.mItem.isJoined()) {
            holder.mSaleContainer.setVisibility(View.GONE);
            holder.mBiddingContainer.setVisibility(View.VISIBLE);
            holder.mLotTitle.setText(mValues.get(position).getLotTitle());
            if (mValues.get(position).isThumbnailLocal()) {
                // -1 marks no local resource, and the placeholder image is then shown.
                if (mValues.get(position).getThumbnailResourceId() != -1) {
                    holder.mCarThumb.setImageResource(mValues.get(position).getThumbnailResourceId());
                } else {
                    holder.mCarThumb.setImageResource(R.drawable.loading);
                }
            } else {
                // A remote thumbnail with a null URL also falls back to the loading placeholder.
                if (mValues.get(position).getThumbnailUrl() != null) {
                    CommonUtil.loadImage(mValues.get(position).getThumbnailUrl(), holder.mCarThumb, null, null);
                } else {
                    holder.mCarThumb.setImageResource(R.drawable.loading);
                }
            }
            holder.mBidButton.setStatus(mValues.get(position).getBidButtonStatus());
            holder.mBidButton.setPrice(mValues.get(position).getBidButtonPrice());

            // Unlike a row click, the bid button only notifies the host and leaves the selection
            // unchanged.
            holder.mBidButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (biddingListFragment.mBiddingListListener != null) {
                        biddingListFragment.mBiddingListListener.switchSaleFromList(mValues.get(position).getSaleId(), position);
                    }
                }
            });
        } else {
            holder.mSaleContainer.setVisibility(View.VISIBLE);
            holder.mBiddingContainer.setVisibility(View.GONE);
            // Holders are recycled, so a row that was joined before would keep its old lot title,
            // price and image without this reset.
            holder.resetBiddingContainer();
            holder.mSaleInfo.setText(BiddingUtil.getSaleInfo(mValues.get(position).getSaleId()));
        }

        // saleStatus must have an AnimationDrawable background, or the cast throws. The animation
        // restarts on every bind while the flag is set.
        if (mValues.get(position).isPsiShowing()) {
            holder.mSaleStatus.setVisibility(View.VISIBLE);
            AnimationDrawable frameAnimation =
                    (AnimationDrawable) holder.mSaleStatus.getBackground();
            frameAnimation.start();
        } else {
            // INVISIBLE, not GONE, keeps the icon's space so the row layout does not shift.
            holder.mSaleStatus.setVisibility(View.INVISIBLE);
        }
    }

    protected void initInput(ArrayList<SaleItem> saleItemList) {
        // The list is stored by reference, so later changes the fragment makes to it show up after
        // the next notify.
        this.mValues = saleItemList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mValues == null ? 0 : mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final ConstraintLayout mSaleContainer;
        public final ConstraintLayout mBiddingContainer;

        public final TextView mSaleInfo;
        public final TextView mSaleCaption;

        public final ImageView mSaleRemove;

        public final TextView mLotTitle;
        public final ImageView mCarThumb;
        public final BiddingButtonView mBidButton;

        public final ImageView mSaleStatus;
        public final ImageView mArrow_left;

        public SaleItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mSaleContainer = view.findViewById(R.id.saleContainer);

            mSaleInfo = view.findViewById(R.id.saleInfo);

            mBiddingContainer = view.findViewById(R.id.biddingContainer);

            mSaleCaption = view.findViewById(R.id.saleCaption);

            mSaleRemove = view.findViewById(R.id.saleRemove);

            mLotTitle = view.findViewById(R.id.lotTitle);

            mCarThumb = view.findViewById(R.id.carThumb);

            mBidButton = view.findViewById(R.id.bidButton);

            mSaleStatus = view.findViewById(R.id.saleStatus);

            mArrow_left = view.findViewById(R.id.arrow_left);
        }

        /**
         * Clears the joined-sale widgets and disables the bid button. It is used for rows bound as
         * not joined.
         */
        public void resetBiddingContainer() {
            mLotTitle.setText("");
            mBidButton.setPrice("");
            mBidButton.status_disabled();
            mCarThumb.setImageResource(R.drawable.loading);
        }
    }
}
