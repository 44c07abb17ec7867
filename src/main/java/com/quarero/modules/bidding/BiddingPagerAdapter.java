/*
 * Supplies the bidding pager with one BiddingProxyFragment per sale, reading a sale list it shares
 * with its owner and keying pages by sale id rather than by position. getItemId returns the sale
 * id, so the support library's generated fragment tags follow a sale when positions shift.
 * instantiateItem records each tag under "bidding_" plus the sale id, which lets getFragmentTag
 * find a page's fragment later. getItemPosition reports moved or removed sales after the owner
 * edits the list and calls notifyDataSetChanged.
 */
package com.quarero.modules.bidding;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class BiddingPagerAdapter extends FragmentPagerAdapter {
    public final static String FRAGMENT_TAG_PREFIX = "bidding_";
    private ArrayList<SaleItemInput> saleInputList = null;
    /**
     * Maps "bidding_" plus a sale id to the tag the FragmentManager gave that sale's fragment;
     * entries are written as pages are instantiated and are never removed.
     */
    private HashMap<String, String> fragmentTags = new HashMap<>();
    private final Context mContext;

    public BiddingPagerAdapter(Context context, FragmentManager fm, ArrayList<SaleItemInput> saleInputList) {
        super(fm);
        mContext = context;
        this.saleInputList = saleInputList;
    }

    @Override
    public int getItemPosition(Object object) {
        // ViewPager calls this after notifyDataSetChanged: a sale no longer in the list yields
        // POSITION_NONE so its page is destroyed, otherwise its current index, e.g. the sale at
        // index 2 reports 1 after index 0 is removed.
        if (object != null && object instanceof BiddingProxyFragment) {
            BiddingProxyFragment biddingProxyFragment = (BiddingProxyFragment)object;
            int saleId = biddingProxyFragment.getSaleId();
            if (!containSale(saleId)) {
                return POSITION_NONE;
            }

            for (int i = 0; i < saleInputList.size(); i++) {
                if (saleId == saleInputList.get(i).getSaleId()) {
                    return i;
                }
            }
        }
        return POSITION_UNCHANGED;
    }

    private boolean containSale(int saleId) {
        boolean ret = false;
        if (saleInputList != null) {
            for (SaleItemInput saleItem : saleInputList) {
                if (saleItem.getSaleId() == saleId) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public int getCount() {
        return (saleInputList == null) ? 0 : saleInputList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Packs the sale id and, only when set, the auto-join flag into the arguments the proxy
        // reads in onCreateView.
        int saleId = saleInputList.get(position).getSaleId();
        boolean autoJointSale = saleInputList.get(position).isAutoJoint();
        Bundle bundle = new Bundle();
        bundle.putInt(BiddingUtil.SALE_ID_KEY, saleId);
        if (autoJointSale) {
            bundle.putBoolean(BiddingUtil.SALE_AUTOJOIN_KEY, true);
        }
        return Fragment.instantiate(mContext, BiddingProxyFragment.class.getName(), bundle);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass reuses a fragment already in the manager under the generated tag, or else
        // calls getItem.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        int saleId = saleInputList.get(position).getSaleId();
        fragmentTags.put(FRAGMENT_TAG_PREFIX + saleId, createdFragment.getTag());
        return createdFragment;
    }

    @Override
    public long getItemId(int position) {
        return saleInputList.get(position).getSaleId();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        // On top of the superclass detach the fragment is removed, so returning to this page
        // builds a fresh one through getItem.
        FragmentManager manager = ((Fragment) object).getFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.remove((Fragment) object);
        trans.commit();
    }

    public String getFragmentTag(int position) {
        int saleId = saleInputList.get(position).getSaleId();
        // Null when the page at this position has not been instantiated yet.
        return fragmentTags.get(FRAGMENT_TAG_PREFIX + saleId);
    }
}
