/*
 * Runs the screen for joining and bidding in one live auction sale. onStart checks the watch list,
 * location and auction, then loadBiddingData fetches the sale schedule and run list and picks the
 * dealer to bid as; chooseDealer then binds the bidding service and the audio service. The bidding
 * service is bound after a 100 ms delay and reports over a broadcast; each AIM message goes to an
 * AimParser built with this fragment as its AimMessagerCallback, and the bidder_* methods update
 * BiddingData and redraw lot, price and bid button views. Most view updates are also sent as
 * bidding status broadcasts and ListenerManager notifications keyed by sale ID. onStop releases
 * both services, the receiver and the phone listener, and onDestroy broadcasts a disconnect.
 */
package com.quarero.modules.livesale;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.custom_widget.ConstraintDef;
import com.quarero.custom_widget.ConstraintDefGroup;
import com.quarero.custom_widget.DeviceDef;
import com.quarero.custom_widget.SuperSwipeLayout;
import com.quarero.datastructures.lists.Auction;
import com.quarero.datastructures.lists.BasicAuctionList;
import com.quarero.datastructures.lists.LiveLot;
import com.quarero.datastructures.lists.MultiDealerList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.bidding.BiddingUtil;
import com.quarero.modules.bidding.SellerViewPagerFragment;
import com.quarero.modules.common.BaseDialogFragment;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.common.SizeChangeAnimation;
import com.quarero.modules.common.TutorialUtil;
import com.quarero.modules.common.VehicleImageViewer;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.gcm.NotificationUtil;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.bam.RestGetExternalIPAddress;
import com.quarero.supports.rest_client.bam.RestGetLotList;
import com.quarero.supports.rest_client.bam.RestLiveBidderLogAdesa;
import com.quarero.supports.rest_client.bam.RestSaleSchedule;
import com.quarero.supports.rest_client.base.BatchService;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestRequest;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.json_obj.LiveLotList;
import com.quarero.supports.rest_client.json_obj.SaleSchedule;
import com.quarero.supports.rest_client.json_obj.UserNotes;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.DateTimeUtil;
import com.quarero.supports.utilities.FunctionalityUtil;
import com.quarero.supports.web_socket.json_obj.VehicleNotesUpdateNotification;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the data reference handed to BiddingData and the help overlay, the callback target for
 * parsed AIM messages, the bid toggle's checked listener, the upcoming vehicles listener, the
 * swipe listener for the video pane, and a ListenerManager listener for manual run list refreshes
 * and vehicle note updates.
 */
