/*
 * Drives the seller-side pages of a live sale: each concrete page supplies a layout and tab index,
 * and this base class binds the shared widgets, fills them with the current lot, bid, lights and
 * floor/guide/average figures, and sends consignor messages. All data comes through sellerHandler,
 * the parent fragment captured in onAttach, so onAttach must run before onCreateView's click
 * handlers or onStart's data fill touch it. Listener callbacks from ListenerManager are filtered
 * by sale id, or by sale and run id, before they repaint anything. Pass and sell state are static,
 * so every instance shares them and learns of changes through ListenerManager broadcasts. Pass and
 * sell act only while baseLock is false; dragging the slider to its end unlocks the page, and
 * onStop locks it again.
 */
package com.quarero.modules.bidding;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.custom_widget.SuperSwipeLayout;
import com.quarero.datastructures.lists.LiveLot;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.common.BaseDialogFragment;
import com.quarero.modules.common.BaseFragment;
import com.quarero.modules.common.VehicleImageViewer;
import com.quarero.modules.livesale.AimMessageSender;
import com.quarero.modules.livesale.AuctionLightsTooltipWindow;
import com.quarero.modules.livesale.BiddingData;
import com.quarero.modules.livesale.BiddingInput;
import com.quarero.modules.livesale.BiddingScreenFragment;
import com.quarero.modules.livesale.VideoFragment;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.web_socket.json_obj.MessageDataPatch;

import java.text.DecimalFormat;

/**
 * SellerViewBase is the common base of the seller view pages.
 *
 * <p>
 *     SellerViewBase extends BaseFragment, it initializes the view,
 *     fills the view with data and handle touch event of widget.
 * </p>
 * <p>
 *     SellerViewBase implements several interface to handle onDrag event
 *     of SuperSwipeLayout, and several interfaces to listen to bidding
 *     and seller view state changes.
 * </p>
 */
