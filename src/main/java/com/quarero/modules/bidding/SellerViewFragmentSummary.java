/*
 * Shows a seller summary web page for the current sale inside a WebView, next to slider, button,
 * bid log and other containers whose layout depends on orientation and on the seller lock flag.
 * onCreateView looks up the views, configures the WebView, then wires the slider and re-applies
 * constraints. onStart and onJwtExpire both call loadSummaryWebView, which loads only when bidding
 * data has a current lot and loadTime is 0. The WebView client raises loadTime on each page start,
 * so later onStart calls do not reload. A page URL containing reloadToken=1 clears the cached JWT
 * and forces a fresh load.
 */
package com.quarero.modules.bidding;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;

import com.quarero.R;
import com.quarero.custom_widget.ConstraintDef;
import com.quarero.custom_widget.ConstraintDefGroup;
import com.quarero.custom_widget.DeviceDef;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.utilities.AnalyticsUtil;

import java.util.ArrayList;

public class SellerViewFragmentSummary extends SellerViewBase
        implements ListenerManager.SellerViewLockChangeListener, ListenerManager.JwtExpireListener {
    /**
     * Counts page starts since the last reset; loadSummaryWebView loads only while it is 0, so it
     * guards against reloading the page on every onStart.
     */
    private int loadTime = 0;
    private WebView webView;
    private View rootView;
    private SeekBar slideSeekBar;
    private ConstraintLayout sliderControl, buttonControl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view lookups below must run before setupWebView and setupLock, which use webView and
        // slideSeekBar.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        webView = rootView.findViewById(R.id.summaryPage);
        slideSeekBar = rootView.findViewById(R.id.myseek);
        sliderControl = rootView.findViewById(R.id.slider_control);
        buttonControl = rootView.findViewById(R.id.buttonContainer);
        setupWebView();
        setupLock();
        return rootView;
    }

    private void loadSummaryWebView() {
        // With no bidding data or no current lot nothing is loaded, and nothing retries until the
        // next onStart or JWT expiry.
        if (sellerHandler.getBiddingData() != null && sellerHandler.getBiddingData().getCurrentLot() != null &&
                loadTime == 0) {
            // The result passed to onReturn is not read; the URL takes its token from
            // VolleyService.getJwtTokenOnly() once the fetch returns.
            ServiceUtil.fetchToken(new RestHandler<String>() {
                @Override
                protected void onReturn(RestResult<String> result) {
                    // Builds base URL, then ?uid=<user id>&jwt=<token>, then #/auctions/<sale
                    // id>/?GA=<tracking id>; with sale id 42 the fragment begins #/auctions/42/.
                    // Everything after # is a URL fragment, so the sale path and GA value stay in
                    // the browser rather than reaching the server.
                    String url = User.getUser().getSellersummary_url() +
                            "?uid=" + User.getUser().getUser_id() +
                            "&jwt=" + VolleyService.getJwtTokenOnly() +
                            "#/auctions/" + sellerHandler.getBiddingInput().getSaleID() +
                            "/?GA=" + AnalyticsUtil.getGaTrackingId();
                    webView.loadUrl(url);
                }
            });
        }
    }

    @Override
    public void onJwtExpire() {
        // Resetting the counter lets the guard in loadSummaryWebView pass, so the page is reloaded
        // with a new token.
        loadTime = 0;
        loadSummaryWebView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-applies the constraints so the layout matches the current lock state before the page
        // loads.
        updateLock();
        loadSummaryWebView();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_seller_view_fragment_summary;
    }

    @Override
    protected int getTabIndex() {
        return 1;
    }

    @Override
    public View getView() {
        // Returns the stored root view, so this is null until onCreateView has run.
        return rootView;
    }

    @Override
    public ArrayList<ConstraintDefGroup> getConstraintViews(DeviceDef deviceDef) {
        // Two groups are always built; in portrait the right group gets no views or guidelines.
        ConstraintDefGroup leftViews = new ConstraintDefGroup();
        ConstraintDefGroup rightViews = new ConstraintDefGroup();
        // Portrait places every view in one column between the left and right guidelines.
        if (deviceDef.isPortrait()) {
            leftViews.setLeftViewId(R.id.guideLineIdLeft);
            leftViews.setRightViewId(R.id.guideLineIdRight);
            // Locked and unlocked lists hold the same views and differ only in order: when locked,
            // slider_control follows bidLogContainer and buttonContainer comes last; when
            // unlocked, buttonContainer follows bidLogContainer and slider_control comes last.
            if(sellerHandler.getBaseLock()) {
                leftViews.add(new ConstraintDef(R.id.saleCaptionContainer));
                leftViews.add(new ConstraintDef(R.id.biddingLightsContainer));
                leftViews.add(new ConstraintDef(R.id.sellerViewTabs));
                leftViews.add(new ConstraintDef(R.id.lotTitleContainer));
                leftViews.add(new ConstraintDef(R.id.dealerDisplayContainer));
                leftViews.add(new ConstraintDef(R.id.vehicleInfoContainer));
                leftViews.add(new ConstraintDef(R.id.bidLogContainer, ConstraintSet.UNSET, 100));
                leftViews.add(new ConstraintDef(R.id.slider_control));
                leftViews.add(new ConstraintDef(R.id.inputMessageContainer));
                // The summary page is pinned between the left and right guidelines and to
                // inputMessageContainer, with both trailing 0 arguments identical in both portrait
                // branches.
                leftViews.add(new ConstraintDef(R.id.summaryPage, ConstraintSet.UNSET, ConstraintSet.UNSET,
                        R.id.guideLineIdLeft, ConstraintSet.UNSET, ConstraintSet.UNSET,
                        R.id.inputMessageContainer, 0,
                        R.id.guideLineIdRight, ConstraintSet.UNSET, ConstraintSet.UNSET, 0, ConstraintSet.UNSET));
                leftViews.add(new ConstraintDef(R.id.buttonContainer));
            } else {
                leftViews.add(new ConstraintDef(R.id.saleCaptionContainer));
                leftViews.add(new ConstraintDef(R.id.biddingLightsContainer));
                leftViews.add(new ConstraintDef(R.id.sellerViewTabs));
                leftViews.add(new ConstraintDef(R.id.lotTitleContainer));
                leftViews.add(new ConstraintDef(R.id.dealerDisplayContainer));
                leftViews.add(new ConstraintDef(R.id.vehicleInfoContainer));
                leftViews.add(new ConstraintDef(R.id.bidLogContainer, ConstraintSet.UNSET, 100));
                leftViews.add(new ConstraintDef(R.id.buttonContainer));
                leftViews.add(new ConstraintDef(R.id.inputMessageContainer));
                leftViews.add(new ConstraintDef(R.id.summaryPage, ConstraintSet.UNSET,
                        ConstraintSet.UNSET, R.id.guideLineIdLeft, ConstraintSet.UNSET,
                        ConstraintSet.UNSET, R.id.inputMessageContainer,0,
                        R.id.guideLineIdRight, ConstraintSet.UNSET, ConstraintSet.UNSET,
                        0, ConstraintSet.UNSET));
                leftViews.add(new ConstraintDef(R.id.slider_control));
            }
        } else {
            // Landscape splits the screen at guideLineIdCenter: the left group spans left to
            // center, the right group center to right.
            leftViews.setLeftViewId(R.id.guideLineIdLeft);
            leftViews.setRightViewId(R.id.guideLineIdCenter);
            rightViews.setLeftViewId(R.id.guideLineIdCenter);
            rightViews.setRightViewId(R.id.guideLineIdRight);
            // When locked, slider_control sits in the stack between vehicleInfoContainer and
            // bidLogContainer, and bidLogContainer chains from it; buttonContainer gets the (0, 0)
            // form.
            if(sellerHandler.getBaseLock()) {
                leftViews.add(new ConstraintDef(R.id.saleCaptionContainer,
                        ConstraintSet.UNSET, ConstraintSet.UNSET,
                        R.id.guideLineIdLeft, ConstraintSet.UNSET, 0, ConstraintSet.UNSET,
                        ConstraintSet.UNSET, 0,
                        ConstraintSet.UNSET, ConstraintSet.UNSET, ConstraintSet.UNSET, ConstraintSet.UNSET));
                leftViews.add(new ConstraintDef(R.id.biddingLightsContainer,
                        ConstraintSet.UNSET, ConstraintSet.UNSET,
                        R.id.guideLineIdLeft, ConstraintSet.UNSET, ConstraintSet.UNSET, -2,
                        ConstraintSet.UNSET, 0,
                        ConstraintSet.UNSET, ConstraintSet.UNSET, ConstraintSet.UNSET, ConstraintSet.UNSET));
                leftViews.add(new ConstraintDef(R.id.lotTitleContainer));
                leftViews.add(new ConstraintDef(R.id.dealerDisplayContainer));
                leftViews.add(new ConstraintDef(R.id.vehicleInfoContainer));
                leftViews.add(new ConstraintDef(R.id.slider_control, ConstraintSet.UNSET, 40,
                        R.id.guideLineIdLeft, ConstraintSet.UNSET, ConstraintSet.UNSET,
                        R.id.vehicleInfoContainer, ConstraintSet.UNSET, R.id.guideLineIdCenter,
                        ConstraintSet.UNSET, R.id.bidLogContainer, ConstraintSet.UNSET,
                        2));
                leftViews.add(new ConstraintDef(R.id.bidLogContainer, ConstraintSet.UNSET, 0,
                        R.id.guideLineIdLeft, ConstraintSet.UNSET, ConstraintSet.UNSET,
                        R.id.slider_control, ConstraintSet.UNSET, R.id.guideLineIdCenter,
                        ConstraintSet.UNSET, ConstraintSet.UNSET,
                        0, ConstraintSet.UNSET));
                leftViews.add(new ConstraintDef(R.id.buttonContainer, 0, 0));
                // The right-group entries for sellerViewTabs and summaryPage are the same in both
                // landscape branches: tabs anchored to biddingLightsContainer, and the summary
                // page below the tabs.
                rightViews.add(new ConstraintDef(R.id.sellerViewTabs,
                        ConstraintSet.UNSET, ConstraintSet.UNSET,
                        R.id.guideLineIdCenter, ConstraintSet.UNSET, ConstraintSet.UNSET,
                        R.id.biddingLightsContainer, 0,
                        R.id.guideLineIdRight, ConstraintSet.UNSET, ConstraintSet.UNSET,
                        ConstraintSet.UNSET, ConstraintSet.UNSET));
                rightViews.add(new ConstraintDef(R.id.summaryPage, ConstraintSet.UNSET,
                        ConstraintSet.UNSET, R.id.guideLineIdCenter,
                        ConstraintSet.UNSET, ConstraintSet.UNSET, R.id.sellerViewTabs,
                        0, R.id.guideLineIdRight,
                        ConstraintSet.UNSET, ConstraintSet.UNSET,
                        0, 2));
            } else {
                // Unlocked landscape mirrors the locked branch with buttonContainer and
                // slider_control swapping roles: the button container takes the slot above
                // bidLogContainer and the slider gets the (0, 0) form.
                leftViews.add(new ConstraintDef(R.id.saleCaptionContainer,
                        ConstraintSet.UNSET, ConstraintSet.UNSET,
                        R.id.guideLineIdLeft, ConstraintSet.UNSET, 0, ConstraintSet.UNSET,
                        ConstraintSet.UNSET, 0,
                        ConstraintSet.UNSET, ConstraintSet.UNSET, ConstraintSet.UNSET, ConstraintSet.UNSET));
                leftViews.add(new ConstraintDef(R.id.biddingLightsContainer,
                        ConstraintSet.UNSET, ConstraintSet.UNSET,
                        R.id.guideLineIdLeft, ConstraintSet.UNSET, ConstraintSet.UNSET, -2,
                        ConstraintSet.UNSET, 0,
                        ConstraintSet.UNSET, ConstraintSet.UNSET, ConstraintSet.UNSET, ConstraintSet.UNSET));
                leftViews.add(new ConstraintDef(R.id.lotTitleContainer));
                leftViews.add(new ConstraintDef(R.id.dealerDisplayContainer));
                leftViews.add(new ConstraintDef(R.id.vehicleInfoContainer));
                leftViews.add(new ConstraintDef(R.id.buttonContainer, ConstraintSet.UNSET, 40,
                        R.id.guideLineIdLeft, ConstraintSet.UNSET, ConstraintSet.UNSET, R.id.vehicleInfoContainer, ConstraintSet.UNSET,
                        R.id.guideLineIdCenter, ConstraintSet.UNSET, R.id.bidLogContainer, ConstraintSet.UNSET, 2));
                leftViews.add(new ConstraintDef(R.id.bidLogContainer, ConstraintSet.UNSET, 0,
                        R.id.guideLineIdLeft, ConstraintSet.UNSET, ConstraintSet.UNSET, R.id.buttonContainer, ConstraintSet.UNSET,
                        R.id.guideLineIdCenter, ConstraintSet.UNSET, ConstraintSet.UNSET, 0, ConstraintSet.UNSET));
                leftViews.add(new ConstraintDef(R.id.slider_control, 0, 0));
                rightViews.add(new ConstraintDef(R.id.sellerViewTabs,
                        ConstraintSet.UNSET, ConstraintSet.UNSET,
                        R.id.guideLineIdCenter, ConstraintSet.UNSET, ConstraintSet.UNSET,
                        R.id.biddingLightsContainer, 0,
                        R.id.guideLineIdRight, ConstraintSet.UNSET, ConstraintSet.UNSET,
                        ConstraintSet.UNSET, ConstraintSet.UNSET));
                rightViews.add(new ConstraintDef(R.id.summaryPage, ConstraintSet.UNSET,
                        ConstraintSet.UNSET, R.id.guideLineIdCenter,
                        ConstraintSet.UNSET, ConstraintSet.UNSET, R.id.sellerViewTabs,
                        0, R.id.guideLineIdRight,
                        ConstraintSet.UNSET, ConstraintSet.UNSET,
                        0, 2));
            }
        }
        // Left group is always first and right second, even when the right group is empty in
        // portrait.
        ArrayList<ConstraintDefGroup> constraintViews = new ArrayList<>();
        constraintViews.add(leftViews);
        constraintViews.add(rightViews);
        return constraintViews;
    }

    private void setupWebView() {
        webView.setFocusable(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets page scripts open windows without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Bypasses the HTTP cache, so each load is fetched from the network with the JWT in its
        // URL.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        setSliderListener(slideSeekBar);

        // setMixedContentMode exists only from API 21, hence the version check; it blocks http
        // resources inside an https page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts any load with a certificate error instead of proceeding.
                handler.cancel();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Every link is reloaded in this same WebView; returning true tells the WebView
                // the navigation was handled here.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // When isAttach() is false nothing here runs, so neither the dialog nor loadTime
                // changes.
                if(isAttach()) {
                    // The page asks for a fresh token: drop the cached JWT and reload.
                    if (url.indexOf("reloadToken=1") != -1) {
                        // The counter must be reset before calling loadSummaryWebView, or its
                        // loadTime guard would skip the reload; the new load's own page start then
                        // raises loadTime to 1.
                        loadTime = 0;
                        VolleyService.clearJWTToken();
                        loadSummaryWebView();
                    } else {
                        // Each page start shows the dialog and onPageFinished dismisses it.
                        showProgressDialog(getString(R.string.seller_summary_loading));
                        view.getSettings().setJavaScriptEnabled(true);
                        super.onPageStarted(view, url, favicon);
                        // After the first page start loadTime is 1, so a later onStart returns
                        // without reloading; redirects and links raise it further.
                        loadTime++;
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Unlike onPageStarted this is not guarded by isAttach(), so the dialog is
                // dismissed whether or not the fragment is attached.
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onLotChanged(String saleId, String changedRunId) {
        super.onLotChanged(saleId, changedRunId);
        // After the base class handles the lot change, the slider is refreshed for the new lot.
        updateSlider(slideSeekBar);
    }
    @Override
    public void onLockChange(String saleId, String runId, boolean lock) {
        // Only changes for this fragment's sale and run trigger a relayout; the lock argument
        // itself is not read here.
        if(matchRun(saleId, runId))
            superSwipeLayout.reConstraintViews();
    }
    private void setupLock() {
        setSliderListener(slideSeekBar);
        // Wires the slider listener and state, then re-applies constraints for the current lock.
        updateSlider(slideSeekBar);
        updateLock();
    }
    private void updateLock() {
        superSwipeLayout.reConstraintViews();
    }
}
