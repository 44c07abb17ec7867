/*
 * Drives the remote-rep seller screen. It holds two WebViews, a slider and a child button
 * fragment, and rearranges them through constraint groups chosen by orientation, by whether the
 * video panel is open and by the handler's base lock. The sale-summary page URL is built inside a
 * token-fetch callback and carries the user id, JWT and sale id. A `loadTime` counter stops repeat
 * loads until a page asks for a fresh token or the JWT expires. Push callbacks from
 * `ListenerManager` act only when their sale or run id matches this screen. Button presses are
 * routed to the base class's pass, sell, message and plus actions.
 */
package com.quarero.modules.bidding;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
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
import com.quarero.datastructures.lists.Dealer;
import com.quarero.datastructures.lists.LiveLot;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.utilities.AnalyticsUtil;
import com.quarero.supports.utilities.Log;

import java.util.ArrayList;

/**
 * Each listener callback below first checks the sale id or the sale and run ids against
 * `sellerHandler`, so events for other sales or lots are ignored. Most callbacks let the base
 * class update its own state before this class adjusts the child buttons or the layout.
 */
public class SellerViewFragmentRemoteRep extends SellerViewBase
        implements SellerViewButtonControlFragment.OnButtonInteractionInterfaceListener, ListenerManager.BiddingSellRetractedListener,
        ListenerManager.BidButtonStatusChangeListener,
        ListenerManager.SellerViewLockChangeListener,ListenerManager.SellerViewSellStateListener,
        ListenerManager.SellerViewPassStateListener,ListenerManager.JwtExpireListener{
    /**
     * Shows the sale summary page; it is the only view `loadSaleSummary` loads into.
     */
    private WebView saleSummaryWebView;
    /**
     * Shows the lockscreen page built by `loadLockerScreen`. It is looked up in `initCommonView`
     * but only configured when that page is loaded.
     */
    private WebView consignorLots;
    private SeekBar slideSeekBar;
    /**
     * Reported by `isLocked`; it starts true. The layout choice in `getConstraintViews` reads
     * `sellerHandler.getBaseLock()` instead of this field.
     */
    private boolean lock = true;
    private SellerViewButtonControlFragment sellerButtons;
    private ConstraintLayout saleSummary;
    private ConstraintLayout sliderControl;
    private ConstraintLayout buttonControl;
    private View bidLogContainer;
    private View rootView;
    private ArrayList<Dealer> myDealers;
    private ArrayList<LiveLot> myLiveLot;
    /**
     * Counts page starts in the WebViews since the last token reset. `loadSaleSummary` only runs
     * while it is 0, so after the first page start, later `onStart` calls do not reload the
     * summary. For example, first start: 0, then load, then 1; resume: 1, so no reload. A
     * `reloadToken=1` page or `onJwtExpire` sets it back to 0.
     */
    private int loadTime = 0;


    /**
     * `rootView` must be assigned before the helpers run, because each one looks views up in it.
     * `initCommonView` must precede `setupLock`, which needs `slideSeekBar`.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater,container,savedInstanceState);
        initCommonView();
        setUpSaleSummary();
        setupLock();
        return rootView;
    }


    /**
     * Runs on every start. The summary load is gated by `loadTime`, but the lockscreen page is
     * rebuilt and reloaded each time. The final reconstrain applies the current lock and video
     * state to the layout.
     */
    @Override
    public void onStart(){
        super.onStart();
        loadSaleSummary();
        loadLockerScreen();
        updateLock();
    }

    /**
     * Closing the drag view here means `getConstraintViews` treats the video as closed when the
     * screen comes back.
     */
    @Override
    public void onPause() {
        super.onPause();
        superSwipeLayout.closeDragView();
    }

    /**
     * Shared setup for both WebViews. Each call installs a new `WebViewClient`, so calling it
     * again, as `loadLockerScreen` does on every start, replaces the previous client.
     */
    private void setupWebView(WebView webView){
        webView.setFocusable(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Mixed-content mode only exists from Lollipop onward. Older devices keep their default
        // behaviour.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Both WebViews get this client, so a `reloadToken=1` URL in the lockscreen view also
        // triggers a sale-summary reload.
        webView.setWebViewClient(new WebViewClient() {
            // Cancelling aborts the load on any certificate error instead of continuing with the
            // page.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            // Returns the default answer, so the WebView itself keeps handling navigation.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // the page asks for a fresh JWT: drop the cached one and reload the summary
                if (url.indexOf("reloadToken=1") != -1) {
                    // Clearing the counter is what lets `loadSaleSummary` pass its guard. The
                    // cached JWT is dropped so `fetchToken` obtains a new one. This page start is
                    // not counted and is not passed to the superclass.
                    loadTime = 0;
                    VolleyService.clearJWTToken();
                    loadSaleSummary();
                }else{
                    // Any other page start counts toward `loadTime`, which blocks further summary
                    // loads until a reset.
                    loadTime ++;
                    super.onPageStarted(view, url, favicon);
                }


            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

    }

    private void setUpSaleSummary() {


        // `rootView` is the view inflated by the base class, so the layout must contain this id or
        // the setup call below fails on a null view.
        saleSummaryWebView = (WebView)rootView.findViewById(R.id.saleSummaryWebView);

        setupWebView(saleSummaryWebView);
    }

    /**
     * Loads only when a bidding input exists and no page has started since the last reset. The URL
     * is built in the callback, after `fetchToken` returns, and the JWT is read from
     * `VolleyService` rather than from the result. With uid 42 and sale S1 it takes the form
     * `summaryUrl?uid=42&jwt=<token>#/mobileremoterep/S1/?GA=<id>`, so the sale id and GA id sit
     * inside the hash route.
     */
    private void loadSaleSummary() {
        if ((sellerHandler != null) && (sellerHandler.getBiddingInput() != null)&&(loadTime==0)) {
                ServiceUtil.fetchToken(new RestHandler<String>() {
                    @Override
                    protected void onReturn(RestResult<String> result) {
                        String webViewUrl = User.getUser().getSellersummary_url() + "?uid=" + User.getUser().getUser_id() +"&jwt="+VolleyService.getJwtTokenOnly()+
                                "#/mobileremoterep/" + sellerHandler.getBiddingInput().getSaleID() + "/" + "?GA=" + AnalyticsUtil.getGaTrackingId();
                        saleSummaryWebView.loadUrl(webViewUrl);
                    }
                });
        }
    }

    /**
     * Resetting the counter first is required, otherwise the guard in `loadSaleSummary` would skip
     * the reload.
     */
    @Override
    public void onJwtExpire() {
        loadTime = 0;
        loadSaleSummary();
    }

    /**
     * Unlike the summary, this page is not gated by `loadTime` and does not fetch a token first.
     * It uses whatever JWT `VolleyService` holds at that moment. The format resource takes four
     * arguments in this order: lockscreen URL, user id, JWT and sale id.
     */
    private void loadLockerScreen() {
        if ((sellerHandler != null) && (sellerHandler.getBiddingInput() != null)) {
            setupWebView(consignorLots);

            String lockscreenUrl =String.format(getString(R.string.url_remote_rep_lockscreen_url),User.getUser().getLockscreen_url(),User.getUser().getUser_id(),VolleyService.getJwtTokenOnly(),sellerHandler.getBiddingInput().getSaleID());
            consignorLots.loadUrl(lockscreenUrl);
        }
    }

    /**
     * `sellerButtons` comes from the child fragment manager, so the layout must declare that
     * fragment with id `seller_buttons`. Later calls such as `resetAllButtons` on it depend on
     * that.
     */
    private void initCommonView() {
        slideSeekBar = (SeekBar) rootView.findViewById(R.id.myseek);
        sliderControl = (ConstraintLayout)rootView.findViewById(R.id.slider_control);
        saleSummary = (ConstraintLayout)rootView.findViewById(R.id.sale_summary);
        sellerButtons = (SellerViewButtonControlFragment)getChildFragmentManager().findFragmentById(R.id.seller_buttons);
        buttonControl = (ConstraintLayout)rootView.findViewById(R.id.buttonContainer);
        bidLogContainer = rootView.findViewById(R.id.bidLogContainer);
        consignorLots = (WebView)rootView.findViewById(R.id.consignorList);

    }

    /**
     * The base class is given this layout id for the remote-rep screen.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_seller_view_fragment_remote_rep;
    }

    /**
     * Fixed index this view reports to the base class.
     */
    @Override
    protected int getTabIndex() {
        return 2;
    }

    /**
     * Returns the view kept from `onCreateView`, so it is null until that method has run.
     */
    @Override
    public View getView() {
        return this.rootView;
    }

    /**
     * Opening and closing the drag view changes which branch `getConstraintViews` takes.
     */
    @Override

    protected void toggleVideo() {
        superSwipeLayout.toggle();
    }
    @Override
    protected void closeVideo() {
        superSwipeLayout.closeDragView();
    }

    @Override
    protected boolean isVideoOpen() {
        return superSwipeLayout.isDragViewOpen();
    }


    /**
     * Reports the local `lock` field, not the handler's base lock.
     */
    @Override
    protected boolean isLocked() {
        return lock;
    }

    /**
     * The base class handles the lot change first. For this sale, the slider is refreshed and all
     * child buttons are reset so a previous lot's pressed states do not carry over.
     */
    @Override
    public void onLotChanged(String saleId, String changedRunId) {
        super.onLotChanged(saleId, changedRunId);
        if(this.matchSaleId(saleId)) {
            updateSlider(slideSeekBar);
            sellerButtons.resetAllButtons();
        }

    }

    /**
     * Returns exactly two groups, left then right, chosen by orientation, whether the drag view is
     * open and the handler's base lock: eight arrangements. Every branch lists the same view ids.
     * Views that an arrangement does not use are added with two trailing zero arguments. Placed
     * views name neighbouring ids in the long form, such as `dealer_run_list` referring to
     * `slider_control`, which refers to `bidLogContainer`.
     */
    @Override
    public ArrayList<ConstraintDefGroup> getConstraintViews(DeviceDef deviceDef){
        ConstraintDefGroup leftViews = new ConstraintDefGroup();
        ConstraintDefGroup rightViews = new ConstraintDefGroup();
        // In portrait only the left group gets views and guide lines. The right group is returned
        // empty.
        if(deviceDef.isPortrait()){
            leftViews.setLeftViewId(R.id.guideLineIdLeft);
            leftViews.setRightViewId(R.id.guideLineIdRight);
            // With the video closed, the locked layout places `slider_control` and
            // `dealer_run_list` under the bid log. The unlocked layout places `sale_summary` and
            // `seller_buttons` there instead and zeroes the slider and run list.
            if(!superSwipeLayout.isDragViewOpen()){
                if(sellerHandler.getBaseLock()) {
                    //portrait, no video, locked
                    leftViews.add(new ConstraintDef(R.id.saleCaptionContainer));
                    leftViews.add(new ConstraintDef(R.id.biddingLightsContainer));
                    leftViews.add(new ConstraintDef(R.id.video_frame));
                    leftViews.add(new ConstraintDef(R.id.sellerViewTabs));
                    leftViews.add(new ConstraintDef(R.id.lotTitleContainer));
                    leftViews.add(new ConstraintDef(R.id.dealerDisplayContainer));
                    leftViews.add(new ConstraintDef(R.id.vehicleInfoContainer));
                        leftViews.add(new ConstraintDef(R.id.bidLogContainer, -1, 100));
                        leftViews.add(new ConstraintDef(R.id.slider_control, 0, 40, R.id.guideLineIdLeft, 5, -1, R.id.bidLogContainer, 5, R.id.guideLineIdRight, 5, -1, -1, -1));
                        leftViews.add(new ConstraintDef(R.id.dealer_run_list, -1, -1, R.id.guideLineIdLeft, -1, -1, R.id.slider_control, -1, R.id.guideLineIdRight, -1, -1, 0, -1));
                    leftViews.add(new ConstraintDef(R.id.sale_summary, 0, 0));
                    leftViews.add(new ConstraintDef(R.id.seller_buttons, 0, 0));
                    leftViews.add(new ConstraintDef(R.id.buttonContainer, 0, 0));


                    Log.d("remoterep","portrait, no video, locked");
                }else{
                    //portrait, no video, unlocked
                    leftViews.add(new ConstraintDef(R.id.saleCaptionContainer));
                    leftViews.add(new ConstraintDef(R.id.biddingLightsContainer));
                    leftViews.add(new ConstraintDef(R.id.video_frame));
                    leftViews.add(new ConstraintDef(R.id.sellerViewTabs));
                    leftViews.add(new ConstraintDef(R.id.lotTitleContainer));
                    leftViews.add(new ConstraintDef(R.id.dealerDisplayContainer));
                    leftViews.add(new ConstraintDef(R.id.vehicleInfoContainer));
                        leftViews.add(new ConstraintDef(R.id.bidLogContainer,-1,100));
                        leftViews.add(new ConstraintDef(R.id.sale_summary,-1,90,R.id.guideLineIdLeft,-1,-1,R.id.bidLogContainer,-1,R.id.guideLineIdRight,-1,-1,-1,-1));
                        leftViews.add(new ConstraintDef(R.id.seller_buttons,-1,-1,R.id.guideLineIdLeft,-1,-1,R.id.sale_summary,-1,R.id.guideLineIdRight,-1,-1,0,-1));
                    leftViews.add(new ConstraintDef(R.id.slider_control, 0, 0));
                    leftViews.add(new ConstraintDef(R.id.dealer_run_list, 0, 0));
                    leftViews.add(new ConstraintDef(R.id.buttonContainer, 0, 0));
                    Log.d("remoterep","portrait, no video, nnlocked");
                }

            }else{
                // With the video open, `video_frame` gets a zero first argument and
                // `biddingLightsContainer` is listed first. The locked case zeroes the bid log;
                // the unlocked case keeps the bid log and `buttonContainer` and zeroes the
                // summary, seller buttons, slider and run list.
                if(sellerHandler.getBaseLock()) {
                    //portrait, video, locked
                    leftViews.add(new ConstraintDef(R.id.biddingLightsContainer));
                    leftViews.add(new ConstraintDef(R.id.video_frame,0,-1));
                    leftViews.add(new ConstraintDef(R.id.saleCaptionContainer));
                    leftViews.add(new ConstraintDef(R.id.sellerViewTabs));
                    leftViews.add(new ConstraintDef(R.id.lotTitleContainer));
                    leftViews.add(new ConstraintDef(R.id.dealerDisplayContainer));
                    leftViews.add(new ConstraintDef(R.id.vehicleInfoContainer));
                        leftViews.add(new ConstraintDef(R.id.slider_control));
                    leftViews.add(new ConstraintDef(R.id.dealer_run_list, -1, -1, R.id.guideLineIdLeft, -1, -1, R.id.slider_control, -1, R.id.guideLineIdRight, -1, -1, 0, -1));
                    leftViews.add(new ConstraintDef(R.id.bidLogContainer, 0, 0));

                    Log.d("remoterep", "portrait, video, locked");
                }else{
                    //portrait, video, unlocked
                    leftViews.add(new ConstraintDef(R.id.biddingLightsContainer));
                    leftViews.add(new ConstraintDef(R.id.video_frame,0,-1));
                    leftViews.add(new ConstraintDef(R.id.saleCaptionContainer));
                    leftViews.add(new ConstraintDef(R.id.sellerViewTabs));
                    leftViews.add(new ConstraintDef(R.id.lotTitleContainer));
                    leftViews.add(new ConstraintDef(R.id.dealerDisplayContainer));
                    leftViews.add(new ConstraintDef(R.id.vehicleInfoContainer));
                    // Here the bid log refers both to `vehicleInfoContainer` and to
                    // `buttonContainer`, and the button container refers back to the bid log. The
                    // two form a linked pair.
                    leftViews.add(new ConstraintDef(R.id.bidLogContainer,0,0,R.id.guideLineIdLeft,-1,-1,R.id.vehicleInfoContainer,-1,R.id.guideLineIdRight,-1,R.id.buttonContainer,-1,-1));
                    leftViews.add(new ConstraintDef(R.id.buttonContainer,0,40,R.id.guideLineIdLeft,5,-1,R.id.bidLogContainer,5,R.id.guideLineIdRight,5,-1,0,-1));
                    leftViews.add(new ConstraintDef(R.id.sale_summary,0,0));
                    leftViews.add(new ConstraintDef(R.id.seller_buttons,0,0));
                    leftViews.add(new ConstraintDef(R.id.slider_control,0,0));
                    leftViews.add(new ConstraintDef(R.id.dealer_run_list,0,0));

                    Log.d("remoterep", "portrait, video, unlocked");
                }
            }
        }else{
            // In landscape the left group spans from the left guide to the centre guide, and the
            // right group spans from the centre guide to the right guide.
            leftViews.setLeftViewId(R.id.guideLineIdLeft);
            leftViews.setRightViewId(R.id.guideLineIdCenter);
            rightViews.setLeftViewId(R.id.guideLineIdCenter);
            rightViews.setRightViewId(R.id.guideLineIdRight);
            // With the video closed, the left column holds caption, lights, video, lot title,
            // dealer, vehicle info and bid log. The lock decides whether the right column shows
            // the slider and run list or the summary and seller buttons.
            if(!superSwipeLayout.isDragViewOpen()){
                if(sellerHandler.getBaseLock()) {
                    //landscape, no video, locked
                    leftViews.add(new ConstraintDef(R.id.saleCaptionContainer, -1, -1, R.id.guideLineIdLeft, -1, 0, -1, -1, 0, -1, -1, -1, -1));
                    leftViews.add(new ConstraintDef(R.id.biddingLightsContainer, -1, -1, R.id.guideLineIdLeft, -1, -1, -2, -1, 0, -1, -1, -1, -1));

                    leftViews.add(new ConstraintDef(R.id.video_frame));
                    leftViews.add(new ConstraintDef(R.id.lotTitleContainer, -1, -1, R.id.guideLineIdLeft, -1, -1, R.id.video_frame, -1, R.id.guideLineIdCenter, -1, -1, -1, -1));
                    leftViews.add(new ConstraintDef(R.id.dealerDisplayContainer));
                    leftViews.add(new ConstraintDef(R.id.vehicleInfoContainer, 0, 0, R.id.guideLineIdLeft, -1, -1, R.id.dealerDisplayContainer, -1, R.id.guideLineIdCenter, -1, -1, -1, -1));

                    leftViews.add(new ConstraintDef(R.id.bidLogContainer, 0, 0, R.id.guideLineIdLeft, -1, -1, R.id.vehicleInfoContainer, -1, R.id.guideLineIdCenter, -1, -1, 0, 5));

                    rightViews.add(new ConstraintDef(R.id.sellerViewTabs, -1, -1, R.id.guideLineIdCenter, -1, -1, R.id.biddingLightsContainer, -1, R.id.guideLineIdRight, -1, -1, -1, -1));
                    rightViews.add(new ConstraintDef(R.id.slider_control, 0, 38, R.id.guideLineIdCenter, -1, -1, R.id.sellerViewTabs, -1, R.id.guideLineIdRight, -1, -1, -1, -1));
                    rightViews.add(new ConstraintDef(R.id.dealer_run_list, -1, -1, R.id.guideLineIdCenter, -1, -1, R.id.slider_control, -1, R.id.guideLineIdRight, -1, -1, 0, -1));

                    rightViews.add(new ConstraintDef(R.id.sale_summary, 0, 0));
                    rightViews.add(new ConstraintDef(R.id.seller_buttons, 0, 0));
                    rightViews.add(new ConstraintDef(R.id.buttonContainer, 0, 0));

                    Log.d("remoterep","landscape, no video, locked");
                }else{
                    //landscape, no video, unlocked
                    leftViews.add(new ConstraintDef(R.id.saleCaptionContainer, -1, -1, R.id.guideLineIdLeft, -1, 0, -1, -1, 0, -1, -1, -1, -1));
                    leftViews.add(new ConstraintDef(R.id.biddingLightsContainer, -1, -1, R.id.guideLineIdLeft, -1, -1, -2, -1, 0, -1, -1, -1, -1));

                    leftViews.add(new ConstraintDef(R.id.video_frame));
                    leftViews.add(new ConstraintDef(R.id.lotTitleContainer, -1, -1, R.id.guideLineIdLeft, -1, -1, R.id.video_frame, -1, R.id.guideLineIdCenter, -1, -1, -1, -1));
                    leftViews.add(new ConstraintDef(R.id.dealerDisplayContainer));
                    leftViews.add(new ConstraintDef(R.id.vehicleInfoContainer, 0, 0, R.id.guideLineIdLeft, -1, -1, R.id.dealerDisplayContainer, -1, R.id.guideLineIdCenter, -1, R.id.bidLogContainer, -1, -1));

                    leftViews.add(new ConstraintDef(R.id.bidLogContainer, 0, 0, R.id.guideLineIdLeft, -1, -1, R.id.vehicleInfoContainer, -1, R.id.guideLineIdCenter, -1, -1, 0, 5));

                    rightViews.add(new ConstraintDef(R.id.sellerViewTabs, -1, -1, R.id.guideLineIdCenter, -1, -1, R.id.biddingLightsContainer, -1, R.id.guideLineIdRight, -1, -1, -1, -1));
                    rightViews.add(new ConstraintDef(R.id.sale_summary, 0, 90, R.id.guideLineIdCenter, -1, -1, R.id.sellerViewTabs, -1, R.id.guideLineIdRight, -1, -1, -1, -1));
                    rightViews.add(new ConstraintDef(R.id.seller_buttons, -1, -1, R.id.guideLineIdCenter, -1, -1, R.id.sale_summary, -1, R.id.guideLineIdRight, -1, -1, 0, -1));

                    rightViews.add(new ConstraintDef(R.id.slider_control, 0, 0));
                    rightViews.add(new ConstraintDef(R.id.dealer_run_list, 0, 0));
                    rightViews.add(new ConstraintDef(R.id.buttonContainer, 0, 0));

                    Log.d("remoterep","landscape, no video, unlocked");
                }
            }else{
                // With the video open, the left column keeps only caption, lights and video; the
                // lot title, dealer and vehicle info move to the right column. In this locked case
                // the vehicle info, slider and run list are linked in turn.
                if(sellerHandler.getBaseLock()) {
                    //landscape, video, locked
                    leftViews.add(new ConstraintDef(R.id.saleCaptionContainer, -1, -1, R.id.guideLineIdLeft, -1, 0, -1, -1, 0, -1, -1, -1, -1));
                    leftViews.add(new ConstraintDef(R.id.biddingLightsContainer, -1, -1, R.id.guideLineIdLeft, -1, -1, -2, -1, 0, -1, -1, -1, -1));
                    leftViews.add(new ConstraintDef(R.id.video_frame));
                    rightViews.add(new ConstraintDef(R.id.sellerViewTabs, -1, -1, R.id.guideLineIdCenter, -1, -1, R.id.biddingLightsContainer, -1, R.id.guideLineIdRight, -1, -1, -1, -1));
                    rightViews.add(new ConstraintDef(R.id.lotTitleContainer, -1, -1, R.id.guideLineIdCenter, -1, -1, R.id.sellerViewTabs, -1, R.id.guideLineIdRight, -1, -1, -1, -1));
                    rightViews.add(new ConstraintDef(R.id.dealerDisplayContainer));
                    rightViews.add(new ConstraintDef(R.id.vehicleInfoContainer, 0, 0, R.id.guideLineIdCenter, -1, -1, R.id.dealerDisplayContainer, -1, R.id.guideLineIdRight, -1, R.id.slider_control, -1, -1));
                    rightViews.add(new ConstraintDef(R.id.slider_control, 0, -1, R.id.guideLineIdCenter, -1, -1, R.id.vehicleInfoContainer, -1, R.id.guideLineIdRight, -1, R.id.dealer_run_list, -1, -1));
                    rightViews.add(new ConstraintDef(R.id.dealer_run_list, -1, -1, R.id.guideLineIdCenter, -1, -1, R.id.slider_control, -1, R.id.guideLineIdRight, -1, -1, 0, -1));
                    rightViews.add(new ConstraintDef(R.id.sale_summary, 0, 0));
                    rightViews.add(new ConstraintDef(R.id.seller_buttons, 0, 0));
                    rightViews.add(new ConstraintDef(R.id.buttonContainer, 0, 0));
                    rightViews.add(new ConstraintDef(R.id.bidLogContainer, 0, 0));

                    Log.d("remoterep","landscape, video, locked");
                }else{
                    // Landscape, video open, unlocked: the right column places `buttonContainer`
                    // under the vehicle info and the bid log under the buttons. The summary,
                    // seller buttons, slider and run list are zeroed.
                    leftViews.add(new ConstraintDef(R.id.saleCaptionContainer, -1, -1, R.id.guideLineIdLeft, -1, 0, -1, -1, 0, -1, -1, -1, -1));
                    leftViews.add(new ConstraintDef(R.id.biddingLightsContainer, -1, -1, R.id.guideLineIdLeft, -1, -1, -2, -1, 0, -1, -1, -1, -1));
                    leftViews.add(new ConstraintDef(R.id.video_frame));
                    rightViews.add(new ConstraintDef(R.id.sellerViewTabs, -1, -1, R.id.guideLineIdCenter, -1, -1, R.id.biddingLightsContainer, -1, R.id.guideLineIdRight, -1, -1, -1, -1));
                    rightViews.add(new ConstraintDef(R.id.lotTitleContainer, -1, -1, R.id.guideLineIdCenter, -1, -1, R.id.sellerViewTabs, -1, R.id.guideLineIdRight, -1, -1, -1, -1));
                    rightViews.add(new ConstraintDef(R.id.dealerDisplayContainer));
                    rightViews.add(new ConstraintDef(R.id.vehicleInfoContainer, 0, 0, R.id.guideLineIdCenter, -1, -1, R.id.dealerDisplayContainer, -1, R.id.guideLineIdRight, -1, -1, -1, -1));

                    rightViews.add(new ConstraintDef(R.id.buttonContainer, 0, 40, R.id.guideLineIdCenter, 5, -1, R.id.vehicleInfoContainer, -1, R.id.guideLineIdRight, 5, -1, -1, -1));
                    rightViews.add(new ConstraintDef(R.id.bidLogContainer, -1, 0, R.id.guideLineIdCenter, -1, -1, R.id.buttonContainer, -1, R.id.guideLineIdRight, -1, -1, 0, 5));
                    rightViews.add(new ConstraintDef(R.id.sale_summary, 0, 0));
                    rightViews.add(new ConstraintDef(R.id.seller_buttons, 0, 0));
                    rightViews.add(new ConstraintDef(R.id.slider_control, 0, 0));
                    rightViews.add(new ConstraintDef(R.id.dealer_run_list, 0, 0));

                    Log.d("remoterep", "landscape, video, unlocked");

                }
            }


        }
        // The order left then right is kept even when the right group is empty, as in portrait.
        ArrayList<ConstraintDefGroup> cList = new ArrayList<>();
        cList.add(leftViews);
        cList.add(rightViews);
        return cList;
    }

    /**
     * The three named values pick fixed actions. Any other string is passed to `plusBnPressed` as
     * the button value. A null value throws `NullPointerException` in the string switch.
     */
    @Override
    public void onButtonClick(String buttonValue) {
        switch(buttonValue){
            case "pass":
                passBnPressed();
                break;
            case "sell":
                sellBnPressed();
                break;
            case "message":
                openMessageDialog();
                break;
            default:
                plusBnPressed(buttonValue);
        }
    }

    /**
     * Acts only when both the sale id and the handler's current run id match. It then resets the
     * sell button in the child fragment and in the base class.
     */
    @Override
    public void onSellRetracted(String SaleId, String runId) {
        if (sellerHandler.getBiddingInput().getSaleID().equals(SaleId) && sellerHandler.getBiddingData().getCurrentRunId().equals(runId)) {
            this.sellerButtons.resetSellButton();
            resetSellButton();
        }
    }

    /**
     * After the base class updates, a new bid status for this sale clears the sell button. It also
     * broadcasts the current price with the base class's text and background colours.
     */
    @Override
    public void bidButtonStatusChanged(String saleId, String status, String askingPrice, String currentPrice) {
        super.bidButtonStatusChanged(saleId,status,askingPrice,currentPrice);
        if (this.matchSaleId(saleId)) {
            this.sellerButtons.resetSellButton();
            ListenerManager.onLotBidPriceChanged(currentPrice, bidValueTextColor, bidValueBackground);
        }
    }

    /**
     * The layout is rebuilt on any lock change for this run, because `getConstraintViews` reads
     * the base lock. The parameter shadows the field, so the `lock` field itself is not changed
     * here.
     */
    @Override
    public void onLockChange(String saleId, String runId, boolean lock) {
        if(matchRun(saleId,runId)){
            superSwipeLayout.reConstraintViews();
            // Buttons are reset only when the run becomes locked; unlocking leaves them as they
            // are.
            if(lock){
                resetAllButtons();
            }
        }
    }
    /**
     * The listener is attached before the first `updateSlider` call. Both need `slideSeekBar` from
     * `initCommonView`.
     */
    private void setupLock() {
        setSliderListener(slideSeekBar);
        updateSlider(slideSeekBar);
    }

    /**
     * Rebuilds the constraints from the current base lock and drag-view state.
     */
    private void updateLock() {
        superSwipeLayout.reConstraintViews();

    }

    /**
     * For the matching run, the base class records the state first. The child sell button is then
     * set or reset to mirror `sellState`.
     */
    @Override
    public void onSellStateChange(String saleId, String runId, boolean sellState) {
        if(matchRun(saleId,runId)) {
            super.onSellStateChange(saleId,runId,sellState);
            if (sellState) {
                sellerButtons.setSellButton();
            } else {
                sellerButtons.resetSellButton();
            }

        }
    }



    /**
     * Same pattern as the sell state: for the matching run, the base class runs first, then the
     * child pass button follows `passState`.
     */
    @Override
    public void onPassStateChange(String saleId, String runId, boolean passState) {
        if(matchRun(saleId,runId)) {
            super.onPassStateChange(saleId,runId,passState);
            if (passState) {
                sellerButtons.setPassButton();
            } else {
                sellerButtons.resetPassButton();
            }

        }
    }

    /**
     * Holds one dealer's display name and id plus a growing comma-separated list of runs.
     */
    private class DealerItem {
        String dealerDisplayname;
        String dealerId;
        String dealerRuns;

        public String getDealerDisplayname() {
            return dealerDisplayname;
        }

        public String getDealerId() {
            return dealerId;
        }

        public String getDealerRuns() {
            return dealerRuns;
        }

        /**
         * The first call stores the value as is; later calls append it after a comma and space.
         * For example, "12" then "15" gives "12, 15". A null first value leaves the field null,
         * and a later null is appended as the text "null".
         */
        public void setDealerRuns(String dealerRuns) {
            if(this.dealerRuns == null){
                this.dealerRuns = dealerRuns;
            }else {
                this.dealerRuns = this.dealerRuns + ", " + dealerRuns;
            }
        }

        /**
         * Runs start null so the first `setDealerRuns` call assigns rather than prefixing a
         * separator.
         */
        public DealerItem(String dealerDisplayname, String dealerId) {
            this.dealerDisplayname = dealerDisplayname;
            this.dealerId = dealerId;
            this.dealerRuns = null;
        }

    }
}
