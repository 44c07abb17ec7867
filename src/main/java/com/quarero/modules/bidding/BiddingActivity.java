package com.quarero.modules.bidding;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quarero.R;
import com.quarero.modules.common.MainActivity;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.CommonUtil;

import java.util.ArrayList;

/**
 * Bidding in several sales at once. It is started with the extra BiddingUtil.SALE_LIST_KEY
 * (ArrayList&lt;SaleItemInput&gt;) and shows one BiddingPagerFragment page per sale next to the
 * BiddingListFragment of the same sales. Both fragments share the activity's sale list.
 *
 * In landscape the list is always shown left of the pager. In portrait it is a drawer opened with
 * the toolbar's home button, and the pager pages show their drag banner. There is no layout
 * resource: the views are built here, with the ids of the base activity's layout (toolbar,
 * drawer_layout, relativeDrawer for the list, content_frame for the pager), which stay the same in
 * both orientations so restored fragments find their containers.
 */
public class BiddingActivity extends MainActivity implements BiddingListener,
        BiddingListFragment.BiddingListListener, BiddingPagerFragment.BiddingPagerListener {

    private static final String LIST_FRAGMENT_TAG = "bidding_list_fragment";
    private static final String PAGER_FRAGMENT_TAG = "bidding_pager_fragment";
    private static final int DRAWER_WIDTH_DP = 300;

    private ArrayList<SaleItemInput> saleInputList;
    private BiddingListFragment biddingListFragment;
    private BiddingPagerFragment biddingPagerFragment;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    /** The fragments get the sale list once, after their views exist. */
    private boolean inputDelivered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A recreated activity keeps the list as changed since it started.
        if (savedInstanceState != null) {
            saleInputList = savedInstanceState.getParcelableArrayList(BiddingUtil.SALE_LIST_KEY);
        }
        if (saleInputList == null) {
            saleInputList = getIntent().getParcelableArrayListExtra(BiddingUtil.SALE_LIST_KEY);
        }
        if (saleInputList == null) {
            saleInputList = new ArrayList<>();
        }

        super.onCreate(savedInstanceState);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (saleInputList.size() > 0) {
            showSaleTitle(saleInputList.get(0).getSaleId());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        biddingListFragment = (BiddingListFragment) fragmentManager.findFragmentByTag(LIST_FRAGMENT_TAG);
        biddingPagerFragment = (BiddingPagerFragment) fragmentManager.findFragmentByTag(PAGER_FRAGMENT_TAG);
        if (biddingListFragment == null || biddingPagerFragment == null) {
            biddingListFragment = new BiddingListFragment();
            biddingPagerFragment = new BiddingPagerFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.relativeDrawer, biddingListFragment, LIST_FRAGMENT_TAG)
                    .replace(R.id.content_frame, biddingPagerFragment, PAGER_FRAGMENT_TAG)
                    .commit();
        }
    }

    /**
     * MainActivity sets the content from getLayoutResourceId, which is -1 here: the views are
     * built in code instead.
     */
    @Override
    public void setContentView(int layoutResID) {
        setContentView(buildContentView());
    }

    private View buildContentView() {
        toolbar = new Toolbar(this);
        toolbar.setId(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        TypedValue colorPrimary = new TypedValue();
        if (getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, colorPrimary, true)) {
            toolbar.setBackgroundColor(colorPrimary.data);
        }
        TypedValue actionBarSize = new TypedValue();
        int toolbarHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, actionBarSize, true)) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(actionBarSize.data, getResources().getDisplayMetrics());
        }

        FrameLayout listContainer = new FrameLayout(this);
        listContainer.setId(R.id.relativeDrawer);
        listContainer.setBackgroundColor(Color.WHITE);
        FrameLayout pagerContainer = new FrameLayout(this);
        pagerContainer.setId(R.id.content_frame);

        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        main.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight));

        if (isBiddingMenuAlwaysShow()) {
            drawerLayout = null;
            LinearLayout panes = new LinearLayout(this);
            panes.setOrientation(LinearLayout.HORIZONTAL);
            panes.addView(listContainer, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            panes.addView(pagerContainer, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
            main.addView(panes, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            return main;
        }

        main.addView(pagerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        drawerLayout = new DrawerLayout(this);
        drawerLayout.setId(R.id.drawer_layout);
        drawerLayout.addView(main, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listContainer.setClickable(true);
        drawerLayout.addView(listContainer, new DrawerLayout.LayoutParams(
                CommonUtil.dpToPx(DRAWER_WIDTH_DP), ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));
        return drawerLayout;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragments' views are made in super.onStart, and initInput needs them. The pages read
        // their sales from MyAuctionList and DataManager.basicAuctionList, so those are loaded first
        // (the live schedule that starts this activity does not load them).
        if (!inputDelivered) {
            inputDelivered = true;
            checkLocationAndAuction(new RestHandler() {
                @Override
                protected void onReturn(RestResult result) {
                    biddingListFragment.initInput(saleInputList);
                    biddingPagerFragment.initInput(saleInputList);
                }
            }, true, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(BiddingUtil.SALE_LIST_KEY, saleInputList);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout != null) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            } else {
                exitBidding();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes an open list drawer; otherwise the current sale page handles Back.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (biddingPagerFragment != null) {
            biddingPagerFragment.onBackPressed();
        }
    }

    // BiddingListener

    @Override
    public void exitBidding() {
        finish();
    }

    @Override
    public boolean isBiddingMenuAlwaysShow() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public ArrayList<SaleItemInput> getSaleInput() {
        return saleInputList;
    }

    // BiddingListFragment.BiddingListListener

    /**
     * A sale picked in the list opens on its own page with the join button; it is not joined
     * automatically.
     */
    @Override
    public void addSaleFromList(int saleId) {
        saleInputList.add(new SaleItemInput(saleId, false));
        biddingPagerFragment.addSaleFromList(saleId);
        showSaleTitle(saleId);
    }

    /**
     * The pager removes the sale from the shared list. With no sale left the activity ends.
     */
    @Override
    public void removeSaleFromList(int saleId, int position) {
        biddingPagerFragment.removeSaleFromList(saleId, position);
        if (saleInputList.isEmpty()) {
            finish();
        }
    }

    @Override
    public void reloadSaleFromList(int saleId) {
        biddingPagerFragment.reloadSaleFromList(saleId);
    }

    @Override
    public void switchSaleFromList(int saleId, int position) {
        biddingPagerFragment.switchSaleFromList(saleId, position);
        showSaleTitle(saleId);
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    // BiddingPagerFragment.BiddingPagerListener

    @Override
    public void switchSaleFromPager(int saleId, int position) {
        biddingListFragment.setSelected_position(position);
        showSaleTitle(saleId);
    }

    private void showSaleTitle(int saleId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(BiddingUtil.getSaleCaption(saleId));
        }
    }
}