public abstract class SellerViewBase extends BaseFragment implements
        SuperSwipeLayout.SwipeLayoutListener,
        ListenerManager.BiddingLightStatusListener,
        ListenerManager.BiddingLotChangeListener,
        ListenerManager.BidButtonStatusChangeListener,
        ListenerManager.BiddingLogsChangeListener,
        ListenerManager.SellerViewLockChangeListener,
        ListenerManager.SellerViewPassStateListener,
        ListenerManager.SellerViewSellStateListener {

    /**
     * Define the interface of sellerHandler, to switch to Buyer View
     * or between the seller tabs.
     */
    public static interface SellerViewPagerHandler {

        public BiddingInput getBiddingInput();
        public BiddingData getBiddingData();
        public BiddingScreenFragment getBiddingScreenFragment();
        /**
         * May return null; dataPatchUpdate and updateBidContainer then treat floor, guide and
         * average as -1.
         */
        public MessageDataPatch getDataPatch();
        /**
         * Read once in initCommonViewData to seed this page's baseLock.
         */
        public boolean getBaseLock();
        public void switchToBuyer();
        /**
         * The tab buttons pass 0 for run list, 1 for summary and 2 for remote rep, matching the
         * indices getTabIndex returns in setCurrentTab.
         */
        public void switchTab(int curTab);
        /**
         * Called by setbaseLock only when the lock value actually changes, so the parent can
         * mirror it across pages.
         */
        public void updatePageLock(boolean curLock);
        /**
         * Receives a drawable resource id: video_button_stop when the video opens,
         * video_button_play when it closes.
         */
        public void updateVideoIcon(int video_icon);
    }

    private static final String zeroPercentage = "0.0%";
    /**
     * Shown for the VIN and in the grade line when there is no current lot.
     */
    private static final String noneTitle = "n/a";
    /**
     * Static, so it is shared by every instance of every subclass. It changes only through
     * setPassState, which broadcasts the new value to the other pages.
     */
    private static boolean passState = false;
    /**
     * Shared across all instances like passState, and changed only through setSellState.
     */
    private static boolean sellState = false;

    /**
     * Inflated in onCreateView; every widget lookup in initCommonView searches under it.
     */
    private View mRootView;
    /**
     * Registered with this fragment as its drag listener, so opening and closing the drag view
     * lands in onDragViewOpen and onDragViewClose.
     */
    protected SuperSwipeLayout superSwipeLayout;
    private TextView mBuyerViewLink;
    private Button mTabRunList;
    private Button mTabSummary;
    private Button mTabRemoteRep;
    /**
     * Lists the auction lights; updateLights rebuilds and reshows it while it is on screen so the
     * list stays current.
     */
    private AuctionLightsTooltipWindow myToolTipWindow;
    /**
     * Child fragment created on each drag-view open; set to null on close so a second close does
     * nothing.
     */
    private VideoFragment videoFragment;
    /**
     * The four light images take entries 0 to 3 of the lightResources array in updateLights.
     */
    private ImageView first_light;
    private ImageView second_light;
    private ImageView third_light;
    private ImageView fourth_light;
    private ListenerManager.SellerViewLockChangeListener lockChangeListener;

    private Button bn_pass;
    private Button bn_sell;
    private Button bn_message;

    private TextView mSaleCaption;
    private TextView mLotTitle;
    private TextView mDealerDisplay;
    private ImageView mCarThumb;
    private TextView mVehicle_color;
    private TextView mVehicle_grade;
    private TextView mVehicleVin;
    /**
     * Its background is set to whatever bidValueBackground last became in updateBidContainer.
     */
    private ConstraintLayout mBidInfoContainer;
    private TextView mBidTitle;
    private TextView mBidValue;
    /**
     * The floor, guide and sold-average amount and percentage views are all written by
     * dataPatchUpdate.
     */
    private TextView mFloorAmount;
    private TextView mFloorPercent;
    private TextView mGuideAmount;
    private TextView mGuidePercent;
    private TextView mSoldAvgAmount;
    private TextView mSoldAvgPercent;
    private TextView mBidInfo;
    /**
     * Scrolled to the bottom after each log update so the newest bid line is visible.
     */
    private NestedScrollView mBidInfoScroller;
    private LinearLayout auction_lights_layout_inside;

    /**
     * Set in onAttach only when the parent fragment implements SellerViewPagerHandler. Most
     * methods assume it is set, so this fragment must be hosted as a child of such a fragment.
     */
    protected SellerViewPagerHandler sellerHandler;
    /**
     * Resource ids last chosen by updateBidContainer. openMessageDialog passes bidValueBackground
     * on, so the dialog matches the bid box.
     */
    protected int bidValueTextColor = R.color.black;
    protected int bidValueBackground = R.drawable.remote_rep_white_background;
    /**
     * The lock status of the whole view; locked by default.
     */
    private boolean baseLock = true;


    /**
     * initCommonView must run before setUpBnClick, because the latter uses the pass, sell and
     * message buttons that initCommonView looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(getLayoutResourceId(), container, false);
        initCommonView();
        setUpBnClick();
        return mRootView;
    }

    private void initCommonView() {
        superSwipeLayout = (SuperSwipeLayout) mRootView.findViewById(R.id.biddingMainContainer);
        // Makes this class receive the drag-view callbacks that start and stop the video.
        superSwipeLayout.setDragViewSwipeListener(this);

        mBuyerViewLink = (TextView) mRootView.findViewById(R.id.buyerViewLink);
        mBuyerViewLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler decides how to leave the seller pages; this class only forwards the
                // tap.
                sellerHandler.switchToBuyer();
            }
        });

        mTabRunList = (Button) mRootView.findViewById(R.id.tabRunList);
        mTabSummary = (Button) mRootView.findViewById(R.id.tabSummary);
        mTabRemoteRep = (Button) mRootView.findViewById(R.id.tabRemoteRep);
        // Colours the tabs before their listeners exist. getContext is available here because
        // onAttach has already run.
        setCurrentTab();

        mTabRunList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sellerHandler.switchTab(0);
            }
        });
        mTabSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sellerHandler.switchTab(1);
            }
        });
        mTabRemoteRep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the shared remote-rep tab flag before switching. setCurrentTab reads that
                // flag when it picks the colour for tab 2.
                SellerViewPagerFragment.remoteRepTabLock = false;
                sellerHandler.switchTab(2);
                // The tracking label follows the lock value at the moment of the tap: "Enable"
                // while locked, "Disable" while unlocked.
                if(baseLock)
                    Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW),
                                                            "Enable/disable",
                                                            "Enable");
                else
                    Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW),
                            "Enable/disable",
                            "Disable");
            }
        });

        mSaleCaption = (TextView) mRootView.findViewById(R.id.saleCaption);
        mLotTitle = (TextView) mRootView.findViewById(R.id.lotTitle);
        mDealerDisplay = (TextView) mRootView.findViewById(R.id.consignorName);

        // The tooltip is inflated from the light_list layout with this fragment's context.
        myToolTipWindow = new AuctionLightsTooltipWindow(getContext(), R.layout.light_list);
        auction_lights_layout_inside = (LinearLayout) mRootView.findViewById(R.id.biddingLightsContainerInside);
        first_light =  (ImageView) mRootView.findViewById(R.id.light1) ;
        second_light =  (ImageView) mRootView.findViewById(R.id.light2) ;
        third_light =  (ImageView) mRootView.findViewById(R.id.light3) ;
        fourth_light = (ImageView) mRootView.findViewById(R.id.light4) ;


        mCarThumb = (ImageView) mRootView.findViewById(R.id.carThumb);
        mVehicleVin = (TextView) mRootView.findViewById(R.id.vehicleVin);
        mVehicle_color = (TextView) mRootView.findViewById(R.id.vehicle_color);
        mVehicle_grade = (TextView) mRootView.findViewById(R.id.vehicle_grade);
        mBidInfoContainer = (ConstraintLayout) mRootView.findViewById(R.id.bidInfoContainer);
        mBidTitle = (TextView) mRootView.findViewById(R.id.bidTitle);
        mBidValue = (TextView) mRootView.findViewById(R.id.bidValue);
        mFloorAmount = (TextView) mRootView.findViewById(R.id.floorAmount);
        mFloorPercent = (TextView) mRootView.findViewById(R.id.floorPercent);
        mGuideAmount = (TextView) mRootView.findViewById(R.id.guideAmount);
        mGuidePercent = (TextView) mRootView.findViewById(R.id.guidePercent);
        mSoldAvgAmount = (TextView) mRootView.findViewById(R.id.soldAvgAmount);
        mSoldAvgPercent = (TextView) mRootView.findViewById(R.id.soldAvgPercent);
        mBidInfoScroller = (NestedScrollView) mRootView.findViewById(R.id.bidLogContainer);
        mBidInfo = (TextView) mRootView.findViewById(R.id.bidInfo);

        bn_pass = (Button) mRootView.findViewById(R.id.pass);
        bn_sell = (Button) mRootView.findViewById(R.id.sell);
        bn_message = (Button) mRootView.findViewById(R.id.message);

        // on click car thumb
        mCarThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore clicks on a thumbnail tagged "Unknown"
                if (v.getTag() != null && v.getTag().toString().equals("Unknown"))
                    return;
                else {
                    // Any other tag, or no tag, opens the image viewer for the current lot.
                    onClickCarThumb();
                }
            }
        });

        // show auction lights tooltip window
        auction_lights_layout_inside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps only open the tooltip; a tap while it is already shown does nothing here.
                if (!myToolTipWindow.isTooltipShown()) {
                        String disableLightsVal ;
                        // An orgId of "US" reads the US flag; any other orgId falls back to the CA
                        // flag.
                        if(User.getUser().orgId.equals("US")) {
                            disableLightsVal = User.getUser().getDisable_lights_desc_US();  //For US User
                        }else{
                            disableLightsVal = User.getUser().getDisable_lights_desc_CA();  //For CA User
                        }
                        // The tooltip is suppressed only when the chosen flag is exactly "YES";
                        // null or any other value shows it.
                        if (disableLightsVal == null || !disableLightsVal.equals("YES")) {
                            myToolTipWindow.setAuctionLightsData(
                                    sellerHandler
                                            .getBiddingData().getLightList());
                            myToolTipWindow.showToolTip(v);
                        }
                }

            }
        });


    }

    /**
     * Does nothing without a current lot. Otherwise it opens VehicleImageViewer with the lot id
     * under the "vehicleId" key.
     */
    private void onClickCarThumb() {
        if (sellerHandler.getBiddingData().getCurrentLot() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("vehicleId", sellerHandler.getBiddingData().getCurrentLot().getLotID());
            VehicleImageViewer vehicleImageViewer = new VehicleImageViewer();
            vehicleImageViewer.setArguments(bundle);
            appendToNavigator(vehicleImageViewer, false);
        }
    }

    /**
     * Hide the summary tab when seller summary is disabled for the user
     */
    private void configDisableTabs() {
        if (!User.getUser().isSellersummary_enable()) {
            mTabSummary.setVisibility(View.GONE);
        }
    }

    /**
     * The tab for getTabIndex is highlighted with watchlist_remove_color when unlocked, and the
     * other tabs get adesateal. For tab 2, normal colour needs both isLocked() and
     * remoteRepTabLock; for example, locked with remoteRepTabLock false still highlights it.
     */
    protected void setCurrentTab() {
        int normalColor = ContextCompat.getColor(getContext(), R.color.adesateal);
        int normalBnColor = ContextCompat.getColor(getContext(), R.color.watchlist_remove_color);
        if (getTabIndex() == 0) {
            mTabRunList.setBackgroundColor(isLocked()?normalColor : normalBnColor);
            mTabSummary.setBackgroundColor(normalColor);
            mTabRemoteRep.setBackgroundColor(normalColor);
        } else if (getTabIndex() == 1) {
            mTabRunList.setBackgroundColor(normalColor);
            mTabSummary.setBackgroundColor(isLocked()? normalColor: normalBnColor);
            mTabRemoteRep.setBackgroundColor(normalColor);
        } else {
            mTabRunList.setBackgroundColor(normalColor);
            mTabSummary.setBackgroundColor(normalColor);
            mTabRemoteRep.setBackgroundColor(isLocked()
                    && SellerViewPagerFragment.remoteRepTabLock == true ?
                    normalColor : normalBnColor);
        }
        // Runs after the colours are set, so the summary tab is hidden whatever tab is current
        // when seller summary is disabled.
        configDisableTabs();
    }

    /**
     * Refills the widgets each time the page starts, after onStop has relocked it and reset the
     * buttons.
     */
    @Override
    public void onStart() {
        super.onStart();
        initCommonViewData();

    }

    /**
     * Fills lights, caption, price and logs from the handler, copies the lock, then refreshes the
     * lot details and the price comparisons.
     */
    private void initCommonViewData() {

        updateLights(sellerHandler.getBiddingScreenFragment().getLightResources());


        mSaleCaption.setText(sellerHandler.getBiddingInput().getSaleCption());
        mBidValue.setText(sellerHandler.getBiddingData().getCurrentPriceFormatted());
        updateBidLogs(sellerHandler.getBiddingScreenFragment().getBidInfoLogs());

        // Assigns the field directly rather than through setbaseLock, so no updatePageLock call,
        // broadcast or tracking event follows.
        baseLock = sellerHandler.getBaseLock();
        updateCurrentInfo();
        dataPatchUpdate();
    }

    /**
     * With no lot, it shows placeholders and the noimage drawable. In either case it then
     * recolours the bid box and recomputes the floor, guide and average figures.
     */
    private void updateCurrentInfo() {
        LiveLot curLot = sellerHandler.getBiddingData().getCurrentLot();
        if (curLot == null) {
            mLotTitle.setText("");
            mCarThumb.setImageResource(R.drawable.noimage);
            mVehicleVin.setText(noneTitle);  //"n/a"
            mVehicle_color.setText("");
            mVehicle_grade.setText("Grade: " + noneTitle); //"n/a"
            mDealerDisplay.setText("");
        } else {
            mLotTitle.setText(sellerHandler.getBiddingScreenFragment().genVehicleTitle(curLot));
            mVehicleVin.setText(curLot.getVIN());

            // Appends the interior colour only when it is non-empty and not "unknown" or "null" in
            // any case. For example, "Black" with "Grey" gives "Black/Grey", while "Black" with
            // "NULL" gives "Black".
            if (!CommonUtil.isEmpty(curLot.getIntcolor()) &&
                    (!curLot.getIntcolor().equalsIgnoreCase("unknown") &&
                            !curLot.getIntcolor().equalsIgnoreCase("null")))
                mVehicle_color.setText(curLot.getColor() + "/" + curLot.getIntcolor());
            else
                mVehicle_color.setText(curLot.getColor());

            // The grade line text comes from CommonUtil.convertGradeNewNew, combining the grade
            // with the auto grade.
            mVehicle_grade.setText(CommonUtil.convertGradeNewNew(curLot.getGrade(), curLot.getAutograde()));

            // Also stores the parsed thumb on the lot, which openMessageDialog later reads.
            loadCarThumb(curLot);
            mDealerDisplay.setText("Consignor: " + curLot.getConsignor());
        }

        updateBidContainer();
        dataPatchUpdate();
    }

    /**
     * Owners of the vehicle get red text on yellow while the current price is below the floor, and
     * green on green otherwise. Non-owners, or no lot, get black on white and any open message
     * dialog is closed. For example, floor 5000 and price 4800 give yellow; with no data patch
     * floorVal is -1, so any non-negative price takes the green branch.
     */
    private void updateBidContainer() {
        if (sellerHandler != null && sellerHandler.getBiddingData() != null) {
            LiveLot curLot = sellerHandler.getBiddingData().getCurrentLot();

            MessageDataPatch dataPatchObj = sellerHandler == null ?
                    null : sellerHandler.getDataPatch();
            String saleID = sellerHandler.getBiddingInput().getSaleID();
            String lotID = curLot == null ? null : curLot.getLotID();
            sellerHandler.getBiddingData().getCurrentPrice();
            // Converted to int for the comparison with floorVal.
            int curPrice = CommonUtil.parseDoubleToInt(sellerHandler.getBiddingData().getCurrentPrice(), 0);
            int floorVal = dataPatchObj == null ? -1 : dataPatchObj.getFloorPrice(saleID, lotID);
            if (curLot == null) {
                mBidValue.setText("$0");
                bidValueTextColor = R.color.black;
                bidValueBackground = R.drawable.remote_rep_white_background;
                mBidTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                mBidValue.setTextColor(ContextCompat.getColor(getContext(), bidValueTextColor));
                mBidInfoContainer.setBackgroundResource(bidValueBackground);
                // The message dialog depends on a current lot, so it is closed when the lot goes
                // away.
                closeMessageDialog();
            } else {
                if (sellerHandler.getBiddingData().isOwnerForVehicle()) {
                    if (curPrice < floorVal) {
                        bidValueTextColor = R.color.red_light;
                        bidValueBackground
                                = R.drawable.remote_rep_yellow_background_curved;
                    } else {
                        bidValueTextColor = R.color.dark_green;
                        bidValueBackground
                                = R.drawable.remote_rep_green_background_curved;
                    }
                    mBidTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                    mBidValue.setTextColor(ContextCompat.getColor(getContext(), bidValueTextColor));
                    mBidInfoContainer.setBackgroundResource(bidValueBackground);
                } else {
                    bidValueTextColor = R.color.black;
                    bidValueBackground = R.drawable.remote_rep_white_background;
                    mBidTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                    mBidValue.setTextColor(ContextCompat.getColor(getContext(), bidValueTextColor));
                    mBidInfoContainer.setBackgroundResource(bidValueBackground);

                    closeMessageDialog();
                }
            }
        }
    }

    /**
     * Both views are checked for null because log callbacks can arrive when the views are not
     * bound.
     */
    private void updateBidLogs(String bidLogs) {
        if (mBidInfo != null) {
            mBidInfo.setText(bidLogs);
            if (mBidInfoScroller != null) {
                // The scroll is posted 100 ms later so it runs after the new text has been laid
                // out; scrolling at once would stop short of the last line.
                mBidInfoScroller.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBidInfoScroller.fullScroll(NestedScrollView.FOCUS_DOWN);
                    }
                }, 100);
            }
        }
    }

    /**
     * The photos string is trimmed and, when it contains "<win>", the first 5 and last 6
     * characters are dropped. For example, "<win>abc</win>" (length 14) gives substring(5, 8) =
     * "abc". Results that are blank or contain "N/A" fall back to the noimage drawable.
     */
    private void loadCarThumb(LiveLot curLot) {
        if (curLot != null) {
            String carurl = curLot.getPhotos().trim();
            String loadurl = null;
            if (carurl.indexOf("<win>") > -1) {
                loadurl = carurl.substring(5, carurl.length() - 6);
            }

            if ((loadurl != null && !loadurl.trim().isEmpty()) && !loadurl.contains("N/A")) {
                // The thumb must be set before formatting, because the URL reads it back through
                // getThumb.
                curLot.setThumb(loadurl);
                // Combines the user's image server URL with the thumb using the
                // url_thumb_image_request pattern.
                String imageUrl = String.format(getString(R.string.url_thumb_image_request),
                        User.getUser().imageServerUrl, curLot.getThumb());
                Log.i("Bidding Load Image", imageUrl);
                CommonUtil.loadImage(imageUrl, mCarThumb, null, null);
            } else {
                mCarThumb.setImageResource(R.drawable.noimage);
            }
        }
    }

    /**
     * The handler is taken only from the parent fragment; a hosting activity is never used.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parentFrag = getParentFragment();
        if (parentFrag != null && parentFrag instanceof SellerViewPagerHandler) {
            sellerHandler = (SellerViewPagerHandler) parentFrag;
        }
    }

    /**
     * Ignores light updates for other sales.
     */
    @Override
    public void lightStatusChanged(String saleId, int[] lightResources) {
        if (matchSaleId(saleId)) {
            updateLights(lightResources);
        }

    }

    /**
     * Expects at least four entries in lightResources, one per light image.
     */
    private void updateLights(int[] lightResources){
        first_light.setImageResource(lightResources[0]);
        second_light.setImageResource(lightResources[1]);
        third_light.setImageResource(lightResources[2]);
        fourth_light.setImageResource(lightResources[3]);
        // refresh the tooltip if it is currently shown
        if (myToolTipWindow.isShowing()) {
            // The open tooltip is dismissed and reshown on the same anchor with a fresh light
            // list, rather than changed in place.
            myToolTipWindow.dismissTooltip();
            myToolTipWindow.setAuctionLightsData(sellerHandler.getBiddingData().getLightList());
            myToolTipWindow.showToolTip(auction_lights_layout_inside);
        }
    }

    /**
     * Refreshes lot details first. resetAllButtons then clears the shared pass and sell state,
     * which broadcasts to the other pages if either was set.
     */
    @Override
    public void onLotChanged(String saleID, String changedLotID) {
        if (matchSaleId(saleID)) {
            updateCurrentInfo();
            // reset buttons
            resetAllButtons();
        }
    }

    /**
     * Only currentPrice is used. The percentages and bid box colours are then recomputed against
     * it.
     */
    @Override
    public void bidButtonStatusChanged(String saleID, String status, String bidAmount, String currentPrice) {
        if (matchSaleId(saleID)) {
            mBidValue.setText(currentPrice);
            dataPatchUpdate();
        }
    }

    @Override
    public void onBidLogsChanged(String saleId, String bidLogs) {
        if (matchSaleId(saleId))
            updateBidLogs(bidLogs);
    }

    /**
     * A null sale id never matches. Otherwise it compares against the handler's current sale id.
     */
    protected boolean matchSaleId(String saleID) {
        if (saleID == null)
            return false;
        else {
            String curSaleID = sellerHandler.getBiddingInput().getSaleID();
            return curSaleID.equals(saleID);
        }
    }

    /**
     * A viewId of -1 is ignored. Otherwise a new VideoFragment replaces the container's content,
     * tagged with its class name, with "videoUrl" set to the live list's URL or "" when there is
     * no list.
     */
    @Override
    public void onDragViewOpen(int viewId) {
        if (viewId != -1) {
            FragmentTransaction videoTransaction = getChildFragmentManager().beginTransaction();
            videoFragment = new VideoFragment();
            Bundle args = new Bundle();
            args.putString("videoUrl", sellerHandler.getBiddingData()
                    .getBiddingLiveList() == null ? "" :
                    sellerHandler.getBiddingData().getBiddingLiveList().getVideo_url());
            videoFragment.setArguments(args);
            videoTransaction.replace(viewId, videoFragment, VideoFragment.class.getName());
            videoTransaction.commit();
            // Switches the parent's video icon to the stop drawable once the fragment is
            // committed.
            sellerHandler.updateVideoIcon(R.drawable.video_button_stop);

            // report to google analytics
            Liveblock.getLiveblock().trackingEvent("Turn on Video",
                    sellerHandler.getBiddingInput().getSaleCption() + " " + sellerHandler.getBiddingInput().getSaleID());
        }
    }

    /**
     * Removes the video fragment if one exists. A failed removal is only printed, so the icon
     * reset and tracking still run. The handler checks let this run even when no handler is
     * available.
     */
    @Override
    public void onDragViewClose() {
        if (videoFragment != null) {
            try {
                FragmentTransaction videoTransaction = getChildFragmentManager().beginTransaction();
                videoTransaction.remove(videoFragment);
                videoTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (sellerHandler != null)
                sellerHandler.updateVideoIcon(R.drawable.video_button_play);

            // report to google analytics
            if (sellerHandler != null && sellerHandler.getBiddingInput() != null)
                Liveblock.getLiveblock().trackingEvent("Turn off Video",
                        sellerHandler.getBiddingInput().getSaleCption() + " " + sellerHandler.getBiddingInput().getSaleID());
        }
        // Cleared in all cases, so a repeated close skips removal and tracking.
        videoFragment = null;
    }

    /**
     * Required by SwipeLayoutListener; no work is needed before or after re-constraining.
     */
    @Override
    public void preReConstraint() {

    }

    @Override
    public void afterReConstraint() {

    }

    /**
     * Does nothing in this class; subclasses may override it.
     */
    protected void toggleVideo() {
    }

    /**
     * Only asks the swipe layout to close its drag view.
     */
    protected void closeVideo() {
        superSwipeLayout.closeDragView();
    }

    /**
     * Default answers for subclasses to override. isLocked feeds setCurrentTab, so with the
     * default every current tab is highlighted.
     */
    protected boolean isVideoOpen() {
        return false;
    }

    protected boolean isLocked() {
        return false;
    }

    public static boolean isPassState() {
        return passState;
    }

    /**
     * Ignored entirely, leaving the state unchanged, unless the handler, its input and its data
     * all exist. The broadcast carries sale id, current run id and the new value, and fires only
     * on change; for example, setting true while already true sends nothing.
     */
    public static void setPassState(SellerViewPagerHandler sellerHandler, boolean pState) {
        if (sellerHandler != null && sellerHandler.getBiddingInput() != null
                && sellerHandler.getBiddingData() != null) {
            if (passState != pState) {
                passState = pState;
                ListenerManager.onPassStateChange(
                        sellerHandler.getBiddingInput().getSaleID(),
                        sellerHandler.getBiddingData().getCurrentRunId(),
                        isPassState());
            }
        }
    }

    public static boolean isSellState() {
        return sellState;
    }

    /**
     * Same rules as setPassState: requires handler, input and data, and broadcasts only on change.
     */
    public static void setSellState(SellerViewPagerHandler sellerHandler, boolean sState) {
        if (sellerHandler != null && sellerHandler.getBiddingInput() != null
                && sellerHandler.getBiddingData() != null) {
            if (sellState != sState) {
                sellState = sState;
                ListenerManager.onSellStateChange(
                        sellerHandler.getBiddingInput().getSaleID(),
                        sellerHandler.getBiddingData().getCurrentRunId(),
                        isSellState());
            }
        }
    }

    /**
     * Sends nothing without a current lot. The message is "CONMSG:" plus bidder id plus ",PASS";
     * for example, bidder 42 gives "CONMSG:42,PASS". A local "PASS" info line is added, then the
     * shared pass state is set and broadcast.
     */
    protected void passBnPressed() {
        // prepare pass message
        StringBuilder msgBuilder = new StringBuilder();
        LiveLot curLot = sellerHandler.getBiddingData().getCurrentLot();
        if (curLot != null) {
            msgBuilder.append("CONMSG:")
                    .append(sellerHandler.getBiddingData().getBidderId())
                    .append(",")
                    .append("PASS");
            sendMessage(msgBuilder.toString());
            sellerHandler.getBiddingScreenFragment().bidder_AddInfo("PASS");

            setPassState(sellerHandler, true);

            //GA Tracking
            String message = sellerHandler.getBiddingInput().getSaleCption() + ", " + sellerHandler.getBiddingInput().getSaleID() + ", " + sellerHandler.getBiddingData().getBidderId();
            Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW),
                    "Pass",
                    message);
        }
    }

    /**
     * Unlike pass, no current-lot check is made. It sends "CONSELL:", adds an info line, records a
     * sell activity and sets the shared sell state.
     */
    protected void sellBnPressed() {
        // send sell message
        sendMessage("CONSELL:");
        sellerHandler.getBiddingScreenFragment().bidder_AddInfo("Consignor says - SELL...");
        sellerHandler.getBiddingData().addSellActivity();

        setSellState(sellerHandler, true);

        //GA Tracking
        Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW),
                "Sell",
                "");
    }

    /**
     * A null or empty value is ignored, as is a missing lot. For example, value "500", symbol "$"
     * and bidder 42 send "CONMSG:42,Need $500 more" and add "Need $500 more" locally.
     */
    protected void plusBnPressed(String value) {
        if (value != null && !value.isEmpty()) {
            StringBuilder msgBuilder = new StringBuilder();
            LiveLot curLot = sellerHandler.getBiddingData().getCurrentLot();
            if (curLot != null) {
                msgBuilder.append("CONMSG:")
                        .append(sellerHandler.getBiddingData().getBidderId())
                        .append(",Need ")
                        .append(User.getUser().currencySymbol)
                        .append(value)
                        .append(" more");
                sendMessage(msgBuilder.toString());
                sellerHandler.getBiddingScreenFragment().bidder_AddInfo(
                        "Need " + User.getUser().currencySymbol + value + " more");

                //GA Tracking
                String message = sellerHandler.getBiddingInput().getSaleCption() + ", " + sellerHandler.getBiddingInput().getSaleID() + ", " + sellerHandler.getBiddingData().getBidderId();
                Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW),
                        "Increment Button",
                        message);
            }
        }
    }

    /**
     * Queued through AimMessageSender, keyed by the integer form of the current sale id.
     */
    protected void sendMessage(String msg) {
        AimMessageSender.appendMessage(sellerHandler.getBiddingInput().getSaleIDInt(), msg);
    }

    /**
     * Pass and sell act only while unlocked. The message button works regardless of lock and
     * closes the video first. Finally the buttons are painted from the shared state.
     */
    private void setUpBnClick() {
        bn_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!baseLock) {
                    passBnPressed();
                }
            }
        });

        bn_sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!baseLock) {
                    sellBnPressed();
                    // The sell button turns green at once on tap; pass has no direct repaint here.
                    bn_sell.setBackground(getResources().getDrawable(R.drawable.remote_rep_controls_button_green));
                }
            }
        });

        bn_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeVideo();
                openMessageDialog();
            }
        });
        // Painting from the static state lets a newly created page show pass or sell chosen on
        // another page.
        initAllButtons();
    }

    /**
     * Any dialog already tagged "message_dialog" is dismissed first, so at most one is open under
     * that tag.
     */
    protected void openMessageDialog() {
        FragmentTransaction ft = getMainActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getMainActivity().getSupportFragmentManager().findFragmentByTag("message_dialog");
        if (prev != null && prev instanceof BaseDialogFragment) {
            ((BaseDialogFragment) prev).dismiss();
            ft.remove(prev);
        }

        SellerSendMessageFragment dialogFragment = new SellerSendMessageFragment();

        // Nothing opens without a current lot. The dialog copies the floor text, the bid text, its
        // colour and the bid box background as they are currently shown.
        LiveLot curLot = sellerHandler.getBiddingData().getCurrentLot();
        if (curLot == null)
            return;

        Bundle bundle = new Bundle();
        // Bundle keys are taken from string resources, so the dialog must read them with the same
        // resource names.
        bundle.putString(getResources().getString(R.string.image), curLot.getThumb());
        bundle.putString(getResources().getString(R.string.run), curLot.getRun_num());
        bundle.putString(getResources().getString(R.string.vehicle_details),
                curLot.getYear() + " " + curLot.getMake() + " " + curLot.getModel());
        bundle.putString(getResources().getString(R.string.vin), curLot.getVIN());
        bundle.putString(getResources().getString(R.string.price_percentage),
                mFloorAmount.getText() + "  " + mFloorPercent.getText());
        bundle.putString(getResources().getString(R.string.current_bid),
                mBidValue.getText().toString());
        // Passes the colour currently shown on the bid value, not the resource id.
        bundle.putInt(getResources().getString(R.string.text_colour),
                mBidValue.getCurrentTextColor());
        // Passes bidValueBackground, which is a drawable resource id.
        bundle.putInt(getResources().getString(R.string.background_colour),
                bidValueBackground);
        dialogFragment.setArguments(bundle);

        // Gives the dialog the same handler this page uses.
        dialogFragment.setSellerHandler(sellerHandler);
        // show commits the transaction under the "message_dialog" tag that the lookups above
        // search for.
        dialogFragment.show(ft, "message_dialog");
    }

    /**
     * Any exception is swallowed, so callers in onPause and the bid box refresh carry on.
     */
    protected void closeMessageDialog() {
        try {
            FragmentTransaction ft = getMainActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getMainActivity().getSupportFragmentManager().findFragmentByTag("message_dialog");
            if (prev != null && prev instanceof BaseDialogFragment) {
                ((BaseDialogFragment) prev).dismiss();
                ft.remove(prev);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Paints the sell button blue and clears the shared sell state, which broadcasts only if it
     * was set.
     */
    public void resetSellButton() {
        bn_sell.setBackground(getResources().getDrawable(R.drawable.remote_rep_controls_button_blue));
        setSellState(sellerHandler, false);
    }

    /**
     * Pass is red and sell green when their shared state is set, blue otherwise; message is always
     * blue.
     */
    private void initAllButtons() {
        if (isPassState()) {
            bn_pass.setBackground(getResources().getDrawable(R.drawable.remote_rep_controls_button_red));
        } else {
            bn_pass.setBackground(getResources().getDrawable(R.drawable.remote_rep_controls_button_blue));
        }
        if (isSellState()) {
            bn_sell.setBackground(getResources().getDrawable(R.drawable.remote_rep_controls_button_green));
        } else {
            bn_sell.setBackground(getResources().getDrawable(R.drawable.remote_rep_controls_button_blue));
        }

        bn_message.setBackground(getResources().getDrawable(R.drawable.remote_rep_controls_button_blue));
    }

    /**
     * Paints all three buttons blue, then clears sell and pass state. Each clear broadcasts only
     * if that state was set.
     */
    public void resetAllButtons() {
        bn_sell.setBackground(getResources().getDrawable(R.drawable.remote_rep_controls_button_blue));
        bn_pass.setBackground(getResources().getDrawable(R.drawable.remote_rep_controls_button_blue));
        bn_message.setBackground(getResources().getDrawable(R.drawable.remote_rep_controls_button_blue));

        setSellState(sellerHandler, false);
        setPassState(sellerHandler, false);
    }

    /**
     * Counterpart of resetSellButton for the pass button and shared pass state.
     */
    public void resetPassButton() {
        bn_pass.setBackground(getResources().getDrawable(R.drawable.remote_rep_controls_button_blue));
        setPassState(sellerHandler, false);
    }

    protected boolean getbaseLock() {
        return baseLock;
    }

    /**
     * A call with the current value does nothing. Without a handler or its input, only the field
     * changes: no page-lock update, reset, broadcast or tracking. Locking also resets all buttons
     * before the lock change is broadcast.
     */
    protected void setbaseLock(boolean result) {
        if (baseLock != result) {
            baseLock = result;
            if (sellerHandler != null && sellerHandler.getBiddingInput() != null) {
                sellerHandler.updatePageLock(baseLock);
                if (baseLock) {
                    resetAllButtons();
                }
                ListenerManager.onLockChange(
                        sellerHandler.getBiddingInput().getSaleID(),
                        sellerHandler.getBiddingData().getCurrentRunId(),
                        baseLock);

                //GA Tracking
                if (baseLock)
                    Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW),
                            "Enable/disable",
                            "Enable");
                else
                    Liveblock.getLiveblock().trackingEvent(getString(R.string.GAI_EVENT_CATEGORY_SELLER_VIEW),
                            "Enable/disable",
                            "Disable");
            }
        }
    }

    /**
     * Closes the message dialog when the page pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        closeMessageDialog();
    }

    /**
     * Leaves the page locked, with all buttons blue and the shared pass and sell state cleared,
     * whenever it stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        setbaseLock(true);
        lockRemoteRep();
        resetAllButtons();
    }

    /**
     * Returns early without a handler, input or data. Missing patch values become -1. Each
     * percentage is 100 × price ÷ value with one decimal: price 4500 against floor 5000 gives
     * "90.0%", a value of 0 gives "0.0%", and -1 gives "n/a". String.format uses the default
     * locale, so the decimal separator follows the device.
     */
    public void dataPatchUpdate() {
        if (sellerHandler == null || sellerHandler.getBiddingInput() == null ||
                sellerHandler.getBiddingData() == null ) {
            return;
        }

        MessageDataPatch dataPatchObj = sellerHandler == null ?
                null : sellerHandler.getDataPatch();
        String saleID = sellerHandler.getBiddingInput().getSaleID();
        LiveLot curLot = sellerHandler.getBiddingData().getCurrentLot();
        String lotID = curLot == null ? null : curLot.getLotID();
        int floor = dataPatchObj == null ?
                -1 : dataPatchObj.getFloorPrice(saleID, lotID);
        int guide = dataPatchObj == null ?
                -1 : dataPatchObj.getGuidePrice(saleID, lotID);
        int avg = dataPatchObj == null ?
                -1 : dataPatchObj.getModelAvg(saleID, lotID);

        float curPrice = 0.0f;
        try {
            // A price that fails to parse leaves curPrice at 0, so every positive reference shows
            // "0.0%".
            curPrice = Float.parseFloat
                    (sellerHandler.getBiddingData().getCurrentPrice());
        } catch (Exception ex) {
        }
        String percent;
        if (mFloorAmount != null && mFloorPercent != null) {
            mFloorAmount.setText(formatPrice(floor));
            if (floor > 0) {
                percent = String.format("%.1f", 100.0f * curPrice / floor) + "%";
            } else if (floor == 0) {
                percent = "0.0%";
            } else
                percent = "n/a";
            mFloorPercent.setText(percent);
        }

        if (mGuideAmount != null && mGuidePercent != null) {
            mGuideAmount.setText(formatPrice(guide));

            if (guide > 0) {
                percent = String.format("%.1f", 100.0f * curPrice / guide) + "%";
            } else if (guide == 0) {
                percent = "0.0%";
            } else
                percent = "n/a";
            mGuidePercent.setText(percent);
        }

        if (mSoldAvgAmount != null && mSoldAvgPercent != null) {
            mSoldAvgAmount.setText(formatPrice(avg));

            if (avg > 0) {
                percent = String.format("%.1f", 100.0f * curPrice / avg) + "%";
            } else if (avg == 0) {
                percent = "0.0%";
            } else
                percent = "n/a";
            mSoldAvgPercent.setText(percent);
        }
        // Recolours the bid box against the same floor figure.
        updateBidContainer();

        // Broadcasts the floor amount and percentage exactly as displayed.
        ListenerManager.onDataPatchChanged(
                mFloorAmount.getText().toString(),
                mFloorPercent.getText().toString());
    }

    /**
     * -1 becomes "n/a"; any other value becomes the currency symbol, a space and the grouped
     * number. For example, 12500 with "$" gives "$ 12,500", with the grouping separator taken from
     * the default locale.
     */
    private String formatPrice(int price) {
        if (price == -1)
            return "n/a";
        else {
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            return User.getUser().currencySymbol +" " + formatter.format(price);
        }
    }

    /**
     * The thumb starts at 2. Releasing it at 98 or above unlocks the page and snaps it back to 2;
     * any other release just snaps it back.
     */
    protected void setSliderListener(final SeekBar slideSeekBar) {
        slideSeekBar.setProgress(2);
        slideSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // keep the thumb within 2..98
                if (seekBar.getProgress() >= 98)
                    seekBar.setProgress(98);
                else if (seekBar.getProgress() <= 2)
                    seekBar.setProgress(2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // sliding to the end unlocks the view
                if (seekBar.getProgress() >= 98) {
                    // Unlocking through setbaseLock updates the parent and broadcasts the lock
                    // change before the slider resets.
                    setbaseLock(false);
                    enableRemoteRep();
                    seekBar.setProgress(2);
                } else {
                    seekBar.setProgress(2);
                }
            }
        });
    }

    /**
     * Overridable wrappers around setbaseLock used by the slider code.
     */
    protected void lockRemoteRep() {
        setbaseLock(true);
    }

    protected void enableRemoteRep() {
        setbaseLock(false);
    }

    /**
     * Swaps the thumb drawable to match the enabled state. Disabling also locks the page, so a
     * disabled slider never leaves it unlocked.
     */
    protected void setSliderEnable(SeekBar slideSeekBar, boolean status) {
        if (slideSeekBar != null) {
            slideSeekBar.setEnabled(status);
            slideSeekBar.setThumb(status ? getContext().getDrawable(
                    R.drawable.plan_button2x) : getContext().getDrawable(
                    R.drawable.plan_button_disabled));

            if (status == false)
                lockRemoteRep();
        }
    }

    /**
     * The slider is enabled only when there is a current lot and the user owns the vehicle.
     * Otherwise it is disabled, which locks the page, and for non-owners its progress is first
     * reset to 2.
     */
    protected void updateSlider(SeekBar slideSeekBar) {
        if (slideSeekBar != null && sellerHandler.getBiddingData() != null) {
            LiveLot curLot = sellerHandler.getBiddingData().getCurrentLot();
            if (curLot == null) {
                setSliderEnable(slideSeekBar, false);
            } else {
                if (sellerHandler.getBiddingData().isOwnerForVehicle()) {
                    setSliderEnable(slideSeekBar, true);
                } else {
                    slideSeekBar.setProgress(2);
                    setSliderEnable(slideSeekBar, false);
                }
            }
        }
    }

    /**
     * Returns false whenever the handler, its input, its data or the current run id is missing.
     * Otherwise both sale and run must match.
     */
    protected boolean matchRun(String saleID, String runID) {
        if (sellerHandler != null && sellerHandler.getBiddingInput() != null
                && sellerHandler.getBiddingData() != null
                && sellerHandler.getBiddingData().getCurrentRunId() != null)
            return saleID.equals(sellerHandler.getBiddingInput().getSaleID()) &&
                    runID.equals(sellerHandler.getBiddingData().getCurrentRunId());
        else
            return false;
    }

    /**
     * The sellState parameter shadows the static field; the button follows the broadcast value,
     * green when set and blue otherwise.
     */
    @Override
    public void onSellStateChange(String saleID, String runID, boolean sellState) {
        if (matchRun(saleID, runID)) {
            if (bn_sell != null) {
                if (sellState) {
                    bn_sell.setBackground(getResources().getDrawable(R.drawable.remote_rep_controls_button_green));
                } else {
                    bn_sell.setBackground(getResources().getDrawable(R.drawable.remote_rep_controls_button_blue));

                }
            }
        }
    }

    /**
     * Repaints the pass button from the broadcast value: red when set, blue otherwise.
     */
    @Override
    public void onPassStateChange(String saleID, String runID, boolean passState) {
        if (matchRun(saleID, runID)) {
            if (bn_pass != null) {
                if (passState) {
                    bn_pass.setBackground(getResources().getDrawable(R.drawable.remote_rep_controls_button_red));
                } else {
                    bn_pass.setBackground(getResources().getDrawable(R.drawable.remote_rep_controls_button_blue));
                }
            }
        }
    }

    /**
     * When the page becomes invisible, the drag view is closed and its height set to zero with
     * setDragViewHeihgtToZero.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (!visible) {
            // close the video and collapse the drag view
            superSwipeLayout.closeDragView();
            superSwipeLayout.setDragViewHeihgtToZero();
        }
    }

    /**
     * 0 selects the run list tab, 1 the summary tab, and any other value the remote rep tab in
     * setCurrentTab.
     */
    protected abstract int getTabIndex();

    /**
     * The layout must contain every id looked up in initCommonView.
     */
    protected abstract int getLayoutResourceId();


}
