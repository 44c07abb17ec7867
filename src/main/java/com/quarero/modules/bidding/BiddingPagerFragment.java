/*
 * Hosts a ViewPager of per-sale proxy pages and relays paging between them and the host activity.
 * initInput must run after onCreateView and builds the adapter over the same list object this
 * fragment keeps. The add, remove and reload methods then edit or read that shared list and
 * refresh the adapter. Page selection is reported to the activity through BiddingPagerListener,
 * and drag start and end are fanned out to every instantiated proxy so each can show a position
 * banner. While started, the fragment also starts and binds BiddingServices, and it stops the
 * service again on stop.
 */
package com.quarero.modules.bidding;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarero.R;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.livesale.BiddingServices;

import java.util.ArrayList;

public class BiddingPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private View rootView = null;
    private ViewPager mViewPager;
    private BiddingPagerAdapter biddingPagerAdapter;
    private ArrayList<SaleItemInput> saleInputList = null;
    protected BiddingListener mBiddingListener;
    private BiddingPagerListener mBiddingPagerListener;
    /**
     * True while a bindService call has succeeded and unbindService has not yet run;
     * onServiceDisconnected leaves it set, so the later unbind still happens.
     */
    private boolean biddingServicesBound = false;
    private BiddingServices biddingServices;
    private ServiceConnection biddingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Log.i(getClass().getName(), "onServiceConnected");
            BiddingServices.BiddingServicesBinder binder = (BiddingServices.BiddingServicesBinder) service;
            biddingServices = binder.getService();
            biddingServicesBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.i(getClass().getName(), "onServiceDisconnected");
            biddingServices = null;
        }
    };

    public BiddingPagerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_bidding_pager, container,
                false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.biddingPager);
        // Keeps up to five pages on each side of the current one alive, so their proxies stay
        // findable by tag for the drag banner and reload calls.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.addOnPageChangeListener(this);
        return rootView;
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Must follow onCreateView because mViewPager is set there; the adapter receives the same list
     * reference, so edits made through this class are what the adapter reads.
     */
    public void initInput(ArrayList<SaleItemInput> saleInputList) {
        this.saleInputList = saleInputList;
        biddingPagerAdapter = new BiddingPagerAdapter(getActivity(), getChildFragmentManager(), saleInputList);
        mViewPager.setAdapter(biddingPagerAdapter);
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop: each start rebinds, and each stop unbinds with forceStop set, which
        // stops the service whenever a connection was established.
        bindBiddingServices();
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindBiddingServices(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (context instanceof BiddingListener) {
            mBiddingListener = (BiddingListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement BiddingListener");
        }
        if (context instanceof BiddingPagerListener) {
            mBiddingPagerListener = (BiddingPagerListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement BiddingPagerListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mBiddingListener = null;
        mBiddingPagerListener = null;
    }

    /**
     * Implemented by the host activity, as onAttach enforces; told which sale and position the
     * user paged to.
     */
    public interface BiddingPagerListener {
        void switchSaleFromPager(int saleId, int position);
    }

    public void onBackPressed() {
        BiddingProxyFragment proxyFragment = getCurrentProxyFragment();
        if (proxyFragment != null) {
            proxyFragment.onBackPressed();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The position indexes the shared list, which matches the adapter's pages because both
        // read the same object.
        int saleId = saleInputList.get(position).getSaleId();
        mBiddingPagerListener.switchSaleFromPager(saleId, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Banners appear only when the bidding menu is not always shown; SETTLING is ignored, so a
        // banner shows on drag start and hides once scrolling goes idle.
        if (!mBiddingListener.isBiddingMenuAlwaysShow()) {
            ArrayList<BiddingProxyFragment> proxyFragments = getProxyFragments();
            if (proxyFragments != null) {
                BiddingProxyFragment proxyFragment;
                for (int i = 0; i < proxyFragments.size(); i++) {
                    proxyFragment = proxyFragments.get(i);
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        // i and size refer to the list of proxies found, not to pager positions:
                        // with three live proxies the second shows "2 of 3", and a page never
                        // instantiated is skipped, shifting later indices down.
                        proxyFragment.onPageDragging(i, proxyFragments.size());
                    } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                        proxyFragment.onPageDragged(i, proxyFragments.size());
                    }
                }
            }
        }
    }

    private ArrayList<BiddingProxyFragment> getProxyFragments() {
        ArrayList<BiddingProxyFragment> proxyFragments = new ArrayList<>();
        BiddingProxyFragment proxyFragment;
        if (saleInputList != null && saleInputList.size() > 0) {
            for (int i = 0; i < saleInputList.size(); i++) {
                // Positions with no recorded tag or no live proxy fragment are left out.
                proxyFragment = getCurrentProxyFragment(i);
                if (proxyFragment != null) {
                    proxyFragments.add(proxyFragment);
                }
            }
        }
        return proxyFragments;
    }

    private BiddingProxyFragment getCurrentProxyFragment() {
        return getCurrentProxyFragment(mViewPager.getCurrentItem());
    }

    private BiddingProxyFragment getCurrentProxyFragment(int position) {
        // A null tag or a missing fragment gives null here, as does any fragment that is not a
        // proxy.
        Fragment fragmentBiddingProxy = getChildFragmentManager().findFragmentByTag(biddingPagerAdapter.getFragmentTag(position));
        if (fragmentBiddingProxy != null && fragmentBiddingProxy instanceof BiddingProxyFragment) {
            fragmentBiddingProxy = (BiddingProxyFragment) fragmentBiddingProxy;
        } else {
            fragmentBiddingProxy = null;
        }
        return (BiddingProxyFragment) fragmentBiddingProxy;
    }

    public void switchSaleFromList(int saleId, int position) {
        // Only the position is used; the sale id is not checked against the list.
        mViewPager.setCurrentItem(position);
    }

    public void addSaleFromList(int saleId) {
        // Expects the new sale to be appended to the shared list already, since this only
        // refreshes the adapter and jumps to its last index.
        biddingPagerAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(saleInputList.size() - 1);
    }

    public void reloadSaleFromList(int saleId) {
        if (saleInputList != null) {
            int position = -1;
            // Linear search for the sale's index; nothing happens if the sale is absent or its
            // page has no live proxy.
            for (int i = 0; i < saleInputList.size(); i++) {
                if (saleInputList.get(i).getSaleId() == saleId) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                Fragment fragmentBiddingProxy = getChildFragmentManager().findFragmentByTag(biddingPagerAdapter.getFragmentTag(position));
                if (fragmentBiddingProxy != null && fragmentBiddingProxy instanceof BiddingProxyFragment) {
                    ((BiddingProxyFragment)fragmentBiddingProxy).reloadSaleFromList();
                }
            }
        }
    }

    public void removeSaleFromList(int saleId, int position) {
        // The target page is chosen before removal because the size checks use the old list. With
        // four sales: removing 3 while on 3 moves to 2; removing 3 while on 1 stays; removing 0
        // while on 2 moves to 1, keeping the same sale in view; removing 0 while on 0 leaves the
        // pager at 0, now showing the next sale.
        int currentPosition = mViewPager.getCurrentItem();
        int toBePosition = -1;
        if (position > currentPosition) {
            //item after the current one is removed, current page stays
        } else if (position == currentPosition) {
            if (saleInputList.size() > 1) {
                //delete current item, move left if deleting item is the last one
                if (position == saleInputList.size() - 1) {
                    toBePosition = saleInputList.size() - 2;
                }
            }
        } else {
            //delete previous item, move left
            toBePosition = currentPosition - 1;
        }
        saleInputList.remove(position);
        // Must follow the removal so getItemPosition sees the new list and drops the removed
        // sale's page.
        biddingPagerAdapter.notifyDataSetChanged();
        if (toBePosition >= 0) {
            mViewPager.setCurrentItem(toBePosition);
        }
    }

    private void bindBiddingServices() {
        // Clears any earlier binding first so a repeated start does not bind twice.
        unbindBiddingServices(true);
        Intent intent = new Intent(getActivity(), BiddingServices.class);
        // Starting the service as well as binding lets it outlive the binding until stopSelf is
        // called.
        getActivity().startService(intent);
        biddingServicesBound = this.getActivity().bindService(intent, biddingServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    private void unbindBiddingServices(boolean forceStop) {
        if (biddingServicesBound) {
            this.getActivity().unbindService(biddingServiceConnection);
            biddingServicesBound = false;
            // Both callers pass true, so once connected the service is stopped here every time,
            // including during a configuration change.
            if (biddingServices != null && (!this.getActivity().isChangingConfigurations() || forceStop)) {
                biddingServices.stopSelf();
            }
        }
    }
}
