/*
 * Abstract base screen that subclasses complete through getLayoutResourceId, getContainerViewId
 * and empty hooks such as loadModule and onBackgroundCheckSuccess. On every resume it chains a
 * config list request, a version check and a user session check. A refresh progress dialog shows
 * when the screen returns after onStop, and the user is logged out when the session check fails.
 * It hosts an optional sliding-up notification panel, forwards incoming notifications to that
 * panel's fragment, and between onStart and onStop passes websocket broadcasts to the websocket
 * parser. Shared helpers cover logout, alert and progress dialogs, and a batched location and
 * auction load.
 */
package com.quarero.modules.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.lists.BasicAuctionList;
import com.quarero.datastructures.lists.BasicLocationList;
import com.quarero.datastructures.lists.MyAuctionList;
import com.quarero.datastructures.lists.MyLocationList;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.Initial.LoginActivity;
import com.quarero.modules.settings.NotificationFragment;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.bam.RestConfigList;
import com.quarero.supports.rest_client.bam.RestGetLocationList;
import com.quarero.supports.rest_client.bam.RestGetLocstateabbr;
import com.quarero.supports.rest_client.bam.RestGetWatchList;
import com.quarero.supports.rest_client.bam.RestProxyBidList;
import com.quarero.supports.rest_client.bam.RestSaleSchedule;
import com.quarero.supports.rest_client.bam.RestVersionCheck;
import com.quarero.supports.rest_client.base.BaseService;
import com.quarero.supports.rest_client.base.BatchService;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestRequest;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.CommonUtil;
import com.quarero.supports.web_socket.MyWebSocketListener;
import com.quarero.supports.web_socket.json_obj.MessageNotification;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public abstract class MainActivity extends RootActivity implements BaseLifecycleManager.LifecycleListener, ListenerManager.NotificationListener, ListenerManager.RestReturnListener {
    protected AlertDialog.Builder dialogBuilder;
    protected AlertDialog alertDialog;

    /**
     * One progress dialog shared by every show and dismiss call; a new one is created only when
     * none is showing.
     */
    private ProgressDialog progressDialog;

    /**
     * Null unless a subclass makes getContainerViewId return something other than -1.
     */
    private BaseLifecycleManager lifecycleManager;

    private SlidingUpPanelLayout slidingUpPanelLayout;
    /**
     * Found in setupViews; stays null when the layout has no sliding panel, which the null checks
     * further down allow for.
     */
    private NotificationFragment notificationFragment;

    // condition controls for websocket message receiver.
    private WebsocketMessageReceiver websocketMessageReceiver;

    /**
     * False from onStop until a successful session check, telling onResume to show the refresh
     * dialog and the check to dismiss it; onCreate sets it true, so the first resume shows no
     * dialog.
     */
    private boolean started;
    /**
     * Panel height seen on the previous layout pass, 0 until the first pass.
     */
    private int slidingUpPanelLayoutHeight;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated first so setupViews can find the panel and the notification
        // fragment by id.
        setContentView(getLayoutResourceId());

        setupViews();

        // Fills the shared user object's metrics with the display size and density.
        getWindowManager().getDefaultDisplay().getMetrics(User.getUser().metrics);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // With the default getContainerViewId of -1 no lifecycle manager is made, and
        // getLifecycleManager returns null.
        if (getContainerViewId() != -1) {
            this.lifecycleManager = new BaseLifecycleManager(this, savedInstanceState);
        }

        // track the status of the module.
        this.started = true;
    }

    private void setupViews() {
        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        if (slidingUpPanelLayout != null) {
            // The panel is drawn over the content and starts hidden.
            slidingUpPanelLayout.setOverlayed(true);

            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

            notificationFragment = (NotificationFragment) getSupportFragmentManager().findFragmentById(R.id.notificationFragment);

            slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    // Any slide sets the collapsed height to 0, so after the first slide a
                    // collapse leaves nothing visible and onPanelCollapsed clears the
                    // notification.
                    if (slidingUpPanelLayout.getPanelHeight() > 0) {
                        slidingUpPanelLayout.setPanelHeight(0);
                    }

                    notificationFragment.reLocatePanel();
                }

                @Override
                public void onPanelCollapsed(View panel) {
                    if (notificationFragment != null) {
                        // Only a zero-height collapse clears the notification; while a collapsed
                        // strip is still visible the notification stays.
                        if (slidingUpPanelLayout.getPanelHeight() == 0) {
                            notificationFragment.clearUINotification();
                        }
                    }
                }

                @Override
                public void onPanelExpanded(View panel) {
                    notificationFragment.panelExpanded();
                }

                @Override
                public void onPanelAnchored(View panel) {
                    notificationFragment.panelAnchored();
                }

                @Override
                public void onPanelHidden(View panel) {
                    if (notificationFragment != null) {
                        notificationFragment.clearUINotification();
                    }
                }
            });

            onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Skips the first pass, when the stored height is 0, and redisplays the
                    // notification only when the height differs from the previous pass, for
                    // example 1200 to 800 pixels; the new height is stored either way.
                    if (slidingUpPanelLayoutHeight != 0) {
                        if (slidingUpPanelLayoutHeight != slidingUpPanelLayout.getHeight()) {
                            if (notificationFragment != null) {
                                notificationFragment.reDisplayNotification();
                            }
                        }
                    }

                    slidingUpPanelLayoutHeight = slidingUpPanelLayout.getHeight();
                }
            };

            slidingUpPanelLayout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new receiver is registered on each start and unregistered in onStop, so websocket
        // broadcasts are handled only while the screen is started.
        websocketMessageReceiver = new WebsocketMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quarero.websocket.message_action");
        // NOT_EXPORTED (API 33+) limits delivery to this app's broadcasts, as in BiddingListFragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(websocketMessageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(websocketMessageReceiver, intentFilter);
        }

        // Notify websocket connection in the App that the activity has started and running.
        Liveblock.getLiveblock().getWebSocketConnection().startActivityStartTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only false after onStop, so the dialog shows when returning from the background but not
        // on first launch.
        if (started == false) {
            showProgressDialog("Refreshing, Please wait...");
        }

        // Runs on every resume, the first one included.
        backFromBackgroundCheck();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Liveblock.getLiveblock().getWebSocketConnection().startActivityStopTimer();

        // returning from the background shows the refresh progress on resume.
        started = false;

        // A failure to unregister, for example when registration never happened, is swallowed so
        // the rest of onStop still runs.
        if (websocketMessageReceiver != null) {
            try {
                unregisterReceiver(websocketMessageReceiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (slidingUpPanelLayout != null) {
                // API 16 and later use removeOnGlobalLayoutListener; older releases only offer
                // removeGlobalOnLayoutListener, which removes the same listener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (onGlobalLayoutListener != null) {
                        slidingUpPanelLayout.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                    }
                } else {
                    if (onGlobalLayoutListener != null) {

                        slidingUpPanelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (lifecycleManager != null) {
            lifecycleManager.release();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keycode = event.getKeyCode();
        int action = event.getAction();

        // Consumes the menu key release so it never reaches the activity; the menu key press and
        // all other keys get default handling.
        if (keycode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_UP) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean handleBackPressEventSelf() {
        return false;
    }

    /**
     * Left empty and without calling super, so the back key neither finishes nor leaves this
     * screen unless a subclass overrides it.
     */
    @Override
    public void onBackPressed() {

    }

    public void lockNavigationBar() {

    }

    public void unlockNavigationBar() {

    }

    @Override
    public FragmentManager getMyFragmentManager() {
        return getSupportFragmentManager();
    }

    public synchronized void fragmentFinishLoading(Fragment fragmentLoaded) {
    }

    public void loadModule(String MenuId) {
        //empty, open in subclass
    }

    /**
     * Hides the panel if it is showing. The second block re-reads the state and hides again when
     * the panel is still not hidden and either has a nonzero height or is not collapsed.
     */
    public void closeNotificationFragment() {
        if (slidingUpPanelLayout != null) {
            if (slidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
            if (slidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                if ((slidingUpPanelLayout.getPanelHeight() != 0) || (slidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
            }
        }
    }

    @Override
    public void onServiceReturn(BaseService restBaseService, RestResult restResult) {
        // Every REST result is screened for error codes that end the user's session; a null
        // service or result is ignored.
        if (restBaseService != null && restResult != null) {
            userAvailabilityCheck(restResult.getErrorCode());
        }
    }

    private void userAvailabilityCheck(int errorCode) {
        // Code 118 shows a dialog that cannot be cancelled, and both its confirm button and a back
        // key release log out; code 116 logs out only users for whom isIndy is true; other codes
        // do nothing.
        if (errorCode == 118) {
            new AlertDialog.Builder(this)
                    .setTitle("Bidding Status Alert")
                    .setMessage("Please contact the Northgate branch conducting the auction for information on your bidding status.")
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            serverLogout();
                        }
                    })
                    .setCancelable(false)
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode,
                                KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                serverLogout();
                            }
                            // Returning false leaves the back key to default dialog handling,
                            // which does nothing here because the dialog is not cancelable.
                            return false;
                        }
                    }).show();
        } else if (errorCode == 116) {
            if (User.getUser().isIndy()) {
                serverLogout();
            }
        }
    }
    private void backFromBackgroundCheck() {
        // Three requests run in sequence, each started from the previous one's callback: config
        // list, then version check, then session check; the config list result itself is not
        // inspected.
        RestConfigList configListService = new RestConfigList();
        configListService.call(null, null, new RestHandler() { //config list

            @Override
            protected void onReturn(RestResult result) {
                ServiceUtil.callVersionCheck(new RestHandler() {

                    @Override
                    public void onReturn(RestResult restResult) {
                        // A successful version check, or a failure carrying RestVersionCheck's
                        // version-check error code, goes on to the session check; any other
                        // failure shows the update dialog with the server's error text.
                        if (restResult.isSuccess() || (restResult.isSuccess() == false && restResult.getErrorCode() == RestVersionCheck.SYSTEM_ERROR_CODE_VERSION_CHECK)) {
                            ServiceUtil.checkUserSession(isConfigurationsChanged(), new RestHandler() {

                                @Override
                                public void onReturn(RestResult result) {
                                    if (result.isSuccess()) {
                                        // Ignore the event if no progress was shown
                                        if (started == false) {
                                            dismissProgressDialog();
                                            started = true;
                                        }

                                        onBackgroundCheckSuccess();
                                    } else {
                                        // A failed session check records the event, starts the
                                        // logout request and finishes this screen at once, without
                                        // waiting for the logout result.
                                        Liveblock.getLiveblock().trackingEvent("Session Timeout", "");

                                        dismissProgressDialog();
                                        serverLogout();
                                        finish();
                                    }
                                }

                            });
                        } else {
                            CommonUtil.showVersionUpdateDialog(MainActivity.this, restResult.getErrorDesc());
                        }
                    }

                });
            }
        });
    }

    /**
     * Empty hook for subclasses, called after each successful session check, after any refresh
     * dialog has been dismissed.
     */
    protected void onBackgroundCheckSuccess() {
    }

    /**
     * Batch services call:
     * 1. Get location list
     * 2. Get sales schedule
     * 3. Get watch list
     * 4. Get proxy bid list
     * 5. Get location list of state
     *
     * @param restHandler
     * @param cache
     * @param includeWatchAndAutoBid
     */
    public void checkLocationAndAuction(final RestHandler restHandler, final boolean cache, boolean includeWatchAndAutoBid) {
        final BatchService batchService = new BatchService();

        final RestGetLocationList restGetLocationList = new RestGetLocationList();
        final RestSaleSchedule restSaleSchedule = new RestSaleSchedule();
        // One request object is shared by the location list, sale schedule and state services, so
        // the refresh parameter applies to all three; the watch list and proxy bid services get no
        // request.
        RestRequest restRequest = new RestRequest(cache);

        if (cache == false) {
            // With cache false the request carries refresh=1, and the enhanced lists are rebuilt
            // below.
            restRequest.setParams("refresh", "1");
        }

        batchService.addService(restGetLocationList, restRequest, false);
        batchService.addService(restSaleSchedule, restRequest, false);

        if (includeWatchAndAutoBid) {
            final RestGetWatchList restGetWatchList = new RestGetWatchList();
            final RestProxyBidList restProxyBidList = new RestProxyBidList();

            batchService.addService(restGetWatchList, null, true);
            batchService.addService(restProxyBidList, null, true);
        }

        // The state list is requested only when isIndy is false.
        if (User.getUser().isIndy() == false) {
            final RestGetLocstateabbr restGetLocstateabbr = new RestGetLocstateabbr();

            batchService.addService(restGetLocstateabbr, restRequest, false);
        }

        batchService.call(null, new RestHandler() {

            @Override
            public void onReturn(RestResult result) {
                if (result.isSuccess()) {
                    Object objectBasicLocationList = result.getResult(restGetLocationList.getServiceName());
                    Object objectBasicAuctionList = result.getResult(restSaleSchedule.getServiceName());

                    // Both the location and sale schedule results are required; if either is
                    // missing the caller gets COMMON_ERROR_RESULT. The watch list, proxy bid and
                    // state results are not read here.
                    if (objectBasicLocationList != null && objectBasicAuctionList != null) {
                        BasicLocationList basicLocationList = (BasicLocationList) objectBasicLocationList;
                        BasicAuctionList basicAuctionList = (BasicAuctionList) objectBasicAuctionList;

                        MyLocationList myLocationList = MyLocationList.getMyLocationList();
                        MyAuctionList myAuctionList = MyAuctionList.getMyAuctionList();

                        // Rebuilds when cache is false or when either shared list is missing or
                        // empty; otherwise the lists already held are kept, even though fresh data
                        // arrived.
                        if (myLocationList == null || myAuctionList == null
                                || myLocationList.getLocations() == null || myAuctionList.getAuctions() == null
                                || myLocationList.getLocations().size() == 0 || myAuctionList.getAuctions().size() == 0
                                || cache == false) {
                            // Fallback used only if the server_date_format string cannot be read.
                            String dateFormat = "MM/dd/yyyy";
                            try {
                                dateFormat = getString(R.string.server_date_format);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            RestGetLocationList.buildEnhancedList(basicLocationList, basicAuctionList, dateFormat);
                        }

                        // The caller receives a newly constructed RestResult, so the lists
                        // themselves are not carried in it.
                        restHandler.onReturnInner(new RestResult());
                    } else {
                        restHandler.onReturnInner(RestResult.COMMON_ERROR_RESULT);
                    }
                } else {
                    // A failed batch result reaches the caller unchanged.
                    restHandler.onReturnInner(result);
                }
            }
        });
    }

    /**
     * Shows a progress dialog, then on a successful logout opens the login screen, records the
     * logout and session end events and finishes. On failure it dismisses the dialog and shows the
     * server's error text, leaving the user on this screen.
     */
    protected void serverLogout() {
        showProgressDialog("Logout...");

        ServiceUtil.userLogout(new RestHandler() {
            @Override
            public void onReturn(RestResult restResult) {
                if (restResult.isSuccess()) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, LoginActivity.class);

                    dismissProgressDialog();
                    startActivity(intent);

                    Liveblock.getLiveblock().trackingEvent("Logout", "");
                    Liveblock.getLiveblock().trackingEvent("Session End", "");

                    finish();
                } else {
                    dismissProgressDialog();

                    showAlertBox(restResult.getErrorDesc());
                }
            }
        });
    }

    public BaseLifecycleManager getLifecycleManager() {
        return this.lifecycleManager;
    }

    public NotificationFragment getNotificationFragment() {
        return notificationFragment;
    }

    /**
     * Both overloads pass the auction id and message to the notification fragment and drop the
     * notification when the fragment is absent; the object overload also drops a null
     * notification.
     */
    @Override
    public void notificationComing(String auctionId, String message) {
        if (notificationFragment != null) {
            notificationFragment.listNotification(auctionId, message);
        }
    }

    @Override
    public void notificationComing(MessageNotification messageNotification) {
        if (notificationFragment != null) {
            if (messageNotification != null) {
                notificationFragment.listNotification(messageNotification.getAuctionid(), messageNotification.getMessage());
            }
        }
    }

    public SlidingUpPanelLayout getSlidingUpPanelLayout() {
        return slidingUpPanelLayout;
    }

    /**
     * Exceptions are swallowed, so a call with no dialog, or with one already closed, does
     * nothing.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    public boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Subclasses return their fragment container id here to get a lifecycle manager in onCreate.
     */
    @Override
    @IdRes
    public int getContainerViewId() {
        return -1;
    }

    /**
     * Uses the error title, left alignment and no dismiss listener.
     */
    public void showAlertBox(String msg) {
        this.showAlertBox(msg, this.getString(R.string.error_message_title), 0);
    }

    public void showAlertBox(String message_alert, String Title, int align,
            DialogInterface.OnDismissListener onDismissListener) {

        //param align: 0--->align left, 1--->center, 2--->align right
        try {
            // A null message becomes empty so the HTML conversion below always has a string.
            if (message_alert == null) {
                message_alert = "";
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            if (Title != null) { //have title
                TextView titleText = new TextView(this);
                // The leading newline adds space above the title, which is drawn at 18 dip, bold,
                // centered and black; a null title sets no custom title.
                titleText.setText("\n" + Title);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                titleText.setTypeface(null, Typeface.BOLD);
                titleText.setGravity(Gravity.CENTER);
                titleText.setTextColor(ContextCompat.getColor(this, R.color.black));

                dialogBuilder.setCustomTitle(titleText);
            }
            dialogBuilder.setMessage(message_alert);
            dialogBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            // The message view exists only once the dialog is shown, so its text is replaced
            // afterwards, with each CommonUtil.ENTER_KEY turned into a line break.
            AlertDialog dialog = dialogBuilder.show();
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            // For support HTML text in dialog.
            message.setText(Html.fromHtml(message_alert.replace(CommonUtil.ENTER_KEY, "<br>")));

            // Any align value other than 0 or 1 right-aligns, so 2 and unknown values behave the
            // same.
            if (align == 0) {
                message.setGravity(Gravity.LEFT);
            } else if (align == 1) {
                message.setGravity(Gravity.CENTER);
            } else {
                message.setGravity(Gravity.RIGHT);
            }
            dialog.show();
            // The dismiss listener is attached after showing; any exception while building or
            // showing the box is swallowed and the caller is not told.
            if (onDismissListener != null) {
                dialog.setOnDismissListener(onDismissListener);
            }
        } catch (Exception e) {
        }
    }

    public void showAlertBox(String message_alert, String Title, int align) {
        this.showAlertBox(message_alert, Title, align, null);
    }

    public void showProgressDialog(String msg) {
        if (msg == null) {
            msg = "";
        }
        // A dialog that is already showing is kept and the new message is ignored; for example,
        // calling with "Logout..." while the refresh dialog is up leaves the refresh text on
        // screen.
        if (progressDialog == null || progressDialog.isShowing() == false) {
            try {
                progressDialog = ProgressDialog.show(this, "", msg, false);
                progressDialog.show();
            } catch (Exception e) {
            }
        }

    }

    public void showProgressDialog(int stringId) {
        showProgressDialog(getString(stringId));
    }

    /**
     * Subclasses must return their layout resource, since the default -1 names no layout.
     */
    protected int getLayoutResourceId() {
        return -1;
    }

    public void loadBiddingScreenFromNotificationLink(String itemId, int sourcePage) {
        //empty. Open in subclass
    }

    /**
     * Static, so it holds no reference to the activity; it passes the broadcast's
     * websocket_message extra, which is null when absent, to the shared parser.
     */
    private static class WebsocketMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("websocket_message");
            // process the received websocket message
            MyWebSocketListener.parseMessage(message);
        }
    }
}
