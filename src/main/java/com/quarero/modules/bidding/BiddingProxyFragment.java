/*
 * Shows one sale inside the bidding pager. The intro view holds the caption, date and status,
 * consignor HTML in a WebView and a join button, and a second container holds the live bidding
 * screen once the sale is joined. The sale id and auto-join flag come from the arguments the
 * adapter sets; onCreateView fills the intro and, with auto-join, joins at once. Joining hides the
 * intro and hands a BiddingScreenFragment to a BaseLifecycleManager, for which this fragment names
 * biddingContainer and its child fragment manager; reloadSaleFromList returns to the intro. The
 * pager calls onPageDragging and onPageDragged to show and hide a position banner.
 */
package com.quarero.modules.bidding;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.R;
import com.quarero.datastructures.lists.Auction;
import com.quarero.datastructures.lists.MyAuctionList;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.common.BaseLifecycleManager;
import com.quarero.modules.livesale.BiddingScreenFragment;
import com.quarero.supports.rest_client.DataManager;

import java.util.ArrayList;

public class BiddingProxyFragment extends BaseFragment implements BaseLifecycleManager.LifecycleListener {
    private View rootView = null;
    private ConstraintLayout saleBanner;
    private TextView saleBannerText;
    private ImageView image_back;
    private ImageView image_forw;
    private ConstraintLayout proxyContainer;
    private TextView saleTitle, saleInfo;
    private Button joinButton;
    private FrameLayout biddingContainer;
    /**
     * Stays -1 until read from the arguments, and remains -1 if none were given.
     */
    private int saleId = -1;
    private WebView consignorWebview;
    private BaseLifecycleManager lifecycleManager;
    private boolean autoJoin = false;

    public BiddingProxyFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts as not user-visible; FragmentPagerAdapter marks the primary page visible when the
        // pager selects it.
        setUserVisibleHint(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_bidding_proxy, container,
                false);

        saleBanner = (ConstraintLayout) rootView.findViewById(R.id.saleBanner);
        saleBannerText = (TextView) rootView.findViewById(R.id.saleBannerText);
        image_back = (ImageView) rootView.findViewById(R.id.image_back);
        image_forw = (ImageView) rootView.findViewById(R.id.image_forw);
        proxyContainer = (ConstraintLayout) rootView.findViewById(R.id.proxyContainer);
        consignorWebview = (WebView) rootView.findViewById(R.id.consignorWebview);
        saleTitle = (TextView) rootView.findViewById(R.id.saleTitle);
        saleInfo = (TextView) rootView.findViewById(R.id.saleInfo);
        joinButton = (Button) rootView.findViewById(R.id.joinButton);
        biddingContainer = (FrameLayout) rootView.findViewById(R.id.biddingContainer);

