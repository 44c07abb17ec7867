/*
 * Hosts a seller-side bidding page with three child tabs (run list at index 0, summary at 1,
 * remote rep at 2) stacked in frames, and shows one frame at a time. Each tab fragment is created
 * the first time its tab is chosen and is kept afterwards; switching tabs hides the other frames
 * and closes their video. Sale and bidder data come from the BiddingScreenFragment found through
 * the lifecycle manager. Incoming data-patch messages are checked against the current sale and
 * lot, stored, exposed through getDataPatch and announced to every created tab. The options menu
 * holds audio and video icons, and a web socket tied to the sale runs between onStart and onStop.
 */
package com.quarero.modules.bidding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.MultiDealerList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.common.BaseLifecycleManager;
import com.quarero.modules.livesale.AimMessageSender;
import com.quarero.modules.livesale.BiddingData;
import com.quarero.modules.livesale.BiddingInput;
import com.quarero.modules.livesale.BiddingScreenFragment;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.web_socket.WebSocketConnection;
import com.quarero.supports.web_socket.json_obj.MessageDataPatch;

import java.util.HashMap;

/**
 * Acts as the handler the child tabs call back into, and receives audio-status, data-patch and
 * lot-change callbacks from the listener manager.
 */
public class SellerViewPagerFragment extends BaseFragment implements SellerViewBase.SellerViewPagerHandler,
        ListenerManager.BiddingAudioStatusListener, ListenerManager.DataPatchMessageListener, ListenerManager.BiddingLotChangeListener {

    /** Variables reference to fragments. */
    private SellerViewFragmentRunlist sellerViewFragmentRunlist;
    /**
     * Null until tab 1 is first selected, so every use is null-checked.
     */
    private SellerViewFragmentSummary sellerViewFragmentSummary;
    /**
     * Created by onCreateView through setCurrentTab(2), so it is set once the view exists;
     * switchToBuyer reads it without a null check.
     */
    private SellerViewFragmentRemoteRep sellerViewFragmentRemoteRep;

    /** This boolean variable is used to lock remote rep tab. */
    protected static boolean remoteRepTabLock = true;

    /** Set when the page is shown with video open, so the options menu does not toggle the video again. */
    private boolean VIDEO_OPEN_SLIDE = false;

    /** This static final variable is used to pass through to initialize SellerViewFragmentRemoteRep Fragment. */
    public static final String VIDEO_OPEN_KEY = "video_open";

    /** Key telling the previous fragment whether bidding should be closed. */
    public static final String CLOSE_BIDDING_KEY = "closeBidding";

    /** Variables to initialize views of this fragment. */
    private FrameLayout mTabFrameRunlist;
    /**
     * The three frames overlap, and only their visibility decides which tab is shown.
     */
    private FrameLayout mTabFrameSummary;
    private FrameLayout mTabFrameRemoteRep;

    /** Variables for handling the in-app web socket connection. */
    private WebSocketConnection webSocketConnection;

    /** Variables to initialize views of this fragment */
    private View rootView;

    /** This variable is used to hold the active tab of the Bidding Screen. */
    private int currentTab = 0;

    /** Whether the video should be opened when the options menu is created. */
    private boolean video_open = false;

    /** Variable to hold result from a DataPatch Message. */
    private MessageDataPatch messageDataPatch;

    /** Page lock state, set through updatePageLock. */
    protected boolean baseLock = true;

    // Variables reference to 2 menu items
    private MenuItem videoIconReference;
    /**
     * Both items are taken by position 0 and 1 in onCreateOptionsMenu, so the order of items in
     * the menu resource must stay video then audio.
     */
    private MenuItem audioIconReference;

    /** This variable is used to hold a reference for the BiddingScreenFragment. */
    private BiddingScreenFragment biddingScreenFragment;

    /**
     * *********************************** Override Methods **************************************
     */

    /*--------------------------------------------------------------------------------*
     * Purpose  : enable the options menu and create the web socket connection
     *--------------------------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // One connection per fragment instance; it is started in onStart and stopped in onStop, so
        // it runs only while the fragment is started.
        webSocketConnection = new WebSocketConnection();
    }

    /*--------------------------------------------------------------------------------*
     * Purpose  : to inflate the layout and show the Remote Rep tab
     *--------------------------------------------------------------------------------*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_seller_view_pager, container, false);

        mTabFrameRunlist = (FrameLayout) rootView.findViewById(R.id.tabFrameRunlist);
        mTabFrameSummary = (FrameLayout) rootView.findViewById(R.id.tabFrameSummary);
        mTabFrameRemoteRep = (FrameLayout) rootView.findViewById(R.id.tabFrameRemoteRep);

        // Opens on the remote rep tab; setCurrentTab builds an analytics label from bidding input
        // and data, so the bidding screen fragment must already be reachable through the lifecycle
        // manager.
        setCurrentTab(2);

        // The lock is static and shared by every instance, so each new view resets it to locked.
        remoteRepTabLock = true;

        return rootView;
    }

    /*--------------------------------------------------------------------------------*
     * Purpose  : to return root view of current fragment
     *--------------------------------------------------------------------------------*/
    @Override
    public View getView() {
        // Returns the inflated root stored by onCreateView, which is null before that runs.
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The URL template is filled with three values in this order: the user's seller summary
        // live URL, the sale ID and the user ID.
        String url = String.format(Liveblock.getLiveblock().getString(R.string.url_web_socket_remote_rep), User
                .getUser().getSellersummary_live_url(), getBiddingInput().getSaleID(), User.getUser().getUser_id());
        webSocketConnection.startActivityStartTimer(url);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the start call in onStart.
        webSocketConnection.startActivityStopTimer();
    }

    /*--------------------------------------------------------------------------------*
     * Purpose  : switch between the tabs
     *--------------------------------------------------------------------------------*/
    private void setCurrentTab(int current_tab) {
        // Stored before branching so that switchTab, turnOnOffVideo and onCreateOptionsMenu see
        // the newly chosen tab.
        currentTab = current_tab;

        // The analytics label joins caption, sale ID and bidder ID, for example "Evening Sale,
        // 1234, 77".
        String ga_category = getBiddingInput().getSaleCption() + ", " + getBiddingInput().getSaleID() + ", " +
                getBiddingData().getBidderId();

        // Each branch creates its tab only once; later selections just change frame visibility, so
        // a hidden tab keeps its state but has its video closed.
        if (current_tab == 0) {
            if (sellerViewFragmentRunlist == null) {
                sellerViewFragmentRunlist = new SellerViewFragmentRunlist();
                loadTab(R.id.tabFrameRunlist, sellerViewFragmentRunlist);
            }
            mTabFrameRunlist.setVisibility(View.VISIBLE);
            mTabFrameSummary.setVisibility(View.GONE);
            mTabFrameRemoteRep.setVisibility(View.GONE);
            if (sellerViewFragmentSummary != null) {
                sellerViewFragmentSummary.closeVideo();
            }
            if (sellerViewFragmentRemoteRep != null) {
                sellerViewFragmentRemoteRep.closeVideo();
            }
            Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW), "Run List",
                    ga_category);
        } else if (current_tab == 1) {
            if (sellerViewFragmentSummary == null) {
                sellerViewFragmentSummary = new SellerViewFragmentSummary();
                loadTab(R.id.tabFrameSummary, sellerViewFragmentSummary);
            }
            mTabFrameRunlist.setVisibility(View.GONE);
            mTabFrameSummary.setVisibility(View.VISIBLE);
            mTabFrameRemoteRep.setVisibility(View.GONE);
            if (sellerViewFragmentRunlist != null) {
                sellerViewFragmentRunlist.closeVideo();
            }
            if (sellerViewFragmentRemoteRep != null) {
                sellerViewFragmentRemoteRep.closeVideo();
            }
            Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW), "Summary",
                    ga_category);
        } else if (current_tab == 2) {
            if (sellerViewFragmentRemoteRep == null) {
                sellerViewFragmentRemoteRep = new SellerViewFragmentRemoteRep();

                /** Pass through the current video_open boolean value. */
                Bundle bundle = getArguments();
                boolean video_open = false;
                if (bundle != null) {
                    video_open = bundle.getBoolean(VIDEO_OPEN_KEY, false);
                }
                Bundle bundle_new = new Bundle();
                bundle_new.putBoolean(VIDEO_OPEN_KEY, video_open);

                sellerViewFragmentRemoteRep.setArguments(bundle_new);

                // The remote rep fragment gets its arguments before the transaction adds it.
                loadTab(R.id.tabFrameRemoteRep, sellerViewFragmentRemoteRep);
            }
            mTabFrameRunlist.setVisibility(View.GONE);
            mTabFrameSummary.setVisibility(View.GONE);
            mTabFrameRemoteRep.setVisibility(View.VISIBLE);
            if (sellerViewFragmentRunlist != null) {
                sellerViewFragmentRunlist.closeVideo();
            }
            if (sellerViewFragmentSummary != null) {
                sellerViewFragmentSummary.closeVideo();
            }
            Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW), "Remote Rep",
                    ga_category);
        }
        // Runs after every switch, and after any value outside 0 to 2, which only updates
        // currentTab; exceptions are swallowed so the tab change itself still completes.
        if (sellerViewFragmentRemoteRep != null) {
            try {
                sellerViewFragmentRemoteRep.setCurrentTab();
            } catch (Exception e) {
            }
        }
    }

    /*--------------------------------------------------------------------------------*
     * Purpose  : load tab
     *--------------------------------------------------------------------------------*/
    private void loadTab(int id, Fragment fragment) {

        // The child fragment manager keeps the tabs inside this fragment's lifecycle; replace
        // drops whatever fragment was in the frame, and commit applies the change asynchronously.
        FragmentManager fm = getChildFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(id, fragment);
        ft.commit();
    }

    /*--------------------------------------------------------------------------------*
     * Purpose  : switch to buyer mode
     *--------------------------------------------------------------------------------*/
    @Override
    public void switchToBuyer() {
        BaseLifecycleManager baseLifecycleManager = getLifecycleManager();
        HashMap<String, Object> dataForBidding = new HashMap<String, Object>();
        // closeBidding false tells the previous fragment to keep bidding open, and the video flag
        // lets it carry on with the remote rep video's current state.
        dataForBidding.put(CLOSE_BIDDING_KEY, new Boolean(false));
        dataForBidding.put(VIDEO_OPEN_KEY, new Boolean(sellerViewFragmentRemoteRep.isVideoOpen()));
        if (baseLifecycleManager != null) {
            // Nothing is returned when no lifecycle manager is available.
            getLifecycleManager().backToPreviousFragment(dataForBidding);
        }
    }

    /*--------------------------------------------------------------------------------*
     * Purpose  : switch between tabs runlist, summary, remote rep
     *--------------------------------------------------------------------------------*/
    @Override
    public void switchTab(int i) {
        setCurrentTab(i);

        /** Video icon is only visible on the Remote Rep tab. */
        if (currentTab == 2) {
            // The menu item is set in onCreateOptionsMenu, so the menu must be created before
            // switchTab is called.
            videoIconReference.setVisible(true);
        } else {
            videoIconReference.setVisible(false);
        }

    }

    @Override
    public BiddingScreenFragment getBiddingScreenFragment() {
        // Uses the cached field if set; otherwise looks the fragment up through the lifecycle
        // manager and returns null when there is no manager or the result is not a
        // BiddingScreenFragment.
        if (biddingScreenFragment != null) {
            return biddingScreenFragment;
        } else {
            if (getLifecycleManager() == null) {
                return null;
            } else {
                Fragment f = getLifecycleManager().getSpecifyFragment(BiddingScreenFragment.class);
                if (f != null && (f instanceof BiddingScreenFragment)) {
                    return (BiddingScreenFragment) f;
                } else {
                    return null;
                }
            }
        }
    }

    @Override
    public BiddingInput getBiddingInput() {
        BiddingScreenFragment fragment = getBiddingScreenFragment();
        // A missing bidding screen yields null, which callers must handle.
        return fragment == null ? null : fragment.getBiddingInput();
    }

    @Override
    public BiddingData getBiddingData() {
        BiddingScreenFragment fragment = getBiddingScreenFragment();
        return fragment == null ? null : fragment.getBiddingData();
    }

    @Override
    public void updateVideoIcon(int resId) {
        // Skipped while the options menu has not been created yet.
        if (videoIconReference != null) {
            videoIconReference.setIcon(resId);
        }
    }

    /*--------------------------------------------------------------------------------*
     Purpose : update bidding allow, lock and unlock
     *--------------------------------------------------------------------------------*/
    @Override
    public void updatePageLock(boolean base_lock) {
        // Stored only; getBaseLock returns it unchanged.
        baseLock = base_lock;
    }

    /*--------------------------------------------------------------------------------*
     * Purpose  : return the page lock state
     *--------------------------------------------------------------------------------*/
    @Override
    public boolean getBaseLock() {
        return baseLock;
    }

    @Override
    public MessageDataPatch getDataPatch() {
        // Null until the first message passes the checks in dataPatchMessage.
        return messageDataPatch;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(getClass().getName(), "onCreateOptionsMenu");
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_bidding_screen, menu);
        videoIconReference = menu.getItem(0);
        audioIconReference = menu.getItem(1);

        // Shows the bidding screen's current audio state, which reads as off when that screen
        // cannot be found.
        setAudioStatus(isAudioOn());


        if (currentTab == 2) {

            /* Read whether the video was requested to be open. */
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Reread from the arguments on every menu creation; with no arguments the previous
                // value stays.
                video_open = bundle.getBoolean(VIDEO_OPEN_KEY, false);
            }

            videoIconReference.setVisible(true);

            // The video is toggled open here only when VIDEO_OPEN_SLIDE is still false;
            // setMenuVisibility sets that flag and nothing in this class clears it, so later menu
            // creations leave the video alone.
            if (video_open && !VIDEO_OPEN_SLIDE) {
                video_open = false;
                turnOnOffVideo();
            }
        } else {
            videoIconReference.setVisible(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Audio and video items are handled here and reported as consumed; any other item goes to
        // the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_audio:
                turnOnOffAudio();
                break;
            case R.id.action_video:
                turnOnOffVideo();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void audioStatusChanged(String saleID, boolean status) {
        // The sale ID is not compared, so any sale's audio status updates the icon.
        setAudioStatus(status);
    }

    /**
     * *********************************** private Methods **************************************
     */

    /*--------------------------------------------------------------------------------*
     Purpose : get Bidding Screen
     *--------------------------------------------------------------------------------*/
    private BiddingScreenFragment getBiddingScreen() {
        // Unlike getBiddingScreenFragment, this ignores the cached field and casts without an
        // instanceof check.
        BiddingScreenFragment biddingScreenFragment = null;
        if (getLifecycleManager() == null) {
            return null;
        } else {
            Fragment f = getLifecycleManager().getSpecifyFragment(BiddingScreenFragment.class);
            if (f != null) {
                biddingScreenFragment = (BiddingScreenFragment) f;
            }
        }
        return biddingScreenFragment;
    }

    /*--------------------------------------------------------------------------------*
     Purpose : update the audio icon
     *--------------------------------------------------------------------------------*/
    private void setAudioStatus(boolean status) {
        if (status) {
            audioIconReference.setIcon(R.drawable.ic_action_volume_on);
        } else {
            // no audio
            audioIconReference.setIcon(R.drawable.ic_action_volume_muted);
        }
    }

    /*--------------------------------------------------------------------------------*
     Purpose : turn on/off audio
     *--------------------------------------------------------------------------------*/
    private void turnOnOffAudio() {
        BiddingScreenFragment fragment = getBiddingScreen();
        if (fragment != null) {
            // Audio state is owned by the bidding screen; the icon is updated later through
            // audioStatusChanged.
            fragment.turnOnOffAudio();
        }
    }

    /*--------------------------------------------------------------------------------*
     Purpose : check audio is on or off
     *--------------------------------------------------------------------------------*/
    private boolean isAudioOn() {
        BiddingScreenFragment fragment = getBiddingScreen();
        // Reports off when the bidding screen cannot be found.
        return fragment == null ? false : fragment.isAudioOn();
    }

    /*--------------------------------------------------------------------------------*
     * Purpose  : toggle the video of the current tab
     *--------------------------------------------------------------------------------*/
    private void turnOnOffVideo() {
        // Only the fragment for the active tab index is toggled, and nothing happens if that tab
        // has not been created.
        if (currentTab == 0) {
            if (sellerViewFragmentRunlist != null) {
                sellerViewFragmentRunlist.toggleVideo();
            }
        }
        if (currentTab == 1) {
            if (sellerViewFragmentSummary != null) {
                sellerViewFragmentSummary.toggleVideo();
            }
        }
        if (currentTab == 2) {
            if (sellerViewFragmentRemoteRep != null) {
                sellerViewFragmentRemoteRep.toggleVideo();
            }
        }
    }

    /**
     * Override method dataPatchMessage
     * This method will handle valid dataPatchMessage
     */
    @Override
    public void dataPatchMessage(MessageDataPatch messageDataPatch) {

        // Messages are dropped while the bidding screen cannot be found.
        if (getBiddingInput() == null || getBiddingData() == null) {
            return;
        }

        // The message is parsed first, then checked with validMessage.
        messageDataPatch.parseValue();

        BiddingInput biddingInput = getBiddingInput();
        BiddingData biddingData = getBiddingData();


        // Without a current lot there is no lot ID to match, so the message is dropped.
        if (biddingData.getCurrentLot() == null) return;

        // Only messages for the current sale ID and current lot ID are kept.
        if (!messageDataPatch.validMessage(biddingInput.getSaleID(), biddingData.getCurrentLot().getLotID())) {
            return;
        }

        com.quarero.supports.utilities.Log.i(getTag(), "Valid message:" + messageDataPatch);

        // Stored before the tabs are notified, so a tab that calls getDataPatch during its update
        // sees this message.
        this.messageDataPatch = messageDataPatch;

        // Every created tab is notified, including hidden ones, so each stays current when shown
        // again.
        if (sellerViewFragmentRunlist != null) {
            sellerViewFragmentRunlist.dataPatchUpdate();
        }
        if (sellerViewFragmentSummary != null) {
            sellerViewFragmentSummary.dataPatchUpdate();
        }
        if (sellerViewFragmentRemoteRep != null) {
            sellerViewFragmentRemoteRep.dataPatchUpdate();
        }

    }

    protected boolean matchSaleId(String saleId) {
        // Returns false for a null sale ID or when no bidding input is available.
        if (saleId == null || getBiddingInput() == null) {
            return false;
        }
        String currentSaleID = getBiddingInput().getSaleID();
        // Exact, case-sensitive comparison with the current sale's ID.
        return currentSaleID.equals(saleId);
    }

    @Override
    public void onLotChanged(String saleId, String lotID) {
        if (!matchSaleId(saleId)) {
            return;
        }
        // Only the vehicle's owner sends the message, and only for lot changes in the current
        // sale.
        if (getBiddingData() != null && getBiddingData().isOwnerForVehicle()) {
            BiddingData biddingData = getBiddingData();
            // Builds "CONMSG:" plus bidder ID, a comma and the dealer's name from MultiDealerList,
            // for example bidder 42 and dealer "Ann Lee" give "CONMSG:42,Ann Lee".
            sendMessage("CONMSG:" + biddingData.getBidderId() + "," + MultiDealerList.getDealerFLNameById(biddingData.getDealerID()));
        }
    }

    protected void sendMessage(String msg) {
        if (getBiddingInput() != null) {
            // Queued under the integer sale ID; dropped when no bidding input is available.
            AimMessageSender.appendMessage(getBiddingInput().getSaleIDInt(), msg);
        }
    }

    /**
     * This method is overridden to set menu items visible/invisible as the fragment is
     * shown/hidden.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Passed on to every created tab so their menu items follow this page being shown or
        // hidden.
        super.setMenuVisibility(menuVisible);
        if (sellerViewFragmentRunlist != null) {
            sellerViewFragmentRunlist.setMenuVisibility(menuVisible);
        }
        if (sellerViewFragmentSummary != null) {
            sellerViewFragmentSummary.setMenuVisibility(menuVisible);
        }
        if (sellerViewFragmentRemoteRep != null) {
            sellerViewFragmentRemoteRep.setMenuVisibility(menuVisible);
        }

        // When the page is shown on the remote rep tab with video requested in its arguments,
        // VIDEO_OPEN_SLIDE is set so onCreateOptionsMenu does not toggle the video again.
        if (currentTab == 2 && menuVisible) {

            Bundle bundle = getArguments();
            if (bundle != null) {
                video_open = bundle.getBoolean(VIDEO_OPEN_KEY, false);
            }

            if (video_open) {
                VIDEO_OPEN_SLIDE = true;
            }
        }

    }

}