public class BiddingScreenFragment extends BaseFragment implements BiddingData.BiddingDataReference,AimParser.AimMessagerCallback,CompoundButton.OnCheckedChangeListener,UpcomingVehiclesFragment.OnBiddingScreenInteractionListener
                                                                    ,ListenerManager.RunListManualRefreshListener,BiddingScreenHelpOverlay.HelpOverlayReference,SuperSwipeLayout.SwipeLayoutListener,ListenerManager.VehicleNotesUpdateListener
{

    /**
     * Renders the current lot's detail HTML, fetched again for each lot; updateVehicleInfo hides
     * it and shows noCurrentLotView when BiddingData has no current lot.
     */
    private WebView liveDetail;
    private TextView dealerDisplay;
    private TextView saleCaption;
    private TextView lotTitle;
    private ImageView carThumb;
    private TextView noCurrentLotView;

    /**
     * onClickBid reads its checked state: when unchecked, a bid tap only adds a red hint line to
     * the bid info and nothing is sent to AIM.
     */
    private ToggleButton bidControl;//toggle_button for bid control(disabled, enabled)
    private TextView bidControlText;
    /**
     * Enabled only after AIM has enabled bidding and the dealer rules allow it; its text is the
     * formatted asking price and its background shows one of the disabled, normal, winning or
     * outbid states.
     */
    private Button bidButton;

    private FrameLayout videoFrame;
    /**
     * Non-null only while the video pane is open: onDragViewOpen creates it and onDragViewClose
     * removes it and sets it back to null. bidder_AuctionLights refreshes the lights tooltip only
     * while this is null.
     */
    private VideoFragment videoFragment;

    private TextView bidInfo;
    private RelativeLayout upcomingVehiclesContainer;
    private LinearLayout vehicleDetailContainer;
    /**
     * Both menu items are taken from fixed menu positions in onCreateOptionsMenu; the audio and
     * video methods change their icons, so those paths expect the options menu to exist already.
     */
    private MenuItem videoIconReference;
    private MenuItem audioIconReference;
    private NestedScrollView scrollBidInfo;
    /**
     * Holds the shared state of the joined sale: live list, dealer choice, current lot, bid
     * history, high bidder and lights. initParameter creates it with the saved instance state, and
     * onSaveInstanceState writes its state back.
     */
    private BiddingData biddingData;

    private View biddingScreenBackground;
    private UpcomingVehiclesFragment upcomingVehiclesFragment;
    private SuperSwipeLayout biddingScreenLayout;

    private Timer untouchTimer;
    private BiddingScreenHelpOverlay biddingScreenHelpOverlay;

    private LinearLayout auction_lights_layout;
    private LinearLayout auction_lights_layout_inside;
    /**
     * Created in initUI only for the two user kinds that get the lights tooltip;
     * bidder_AuctionLights reads it under the same user check.
     */
    private AuctionLightsTooltipWindow myToolTipWindow;
    private ImageView first_light;
    private ImageView second_light;
    private ImageView third_light;
    private ImageView fourth_light;
    private SizeChangeAnimation heightChangeAnimation;

    /**
     * Comes from the "refresh" argument and makes the first sale schedule request ask for
     * refresh=1; loadBiddingData clears it when that batch returns, so later loads ask for
     * refresh=0.
     */
    private boolean saleScheduleRefresh;
    private BiddingAudioService biddingAudioService;
    /**
     * Set from bindService's return value and cleared by unbindBiddingAudioService; it decides
     * whether onStop has an audio binding to release.
     */
    private boolean biddingAudioServiceBound;

    private TextView mSellerViewLink;
    private ImageView noteButton;
    private TextView vehicleNote;
    private String updatedNote;
    private String liveblockVehicleId;


    private ImageView right_navigation;


    private BiddingInput biddingInput;


    /**
     * Rebuilt on each delayed bind with this fragment as its callback; the message receiver passes
     * it every raw AIM message for this sale.
     */
    private AimParser aimMessager;
    private BiddingServices biddingServices;
    /**
     * Set to true only once onServiceConnected runs; loadBiddingData drops batch results while it
     * is true.
     */
    private boolean biddingServicesBound;
    /**
     * Set as soon as bindService is called, before any connection arrives. unbindBiddingServices
     * checks it as well as biddingServicesBound, so a bind still in progress is also released.
     */
    private boolean biddingServicesBindRequested;
    /**
     * The one delayed bind that may still run. The task compares itself with this field on the UI
     * thread before binding, so clearing or replacing the field stops an older task even after its
     * timer has fired.
     */
    private BiddingServiceDelay pendingBiddingServiceDelay;
    /**
     * A new receiver is registered on each delayed bind; unbindBiddingServices unregisters the
     * current one.
     */
    private BiddingServicesMessageReceiver messageReceiver;

    /**
     * Select how reloadBiddingData asks for the lot list. An inventory update asks with refresh=1
     * and a false request flag, then passes the new list to ListenerManager; a manual run list
     * refresh asks with refresh=0.
     */
    private static final int RELOAD_SOURCE_INVENTORY_UPDATE=1;
    private static final int RELOAD_SOURCE_RUNLIST_REFRESH=2;
    /**
     * Static, and it reaches the fragment only through a weak reference, so the telephony
     * registration does not hold the fragment itself; once the fragment has been collected, call
     * state changes are ignored.
     */
    private static class MyPhoneStateListener extends PhoneStateListener
    {
        private WeakReference<BiddingScreenFragment> fragmentWeakReference;
        public MyPhoneStateListener(BiddingScreenFragment biddingScreenFragment)
        {
            this.fragmentWeakReference=new WeakReference<>(biddingScreenFragment);
        }
        @Override
        public void onCallStateChanged(int state,String incomingNumber)
        {
            // A ringing call mutes the auction audio and closes the video pane.
            Log.i(getClass().getName(),state+"   incoming no:"+incomingNumber);
            BiddingScreenFragment biddingScreenFragment= fragmentWeakReference.get();
            if(state == TelephonyManager.CALL_STATE_RINGING && biddingScreenFragment!=null)
            {
                biddingScreenFragment.turnOffAudio();
                // Besides muting, the ringing call also collapses the video pane through the swipe
                // layout.
                biddingScreenFragment.biddingScreenLayout.closeDragView();
            }
        }
    }


    /**
     * Handles the bidding service binding. On connect it keeps the service and starts an AIM
     * connection for this sale with the live list's server and port, the dealer password and the
     * dealer ID that chooseDealer stored.
     */
    private ServiceConnection biddingServiceConnection=new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className,IBinder service)
        {
            Log.i(getClass().getName(),"onServiceConnected");
            BiddingServices.BiddingServicesBinder binder = (BiddingServices.BiddingServicesBinder) service;
            biddingServices = binder.getService();
            // loadBiddingData checks that the port parses before chooseDealer can run, so the
            // first connection sees a numeric port. The dealer ID comes from the user object that
            // chooseDealer updates.
            biddingServices.newAIM(biddingInput.getSaleIDInt(),biddingData.getBiddingLiveList().getServer(),Integer.parseInt(biddingData.getBiddingLiveList().getPort()) ,biddingData.getCurrentDealerPwd(),User.getUser().currentDealerID);
            // biddingServicesBound becomes true only once the service has connected. Until then,
            // the loadBiddingData guard treats the service as not bound.
            biddingServicesBound=true;


        }



        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            Log.i(getClass().getName(),"onServiceDisconnected");
            // Only the bound flag is cleared; biddingServices and biddingServicesBindRequested
            // keep their values, so a later unbindBiddingServices still calls unbindService for
            // this connection.
            biddingServicesBound=false;
        }
    };



    /**
     * Light resources
     */
    private int[] lightResources={R.drawable.light_off,R.drawable.light_off,R.drawable.light_off,R.drawable.light_off};

    /**
     * ga_live_joinAttempted resets all three flags; the success and decline helpers each set their
     * flag only while neither outcome is set, so one attempt is reported as at most one outcome.
     */
    private boolean [] live_join_status={false,false,false}; // [Join Attempted  ----  Join Successful/ Join Declined]
    /**
     * audio player on/off
     */
    private ServiceConnection biddingAudioServiceConnection=new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className,IBinder service)
        {
            Log.i(getClass().getName(),"onServiceConnected");
            BiddingAudioService.BiddingAudioServiceBinder binder = (BiddingAudioService.BiddingAudioServiceBinder) service;
            biddingAudioService = binder.getService();
            biddingAudioServiceBound=true;
        }
        @Override
        public void onServiceDisconnected(ComponentName className){
            Log.i(getClass().getName(),"onServiceDisconnected");
            biddingAudioService=null;
        }
    };

    private boolean videoFrameRendered=false;

    // 1. Life Cycle
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the audio and video menu items that
        // later code changes are never created.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        biddingScreenBackground =inflater.inflate(R.layout.fragment_bidding_screen_new,container,false);
        // initParameter must come before initUI, because initUI reads biddingInput for the sale
        // caption and the bid info text watcher, and reads biddingData from its listeners.
        initParameter(savedInstanceState);
        initUI();
        ga_trackScreen();
        return biddingScreenBackground;
    }

    @Override
    public void onStart()
    {
        // Each start repeats the join sequence, so coming back from the background reconnects from
        // scratch after onStop released the services.
        super.onStart();
        loadVehicleNote();
        Log.i(getClass().getName(),"onStart");
        // Without arguments biddingInput is null and the screen leaves at once through
        // join_failed.
        if(biddingInput!=null && biddingInput.validInput())
        {
            showProgressDialog(R.string.settings_webview_loading);
            ga_live_joinAttempted();
            // The watch list result is not inspected; waiting for it only keeps the calls in order
            // before the location and auction check, whose result is not inspected either.
            ServiceUtil.getWatchList(this.isConfigurationsChanged(), new RestHandler() {
                @Override
                public void onReturn(RestResult result)
                {
                    // check the location service and whether the auction is in the watch list
                    checkLocationAndAuction(new RestHandler() {
                        @Override
                        public void onReturn(RestResult result)
                        {
                            if(getActivity()==null)
                            {
                                Log.i(getClass().getName(),"The host fragment was destroyed or the APP is in background.");
                                dismissProgressDialog();
                            }
                            else
                                loadBiddingData();
                        }
                    });
                }
            });
        }
        else
            join_failed("Input Error");
    }

    @Override
    public void onPause()
    {
        // Leaving the foreground mutes audio, collapses the video pane and hides the note, while
        // the AIM binding stays until onStop.
        super.onPause();
        turnOffAudio();
        this.biddingScreenLayout.closeDragView();
        closeNote();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.i(getClass().getName(),"onStop");
        // forceStop is false here, so an indy user leaving the screen also sends bidder log mode
        // "0".
        unbindBiddingServices(false);
        unbindBiddingAudioService();
    }


    @Override
    public void onDestroy()
    {
        // Tracking caches are flushed before the base class runs its destroy handling.
        Liveblock.getLiveblock().sendTrackingScreenCache();
        Liveblock.getLiveblock().sendTrackingEventCache();
        super.onDestroy();
        if(biddingInput != null)
            biddingStatus_disconnect(biddingInput.getSaleID());
        if(destroyListener!=null)
            destroyListener.onDestroy();
        // The overlay was built with this fragment as its reference; unRegisterReference and
        // nulling the field drop that link when the fragment goes away.
        if(biddingScreenHelpOverlay!=null)
        {
            biddingScreenHelpOverlay.unRegisterReference();
            biddingScreenHelpOverlay=null;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The toggle and audio states are saved next to BiddingData's own state; audio counts as
        // off when the audio service is not connected.
        super.onSaveInstanceState(outState);
        outState.putBoolean("toggleButtonOnOff", bidControl.isChecked());
        outState.putBoolean("audioButtonOnOff",biddingAudioService==null?false:biddingAudioService.isAudioOn());
        this.biddingData.saveInstanceState(outState);
    }
    @Override
    public View getView()
    {
        // Returns the root inflated in onCreateView rather than relying on the base
        // implementation.
        return biddingScreenBackground;
    }
    @Override
    public BiddingInput getBiddingInput()
    {
        return biddingInput;
    }

    @Override
    public BiddingData getBiddingData()
    {
        return biddingData;
    }

    @Override
    public String getCurrentAuctionId() {
        // Null when the fragment had no arguments, so listeners keyed by auction ID receive null.
        return biddingInput!=null?biddingInput.getSaleID():null;
    }

    // 2. Business Logic
    private void navigateSellerView()
    {
        // Opens the seller view only when the user's dealers include a seller and no
        // SellerViewPagerFragment is already open, so repeated lot updates do not stack copies.
        if(MultiDealerList.isDealerContainsSeller() && getLifecycleManager().getSpecifyFragment(SellerViewPagerFragment.class)==null)
        {
            if(biddingScreenHelpOverlay!=null)
                biddingScreenHelpOverlay.dismissOverlay();
            // When this dealer owns the current vehicle, AIM first gets a CONMSG of the form
            // "CONMSG:<bidderId>,<dealer full name>".
            if(this.biddingData.isOwnerForVehicle())
            {
                this.sendMessage("CONMSG:"+this.getBiddingData().getBidderId()+","+ MultiDealerList.getDealerFLNameById(biddingData.getDealerID()));
            }
            SellerViewPagerFragment sellerView=new SellerViewPagerFragment();
            Bundle bundle=new Bundle();
            // The video pane's open state goes along so the seller view can hand it back through
            // fromNextFragment, which reopens or collapses the pane.
            bundle.putBoolean("video_open",biddingScreenLayout.isDragViewOpen());
            sellerView.setArguments(bundle);
            appendToNavigator(sellerView,false);
        }
    }
    /**
     * Fetches the sale schedule and lot list in one batch, builds the live list from the first
     * sale, checks the dealer password data and the AIM port, then picks the dealer. Every failure
     * ends in join_failed or join_failed_denied, which leave the screen.
     */
    private void loadBiddingData()
    {
        BatchService batchService=new BatchService();
        RestRequest requestSale=new RestRequest(isConfigurationsChanged());
        // Only the sale schedule request uses saleScheduleRefresh; the lot list request always
        // asks for refresh=0 on a join.
        requestSale.setParams("auctionId", biddingInput.getSaleID(),"refresh",saleScheduleRefresh?"1":"0");
        RestRequest requestLot=new RestRequest(isConfigurationsChanged());
        requestLot.setParams("auctionId", biddingInput.getSaleID(),"refresh","0");
        RestSaleSchedule restSaleSchedule=new RestSaleSchedule();
        final RestGetLotList restGetLotList=new RestGetLotList();
        batchService.addService(restSaleSchedule,requestSale,false);
        batchService.addService(restGetLotList, requestLot, false);
        batchService.call(null, new RestHandler() {
            @Override
            protected void onReturn(RestResult result)
            {
                saleScheduleRefresh =false;
                // Results that arrive while the bidding service is connected are dropped with the
                // same log line as a detached fragment, so no second dealer choice or rebind
                // happens over a live connection.
                if(getActivity()==null || biddingServicesBound)
                {
                    Log.i(getClass().getName(), "The host fragment was destroyed or the APP is in background.");
                    dismissProgressDialog();
                }
                else
                {
                    if(!result.isSuccess())
                        join_failed("Failed to get Sale or Runlist data.");
                    else
                    {
                        Object objectSaleSchedule=result.getResult(restSaleSchedule.getServiceName());
                        Object objectLiveLotList=result.getResult(restGetLotList.getServiceName());
                        if(objectSaleSchedule==null || objectLiveLotList==null)
                            join_failed("Failed to get Sale or Runlist data.");
                        else
                        {
                            // The dialog is dismissed before the remaining checks; the join
                            // failure helpers dismiss it as well, which covers the earlier failure
                            // paths.
                            dismissProgressDialog();
                            BasicAuctionList basicAuctionList=(BasicAuctionList)objectSaleSchedule;
                            if(basicAuctionList.getSales()==null || basicAuctionList.getSales().size()==0)
                                join_failed("Failed to get Sale or Runlist data.");
                            else
                            {
                                // Only the first sale in the schedule is used; the request is
                                // keyed by a single auction ID.
                                SaleSchedule saleSchedule=new SaleSchedule((Auction) basicAuctionList.getSales().get(0));
                                LiveLotList liveLotList=(LiveLotList)objectLiveLotList;
                                biddingData.setBiddingLiveList(saleSchedule.toBiddingLiveList(liveLotList));


                                try
                                {
                                    // Any exception from parseDealerPwd ends the join before
                                    // dealer choice, which reads the dealer entries through
                                    // getDealerPwd and getDealerByID.
                                    biddingData.parseDealerPwd();
                                }
                                catch (Exception e)
                                {
                                    join_failed("Failed to parse dealerPwd field.");
                                    return;
                                }
                                try
                                {
                                    // Only checks that the port parses; the parsed value is
                                    // dropped, and the port is parsed again when the service is
                                    // bound and when the AIM connection starts.
                                    Integer.parseInt(biddingData.getBiddingLiveList().getPort());
                                }
                                catch (Exception e)
                                {
                                    join_failed("The server port of AIM is invalid.");
                                    return;
                                }

                                // DEALER CHOOSING LOGIC BEGIN
                                if(biddingData.isNoAuthDealer())
                                    join_failed_denied("noAuthDealer");
                                else
                                {
                                    // The branches are checked in this order: exactly one dealer,
                                    // no buyer, exactly one buyer, then several. A dealer ID
                                    // already in BiddingData takes priority over the default pick.
                                    // The first three branches lock the dealer label; the last
                                    // opens the selection screen only when no dealer is set yet.
                                    if(biddingData.isOnlyOneDealer())
                                    {
                                        HashMap<String,String> dealer;
                                        if(biddingData.getDealerID()==null)
                                            dealer= BiddingData.getDealerPwd().get(0);
                                        else
                                            dealer=biddingData.getDealerByID(biddingData.getDealerID());
                                        biddingData.setDealerID(dealer.get("DealerID"));
                                        // A no-buyer account shows an empty dealer name, the same
                                        // as the no-buyer branch below.
                                        biddingData.setDealerDisplayName(biddingData.isNoBuyer() ? "" :dealer.get("DisplayName"));
                                        biddingData.setDealerSecondID(dealer.get("second_id"));
                                        chooseDealer(biddingData.getDealerDisplayName(), biddingData.getDealerID());
                                        disableDealerSelection();
                                    }
                                    else if(biddingData.isNoBuyer())
                                    {
                                        HashMap<String,String> dealer;
                                        if(biddingData.getDealerID()==null)
                                            dealer= BiddingData.getDealerPwd().get(0);
                                        else
                                            dealer=biddingData.getDealerByID(biddingData.getDealerID());
                                        biddingData.setDealerID(dealer.get("DealerID"));
                                        biddingData.setDealerDisplayName("");
                                        biddingData.setDealerSecondID(dealer.get("second_id"));
                                        chooseDealer(biddingData.getDealerDisplayName(), biddingData.getDealerID());
                                        disableDealerSelection();
                                    }
                                    else if(biddingData.isOnlyOneBuyer())
                                    {
                                        HashMap<String,String> dealer;
                                        if(biddingData.getDealerID()==null)
                                            dealer=biddingData.getFirstBuyer();
                                        else
                                            dealer=biddingData.getDealerByID(biddingData.getDealerID());
                                        if(dealer==null)
                                        {
                                            join_failed_denied("There is one buyer, but failed to get it.");
                                            return;
                                        }
                                        biddingData.setDealerID(dealer.get("DealerID"));
                                        biddingData.setDealerDisplayName(dealer.get("DisplayName"));
                                        biddingData.setDealerSecondID(dealer.get("second_id"));
                                        chooseDealer(biddingData.getDealerDisplayName(),biddingData.getDealerID());
                                        disableDealerSelection();
                                    }
                                    else
                                    {
                                        // With several buyers and no dealer chosen, nothing is
                                        // bound here; DealerSelectionFragment returns the choice
                                        // through fromNextFragment, which then calls chooseDealer.
                                        if(biddingData.getDealerID()==null)
                                            showDealerSelectionScreen();
                                        else
                                        {
                                            HashMap<String,String> dealer= biddingData.getDealerByID(biddingData.getDealerID());
                                            biddingData.setDealerID(dealer.get("DealerID"));
                                            biddingData.setDealerDisplayName(dealer.get("DisplayName"));
                                            biddingData.setDealerSecondID(dealer.get("second_id"));
                                            chooseDealer(biddingData.getDealerDisplayName(),biddingData.getDealerID());
                                        }
                                    }
                                    // DEALER CHOOSING LOGIC END
                                    if(User.getUser().isIndy() && !User.getUser().userRole.isCanBid())
                                    {
                                        // the user has no bid permission, so the dealer is view only
                                        biddingData.setCurrentDealerViewOnly(true);
                                    }
                                }

                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Refreshes a sale that has already been joined. The batch is the same as in loadBiddingData,
     * but the result is merged through updateBiddingLiveList and the vehicle info, bid button and
     * upcoming list are redrawn, with no dealer choice and no rebind. Failures still leave through
     * join_failed.
     */
    private void reloadBiddingData(final int reloadSource)
    {
        BatchService batchService=new BatchService();
        RestRequest requestSale=new RestRequest(true);
        requestSale.setParams("auctionId", biddingInput.getSaleID(),"refresh","0");
        // The lot request's constructor flag is false only for an inventory update, the one case
        // that also asks for refresh=1.
        RestRequest requestLot=new RestRequest(!(reloadSource==RELOAD_SOURCE_INVENTORY_UPDATE));
        requestLot.setParams("auctionId", biddingInput.getSaleID(),"refresh",reloadSource==RELOAD_SOURCE_INVENTORY_UPDATE?"1":"0");
        RestSaleSchedule restSaleSchedule=new RestSaleSchedule();
        final RestGetLotList restGetLotList=new RestGetLotList();
        batchService.addService(restSaleSchedule,requestSale,false);
        batchService.addService(restGetLotList,requestLot,false);
        batchService.call(null, new RestHandler() {
            @Override
            protected void onReturn(RestResult result)
            {
                if(getActivity()==null)
                {
                    Log.i(getClass().getName(), "The host fragment was destroyed or the APP is in background.");
                    dismissProgressDialog();
                }
                else
                {
                    if(!result.isSuccess())
                        join_failed("Failed to reload Sale or Runlist data.");
                    else
                    {
                        Object objectSaleSchedule=result.getResult(restSaleSchedule.getServiceName());
                        Object objectLiveLotList=result.getResult(restGetLotList.getServiceName());
                        if(objectSaleSchedule==null || objectLiveLotList==null)
                            join_failed("Failed to reload Sale or Runlist data.");
                        else
                        {
                            dismissProgressDialog();
                            BasicAuctionList basicAuctionList=(BasicAuctionList)objectSaleSchedule;
                            if(basicAuctionList.getSales()==null || basicAuctionList.getSales().size()==0)
                                join_failed("Failed to reload Sale or Runlist data.");
                            else
                            {
                                SaleSchedule saleSchedule=new SaleSchedule((Auction) basicAuctionList.getSales().get(0));
                                LiveLotList liveLotList=(LiveLotList)objectLiveLotList;
                                biddingData.updateBiddingLiveList(saleSchedule.toBiddingLiveList(liveLotList));
                                updateVehicleInfo();
                                updateBidButtonStatus();
                                updateUpcomingVehicles();
                                // Only inventory updates pass the new lot list on to other
                                // listeners; a manual refresh only redraws this screen.
                                if(reloadSource==RELOAD_SOURCE_INVENTORY_UPDATE)
                                {
                                    ListenerManager.inventoryUpdated(liveLotList);
                                }
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Runs on every AIM connect and reconnect; the tracking helper records success at most once
     * for each join attempt.
     */
    private void join_successfully()
    {
        Log.i(getClass().getName(),"Joined the sale successfully.");
        ga_live_join_Successfully();
        NotificationUtil.ga_notification_link_join_Successfully();
    }



    /**
     * Every cause shows the same closed-auction toast; the specific reason only goes to the log.
     * Then it calls backToSpecifyFragment with this fragment's class.
     */
    private void join_failed(String errorMessage)
    {
        Log.i(getClass().getName(), "Failed to Join Sale:" + errorMessage);
        dismissProgressDialog();
        showToastText("Auction has been closed.");
        ga_live_join_Declined();
        NotificationUtil.ga_notification_link_join_Declined("Sale Ended");
        backToSpecifyFragment(BiddingScreenFragment.class, null, true);
    }

    /**
     * Same exit path as join_failed, with an access-denied toast, used when the dealer rules
     * refuse the join.
     */
    private void join_failed_denied(String errorMessage)
    {
        Log.i(getClass().getName(), "Failed to Join Sale:" + errorMessage);
        dismissProgressDialog();
        showToastText("Access Denied!");
        ga_live_join_Declined();
        NotificationUtil.ga_notification_link_join_Declined("Sale Ended");
        backToSpecifyFragment(BiddingScreenFragment.class,null,true);
    }

    /**
     * Used when a lost AIM connection fails to reconnect. If a LiveScheduleListFragment exists it
     * reloads the live sale menu module instead of stepping back, and unlike join_failed it
     * records no decline event.
     */
    private void join_failed_consequenct(String errorMessage)
    {
        Log.i(getClass().getName(),"Failed to re-connect Sale:"+errorMessage);
        dismissProgressDialog();
        showToastText("Auction has been closed.");
        // back to live sale list
        if(getSpecifyFragment(LiveScheduleListFragment.class) !=null)
        {
            if(getMainActivity()!=null)
                getMainActivity().loadModule("menu_livesale");
        }
        else
            backToSpecifyFragment(BiddingScreenFragment.class, null, true);
    }

    private void showDealerSelectionScreen()
    {
        // you need selection, first
        if(this.getSpecifyFragment(DealerSelectionFragment.class)==null)
        {
            DealerSelectionFragment dealerSelectionFragment=new DealerSelectionFragment();
            appendToNavigator(dealerSelectionFragment,false);
        }
    }

    /**
     * Locks the dealer label after an automatic pick, so onClickDealer can no longer open a
     * selection; for public users the label is hidden as well.
     */
    private void disableDealerSelection()
    {
        dealerDisplay.setClickable(false);
        dealerDisplay.setTextColor(getResources().getColor(R.color.grayColor));
        if(User.getUser().isAdesaPublic())
            dealerDisplay.setVisibility(View.GONE);
    }

    /**
     * Makes dealerID the active dealer: it stores the ID on the user, derives view-only from the
     * dealer entry, stores its raw password and business ID as the bidder ID, then rebinds the AIM
     * and audio services and redraws the screen. It runs for the first pick and again for each
     * dealer switch.
     */
    private void chooseDealer(String dealerDisplayName,String dealerID)
    {
        Log.i(getClass().getName(),"Dealer with name:"+dealerDisplayName+" and dealerID:"+dealerID+" has been chosen.");
        User.getUser().currentDealerID =dealerID;
        HashMap<String, String> currentDealerInfo = biddingData.getCurrentDealerInfo();
        // Role "0" is view-only whatever the badge says; otherwise a bidBadgeStatus other than "0"
        // is view-only, and a missing one allows bidding. For example, Role "1" with
        // bidBadgeStatus "2" ends up view-only, and Role "1" with no bidBadgeStatus can bid.
        if(currentDealerInfo.get("Role").equals("0"))
            biddingData.setCurrentDealerViewOnly(true);
        else if (currentDealerInfo.get("bidBadgeStatus") != null)
        {
            if(!currentDealerInfo.get("bidBadgeStatus").equals("0"))
                biddingData.setCurrentDealerViewOnly(true);
            else
                biddingData.setCurrentDealerViewOnly(false);
        }
        else
            biddingData.setCurrentDealerViewOnly(false);



        biddingData.setCurrentDealerPwd(currentDealerInfo.get("RAWPWD"));
        biddingData.setBidderId(currentDealerInfo.get("businessid"));
        // bid badge
        if(currentDealerInfo.get("bidbadge")!=null)
            biddingData.setCurrentDealerBidBadge(currentDealerInfo.get("bidbadge"));
        else
            biddingData.setCurrentDealerBidBadge(currentDealerInfo.get("bidbadge"));

        // update UI
        if(!User.getUser().getOrgId().equals("10075"))
            dealerDisplay.setText(biddingData.getDealerDisplayName());
        // The bid button stays disabled after every dealer choice until AIM enables bidding again
        // through bidder_SetBidBtnEnabled.
        biddingData.setSetBidBtnEnabled(false);
        updateBidControlStatus();
        updateBidButtonStatus();

        // The AIM bind is delayed and first drops any earlier binding; the audio service is
        // started and bound at once with the live list's audio URL.
        bindBiddingServices(dealerID, biddingData.getCurrentDealerPwd(), biddingData.getBiddingLiveList().getServer(), biddingData.getBiddingLiveList().getPort());
        bindBiddingAudioService(biddingData.getBiddingLiveList().getAudio_url());
        retainUI();
    }
    /**
     * Redraws everything from BiddingData after a dealer choice. bidder_AddInfo is given null so
     * that the stored bid info history is rendered again.
     */
    private void retainUI()
    {
        // 1. retain current lot
        biddingData.retainCurrentLot();
        // 2. Update vehicle info
        updateVehicleInfo();
        // 3. add lot info/status
        bidder_AddInfo(null);
        // 4. toggle button
        updateBidControlStatus();
        // 5. Update bid button
        updateBidButtonStatus();
        // 6. update up coming vehicles
        updateUpcomingVehicles();
    }
    private void onClickDealer()
    {
        // Only non-indy users can switch dealers here. The screen is opened with
        // dealer_chosen=true, while showDealerSelectionScreen opens it with no arguments.
        if(!User.getUser().isIndy())
        {
            DealerSelectionFragment dealerSelectionFragment = new DealerSelectionFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("dealer_chosen", true);
            dealerSelectionFragment.setArguments(bundle);
            appendToNavigator(dealerSelectionFragment, false);
        }
    }


    // 2.2 Views Init/Click Listener/Data Binding
    private void initParameter(Bundle savedInstanceState)
    {
        // With no arguments biddingInput stays null and onStart reports an input error; source
        // defaults to 1 when absent. BiddingData is created in both cases.
        Bundle bundle=getArguments();
        if(bundle!=null)
        {
            biddingInput=new BiddingInput();
            biddingInput.setSaleID(bundle.getString("saleID"));
            biddingInput.setSaleCption(bundle.getString("saleCption"));
            biddingInput.setPSIOptions(bundle.getString("PSIOptions"));
            biddingInput.setSource(bundle.getInt("source", 1));
            saleScheduleRefresh =bundle.getBoolean("refresh");
        }
        biddingData=new BiddingData(this,savedInstanceState);
    }

    private void initUI()
    {
        this.dealerDisplay= (TextView)this.biddingScreenBackground.findViewById(R.id.dealerDisplay);
        this.saleCaption= (TextView)this.biddingScreenBackground.findViewById(R.id.saleCaption);
        this.mSellerViewLink=(TextView)this.biddingScreenBackground.findViewById(R.id.sellerViewLink);
        this.lotTitle= (TextView)this.biddingScreenBackground.findViewById(R.id.lotTitle);
        this.carThumb= (ImageView)this.biddingScreenBackground.findViewById(R.id.carThumb);
        this.noCurrentLotView = (TextView)this.biddingScreenBackground.findViewById(R.id.No_current_Lot);
        this.liveDetail= (WebView)this.biddingScreenBackground.findViewById(R.id.liveDetail);
        scrollBidInfo=(NestedScrollView) this.biddingScreenBackground.findViewById(R.id.scrollBidInfo);
        this.bidInfo= (TextView)this.biddingScreenBackground.findViewById(R.id.bidInfo);
        bidControlText= (TextView)this.biddingScreenBackground.findViewById(R.id.bid_control_text);
        upcomingVehiclesContainer = (RelativeLayout)this.biddingScreenBackground.findViewById(R.id.upcomingVehiclesContainer);
        this.bidControl = (ToggleButton)this.biddingScreenBackground.findViewById(R.id.bid_control);
        this.bidButton = (Button)this.biddingScreenBackground.findViewById(R.id.BidButton) ;
        upcomingVehiclesFragment=(UpcomingVehiclesFragment)getChildFragmentManager().findFragmentById(R.id.upcomingVehiclesFragment);
        vehicleDetailContainer=(LinearLayout)this.biddingScreenBackground.findViewById(R.id.vehicleDetailContainer);
        biddingScreenLayout =(SuperSwipeLayout)this.biddingScreenBackground.findViewById(R.id.biddingMainContainer);
        videoFrame=(FrameLayout)this.biddingScreenBackground.findViewById(R.id.video_frame);
        first_light=(ImageView) this.biddingScreenBackground.findViewById(R.id.light1);
        second_light=(ImageView) this.biddingScreenBackground.findViewById(R.id.light2);
        third_light=(ImageView) this.biddingScreenBackground.findViewById(R.id.light3);
        fourth_light=(ImageView) this.biddingScreenBackground.findViewById(R.id.light4);
        auction_lights_layout =(LinearLayout) this.biddingScreenBackground.findViewById(R.id.biddingLightsContainer);
        auction_lights_layout_inside = (LinearLayout) this.biddingScreenBackground.findViewById(R.id.biddingLightsContainerInside);
        noteButton=(ImageView) this.biddingScreenBackground.findViewById(R.id.noteButton);
        vehicleNote=(TextView) this.biddingScreenBackground.findViewById(R.id.vehicleNote);
        // The note button shows or hides the note text, and tapping the note text hides it.
        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNote();
            }
        });
        vehicleNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vehicleNote.setVisibility(View.GONE);
            }
        });
        this.right_navigation= (ImageView)this.biddingScreenBackground.findViewById(R.id.right_navigation);
        // When the feature flag is on, the right arrow opens the live run list, the same as
        // swiping the upcoming vehicles.
        if(FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_right_navigation))
        {
            if (this.right_navigation != null)
            {
                this.right_navigation.setVisibility(View.VISIBLE);
                CommonUtil.loadSvgFromRaw(this.right_navigation,R.raw.ic_right_arrow);
                this.right_navigation.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onUpcomingVehicleSwipe();
                    }
                });
            }
        }
        else
        {
            if (this.right_navigation != null)
                this.right_navigation.setVisibility(View.GONE);
        }


        this.dealerDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onClickDealer();
            }
        });

        this.bidControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onClickToggle();
            }
        });

        this.bidControl.setOnCheckedChangeListener(this);
        this.bidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onClickBid();
            }
        });

        this.carThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Taps on a thumbnail tagged "Unknown" are ignored, so no image viewer opens for
                // it.
                if(v.getTag()!=null && v.getTag().toString().equals("Unknown"))
                    return ;
                onClickCarThumb();
            }
        });
        this.saleCaption.setText(biddingInput.getSaleCption());
        liveDetail.getSettings().setDefaultFontSize(17);
        // The overlay gets this fragment both as host and as its HelpOverlayReference, which
        // supplies the view Y positions at the end of the class.
        biddingScreenHelpOverlay=new BiddingScreenHelpOverlay(this,this);
        biddingScreenLayout.setDragViewSwipeListener(this);
        if(FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_auction_lights))
            auction_lights_layout.setVisibility(View.VISIBLE);
        // The lights tooltip exists only for these two user kinds; other users get no tap handler
        // on the lights.
        if(User.getUser().isAdesa() || User.getUser().isAdesaPublic())
        {
            myToolTipWindow = new AuctionLightsTooltipWindow(getContext(), R.layout.light_list);
            auction_lights_layout_inside.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The disable flag is chosen by region: orgId "US" reads the US value, any
                    // other orgId reads the CA value. A value of exactly "YES" stops the tooltip
                    // from opening.
                    String disable_lights_desc;
                    if(User.getUser().orgId.equals("US"))
                        disable_lights_desc = User.getUser().getDisable_lights_desc_US();
                    else
                        disable_lights_desc = User.getUser().getDisable_lights_desc_CA();
                    if(disable_lights_desc!=null && disable_lights_desc.equals("YES"))
                        return;
                    if(myToolTipWindow.isTooltipShown()==false)
                    {
                        myToolTipWindow.setAuctionLightsData(biddingData.getLightList());
                        myToolTipWindow.showToolTip(v);
                    }
                }
            });
            if(User.getUser().isAdesa() && User.getUser().orgId.equals("US"))
            {
            }
        }
        if(mSellerViewLink!=null)
        {
            // The seller link shows only when the user's dealers include a seller, which is the
            // same check navigateSellerView makes.
            if(MultiDealerList.isDealerContainsSeller())
                mSellerViewLink.setVisibility(View.VISIBLE);
            else
                mSellerViewLink.setVisibility(View.GONE);
            mSellerViewLink.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    navigateSellerView();
                    String gaContent=getBiddingInput().getSaleCption()+", "+getBiddingInput().getSaleID()+", "+getBiddingData().getBidderId();
                    Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW),"Manually open",gaContent);
                }
            });
        }
        // Every change to the bid info text, including each full re-render in bidder_AddInfo, is
        // sent to ListenerManager with the whole text for this sale.
        bidInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                ListenerManager.biddingLogsChanged(biddingInput.getSaleID(),charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });

    }



    private void onClickCarThumb()
    {
        // Opens the image viewer for the current lot's ID; with no current lot the tap does
        // nothing.
        LiveLot lot=biddingData.getCurrentLot();
        if(lot!=null)
        {
            Bundle bundle=new Bundle();
            bundle.putString("vehicleId",lot.getLotID());
            VehicleImageViewer vehicleImageViewer=new VehicleImageViewer();
            vehicleImageViewer.setArguments(bundle);
            appendToNavigator(vehicleImageViewer,false);
        }
    }

    /**
     * Sends a bid only while the bid toggle is on. The message is "BID:<bidderId>,<run
     * number>,<current price>,<asking price>"; for bidder 123 on run 45 at current 1000 asking
     * 1100 it reads "BID:123,45,1000,1100". With no lot it reads "BID:123,No Current
     * Lot,0.00,0.00".
     */
    private void onClickBid()
    {
        if(!bidControl.isChecked())
        {
            String message="<font color=#FF0000>"+getString(R.string.toggle_info)+"</font>";
            this.bidder_AddInfo(message);
        }
        else
        {
            StringBuilder sbMessage=new StringBuilder();
            LiveLot currentLot=biddingData.getCurrentLot();
            if(currentLot==null)
            {
                sbMessage.append("BID:").append(biddingData.getBidderId());
                sbMessage.append(",No Current Lot");
                sbMessage.append(",0.00");
                sbMessage.append(",0.00");
            }
            else
            {
                sbMessage.append("BID:").append(biddingData.getBidderId());
                sbMessage.append(",").append(currentLot.getRun_num());
                sbMessage.append(",").append(currentLot.getCurPrice());
                sbMessage.append(",").append(currentLot.getAskPrice());
            }
            String message=sbMessage.toString();
            Liveblock.getLiveblock().trackingEvent("Bid",biddingData.getBidderId()+" "+(currentLot==null?"0.00":currentLot.getAskPrice()));
            sendMessage(message);
        }
    }

    private void onClickToggle()
    {
    }

    /**
     * The toggle is disabled for view-only dealers. An unchecked toggle is never switched on here;
     * a checked one is set to the value BiddingData saved, so this call can only switch it off.
     */
    private void updateBidControlStatus()
    {
        this.bidControl.setEnabled(!this.biddingData.isCurrentDealerViewOnly());
        if(!this.bidControl.isChecked())//not turned on yet
        {
            bidControl.setChecked(false);
        }
        else //turned on: restore the saved on/off state
        {
            this.bidControl.setChecked(this.biddingData.isToggleButtonOnOff_save());
        }
    }

    /**
     * Enabled state is decided first because getBidButtonImageResourceId and getBidButtonStatus
     * both read bidButton.isEnabled(). For indy users of type "115" the button depends on
     * isVendorWithDealer; for everyone else view-only dealers and the owner of the current vehicle
     * cannot bid.
     */
    private void updateBidButtonStatus()
    {

        if(!this.biddingData.isSetBidBtnEnabled())//bidding has not been enabled by AIM
        {
            this.bidButton.setEnabled(false);

        }
        else
        {
            if(User.getUser().isIndy() && User.getUser().getUserType().equals("115"))
            {
                if(this.biddingData.isVendorWithDealer())
                {
                    bidButton.setEnabled(true);
                }
                else
                {
                    bidButton.setEnabled(false);
                }
            }
            else
            {
                //current dealer cannot bid
                if(this.biddingData.isCurrentDealerViewOnly())
                    this.bidButton.setEnabled(false);
                else if(this.biddingData.isOwnerForVehicle())
                    this.bidButton.setEnabled(false);
                else
                    this.bidButton.setEnabled(true);
            }
        }


        // update background
        int backgroundResourceId=getBidButtonImageResourceId();
        this.bidButton.setBackgroundResource(backgroundResourceId);
        this.bidButton.setText(this.biddingData.getAskingPriceFormatted());
        // Each redraw also broadcasts the button status and prices for this sale and tells
        // ListenerManager.
        biddingStatus_bidbutton_changed(biddingInput.getSaleID(), getBidButtonStatus(), biddingData.getAskingPriceFormatted(), biddingData.getCurrentPriceFormatted());
    }

    /**
     * Follows the same branch order as getBidButtonImageResourceId. For example, an enabled
     * non-indy bidder who has bid on this lot but is not the high bidder gets "outbid"; type "115"
     * indy users get "normal" whenever the button is enabled.
     */
    private String getBidButtonStatus()
    {
        String bidButtonStatus="disabled";
        if(!this.bidButton.isEnabled())//disabled
            bidButtonStatus=(User.getUser().isIndy() && User.getUser().getUserType().equals("115"))?"disabled":"disabled";
        else if(User.getUser().isIndy() && User.getUser().getUserType().equals("115"))
            bidButtonStatus="normal";
        else if(!this.biddingData.isCurrentBidderEverBid())
            bidButtonStatus="normal";
        else if(this.biddingData.isCurrentBidderHighBidder())
        {
            bidButtonStatus="winning";
        }
        else
        {
            if(User.getUser().isIndy())
            {
                // Indy users also count as winning when the high bidder matches the current
                // dealer's display name, not only the bidder ID.
                if(this.biddingData.isCurrentDealerDisplayNameHighBidder())
                    bidButtonStatus="winning";
                else
                    bidButtonStatus="outbid";
            }
            else
                bidButtonStatus="outbid";
        }
        return bidButtonStatus;
    }

    /**
     * Type "115" indy users get the sell icons instead of the bidder ones; the initial value is
     * replaced on every branch.
     */
    private int getBidButtonImageResourceId()
    {
        int backgroundResourceId=R.drawable.bidder_winning;
        if(!this.bidButton.isEnabled())//disabled
            backgroundResourceId= (User.getUser().isIndy() && User.getUser().getUserType().equals("115"))? R.drawable.icon_sell_disabled:R.drawable.bidder_disabled;
        else if(User.getUser().isIndy() && User.getUser().getUserType().equals("115"))
            backgroundResourceId=R.drawable.icon_sell;
        else if(!this.biddingData.isCurrentBidderEverBid())
            backgroundResourceId= R.drawable.bidder_normal;
        else if(this.biddingData.isCurrentBidderHighBidder())
            backgroundResourceId= R.drawable.bidder_winning;
        else
        {
            if(User.getUser().isIndy())
            {
                if(this.biddingData.isCurrentDealerDisplayNameHighBidder())
                    backgroundResourceId= R.drawable.bidder_winning;
                else
                    backgroundResourceId=R.drawable.bidder_outbid;
            }
            else
                backgroundResourceId=R.drawable.bidder_outbid;
        }
        return backgroundResourceId;
    }

    /**
     * Takes results from screens opened here, matched by the class name appearing in the tag. A
     * new dealer from DealerSelectionFragment is stored and passed to chooseDealer, which rebinds
     * AIM with that dealer's password; choosing the current dealer again changes nothing.
     */
    @Override
    public void fromNextFragment(String tag, HashMap<String,Object> hashMap)
    {
        if(tag==null)
            return;
        if(tag.indexOf(DealerSelectionFragment.class.getName())!=-1 && hashMap!=null)
        {
            Object dealerDisplayName_obj=hashMap.get("dealerDisplayName");
            Object dealerID_obj=hashMap.get("dealerID");
            Object dealerSecondID_obj=hashMap.get("dealerSecondID");
            if(dealerDisplayName_obj!=null && dealerID_obj!=null)
            {
                String dealerID=dealerID_obj.toString();
                String dealerDisplayName=dealerDisplayName_obj.toString();
                if(biddingData.getDealerID()!=null && biddingData.getDealerID().equals(dealerID))
                    Log.i(getClass().getName(),"The same dealer was chosen, do nothing.");
                else
                {
                    Log.i(getClass().getName(),"A different dealer was choosed other than the current one, will re-connect the AIM using the new password of the dealer.");
                    // The switch is tracked only when a previous dealer name exists, so the first
                    // pick is not counted as a switch.
                    if(biddingData.getDealerDisplayName()!=null)
                        Liveblock.getLiveblock().trackingEvent("Switch Dealership",biddingData.getDealerDisplayName()+" "+biddingData.getDealerID()+" "+dealerDisplayName+" "+dealerID);
                    biddingData.setDealerID(dealerID);
                    biddingData.setDealerDisplayName(dealerDisplayName);
                    if(dealerSecondID_obj!=null)
                        biddingData.setDealerSecondID(dealerSecondID_obj.toString());
                    chooseDealer(dealerDisplayName,dealerID);
                }
            }
        }
        if(tag.indexOf(SellerViewPagerFragment.class.getName())!=-1)
        {
            // the bidding screen is closed unless the seller view asks otherwise
            boolean closeBidding=true;
            boolean videoOpen=false;
            if(hashMap!=null)
            {
                Object closeBiddingObj=hashMap.get("closeBidding");
                Object videoOpenObj=hashMap.get("video_open");
                if(closeBiddingObj!=null && closeBiddingObj instanceof Boolean && !(Boolean)closeBiddingObj)
                    closeBidding=false;
                if(videoOpenObj!=null && videoOpenObj instanceof Boolean)
                    videoOpen=(Boolean)videoOpenObj;
            }
            if(closeBidding)
                getLifecycleManager().backToPreviousFragment(null);
            else if(videoOpen)
            {
                // When the seller view reports video open, the pane is toggled open and its height
                // set back to normal; otherwise it is collapsed to zero height.
                biddingScreenLayout.toggle();
                biddingScreenLayout.setDragViewHeightToNornal();
            }
            else
                biddingScreenLayout.setDragViewHeihgtToZero();
        }
    }

    /**
     * Sends a bidder log entry with the device's external IP. Indy users log every mode through
     * ServiceUtil with the bidder ID; other users log only mode "3" through the second call with
     * the dealer ID. Mode "3" comes from bidder_SetUserID and mode "0" from leaving as an indy
     * user. Nothing is logged when the IP lookup fails.
     */
    private void liveBidderLog(String inputMode)
    {
        if(User.getUser().isIndy())
        {
            final String mode=inputMode;
            RestRequest restRequest=new RestRequest(true);
            new RestGetExternalIPAddress().call(null, restRequest, new RestHandler<String>() {
                @Override
                public void onReturn(RestResult<String> result)
                {
                    if(result.isSuccess())
                    {
                        String externalIP=result.getResultObject();
                        ServiceUtil.callLiveBidderLog(biddingInput.getSaleID(), mode, biddingData.getBidderId(), externalIP, new RestHandler() {
                            @Override
                            public void onReturn(RestResult result)
                            {
                            }
                        });
                    }
                }
            });
        }
        else if(inputMode!=null && inputMode.equals("3"))
        {
            RestRequest restRequest=new RestRequest(true);
            new RestGetExternalIPAddress().call(null, restRequest, new RestHandler<String>() {
                @Override
                public void onReturn(RestResult<String> result)
                {
                    if(result.isSuccess())
                    {
                        RestRequest restRequestLog=new RestRequest();
                        restRequestLog.setParams("saleID", biddingInput.getSaleID(), "dealerId", biddingData.getDealerID(), "ipaddr", result.getResultObject());
                        new RestLiveBidderLogAdesa().call(null, restRequestLog, new RestHandler() {
                            @Override
                            protected void onReturn(RestResult result)
                            {
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * With no current lot the title is cleared, the thumbnail reset and the no-lot text shown. The
     * title broadcast runs in both cases and reads the title after it is set, since
     * setVehicleTitleAndDetailPage sets it before its detail request returns.
     */
    private void updateVehicleInfo()
    {
        LiveLot currentLot=biddingData.getCurrentLot();
        if(currentLot==null)
        {
            lotTitle.setText("");
            carThumb.setImageResource(R.drawable.noimage);
            biddingStatus_thumbnail_changed(biddingInput.getSaleID(), true, R.drawable.noimage, null);
            noCurrentLotView.setVisibility(View.VISIBLE);
            liveDetail.setVisibility(View.GONE);
        }
        else
        {
            noCurrentLotView.setVisibility(View.GONE);
            liveDetail.setVisibility(View.VISIBLE);
            setVehicleTitleAndDetailPage();
            loadCarThumb();
        }
        biddingStatus_title_changed(biddingInput.getSaleID(), lotTitle.getText().toString());
    }

    /**
     * Builds the lot title. Non-indy vehicle: "Run# 12 -  2015 Make Model LX", dropping the series
     * when it is null. Indy vehicle: "Lot # 12 -  " plus the year through parseYearMonthString, or
     * "Run # " for public users. "other" lots use the concatenated description. A null lot or any
     * other lot type gives "".
     */
    public String genVehicleTitle(LiveLot liveLot)
    {
        String vehicleTitle="";
        if(liveLot!=null)
        {
            if(User.getUser().isIndy())
            {
                if(liveLot.getLot_type().equals("vehicle"))
                {
                    if(User.getUser().isAdesaPublic())
                        vehicleTitle="Run # "+liveLot.getRun_num()+" -  "+DateTimeUtil.parseYearMonthString(liveLot.getYear())+" "+liveLot.getMake()+" "+liveLot.getModel();
                    else
                        vehicleTitle="Lot # "+liveLot.getRun_num()+" -  "+DateTimeUtil.parseYearMonthString(liveLot.getYear())+" "+liveLot.getMake()+" "+liveLot.getModel();
                }
                else if(liveLot.getLot_type().equals("other"))
                    vehicleTitle="Lot # "+liveLot.getRun_num()+" - "+liveLot.getConcat_desc();
            }
            else if(liveLot.getLot_type().equals("vehicle"))
                vehicleTitle="Run# "+liveLot.getRun_num()+" -  "+liveLot.getYear()+" "+liveLot.getMake()+" "+liveLot.getModel()+(liveLot.getSeries()==null?"":" "+liveLot.getSeries());
            else if(liveLot.getLot_type().equals("other"))
                vehicleTitle="Run# "+liveLot.getRun_num()+" - "+liveLot.getConcat_desc();
        }
        return vehicleTitle;
    }

    private void setVehicleTitleAndDetailPage()
    {
        LiveLot currentLot=biddingData.getCurrentLot();
        if(currentLot!=null)
        {
            String vehicleTitle=genVehicleTitle(currentLot);
            lotTitle.setText(vehicleTitle);
            // The detail HTML arrives later and is rendered in the WebView; a failed request
            // leaves the previous content.
            ServiceUtil.getLiveLotDetailPage(currentLot.getLotID(), new RestHandler<String>() {
                @Override
                public void onReturn(RestResult<String> result)
                {
                    if(result.isSuccess())
                        liveDetail.loadDataWithBaseURL("fake://not/needed", result.getResultObject(), "text/html", "UTF-8", "");
                }
            });
            // highlight vehicles in the watch list
            if(currentLot.getInwatch().equals("Yes"))
            {
                if(User.getUser().isIndy())
                    liveDetail.setBackgroundColor(Color.WHITE);
                else
                    liveDetail.setBackgroundColor(Color.LTGRAY);
            }
            else
                liveDetail.setBackgroundColor(Color.WHITE);
        }
    }

    private void loadCarThumb()
    {
        LiveLot currentLot=biddingData.getCurrentLot();
        if(currentLot!=null)
        {
            // The photo value is expected to be wrapped as <win>...</win>; substring(5, length-6)
            // drops exactly the 5-character opening and 6-character closing tags, so
            // "<win>abc.jpg</win>" gives "abc.jpg". The tags are assumed to sit at both ends.
            String originalPhoto=currentLot.getPhotos().trim();
            String thumbUrl=null;
            // the thumbnail is wrapped in <win>...</win>
            if(originalPhoto.indexOf("<win>")>-1)
                thumbUrl=originalPhoto.substring(5, originalPhoto.length()-6);
            // Blank values and values containing "N/A" fall back to the local no-image drawable,
            // and that is broadcast as a local thumbnail.
            if(thumbUrl!=null && !thumbUrl.trim().isEmpty() && !thumbUrl.contains("N/A"))
            {
                currentLot.setThumb(thumbUrl);
                // The full URL comes from a string resource filled with the user's image server
                // URL and the stored thumb.
                String urlImage=String.format(getString(R.string.url_thumb_image_request), User.getUser().imageServerUrl, currentLot.getThumb());
                com.quarero.supports.utilities.Log.i("Bidding Load Image", urlImage);
                CommonUtil.loadImage(urlImage, carThumb, null, null);
                biddingStatus_thumbnail_changed(biddingInput.getSaleID(), false, -1, urlImage);
            }
            else
            {
                carThumb.setImageResource(R.drawable.noimage);
                biddingStatus_thumbnail_changed(biddingInput.getSaleID(), true, R.drawable.noimage, null);
            }
        }
    }

    private void updateUpcomingVehicles()
    {
        upcomingVehiclesFragment.updateUpcomingVehicles(biddingData.getUpcomingVehicles());
    }

    @Override
    public void onUpcomingVehicleClick(String vehicleId)
    {
        Log.i(getClass().getName(),"Loading VDP with vehicleId:"+vehicleId);
        // A null vehicle ID is ignored; otherwise the detail page opens with the whole upcoming
        // vehicle array so the user can page through it.
        if(vehicleId!=null)
            loadVDP(biddingData.getVehicleArrayForVDP(),vehicleId,null,null);
    }

    @Override
    public void onUpcomingVehicleSwipe()
    {
        // Opens the live vehicle list for this sale's run list ID, passing the current run ID.
        Log.i(getClass().getName(),"Loading live runlist");
        LiveVehicleListFragment liveVehicleListFragment=new LiveVehicleListFragment();
        Bundle bundle=new Bundle();
        String[] saleIdList={biddingData.getBiddingLiveList().getRunlistid()};
        bundle.putStringArray("saleIdList",saleIdList);
        bundle.putString("currentRunId",biddingData.getCurrentRunId());
        liveVehicleListFragment.setArguments(bundle);
        appendToNavigator(liveVehicleListFragment,false);
    }



    /**
     * Only the label text and a tracking event change here; onClickBid reads the checked state
     * itself when a bid is tapped.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
    {
        if (isChecked)
        {
            Liveblock.getLiveblock().trackingEvent("Enable Bid",biddingData.getBidderId());
            // Type "115" indy users see selling wording; all others use the bid control string
            // resources.
            if(User.getUser().isIndy() && User.getUser().getUserType().equals("115"))
                this.bidControlText.setText("Toggle to disable live selling: ");
            else
                this.bidControlText.setText(R.string.Bid_Control_Message_disable);
        }
        else
        {
            Liveblock.getLiveblock().trackingEvent("Disable Bid",biddingData.getBidderId());
            if(User.getUser().isIndy() && User.getUser().getUserType().equals("115"))
                this.bidControlText.setText("Toggle to enable live selling: ");
            else
                this.bidControlText.setText(R.string.Bid_Control_Message_enable);
        }
    }
    @Override
    public void onRunListManualRefresh()
    {
        Log.i(getClass().getName(), "onRunListManualRefresh");
        // Manual refreshes ask for the lot list with refresh=0 and do not notify inventory
        // listeners.
        reloadBiddingData(RELOAD_SOURCE_RUNLIST_REFRESH);
    }

    public String getBidInfoLogs()
    {
        // Returns the text currently shown, which is the rendered bid info history.
        return bidInfo.getText().toString();
    }


    // 3. Bidding Service
    private void bindBiddingServices(String dealerID, String dealerPwd, String serverIP, String serverPort)
    {
        // Any earlier binding is dropped first. forceStop=true skips the indy "0" bidder log,
        // since this is a dealer switch and not a departure. The new bind happens 100 ms later: a
        // Timer posts it to the UI thread, and an unbind before then cancels it.
        unbindBiddingServices(true);
        // bind after a short delay
        pendingBiddingServiceDelay=new BiddingServiceDelay(dealerID,dealerPwd,serverIP,serverPort);
        // A new Timer runs the task on its own background thread, which is why the task switches
        // to the UI thread before binding.
        new Timer().schedule(pendingBiddingServiceDelay, 100);
    }

    /**
     * Carries one dealer's connection values until the delayed bind runs. On the UI thread it
     * binds BiddingServices with them, registers a new message receiver and AimParser, and
     * registers the phone listener.
     */
    private class BiddingServiceDelay extends TimerTask
    {
        private String dealerID;
        private String dealerPwd;
        private  String serverIP;
        private  String serverPort;
        public BiddingServiceDelay(String dealerID, String dealerPwd, String serverIP, String serverPort)
        {
            this.dealerID=dealerID;
            this.dealerPwd=dealerPwd;
            this.serverIP=serverIP;
            this.serverPort=serverPort;
        }
        @Override
        public void run()
        {
            Activity activity=getActivity();
            // A task that fires after the fragment has detached does nothing.
            if(activity==null)
                return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // cancel() does not stop a task that has already fired, so this identity check
                    // is what drops a bind superseded by a newer bindBiddingServices or an unbind
                    // in between.
                    if(pendingBiddingServiceDelay!=BiddingServiceDelay.this || getActivity()==null)
                        return;
                    pendingBiddingServiceDelay=null;
                    Intent intent = new Intent(getActivity(), BiddingServices.class);
                    intent.putExtra("aimServerIP",serverIP);
                    // The port is parsed again for the service intent; the connection callback
                    // also passes it to newAIM.
                    intent.putExtra("aimServerPort", Integer.parseInt(serverPort));
                    intent.putExtra("dealerPwd", dealerPwd);
                    intent.putExtra("dealerID", dealerID);
                    getActivity().bindService(intent, biddingServiceConnection, Context.BIND_AUTO_CREATE);
                    biddingServicesBindRequested=true;

                    // The receiver and parser are created after bindService, so messages for this
                    // sale can reach the parser before the service has connected.
                    messageReceiver = new BiddingServicesMessageReceiver();
                    aimMessager=new AimParser(BiddingScreenFragment.this);
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.quarero.bidding_message_action");
                    // NOT_EXPORTED (API 33+) limits delivery to this app's broadcasts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        getActivity().registerReceiver(messageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        getActivity().registerReceiver(messageReceiver, intentFilter);
                    }
                    registerPhoneListener();
                }
            });
        }
    }
    /**
     * A note update is matched to a lot through ServiceUtil.getLiveblockVehicleId, which takes the
     * notification's vehicle ID and this sale ID, and it applies only if the result equals the
     * current lot's ID. A non-empty note shows the button and sets the text without opening it; an
     * empty note hides the button and the note.
     */
    @Override
    public void notesUpdateComing(final VehicleNotesUpdateNotification notesUpdateNotification)
    {
        updatedNote=notesUpdateNotification.getVehicleNotes();
        ServiceUtil.getLiveblockVehicleId(notesUpdateNotification.getAdesaVehicleID(), this.biddingInput.getSaleID(), new RestHandler<String>()
        {
            @Override
            protected void onReturn(RestResult<String> result)
            {
                if(!result.isSuccess())
                    onReturnInner(result);
                else
                {
                    liveblockVehicleId=result.getResultObject();
                    LiveLot lot=biddingData.getCurrentLot();
                    if(lot!=null)
                    {
                        if(lot.getLotID().equals(liveblockVehicleId))
                        {
                            if (updatedNote!=null && !updatedNote.equals(""))
                            {
                                noteButton.setVisibility(View.VISIBLE);
                                vehicleNote.setText(updatedNote);
                            }
                            else
                            {
                                noteButton.setVisibility(View.INVISIBLE);
                                vehicleNote.setVisibility(View.GONE);
                            }
                        }
                    }
                }

            }
        });
    }
    /**
     * Cancels a pending delayed bind first, so no bind can follow this call; then it unbinds when
     * bound or requested, unregisters the receiver and the phone listener, and for indy users logs
     * mode "0" unless forceStop is set.
     */
    private void unbindBiddingServices(boolean forceStop)
    {
        if(pendingBiddingServiceDelay!=null)
        {
            pendingBiddingServiceDelay.cancel();
            pendingBiddingServiceDelay=null;
        }
        if (biddingServicesBound || biddingServicesBindRequested)
        {
            getActivity().unbindService(biddingServiceConnection);
            biddingServicesBound = false;
            biddingServicesBindRequested = false;
            if((!getActivity().isChangingConfigurations() && biddingServices!=null )|| forceStop )
            {
            }
        }
        if(messageReceiver!=null)
        {
            // messageReceiver is not cleared after unregistering, so a later call tries again and
            // the exception is ignored.
            try{ getActivity().unregisterReceiver(messageReceiver); }catch(Exception e){}
        }

        this.unregisterPhoneListener();
        if(User.getUser().isIndy()&& !forceStop)
            liveBidderLog("0");
    }
    private void sendMessage(String message){
        // Messages are queued in AimMessageSender under this sale's numeric ID rather than sent
        // through biddingServices directly.
        AimMessageSender.appendMessage(biddingInput.getSaleIDInt(),message);
    }
    public void bidder_ConnectCallback(boolean isSuccess){
        Log.i(getClass().getName(),"bidder_ConnectCallback:"+isSuccess);
    }

    /**
     * The bidder ID assigned by AIM replaces the business ID that chooseDealer stored, and is what
     * later BID messages carry.
     */
    public void bidder_SetUserID(String id)
    {
        Log.i(getClass().getName(),"bidder_SetUserID:"+id);
        biddingData.setBidderId(id);
        liveBidderLog("3");
    }

    /**
     * Adds the line to BiddingData's history and renders the whole HTML again. Scrolling is posted
     * 100 ms later so it runs after the TextView has laid out the new text.
     */
    public void bidder_AddInfo(String info)
    {
        Log.i(getClass().getName(),"bidder_AddInfo:"+info);
        String html=this.biddingData.appendBidInfoHistory(info);
        bidInfo.setText(Html.fromHtml(html));
        scrollBidInfo.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                scrollBidInfo.fullScroll(View.FOCUS_DOWN);
            }
        }, 100);
    }

    public void bidder_SetDispFormat(String displayFormat)
    {
        Log.i(getClass().getName(),"bidder_SetDispFormat:"+displayFormat);
    }

    /**
     * Stores AIM's enable flag and redraws the button; the dealer rules in updateBidButtonStatus
     * still apply on top of it.
     */
    public void bidder_SetBidBtnEnabled(boolean en)
    {
        Log.i(getClass().getName(),"bidder_SetBidBtnEnabled:"+en);
        biddingData.setSetBidBtnEnabled(en);
        updateBidButtonStatus();
    }
    /**
     * For an update to the same lot, only the button and upcoming list are redrawn. When the user
     * has consignor retraction messages on and BiddingData reports a sell activity, AIM gets
     * "CONMSG:<bidderId>,Sell at $<price>", a local line is added, and the activity is removed so
     * it is sent once.
     */
    private void bidder_SetLotInfoSameLot(String runId, String askingBiddingPrice, String currentOfferPrice)
    {
        updateBidButtonStatus();
        updateUpcomingVehicles();

        if(User.getUser().isConsignor_retraction_message() && biddingData.checkSellActivity())
        {
            sendMessage("CONMSG:" + biddingData.getBidderId() +","+"Sell at $"+ biddingData.getSellPrice());
            // The non-breaking space keeps "Sell at" together in the rendered HTML.
            bidder_AddInfo("Sell\u00a0at $"+biddingData.getSellPrice());
            biddingData.removeSellActivity();
            // Google Tracker
            String label=getBiddingInput().getSaleCption()+", "+getBiddingInput().getSaleID()+", "+getBiddingData().getBidderId();
            Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW),"Sell Retraction",label);
            ListenerManager.onSellRetracted(getBiddingInput().getSaleID(),biddingData.getCurrentRunId());
        }
    }

    public void bidder_SetLotInfo(String runId, String askingBiddingPrice,
                                  String currentOfferPrice)
    {
        Log.i(getClass().getName(),"bidder_SetLotInfo,runId:"+runId+",askingBiddingPrice:"+askingBiddingPrice+",currentOfferPrice:"+currentOfferPrice);

        //prepare for processing
        boolean sameLot=false;   // the lot has not changed
        // Example: with no current run ID the update is the first lot, so no history needs
        // clearing; when the current run "45" gets another "45" it is the same lot and only prices
        // change; "46" after "45" is a new lot and clears the bid history.
        boolean startLot=false;  // first lot since joining, no bid history to clear


        if(biddingData.getCurrentRunId()==null)
            startLot=true;
        if(biddingData.getCurrentRunId() !=null && biddingData.getCurrentRunId().equals(runId))
            sameLot=true;

        //bidding logic process
        LiveLot currentLot=biddingData.setCurrentLot(runId,askingBiddingPrice,currentOfferPrice);
        if(currentLot==null)//error handling
            bidder_NoCurrentLotError();
        else
        {
            // This runs on every lot update, so an owner sees the seller view opened automatically
            // (once, as guarded in navigateSellerView), and other users get the help overlay shown
            // again.
            if(biddingData.isOwnerForVehicle())
            {
                navigateSellerView();

                // Google tracker
                String label=getBiddingInput().getSaleCption()+", "+getBiddingInput().getSaleID()+", "+getBiddingData().getBidderId();
                Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW),"Automatically open",label);
            }
            else
                biddingScreenHelpOverlay.showOverlay();
            if(sameLot)
                bidder_SetLotInfoSameLot(runId,askingBiddingPrice,currentOfferPrice);
            else
            {
                if(!startLot)
                    biddingData.clearBidderHistory();

                // For a new lot, vehicle info, button and upcoming list are redrawn, listeners get
                // the new run ID, all pending sell activity is cleared and the note is reloaded.
                updateVehicleInfo();
                updateBidButtonStatus();
                updateUpcomingVehicles();
                ListenerManager.biddingLotChanged(biddingInput.getSaleID(),runId);
                this.getBiddingData().removeAllSellActivity();
                loadVehicleNote();
                ListenerManager.onLotChanged(currentLot);
            }
        }



    }
    /**
     * Works only when the notes feature is on; any open note is hidden first. The button shows
     * only for a successful, non-empty result, and the callback does nothing after the fragment
     * detaches.
     */
    private void loadVehicleNote()
    {
        if(FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_user_notes))
        {
            closeNote();
            LiveLot liveLot=biddingData.getCurrentLot();
            if(liveLot!=null)
            {
                ServiceUtil.getUserNotes(liveLot.getLotID(), new RestHandler<UserNotes>()
                {
                    @Override
                    protected void onReturn(RestResult<UserNotes> result)
                    {
                        if(getActivity()!=null && noteButton!=null)
                        {
                            if(result.isSuccess())
                            {
                                UserNotes userNotes=result.getResultObject();
                                if (userNotes!=null && !CommonUtil.isEmpty(userNotes.getNote()))
                                {
                                    noteButton.setVisibility(View.VISIBLE);
                                    vehicleNote.setText(userNotes.getNote());
                                }
                                else
                                    noteButton.setVisibility(View.INVISIBLE);
                            }
                            else
                                noteButton.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }
    }
    /**
     * Clears the current lot and the bid history and tells listeners that the run ID is null;
     * setCurrentLot is called with three nulls to mark no lot.
     */
    @Override
    public void bidder_NoCurrentLotError()
    {
        Log.i(getClass().getName(),"bidder_NoCurrentLotError");
        biddingData.setCurrentLot(null,null,null);
        biddingData.clearBidderHistory();
        updateVehicleInfo();
        updateBidButtonStatus();
        updateUpcomingVehicles();
        ListenerManager.biddingLotChanged(biddingInput.getSaleID(),null);
        if(FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_user_notes))
        {
            closeNote();
            if(noteButton!=null)
                noteButton.setVisibility(View.INVISIBLE);
        }
    }

    public void bidder_SetExtraLine(String message)
    {
        Log.i(getClass().getName(), "bidder_SetExtraLine:" + message);
    }

    public void bidder_Kickout()
    {
        Log.i(getClass().getName(),"bidder_Kickout");
    }

    public void bidder_StaticMessageUpdate(String msg)
    {
        Log.i(getClass().getName(),"bidder_StaticMessageUpdate:"+msg);
        // For this one org ID the dealer label shows AIM's static message in red and scrollable;
        // chooseDealer skips writing the dealer name for the same org, so the two do not overwrite
        // each other.
        if(User.getUser().getOrgId().equals("10075"))
        {
            dealerDisplay.setMovementMethod(new ScrollingMovementMethod());
            dealerDisplay.setText(msg);
            dealerDisplay.setTextColor(getResources().getColor(R.color.red_light));
        }
    }

    public void bidder_Bidding_no()
    {
        Log.i(getClass().getName(),"bidder_Bidding_no");
        // Both AIM bidding flags go through bidder_SetBidBtnEnabled, so the dealer rules are
        // applied again.
        bidder_SetBidBtnEnabled(false);
    }

    public void bidder_Bidding_yes()
    {
        Log.i(getClass().getName(), "bidder_Bidding_yes");
        bidder_SetBidBtnEnabled(true);
    }

    public void bidder_HighBidder(String UserID,String BidderID)
    {
        Log.i(getClass().getName(),"bidder_HighBidder:"+BidderID);
        // A null bidder ID is ignored; otherwise the high bidder is recorded, added to the history
        // that decides winning or outbid, and the button is redrawn.
        if(BidderID!=null)
        {
            biddingData.setHighBidderUserId(UserID);
            biddingData.setHighBidderId(BidderID);
            biddingData.putBidderToHistory(BidderID);
            updateBidButtonStatus();
        }

    }

    public void bidder_Sold_to(String BidderID)
    {
        // Only non-indy users react to a sale. The PSI screen opens when the lot was sold to this
        // bidder ID and the high bidder's user ID is unknown or equals this user's ID; a different
        // user ID under the same bidder ID is only logged.
        if(!User.getUser().isIndy())
        {

        Log.i(getClass().getName(), "bidder_Sold_to:" + BidderID);
        LiveLot currentLot = biddingData.getCurrentLot();
        if (currentLot != null) {
            if (currentLot != null ) {
                if (biddingData.getBidderId().equals(BidderID)) {
                    String highBidderUserId=biddingData.getHighBidderUserId();

                    if(highBidderUserId!=null && !highBidderUserId.equals(User.getUser().getUser_id()))
                        Log.i(getClass().getName(),"bidder_Sold_to:"+BidderID);
                    else
                    {
                        goToPSIScreen(currentLot,"Sold to");
                    }
                }
            }
        }


        }
    }

    public void bidder_InventoryUpdate(String SaleID)
    {
        Log.i(getClass().getName(),"bidder_InventoryUpdate:"+SaleID);
        // Reloads only for this sale; inventory updates for other sales are ignored.
        if(SaleID!=null && SaleID.equals(biddingInput.getSaleID()))
        {
            reloadBiddingData(RELOAD_SOURCE_INVENTORY_UPDATE);
        }
    }

    public int[] getLightResources()
    {
        // Returns the live array, so callers see later light changes and their changes show up
        // here.
        return lightResources;
    }

    /**
     * Maps five AIM lights onto four views, only when exactly five arrive; other lengths keep the
     * previous images. Entry 3 gives green on the first view, entry 2 yellow on the second, entry
     * 4 red on the third. The fourth shows blue from entry 0 for orgId "US", or white from entry 1
     * for others. For example [on,off,off,on,off] with "US" gives green, off, off, blue.
     */
    public void bidder_AuctionLights(BiddingData.LightObject[] lightList)
    {
        int light_off=R.drawable.light_off;

        biddingData.setLightList(lightList);
        // set light images
        if(lightList!=null && lightList.length==5)
        {

                if(lightList[0].isOn() && User.getUser().orgId.equals("US"))
                    lightResources[3] = R.drawable.light_blue;
                else if(lightList[1].isOn()==true && (!User.getUser().orgId.equals("US")))
                    lightResources[3] = R.drawable.light_white;
                else lightResources[3]=R.drawable.light_off;
                lightResources[1]=lightList[2].isOn()?R.drawable.light_yellow:light_off;
                lightResources[0]=lightList[3].isOn()?R.drawable.light_green:light_off;
                lightResources[2]=lightList[4].isOn()?R.drawable.light_red:light_off;


        first_light.setImageResource(lightResources[0]);
        second_light.setImageResource(lightResources[1]);
        third_light.setImageResource(lightResources[2]);
        fourth_light.setImageResource(lightResources[3]);
        ListenerManager.lightStatusChanged(getCurrentAuctionId(),lightResources);
        // An open tooltip is rebuilt with the new data only when no video fragment is showing and
        // the region's disable flag is not "YES".
        if(videoFragment==null && (User.getUser().isAdesa() || User.getUser().isAdesaPublic()) && myToolTipWindow.isShowing())
        {
            String disable_lights_desc;
            if (User.getUser().orgId.equals("US"))
                disable_lights_desc = User.getUser().getDisable_lights_desc_US();
            else
                disable_lights_desc = User.getUser().getDisable_lights_desc_CA();
            if(disable_lights_desc==null || (disable_lights_desc !=null && !disable_lights_desc.equals("YES")))
            {
                myToolTipWindow.dismissTooltip();
                myToolTipWindow.setAuctionLightsData(lightList);
                myToolTipWindow.showToolTip(auction_lights_layout_inside);
            }

        }
    }
    }
    public void bidder_Retracted()
    {
        // The button is redrawn only when BiddingData reports that the retraction changed the
        // history.
        if (biddingData.retractBidderHistory())
        {
            //update bidButton
            updateBidButtonStatus();
        }
    }
    public void bidder_Pending_approval()
    {
        Log.i(getClass().getName(),"bidder_Pending_approval:");
        LiveLot currentLot=biddingData.getCurrentLot();
        // The PSI screen opens only when there is a current lot, a known high bidder equal to this
        // bidder ID, and a high bidder user ID that is unknown or equals this user's;
        // goToPSIScreen acts on this source only for one user kind.
        if(currentLot!=null &&biddingData.getHighBidderId()!=null)
        {
        if(biddingData.getBidderId().equals(biddingData.getHighBidderId()))
        {
            String highBidderUserId=biddingData.getHighBidderUserId();

            if(highBidderUserId!=null && !highBidderUserId.equals(User.getUser().getUser_id()))
                Log.i(getClass().getName(),"bidder_Sold_to(Pending Approval):"+biddingData.getHighBidderId());
            else
            {
                goToPSIScreen(currentLot,"Pending Approval");
            }

        }
        }
    }

    //	Menu Components
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        Log.i(getClass().getName(), "onCreateOptionsMenu");
        inflater.inflate(R.menu.menu_bidding_screen, menu);
        // The video item must be first and the audio item second in the menu resource. Their icons
        // are set from the current audio and video state, so a recreated menu matches.
        this.videoIconReference=menu.getItem(0);
        this.audioIconReference=menu.getItem(1);

        if(this.biddingAudioService!=null && this.biddingAudioService.isAudioOn())
            this.audioIconReference.setIcon(R.drawable.ic_action_volume_on);
        else
            this.audioIconReference.setIcon(R.drawable.ic_action_volume_muted);
        if(FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_video))
        {
            if(biddingScreenLayout.isDragViewOpen())
            {
                this.videoIconReference.setIcon(R.drawable.video_button_stop);
            }
            this.videoIconReference.setVisible(true);
        }
        else
        {
            this.videoIconReference.setVisible(false);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled=true;
        switch (item.getItemId()) {
            case R.id.action_audio:
                turnOnOffAudio();
                break;
            case R.id.action_refresh:
                closeNote();
                // A refresh closes the note and reconnects AIM only when the service is connected
                // and reports a socket for this sale; otherwise the tap does nothing more.
                if(biddingServices!=null && biddingServices.aimSocketAvailable(biddingInput.getSaleIDInt()))
                {
                    Liveblock.getLiveblock().trackingEvent("Reload Bidding Page",biddingInput.getSaleCption()+" "+biddingInput.getSaleID());
                    biddingServices.reconnectAIM(biddingInput.getSaleIDInt());
                }
                break;
            case R.id.action_video:
                // Toggling the swipe layout opens or closes the video pane; the video fragment
                // itself is handled in onDragViewOpen and onDragViewClose.
                biddingScreenLayout.toggle();
                break;
            default:
                handled=super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    // 4. aim + audio service communication class
    private class BiddingServicesMessageReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int code=intent.getIntExtra("bidding_message_action_code", -1);
            int saleid=intent.getIntExtra("aim_connection_saleid_key",-1);
            if(saleid==biddingInput.getSaleIDInt() && code!=-1)
            {
                switch (code)
                {
                    // The status code carries a connection state in aim_connection_key. The
                    // message code carries a raw AIM message for AimParser.
                    case BiddingServices.ACTION_CODE_BIDDING_STATUS: // AIM connection status
                        int key=intent.getIntExtra("aim_connection_key",-1);
                        if(key==BiddingServices.AIM_CONNECTED_FIRSTTIME) //  connected with the first time
                        {
                            Log.i(getClass().getName(), " Connected to AIM for the first time.");
                            bidder_AddInfo("Connected to AIM");
                            // Both a first connection and a reconnection count as a successful
                            // join, but the tracking helper reports only the first per attempt.
                            join_successfully();
                        }
                        else if(key==BiddingServices.AIM_CONNECTED_CONSEQUENCE) // reconnected
                        {
                            Log.i(getClass().getName()," Re-connected to AIM.");
                            bidder_AddInfo("Connected to AIM");
                            join_successfully();
                        }
                        else if(key==BiddingServices.AIM_CONNECT_FAILED_FIRSTTIME) // failed to connect for the first time
                        {
                            Log.i(getClass().getName()," Failed to connect to AIM.");
                            join_failed("Failed to connect to AIM.");
                        }
                        else if(key==BiddingServices.AIM_CONNECT_FAILED_CONSEQUENCE) // connection lost and reconnecting failed
                        {
                            Log.i(getClass().getName()," The connection to AIM is lost. Re-connected but failed.");
                            join_failed_consequenct("The connection to AIM is lost. Re-connected but failed.");
                        }
                        break;
                    case BiddingServices.ACTION_CODE_AIM_MESSAGE: // bidding message from AIM
                        final String aimMessage=intent.getStringExtra("bidding_message_key");
                        aimMessager.messageParse(aimMessage);
                        break;
                }
            }
        }
    }
    // 5. audio service control logic
    private void bindBiddingAudioService(String audio_url)
    {
        Intent intent = new Intent(getActivity(), BiddingAudioService.class);
        intent.putExtra("audio_url",audio_url);
        getActivity().startService(intent);
        biddingAudioServiceBound=getActivity().bindService(intent, biddingAudioServiceConnection, Context.BIND_AUTO_CREATE);
    }
    private void unbindBiddingAudioService()
    {
        if(biddingAudioServiceBound)
        {
            getActivity().unbindService(biddingAudioServiceConnection);
            biddingAudioServiceBound=false;
            // A configuration change keeps the audio service running; otherwise it is stopped when
            // a connected service exists.
            if(!getActivity().isChangingConfigurations() && biddingAudioService!=null)
                biddingAudioService.stopSelf();
        }
    }

    public boolean isAudioOn()
    {
        // Counts as off until the audio service has connected.
        return (biddingAudioService==null)?false:biddingAudioService.isAudioOn();
    }

    public void turnOnOffAudio()
    {
        // Does nothing until the audio service has connected.
        if(biddingAudioService!=null)
        {
            if(biddingAudioService.isAudioOn())
                turnOffAudio();
            else
            {
                turnOnAudio();
            }
        }
    }

    private void turnOnAudio()
    {
        if(biddingAudioService!=null)
        {
            // The icon, listeners and tracking change only when the player reports success, so a
            // failed start leaves the muted icon.
            boolean isSuccess=biddingAudioService.turnOnPlayer();
            if(isSuccess)
            {
                ListenerManager.audioStatusChanged(getCurrentAuctionId(),true);
                this.audioIconReference.setIcon(R.drawable.ic_action_volume_on);
                Liveblock.getLiveblock().trackingEvent("Turn on/off Audio",biddingInput.getSaleCption()+" "+biddingInput.getSaleID()+" On");
            }
        }
    }

    private void turnOffAudio()
    {
        if(biddingAudioService!=null)
        {
            // Same as turning on: nothing changes in the UI unless the player reports that it
            // stopped.
            boolean isSuccess=biddingAudioService.turnOffPlayer();
            if(isSuccess)
            {
                ListenerManager.audioStatusChanged(getCurrentAuctionId(),false);
                this.audioIconReference.setIcon(R.drawable.ic_action_volume_muted);
                Liveblock.getLiveblock().trackingEvent("Turn on/off Audio",biddingInput.getSaleCption()+" "+biddingInput.getSaleID()+" Off");
            }
        }
    }

    // 6. incar video control logic
    @Override
    public void onDragViewOpen(int videoViewId)
    {
        // A view ID of -1 means no container, so nothing is created. A new VideoFragment replaces
        // any in that container, with an empty URL while no live list has loaded.
        if(videoViewId!=-1)
        {
            FragmentTransaction transaction;
            transaction = getChildFragmentManager().beginTransaction();
            videoFragment =new VideoFragment();
            Bundle dataBundle=new Bundle();
            dataBundle.putString("videoUrl",(biddingData.getBiddingLiveList()==null?"":biddingData.getBiddingLiveList().getVideo_url()));
            videoFragment.setArguments(dataBundle);
            transaction.replace(videoViewId,videoFragment, VideoFragment.class.getName());
            transaction.commit();
            videoIconReference.setIcon(R.drawable.video_button_stop);
            Liveblock.getLiveblock().trackingEvent("Turn on Video",biddingInput.getSaleCption()+" "+biddingInput.getSaleID());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Hiding this fragment collapses the video pane and the note, as onPause does.
        if(hidden)
        {
            this.biddingScreenLayout.closeDragView();
            closeNote();
        }

    }

    @Override
    public void onDragViewClose()
    {
        if(videoFragment!=null)
        {
            // Wrapped because commit can throw once the fragment manager has saved its state; the
            // icon and tracking still update, and the field is reset in any case.
            try
            {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.remove(videoFragment);
                transaction.commit();
            }
            catch (Exception e)
            {
             e.printStackTrace();
            }
            videoIconReference.setIcon(R.drawable.video_button_play);
            Liveblock.getLiveblock().trackingEvent("Turn off Video",biddingInput.getSaleCption()+" "+biddingInput.getSaleID());
        }
        videoFragment=null;

    }

    // 7. Tutorial Logic
    @Override
    public void preReConstraint()
    {
        // The note is hidden before the layout is rebuilt for a new orientation or device setup.
        closeNote();
    }
    @Override
    public void afterReConstraint()
    {
        // Shows the help overlay 500 ms after a relayout, only when the tutorial flag allows it
        // and a dealer has been chosen.
        Timer untouchTimer = new Timer();
        ShowOverlayTimer showOverlayTimer = new ShowOverlayTimer();
        if(TutorialUtil.showToturial("BiddingScreen") && biddingData.getDealerID()!=null)
            untouchTimer.schedule(showOverlayTimer, 500);
    }

    /**
     * Returns a left and a right group. In portrait every view goes in the left group between the
     * left and right guidelines and the right group stays empty; in landscape the screen splits at
     * the center guideline. Each orientation has its own view order and sizing for when the video
     * pane is open.
     */
    @Override
    public ArrayList<ConstraintDefGroup> getConstraintViews(DeviceDef deviceDef)
    {
        ConstraintDefGroup leftViews = new ConstraintDefGroup();
        ConstraintDefGroup rightViews = new ConstraintDefGroup();
        if (deviceDef.isPortrait())
        {
            leftViews.setLeftViewId(R.id.guideLineIdLeft);
            leftViews.setRightViewId(R.id.guideLineIdRight);
            if (!biddingScreenLayout.isDragViewOpen())
            {
                leftViews.add(new ConstraintDef(R.id.saleCaptionContainer));
                leftViews.add(new ConstraintDef(R.id.biddingLightsContainer));
                leftViews.add(new ConstraintDef(R.id.video_frame));
                leftViews.add(new ConstraintDef(R.id.dealerDisplay));
                leftViews.add(new ConstraintDef(R.id.lotTitle));
                leftViews.add(new ConstraintDef(R.id.controlContainer, -1, 90));
                leftViews.add(new ConstraintDef(R.id.scrollBidInfo, -1, 100));
                leftViews.add(new ConstraintDef(R.id.vehicleDetailContainer, -1, 0, R.id.guideLineIdLeft, -1, -1, -2, -1, R.id.guideLineIdRight, -1, -2, -1, -1));
                leftViews.add(new ConstraintDef(R.id.toggleButtonContainer, -1, -1, R.id.guideLineIdLeft, -1, -1, -1, -1, R.id.guideLineIdRight, -1, -2, -1, -1));
                leftViews.add(new ConstraintDef(R.id.upcomingVehiclesContainer, -1, -1, R.id.guideLineIdLeft, -1, -1, -1, -1, R.id.guideLineIdRight, -1, -1, 0, 2));
            }
            else
            {
                leftViews.add(new ConstraintDef(R.id.biddingLightsContainer));
                leftViews.add(new ConstraintDef(R.id.video_frame, 0, -1));
                leftViews.add(new ConstraintDef(R.id.toggleButtonContainer));
                leftViews.add(new ConstraintDef(R.id.saleCaptionContainer));
                leftViews.add(new ConstraintDef(R.id.dealerDisplay));
                leftViews.add(new ConstraintDef(R.id.lotTitle));
                leftViews.add(new ConstraintDef(R.id.controlContainer, -1, 90));
                leftViews.add(new ConstraintDef(R.id.scrollBidInfo, -1, 100));
                leftViews.add(new ConstraintDef(R.id.vehicleDetailContainer, -1, 100));
                leftViews.add(new ConstraintDef(R.id.upcomingVehiclesContainer));
            }
        }
        else
        {
            leftViews.setLeftViewId(R.id.guideLineIdLeft);
            leftViews.setRightViewId(R.id.guideLineIdCenter);
            rightViews.setLeftViewId(R.id.guideLineIdCenter);
            rightViews.setRightViewId(R.id.guideLineIdRight);
            if (!biddingScreenLayout.isDragViewOpen())
            {
                leftViews.add(new ConstraintDef(R.id.saleCaptionContainer, -1, -1, R.id.guideLineIdLeft, -1, 0, -1, -1, 0, -1, -1, -1, -1));
                leftViews.add(new ConstraintDef(R.id.biddingLightsContainer, -1, -1, R.id.guideLineIdLeft, -1, -1, -2, -1, 0, -1, -1, -1, -1));
                leftViews.add(new ConstraintDef(R.id.dealerDisplay));
                leftViews.add(new ConstraintDef(R.id.video_frame));
                leftViews.add(new ConstraintDef(R.id.vehicleDetailContainer, -1, -1, R.id.guideLineIdLeft, -1, -1, -2, -1, -1, -1, R.id.upcomingVehiclesContainer, -1, -1));
                leftViews.add(new ConstraintDef(R.id.upcomingVehiclesContainer, -1, -1, R.id.guideLineIdLeft, -1, -1, -1, -1, -1, -1, -1, 0, -1));
                rightViews.add(new ConstraintDef(R.id.lotTitle, -1, -1, R.id.guideLineIdCenter, -1, -1, R.id.biddingLightsContainer, -1, R.id.guideLineIdRight, -1, -1, -1, -1));
                rightViews.add(new ConstraintDef(R.id.controlContainer));
                rightViews.add(new ConstraintDef(R.id.scrollBidInfo, -1, 0, R.id.guideLineIdCenter, -1, -1, -2, -1, R.id.guideLineIdRight, -1, -2, -1, -1));
                rightViews.add(new ConstraintDef(R.id.toggleButtonContainer, -1, -1, R.id.guideLineIdCenter, -1, -1, -1, -1, R.id.guideLineIdRight, -1, -1, 0, 2));
            }
            else
            {
                leftViews.add(new ConstraintDef(R.id.saleCaptionContainer, -1, -1, R.id.guideLineIdLeft, -1, 0, -1, -1, 0, -1, -1, -1, -1));
                leftViews.add(new ConstraintDef(R.id.biddingLightsContainer, -1, -1, R.id.guideLineIdLeft, -1, -1, -2, -1, 0, -1, -1, -1, -1));
                leftViews.add(new ConstraintDef(R.id.dealerDisplay));
                leftViews.add(new ConstraintDef(R.id.video_frame));
                leftViews.add(new ConstraintDef(R.id.vehicleDetailContainer, -1, -1, R.id.guideLineIdLeft, -1, -1, R.id.video_frame, -1, R.id.guideLineIdCenter, -1, -1, 0, -1));
                leftViews.add(new ConstraintDef(R.id.upcomingVehiclesContainer));
                rightViews.add(new ConstraintDef(R.id.lotTitle, -1, -1, R.id.guideLineIdCenter, -1, -1, R.id.biddingLightsContainer, -1, R.id.guideLineIdRight, -1, -1, -1, -1));
                rightViews.add(new ConstraintDef(R.id.controlContainer));
                rightViews.add(new ConstraintDef(R.id.scrollBidInfo, -1, 0, R.id.guideLineIdCenter, -1, -1, -2, -1, R.id.guideLineIdRight, -1, -2, -1, -1));
                rightViews.add(new ConstraintDef(R.id.toggleButtonContainer, -1, -1, R.id.guideLineIdCenter, -1, -1, -1, -1, R.id.guideLineIdRight, -1, -1, 0, 2));
            }
        }
        ArrayList<ConstraintDefGroup> constraintViews = new ArrayList<ConstraintDefGroup>();
        constraintViews.add(leftViews);
        constraintViews.add(rightViews);
        return constraintViews;
    }

    /**
     * Timer tasks run off the UI thread, so the overlay is shown through runOnUiThread on the main
     * activity.
     */
    private class ShowOverlayTimer extends TimerTask
    {
        @Override
        public void run() {
            getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    biddingScreenHelpOverlay.showOverlay();
                }
            });

        }
    }

    // Hides the notes popup
    private void closeNote()
    {
        // vehicleNote is assigned only in initUI; the null check lets lifecycle and menu paths
        // call this before or without it.
        if (vehicleNote != null)
        {
            vehicleNote.setVisibility(View.GONE);
        }
    }
    // Shows or hides the notes popup
    private void toggleNote()
    {
        if (vehicleNote != null)
        {
            // Only opening the note is tracked; closing is not.
            if(vehicleNote.getVisibility() == View.GONE)
            {
                vehicleNote.setVisibility(View.VISIBLE);
                Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_NOTES), "Bidding Screen", "View");
            }
            else vehicleNote.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the PSI screen for the current lot after dismissing any open notes dialog. For "Sold
     * to": PSI options "1" gives psi_options "1" when mandatory BPP is "0", and "10" otherwise;
     * other PSI options give "0" for orgId "US" or "00" otherwise, replaced by "01" when mandatory
     * BPP is "1". "Pending Approval" sets the same values for one user kind only.
     */
    private void goToPSIScreen(LiveLot currentLot, String fromWhere)
    {
        FragmentTransaction ft = getMainActivity().getSupportFragmentManager().beginTransaction();
        // dismiss an open notes dialog
        Fragment prev = getMainActivity().getSupportFragmentManager().findFragmentByTag("notes_dialog");
        if (prev != null && prev instanceof BaseDialogFragment) {
            ((BaseDialogFragment) prev).dismiss();
            ft.remove(prev);
        }
        PsiFragment psiBppFragment = new PsiFragment();
        Bundle bundle = new Bundle();

        bundle.putString("psi_bpp_BidBadge", biddingData.getCurrentDealerBidBadge());
        bundle.putString("psi_bpp_Location", biddingInput.getSaleCption());
        bundle.putString("psi_bpp_RunNum", currentLot.getRun_num());
        // Year, make, model and series are joined with spaces for the summary line.
        bundle.putString("psi_bpp_VehicleInfo", currentLot.getYear() + " " + currentLot.getMake() + " " + currentLot.getModel() + " " + currentLot.getSeries());
        bundle.putString("psi_bpp_Vin", currentLot.getVIN());
        bundle.putString("psi_bpp_LotID", currentLot.getLotID());
        bundle.putString("psi_bpp_DealerID", biddingData.getDealerID());

        if (fromWhere.equals("Sold to")) {
            if (biddingInput.getPSIOptions().equals("1")) {
                if (currentLot.getMandatoryBPP().equals("0")) {
                    bundle.putString("psi_options", "1");
                    psiBppFragment.setArguments(bundle);
                    appendToNavigator(psiBppFragment,false);
                } else {
                    bundle.putString("psi_options", "10");
                    psiBppFragment.setArguments(bundle);
                    appendToNavigator(psiBppFragment, false);
                }
            } else {
                bundle.putString("psi_options", User.getUser().getOrgId().equals("US")?"0":"00");
                if (currentLot.getMandatoryBPP().equals("1"))
                {
                    bundle.putString("psi_options", "01");
                }
                psiBppFragment.setArguments(bundle);
                appendToNavigator(psiBppFragment, false);
            }
        }
        if (User.getUser().isAdesa() && fromWhere.equals("Pending Approval")) {
            if (biddingInput.getPSIOptions().equals("1")) {
                if (currentLot.getMandatoryBPP().equals("0")) {
                    bundle.putString("psi_options", "1");
                    psiBppFragment.setArguments(bundle);
                } else {
                    bundle.putString("psi_options", "10");
                    psiBppFragment.setArguments(bundle);
                }
            } else {
                bundle.putString("psi_options",User.getUser().getOrgId().equals("US")?"0":"00");
                if (currentLot.getMandatoryBPP().equals("1")) {
                    bundle.putString("psi_options", "01");
                }
                psiBppFragment.setArguments(bundle);
            }

            appendToNavigator(psiBppFragment, false);
        }
    }





    /**
     * Broadcasts the lot title shown for this sale on the bidding status action.
     */
    protected void biddingStatus_title_changed(String saleId, String lotTitle)
    {
        // Status broadcasts share one action and are told apart by code. Each carries the sale ID.
        Intent intentMessage = new Intent("com.quarero.bidding_status_action");
        intentMessage.putExtra("bidding_status_action_code", BiddingUtil.BIDDING_STATUS_TITLE_CHANGED);
        intentMessage.putExtra("bidding_status_saleid", saleId);
        intentMessage.putExtra("bidding_status_title_changed", lotTitle);
		getActivity().sendBroadcast(intentMessage);
	}
	
	/**
	 * A local image goes out with isLocal=true and its drawable ID; a remote one goes out with
	 * isLocal=false, resource -1 and the full URL.
	 */
	protected void biddingStatus_thumbnail_changed(String saleId, boolean isLocal, int resourceId, String url)
    {
        Intent intentMessage = new Intent("com.quarero.bidding_status_action");
        intentMessage.putExtra("bidding_status_action_code", BiddingUtil.BIDDING_STATUS_THUMBNAIL_CHANGED);
        intentMessage.putExtra("bidding_status_saleid", saleId);
		intentMessage.putExtra("is_local", isLocal);
		intentMessage.putExtra("resource_id", resourceId);
		intentMessage.putExtra("image_url", url);
		getActivity().sendBroadcast(intentMessage);
	}

	/**
	 * The broadcast carries status and asking price only; the current price reaches
	 * ListenerManager alone.
	 */
	protected void biddingStatus_bidbutton_changed(String saleId, String status, String askingPrice, String currentPrice_f)
    {
        Intent intentMessage = new Intent("com.quarero.bidding_status_action");
        intentMessage.putExtra("bidding_status_action_code", BiddingUtil.BIDDING_STATUS_BIDBUTTON_CHANGED);
        intentMessage.putExtra("bidding_status_saleid", saleId);
		intentMessage.putExtra("bidbuttonStatus", status);
		intentMessage.putExtra("price", askingPrice);
		getActivity().sendBroadcast(intentMessage);
		
		ListenerManager.bidButtonStatusChanged(saleId,status,askingPrice,currentPrice_f);
	}
	
	/**
	 * Sent from onDestroy, so it is the last status broadcast for this sale.
	 */
	protected void biddingStatus_disconnect(String saleId)
    {
        Intent intentMessage = new Intent("com.quarero.bidding_status_action");
        intentMessage.putExtra("bidding_status_action_code", BiddingUtil.BIDDING_STATUS_DISCONNECT);
        intentMessage.putExtra("bidding_status_saleid", saleId);
		getActivity().sendBroadcast(intentMessage);
	}

    @Override
    public void setMenuVisibility(boolean visible)
    {
        super.setMenuVisibility(visible);
        // When this screen's menu is hidden, the video pane is closed and collapsed to zero
        // height.
        if(!visible)
        {
            biddingScreenLayout.closeDragView();
            biddingScreenLayout.setDragViewHeihgtToZero();
        }
    }


    /**
     * The help overlay reads these Y positions to place its hints next to the views.
     */
    @Override
    public int getDealerDisplayY() {
        return getViewPosition(dealerDisplay)[1];
    }

    @Override
    public int getSaleCaptionY()
    {
        return getViewPosition(saleCaption)[1];
    }

    @Override
    public int getLiveDetailY()
    {
        // When there is no current lot the detail view is gone, so the no-lot text's position is
        // used in its place.
        return liveDetail.getVisibility()== View.GONE? getViewPosition(noCurrentLotView)[1]:getViewPosition(liveDetail)[1];
    }

    @Override
    public int getBidControlY()
    {
        // The bid control is taken to start right below the vehicle detail container, measured
        // from the detail view's top.
        return getLiveDetailY()+vehicleDetailContainer.getHeight();
    }

    @Override
    public int getUpComingVehicleY() {
        return getViewPosition(upcomingVehiclesContainer)[1];
    }

    @Override
    public int getCarThumbY() {
        return getViewPosition(carThumb)[1];
    }


    /**
     * Created on the first registration and reused until unregisterPhoneListener clears it.
     */
    private MyPhoneStateListener phoneListener;

    private void registerPhoneListener()
    {
        // Any exception, for example from the telephony service, is ignored, so the bind continues
        // without muting on incoming calls.
        try
        {
            if(getActivity()!=null)
            {
                Log.i(getClass().getName(), "Register incoming call listener");
                if(this.phoneListener==null)
                    this.phoneListener=new MyPhoneStateListener(this);
                TelephonyManager tmgr=(TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                tmgr.listen(this.phoneListener,  PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
        catch (Exception e)
        {
        }
    }

    private void unregisterPhoneListener()
    {
        try
        {
            if(getActivity()!=null)
            {
                Log.i(getClass().getName(), "Unregister incoming call listener(LISTEN_NONE)");
                // Clearing the field after LISTEN_NONE makes the next registration create a new
                // listener.
                if(this.phoneListener!=null)
                {
                    TelephonyManager tmgr=(TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    tmgr.listen(this.phoneListener, PhoneStateListener.LISTEN_NONE);
                    this.phoneListener=null;
                }
            }
        }
        catch (Exception e){}
    }
    // animates the height of the auction lights view
    private void changeLayoutHeight(int start_weight, int end_weight)
    {
        // Animates the lights container over 300 ms between the two heights, only for the two user
        // kinds that have the lights tooltip.
        if(User.getUser().isAdesa() || User.getUser().isAdesaPublic())
        {
            heightChangeAnimation = new SizeChangeAnimation(this.auction_lights_layout);
            heightChangeAnimation.setDuration(300);
            heightChangeAnimation.setHeights(start_weight, end_weight);
            auction_lights_layout.startAnimation(heightChangeAnimation);
        }
    }
    private void ga_trackScreen()
    {
        Liveblock.getLiveblock().trackingScreen(getString(R.string.GAI_SCREEN_BIDDING));
    }
    private void ga_live_joinAttempted()
    {
        // Starts a new join attempt by resetting all three flags, so the next success or decline
        // is reported once.
        Liveblock.getLiveblock().trackingEvent("Join Attempted","");
        live_join_status[0]=true;
        live_join_status[1]=false;
        live_join_status[2]=false;
    }
    private void ga_live_join_Successfully()
    {
        // Reports success only during an attempt with no outcome recorded yet; for example a
        // reconnect after a reported success is not counted again.
        if(biddingData!=null && live_join_status[0]==true && live_join_status[1]==false && live_join_status[2]==false)
        {
            Liveblock.getLiveblock().trackingEvent("Join Successful",biddingData.getDealerDisplayName()+" "+biddingData.getBidderId());
            live_join_status[1]=true;
        }
    }
    private void ga_live_join_Declined()
    {
        // Reports a decline only during an attempt with no outcome recorded yet, so a failure
        // after a reported success is not counted as a decline.
        if(biddingData!=null && live_join_status[0]==true && live_join_status[1]==false && live_join_status[2]==false)
        {
            Liveblock.getLiveblock().trackingEvent("Join Declined",biddingData.getDealerDisplayName()+" "+biddingData.getBidderId());
            live_join_status[2]=true;
        }
    }
}