        // Must exist before joinSale runs below, since joining replaces the module through it.
        lifecycleManager = new BaseLifecycleManager(this, savedInstanceState);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinSale();
            }
        });

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Auto-join still fills the intro first, then swaps it out for the bidding container.
            saleId = bundle.getInt(BiddingUtil.SALE_ID_KEY, -1);
            autoJoin = bundle.getBoolean(BiddingUtil.SALE_AUTOJOIN_KEY, false);
            setSaleInformation();
            if (autoJoin) {
                joinSale();
            }
        }

        return rootView;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The pager calls this with true on the primary page and false on the others, possibly
        // before onCreateView while lifecycleManager is still null; the state is forwarded to the
        // nested bidding modules.
        if (lifecycleManager != null) {
            ArrayList<BaseFragment> baseFragments = lifecycleManager.getBaseFragments();
            if (baseFragments != null) {
                for (BaseFragment baseFragment : baseFragments) {
                    baseFragment.setMenuVisibility(menuVisible);
                }
            }
        }
    }

    private void joinSale() {
        // Only a sale present in DataManager's basic auction list can be joined; otherwise the
        // intro stays and nothing changes. Values go in as strings, e.g. sale 42 becomes "42", and
        // the PSI value is turned into text the same way.
        if (DataManager.basicAuctionList != null && DataManager.basicAuctionList.getSales() != null) {
            for (Auction auction : DataManager.basicAuctionList.getSales()) {
                if (saleId == auction.getAucId()) {
                    proxyContainer.setVisibility(View.GONE);
                    biddingContainer.setVisibility(View.VISIBLE);
                    String saleCption = auction.getCaption();
                    String PSIOptions = "" + auction.getPSI();
                    Bundle bundle = new Bundle();
                    bundle.putString("saleID", "" + saleId);
                    bundle.putString("saleCption", saleCption);
                    bundle.putString("PSIOptions", PSIOptions);
                    bundle.putInt("source", 1);

                    BiddingScreenFragment biddingScreenFragment = new BiddingScreenFragment();
                    biddingScreenFragment.setArguments(bundle);
                    lifecycleManager.replaceModule(biddingScreenFragment);
                }
            }
        }
    }

    public void reloadSaleFromList() {
        // Returns to the intro; any bidding module already placed stays in its now hidden
        // container.
        proxyContainer.setVisibility(View.VISIBLE);
        biddingContainer.setVisibility(View.GONE);
        setSaleInformation();
    }

    private void setSaleInformation() {
        //check sale info
        saleTitle.setText(BiddingUtil.getSaleCaption(saleId));
        saleInfo.setText(BiddingUtil.getSaleInfo(saleId));

        //check sale running status
        boolean isRunning = DataManager.basicAuctionList.isRunning(saleId);
        // Only a running sale can be joined: the button is enabled and green, otherwise it is
        // disabled and grey.
        if (isRunning) {
            joinButton.setEnabled(true);
            joinButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.green_light));
        } else {
            joinButton.setEnabled(false);
            joinButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
        }
        // The consignor HTML is reloaded each time the intro is filled.
        displayConsignor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if the view was never created.
        if (lifecycleManager != null) {
            lifecycleManager.release();
        }
    }

    public void onBackPressed() {
        // Delegated wholly to the lifecycle manager, so onCreateView must have run first.
        lifecycleManager.onBackPressed();
    }

    public void onPageDragging(int position, int totalCount) {
        // Acts only while the banner is hidden, so repeated drag events keep the first text. The
        // position is zero-based and shown one-based, so position 1 of 3 reads "2 of 3". The
        // arrows grey out at the ends: the first page greys the left, the last greys the right,
        // and a single page greys both.
        if (saleBanner.getVisibility() != View.VISIBLE) {
            String headerTitle = (position + 1) + " of " + totalCount;
            saleBanner.setVisibility(View.VISIBLE);
            saleBannerText.setText(headerTitle);

            if (totalCount > 0) {
                if (totalCount == 1) {
                    image_back.setImageResource(R.drawable.ic_left_grey);
                    image_forw.setImageResource(R.drawable.ic_right_grey);
                } else {
                    if (position == 0) {
                        image_back.setImageResource(R.drawable.ic_left_grey);
                        image_forw.setImageResource(R.drawable.ic_right);
                    } else if (position == totalCount - 1) {
                        image_back.setImageResource(R.drawable.ic_left);
                        image_forw.setImageResource(R.drawable.ic_right_grey);
                    } else {
                        image_back.setImageResource(R.drawable.ic_left);
                        image_forw.setImageResource(R.drawable.ic_right);
                    }
                }
            }
        }
    }

    public void onPageDragged(int position, int totalCount) {
        // Both arguments are ignored; the banner just hides.
        saleBanner.setVisibility(View.GONE);
    }

    public int getSaleId() {
        return saleId;
    }

    private BiddingPagerFragment getBiddingPagerFragment() {
        Fragment parentFragment = getParentFragment();
        BiddingPagerFragment biddingPagerFragment = null;
        // Null when hosted by anything other than the pager fragment.
        if (parentFragment != null && parentFragment instanceof BiddingPagerFragment) {
            biddingPagerFragment = (BiddingPagerFragment) parentFragment;
        }
        return biddingPagerFragment;
    }

    protected void sendBroadcast(Intent intentMessage) {
        try {
            // Any failure, including a missing activity after detach, is printed and swallowed.
            getActivity().sendBroadcast(intentMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void biddingStatus_entering_psi() {
        // The sale id travels as a string extra alongside the status code, under the shared action
        // that receivers filter on.
        Intent intentMessage = new Intent(BiddingUtil.BIDDING_STATUS_ACTION);
        intentMessage.putExtra(BiddingUtil.BIDDING_STATUS_SALEID, "" + saleId);
        intentMessage.putExtra(BiddingUtil.BIDDING_STATUS_ACTION_CODE, BiddingUtil.BIDDING_STATUS_ENTERING_PSI);
        sendBroadcast(intentMessage);
    }

    public void biddingStatus_stopping_psi() {
        Intent intentMessage = new Intent(BiddingUtil.BIDDING_STATUS_ACTION);
        intentMessage.putExtra(BiddingUtil.BIDDING_STATUS_SALEID, "" + saleId);
        intentMessage.putExtra(BiddingUtil.BIDDING_STATUS_ACTION_CODE, BiddingUtil.BIDDING_STATUS_STOPPING_PSI);
        sendBroadcast(intentMessage);
    }

    private void displayConsignor() {
        //display the sale's detail html on webview
        String html = MyAuctionList.getMyAuctionList().auctions.get(saleId).detailHtml;
        consignorWebview.setWebChromeClient(new WebChromeClient());
        consignorWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // SSL errors cancel the load instead of proceeding.
                handler.cancel(); // Be more secure than proceed
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every link is loaded inside this WebView rather than handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // JavaScript is switched on as each page starts and again when it finishes.
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
            }
        });
        consignorWebview.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

    }

    @Override
    protected BaseLifecycleManager getLifecycleManager() {
        return lifecycleManager;
    }

    @Override
    @IdRes
    public int getContainerViewId() {
        // The container given to the lifecycle manager for bidding modules; it is the same view
        // joinSale makes visible.
        return R.id.biddingContainer;
    }

    @Override
    public boolean handleBackPressEventSelf() {
        return false;
    }

    @Override
    public FragmentManager getMyFragmentManager() {
        // Returns the child fragment manager, so fragments added through it belong to this page
        // rather than to the pager.
        return getChildFragmentManager();
    }
}
